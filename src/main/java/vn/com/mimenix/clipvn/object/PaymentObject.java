package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The empty serialized names mean Gson does not map these fields from their Java names.
 */
public class PaymentObject extends VegaObjectBase implements Serializable {

    @SerializedName("")
    public int mId;
    @SerializedName("")
    public String mTitle;
    @SerializedName("")
    public String mUrl;
}
