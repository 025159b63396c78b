/*
 * Serializable holder for a payment request: product id, type, name, amount, player and app name.
 * Every string starts empty and the amount starts at 0, so a getter returns null only if a setter
 * was given null.
 */
package vn.com.mimenix.clipvn.object;

import java.io.Serializable;

public class SDKGabaPaymentObject implements Serializable {
    private String mProductId = "";
    private String mProductType = "";
    private String mProductName = "";
    private int mProductAmount = 0;
    private String mPlayer = "";
    private String mAppName = "";

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getPlayer() {
        return mPlayer;
    }

    public void setPlayer(String player) {
        mPlayer = player;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public void setProductType(String productType) {
        mProductType = productType;
    }

    public void setProductName(String productName) {
        mProductName = productName;
    }

    /**
     * The parameter name differs from the field, but the value is stored as mProductAmount and
     * read back by getProductAmount.
     */
    public void setProductAmount(int productRequestPrice) {
        mProductAmount = productRequestPrice;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductType() {
        return mProductType;
    }

    public String getProductName() {
        return mProductName;
    }

    public int getProductAmount() {
        return mProductAmount;
    }
}
