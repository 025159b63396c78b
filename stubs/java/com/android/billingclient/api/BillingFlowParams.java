// Stand-in for Google Play's billing library: what BillingClient.launchBillingFlow buys.
package com.android.billingclient.api;

public class BillingFlowParams {
    private String mSku;
    /**
     * Stored only: the library's getSkuType is absent here, so nothing reads it back.
     */
    private String mType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return mSku;
    }

    public static final class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        public Builder setType(String type) {
            mParams.mType = type;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
