/*
 * Static hooks an activity calls from its matching lifecycle methods. Every body is empty, so the
 * calls have no effect, the activity argument is ignored, and callers can keep them in place with
 * no setup beforehand.
 */
package jp.obtarel.platform;

import android.app.Activity;

/**
 * The platform's hooks into the activity lifecycle for its tracking. The platform of this build
 * (the Vega SDK) tracks nothing through them, so each hook does nothing.
 */
public class PlatformTrackingReceiver
{
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
