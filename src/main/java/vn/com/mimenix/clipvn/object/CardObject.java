package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Empty serialized names leave these fields unset by Gson.
 */
public class CardObject extends VegaObjectBase implements Serializable {
    @SerializedName("")
    public String mTitle;
    @SerializedName("")
    public int mId;
}
