/*
 * Returns the platform's ANDROID_ID for the device, read from secure settings, as the device
 * identifier.
 */
package vn.com.mimenix.projectbase.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identity sent with the analytics and push registration events.
 */
public class GAAndGCMUtil {
    public static String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
