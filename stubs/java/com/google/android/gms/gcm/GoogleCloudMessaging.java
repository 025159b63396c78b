// Stand-in for Google Cloud Messaging: register() makes a registration token locally (no push service here).
package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /**
     * A token of the package, the senders and random bytes; throws when no sender is given.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("MISSING_SENDER");
        }
        byte[] random = new byte[24];
        new SecureRandom().nextBytes(random);
        return context.getPackageName() + ":" + String.join(",", senderIds) + ":"
                + Base64.encodeToString(random, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }
}
