/*
 * Looks up this package's ApplicationInfo with GET_META_DATA and returns its meta-data Bundle.
 */
package jp.obtarel.dot;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the &lt;meta-data&gt; of the application element of the manifest.
 */
public class MetaDataUtils {

    /**
     * Never null: an application without meta-data gives an empty Bundle.
     */
    public static Bundle getAppMetaData(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A NameNotFoundException is logged and, like an application with no meta-data, ends in a
        // new empty Bundle, so callers can read keys without null checks.
        return (metaData != null) ? metaData : new Bundle();
    }
}
