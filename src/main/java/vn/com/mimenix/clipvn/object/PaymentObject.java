/*
 * Gson-mapped payment entry whose id, title and url are read from the JSON keys of those names; it
 * is also Serializable.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentObject extends VegaObjectBase implements Serializable {

    @SerializedName("id")
    public int mId;
    @SerializedName("title")
    public String mTitle;
    @SerializedName("url")
    public String mUrl;
}
