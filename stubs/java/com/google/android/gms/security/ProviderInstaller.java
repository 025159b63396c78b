// Stand-in for Google Play services' security ProviderInstaller: the platform's own TLS provider is kept, so it reports installed.
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class ProviderInstaller {

    public interface ProviderInstallListener {
        void onProviderInstalled();

        void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
    }

    public static void installIfNeededAsync(Context context, final ProviderInstallListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Never calls onProviderInstallFailed, which Play services calls when the provider
                // can't be updated.
                listener.onProviderInstalled();
            }
        });
    }
}
