package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BankObject extends VegaObjectBase implements Serializable {
    /**
     * All names are empty, so Gson matches none of these to real keys.
     */
    @SerializedName("")
    public String mTitle;
    @SerializedName("")
    public String mUrl;
    @SerializedName("")
    public int mId;
}
