/*
 * A bank entry that Gson maps from the title, url and id keys; it extends VegaObjectBase and is
 * Serializable.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BankObject extends VegaObjectBase implements Serializable {
    @SerializedName("title")
    public String mTitle;
    @SerializedName("url")
    public String mUrl;
    @SerializedName("id")
    public int mId;
}
