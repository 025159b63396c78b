// Stand-in for the AppsFlyer install tracker: startTracking records the first launch of this install in the app's preferences; there is no service to report it to.
package com.appsflyer;

import android.app.Application;
import android.content.SharedPreferences;

public class AppsFlyerLib {
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void startTracking(Application application, String devKey) {
        if (devKey == null || devKey.isEmpty()) {
            throw new IllegalArgumentException("AppsFlyer dev key is missing");
        }
        SharedPreferences pref = application.getSharedPreferences("appsflyer-data", Application.MODE_PRIVATE);
        if (!pref.contains("firstLaunchTime")) {
            pref.edit().putLong("firstLaunchTime", System.currentTimeMillis()).commit();
        }
    }
}
