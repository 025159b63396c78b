/*
 * Gson-mapped social-login link: the social id, connect type, display name and email, all kept as
 * strings from JSON.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

public class SocialObject {

    @SerializedName("social_id")
    public String mSocialID;
    @SerializedName("connect_type")
    public String mConnectType;
    @SerializedName("social_name")
    public String mSocialName;
    @SerializedName("social_email")
    public String mSocialEmail;
}
