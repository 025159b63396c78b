// Stand-in for the Google Analytics tracker (analytics can't be had here): events only go to the log.
package vn.com.mimenix.projectbase.ga;

import android.content.Context;
import android.util.Log;

public class GaUtil {
    private static GaUtil instant;

    /**
     * The context is not used; every call returns the same instance.
     */
    public static GaUtil getInstant(Context ctx) {
        if (instant == null) {
            instant = new GaUtil();
        }
        return instant;
    }

    public void sendEvent(String category, String action, String label) {
        // Each event is written to logcat under the tag GaUtil as "category / action / label";
        // null parts print as "null".
        Log.d("GaUtil", category + " / " + action + " / " + label);
    }
}
