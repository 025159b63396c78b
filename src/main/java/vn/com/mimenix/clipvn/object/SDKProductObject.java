/*
 * Serializable product description with id, type, name and an int amount. The strings start empty
 * and the amount starts at 0, so unset values read as empty or zero rather than null.
 */
package vn.com.mimenix.clipvn.object;

import java.io.Serializable;

public class SDKProductObject implements Serializable {
    private String mProductId = "";
    private String mProductType = "";
    private String mProductName = "";
    private int mProductAmount = 0;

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
     * The request price is stored in mProductAmount; this setter and getProductRequestPrice are
     * the only way in and out of that field.
     */
    public void setProductRequestPrice(int productRequestPrice) {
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

    public int getProductRequestPrice() {
        return mProductAmount;
    }
}
