/*
 * Computes the id once, then reads it back from a private preferences file. The method is
 * synchronized, so two threads making the first call cannot store different values.
 */
package jp.obtarel.dot;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.SecureRandom;

/**
 * An open device id that stays the same for this install: ANDROID_ID the first time, or a random
 * 64-bit hex value where the device has none, kept in the preferences after that.
 */
public class OpenUDID2 {
    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";

    public static synchronized String getOpenUDID(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String udid = pref.getString(PREF_KEY, null);
        if (udid == null) {
            udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (udid == null || udid.isEmpty()) {
                // Long.toHexString prints the 64 bits as unsigned, without leading zeros, so the
                // id has 1 to 16 hex digits; for example, -1 gives "ffffffffffffffff".
                udid = Long.toHexString(new SecureRandom().nextLong());
            }
            // commit writes synchronously, so the value is stored before the method returns it.
            pref.edit().putString(PREF_KEY, udid).commit();
        }
        return udid;
    }
}
