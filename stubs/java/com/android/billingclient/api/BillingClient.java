// Stand-in for Google Play's billing library (Play billing needs the Play Store app): every purchase ends "not purchased" (the user cancels) unless a test calls setPaid(true); a paid one hands back Play's purchase data, signed with a key made here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static boolean sPaid;
    private static KeyPair sKey;
    private static int sOrders;
    private final Context mContext;
    private final PurchasesUpdatedListener mListener;

    /** Only tests call this: whether the purchases that follow are paid. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // Reports OK at once, on the caller's thread, and never disconnects, whereas the library
        // binds to Play's service asynchronously.
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
    }

    /** Play's purchase screen for the product; its outcome reaches the listener afterwards. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen opens; sPaid alone decides the outcome,
        // which is posted to the main looper.
        final List<Purchase> purchases = sPaid ? Collections.singletonList(purchase(params.getSku())) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(purchases == null ? BillingResponse.USER_CANCELED : BillingResponse.OK, purchases);
            }
        });
        return BillingResponse.OK;
    }

    private synchronized Purchase purchase(String sku) {
        try {
            String json = new JSONObject().put("orderId", "GPA.0000-0000-0000-" + (10000 + ++sOrders))
                    .put("packageName", mContext.getPackageName()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString()).toString();
            // The key pair lasts for the whole process, so these signatures never verify against
            // the app's Play Console public key.
            if (sKey == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                sKey = generator.generateKeyPair();
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(sKey.getPrivate());
            signature.update(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(json, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
