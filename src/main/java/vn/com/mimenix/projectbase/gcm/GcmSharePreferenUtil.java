/*
 * Static helpers over one private preferences file: storeRegistrationId writes the id together
 * with the current versionCode, and getRegistrationId returns it only while that versionCode still
 * matches.
 */
package vn.com.mimenix.projectbase.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Keeps the GCM registration id with the app version it was made for; after an update the id
 * counts as missing, so the app registers again.
 */
public class GcmSharePreferenUtil {
	private static final String PREFS = "gcm";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	public static int getAppVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public static String getRegistrationId(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// MIN_VALUE as the default means a file with no stored version never matches, so on first
		// launch an empty string is returned.
		if (prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion(ctx)) {
			return "";
		}
		return prefs.getString(PROPERTY_REG_ID, "");
	}

	public static void storeRegistrationId(Context ctx, String regId) {
		// apply writes asynchronously; both keys go in one edit, so the id and its version stay
		// paired.
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(PROPERTY_REG_ID, regId)
				.putInt(PROPERTY_APP_VERSION, getAppVersion(ctx))
				.apply();
	}
}
