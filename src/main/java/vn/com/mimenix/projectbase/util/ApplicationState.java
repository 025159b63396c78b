/*
 * Keeps one lazily created ApplicationState, built under a class lock after a second null check,
 * whose public isResume flag starts false and any caller may change.
 */
package vn.com.mimenix.projectbase.util;

public class ApplicationState {

    public boolean isResume = false;

    private ApplicationState() {
    }

    private static ApplicationState instant;

    public static ApplicationState getInstant() {
        if (instant == null) {
            synchronized (ApplicationState.class) {
                if (instant == null) {
                    instant = new ApplicationState();
                }
            }
        }
        return instant;

    }
}
