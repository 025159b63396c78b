/*
 * A card entry that Gson maps from the title and id keys; it is Serializable.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardObject extends VegaObjectBase implements Serializable {
    @SerializedName("title")
    public String mTitle;
    @SerializedName("id")
    public int mId;
}
