// Stand-in for the Facebook SDK (sign-in service not available here): the stand-in needs no set-up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /**
     * Empty here; the real call sets up the SDK.
     */
    public static void sdkInitialize(Context context) {
    }
}
