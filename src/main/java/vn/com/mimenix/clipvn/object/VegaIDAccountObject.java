/*
 * Gson-mapped, Serializable account profile: ids, tokens, names, contact data, verification flags,
 * coin and pay totals, and identity-card details. It is the account object handed to the login and
 * verify callbacks. JSON keys differ from field names (for example bird_day maps to mBirdthday),
 * so renaming a field is safe but changing an annotation string breaks parsing.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VegaIDAccountObject extends VegaObjectBase implements Serializable{

    @SerializedName("accountid")
    public String mId;

    @SerializedName("access_token")
    public String mAccess_Token;

    @SerializedName("refresh_token")
    public String mRefresh_Token;

    @SerializedName("nickname")
    public String mNickName;

    @SerializedName("name")
    public String mName;

    @SerializedName("fullname")
    public String mFullName;

    /**
     * Sex and the verify statuses are ints, so their JSON values must be numbers.
     */
    @SerializedName("sex")
    public int mSex;

    @SerializedName("bird_day")
    public String mBirdthday;

    @SerializedName("email")
    public String mEmail;

    @SerializedName("mobile")
    public String mMobile;

    @SerializedName("address")
    public String mAddress;

    @SerializedName("avatar")
    public String mAvatar;

    /**
     * Email and mobile verification statuses are separate int flags, and isverify below is a third
     * one.
     */
    @SerializedName("verifyemailstatus")
    public int mVerify_Email_Status;

    @SerializedName("verifymobilestatus")
    public int mVerify_Mobile_Status;

    @SerializedName("linkaccount")
    public String mLinkAccount;

    /**
     * Totals start at 0, so a response without totalpay or totalcoin reads as zero.
     */
    @SerializedName("totalpay")
    public int mTotal_Pay = 0;

    @SerializedName("totalcoin")
    public int mTotal_Coin = 0;

    /**
     * Creation and last-change times stay strings, exactly as they come from the JSON.
     */
    @SerializedName("createdate")
    public String mCreate_Date;

    @SerializedName("lastchange")
    public String mLast_Change;

    @SerializedName("isverify")
    public int mIs_Verify;

    @SerializedName("identity_card")
    public String mIdentity_Card;

    @SerializedName("identity_card_date")
    public String mIdentity_card_date;

    @SerializedName("identity_card_loc")
    public String mIdentity_card_loc;
    /**
     * originalId is an int, unlike the string accountid held in mId.
     */
    @SerializedName("originalId")
    public int mOriginalId;
}
