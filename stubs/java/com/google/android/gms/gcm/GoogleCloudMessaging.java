// Stand-in for Google Cloud Messaging: register() makes a registration token locally (no push service here).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        // A new object every call, unlike the real singleton; all of them share the stored tokens.
        return new GoogleCloudMessaging(context);
    }

    /**
     * A token of the package, the senders and random bytes, kept for the install so every register
     * for the same senders gives the same token; throws when no sender is given.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("MISSING_SENDER");
        }
        String senders = String.join(",", senderIds);
        SharedPreferences tokens = context.getSharedPreferences("gcm_registration", Context.MODE_PRIVATE);
        String token = tokens.getString(senders, null);
        // Made on the device and never registered with any server, so no message can reach it.
        if (token == null) {
            byte[] random = new byte[24];
            new SecureRandom().nextBytes(random);
            token = context.getPackageName() + ":" + senders + ":"
                    + Base64.encodeToString(random, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
            tokens.edit().putString(senders, token).commit();
        }
        return token;
    }
}
