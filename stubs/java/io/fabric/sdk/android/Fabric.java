// Stand-in for the Fabric SDK: keeps the kits started with the app; there is no Fabric service to report to.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric sInstance = null;

    private final Context mContext;
    private final List<Kit> mKits = new ArrayList<Kit>();

    private Fabric(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric(context);
        }
        for (Kit kit : Arrays.asList(kits)) {
            if (!sInstance.mKits.contains(kit)) {
                sInstance.mKits.add(kit);
                kit.onStart(sInstance.mContext);
            }
        }
        return sInstance;
    }
}
