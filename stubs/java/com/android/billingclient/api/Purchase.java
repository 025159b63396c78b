// Stand-in for Google Play's billing library: a purchase, as Play's purchase data (JSON) and its signature.
package com.android.billingclient.api;

public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String originalJson, String signature) {
        // Stored unparsed, whereas the library parses this JSON and throws JSONException.
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
