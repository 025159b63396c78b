/*
 * Hides or shows the on-screen keyboard through the activity's InputMethodManager, doing nothing
 * when the activity is null or finishing.
 */
package vn.com.mimenix.projectbase.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardUtils {
    public static void hideSoftKeyboard(Activity act) {
        if (act == null || act.isFinishing()) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) act
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputManager) {
            // The decor view's window token is used, so the keyboard is hidden whichever view in
            // the window holds focus.
            inputManager.hideSoftInputFromWindow(act.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Activity act, View view) {
        if (act == null || act.isFinishing() || view == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputManager) {
            // Focus is requested first because the input method shows the keyboard for the focused
            // view.
            view.requestFocus();
            inputManager.showSoftInput(view, 0);
        }
    }
}
