// Stand-in for the Crittercism crash reporter: keeps the user name, metadata and the latest breadcrumbs of this run in memory and logs them; there is no service to send them to.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayDeque;

public class Crittercism {
    private static final String TAG = "Crittercism";
    private static final int MAX_BREADCRUMBS = 100;

    private static String sAppId = null;
    private static String sUsername = null;
    private static JSONObject sMetadata = new JSONObject();
    private static final ArrayDeque<String> sBreadcrumbs = new ArrayDeque<String>();

    /**
     * Nothing is ever sent; the real Crittercism reports crashes with this user name, metadata and
     * breadcrumbs to its service.
     */
    public static synchronized void initialize(Context context, String appId) {
        sAppId = appId;
        Log.i(TAG, "initialized for " + appId);
    }

    public static synchronized void setUsername(String username) {
        sUsername = username;
    }

    public static synchronized void setMetadata(JSONObject metadata) {
        sMetadata = metadata;
    }

    public static synchronized void leaveBreadcrumb(String breadcrumb) {
        if (sAppId == null) {
            return;
        }
        if (sBreadcrumbs.size() == MAX_BREADCRUMBS) {
            sBreadcrumbs.removeFirst();
        }
        sBreadcrumbs.addLast(breadcrumb);
        Log.v(TAG, breadcrumb);
    }
}
