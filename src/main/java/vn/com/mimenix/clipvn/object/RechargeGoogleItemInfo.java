/*
 * Gson-mapped Google in-app product: its id, product id, name, a USD and a VND price as floats,
 * and an int price under the JSON key price_gg. Fields are package-private and read or written
 * through plain getters and setters; a key absent from the JSON leaves null or 0.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

public class RechargeGoogleItemInfo {
    @SerializedName("product_id")
    String productId;

    @SerializedName("product_name")
    String productName;

    @SerializedName("price_usa")
    float priceUsa;

    @SerializedName("price_vnd")
    float priceVnd;

    @SerializedName("price_gg")
    int priceGg;

    @SerializedName("id")
    int id;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public float getPriceUsa() {
        return priceUsa;
    }

    public void setPriceUsa(float priceUsa) {
        this.priceUsa = priceUsa;
    }

    public float getPriceVnd() {
        return priceVnd;
    }

    public void setPriceVnd(float priceVnd) {
        this.priceVnd = priceVnd;
    }

    public int getPriceGg() {
        return priceGg;
    }

    public void setPriceGg(int priceGg) {
        this.priceGg = priceGg;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
