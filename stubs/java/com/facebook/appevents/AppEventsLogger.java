// Stand-in for the Facebook SDK app-event analytics: nothing is reported.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    /**
     * Empty: no event is logged or sent.
     */
    public static void activateApp(Context context) {
    }
}
