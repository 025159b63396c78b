/*
 * Two lenient getters that turn any read failure into the caller's default, optionally logged with
 * the key.
 */
package vn.com.mimenix.projectbase.network;

import android.util.Log;

import org.json.JSONObject;

/**
 * Reads a value from a JSON object, giving the default when the key is missing or of another type.
 */
public class JsonUtil {

    public static String getString(JSONObject json, String key, boolean logError, String def) {
        try {
            // A number value comes back as its text, e.g. 5 gives "5".
            return json.getString(key);
        } catch (Exception e) {
            if (logError) {
                Log.e("JsonUtil", key + ": " + e.getMessage());
            }
            return def;
        }
    }

    public static int getInt(JSONObject json, String key, boolean logError, int def) {
        try {
            // A numeric string is parsed and a double is truncated, e.g. "12" gives 12 and 3.9
            // gives 3.
            return json.getInt(key);
        } catch (Exception e) {
            if (logError) {
                Log.e("JsonUtil", key + ": " + e.getMessage());
            }
            return def;
        }
    }
}
