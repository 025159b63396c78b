// Stand-in for the Fabric SDK: the first call starts the given kits once for the process; there is no Fabric service to report to.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric sInstance = null;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
            for (Kit kit : kits) {
                // Kits start synchronously here; Fabric initialises them on background threads.
                kit.onStart(context.getApplicationContext());
            }
        }
        return sInstance;
    }
}
