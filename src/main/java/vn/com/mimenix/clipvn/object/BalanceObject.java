/*
 * Balance fields total, vcoin and vxu, which Gson reads as strings rather than numbers.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

public class BalanceObject {

    @SerializedName("total")
    public String mTotal;
    @SerializedName("vcoin")
    public String mVcoin;
    @SerializedName("vxu")
    public String mVxu;
}
