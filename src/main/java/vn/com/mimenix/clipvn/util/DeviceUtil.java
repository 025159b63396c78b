/*
 * One static helper that resolves a theme attribute to pixels.
 */
package vn.com.mimenix.clipvn.util;

import android.app.Activity;
import android.util.TypedValue;

public class DeviceUtil {
    /**
     * Height in pixels of the action bar of the activity's theme, 0 when the theme sets none.
     */
    public static int getActionbarHeight(Activity act) {
        TypedValue value = new TypedValue();
        // Resolving with true follows references; e.g. 56dp at density 2.0 becomes 112 px.
        if (act.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, act.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
