/*
 * Carries a user account record that Gson maps from JSON, with each field's SerializedName giving
 * its JSON key, such as accountid, access_token or identity_card. Strings default to empty and
 * ints to zero, so a key missing from the JSON leaves that default in place. It extends VegaObject
 * and is Serializable.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.com.mimenix.projectbase.model.VegaObject;

public class AccountPassObject extends VegaObject implements Serializable {
    @SerializedName("password_md5")
    public String mPassMD5 = "";
    @SerializedName("accountid")
    public String mId = "";
    @SerializedName("name")
    public String mName = "";
    /**
     * The token strings are only held here; nothing in this class refreshes them or checks whether
     * they have expired.
     */
    @SerializedName("access_token")
    public String mAccess_Token = "";
    @SerializedName("refresh_token")
    public String mRefresh_Token = "";
    @SerializedName("fullname")
    public String mFullName = "";
    @SerializedName("email")
    public String mEmail = "";
    @SerializedName("mobile")
    public String mMobile = "";
    /**
     * sex and both verification statuses are plain ints, and this class gives no meaning to their
     * values.
     */
    @SerializedName("sex")
    public int mSex = 0;
    @SerializedName("verifymobilestatus")
    public int mVerify_Mobile_Status = 0;
    @SerializedName("verifyemailstatus")
    public int mVerify_Email_Status = 0;
    @SerializedName("lastchange")
    public String mLast_Change = "";
    @SerializedName("createdate")
    public String mCreate_Date = "";
    /**
     * Both totals are ints, so a JSON value with a fraction or outside int range fails Gson
     * parsing.
     */
    @SerializedName("totalpay")
    public int mTotal_Pay = 0;
    @SerializedName("totalcoin")
    public int mTotal_Coin = 0;
    @SerializedName("avatar")
    public String mAvatar = "";
    @SerializedName("identity_card")
    public String mIdentity_Card = "";
    @SerializedName("identity_card_date")
    public String mIdentity_card_date = "";
    @SerializedName("identity_card_loc")
    public String mIdentity_card_loc = "";
    @SerializedName("isverify")
    public int mIs_Verify = 0;
    @SerializedName("bird_day")
    public String mBirdthday = "";
    @SerializedName("address")
    public String mAddress = "";

    @SerializedName("linkaccount")
    public String mLinkAccount = "";
    /**
     * originalId is camel case, unlike the lowercase keys above, so the JSON key must match that
     * case exactly.
     */
    @SerializedName("originalId")
    public int mOriginalId = 0;
}
