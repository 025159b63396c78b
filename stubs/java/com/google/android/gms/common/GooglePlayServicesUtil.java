// Stand-in for Google Play services' availability helper: this build's stand-in services are always present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, whatever the device has installed.
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * A dialog telling the error code; closing it answers requestCode with RESULT_CANCELED.
     */
    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
        // Shows only the code and OK; the real dialog offers to install or update the services.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode,
                                                  DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = getErrorDialog(errorCode, activity, requestCode);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return true;
    }
}
