/*
 * Token set returned at login, mapped by Gson from the access, refresh, id and remember-me token
 * fields together with type, expiry and scope. It is Serializable. loginType records how the login
 * happened, using the two constants below.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Token extends VegaObjectBase implements Serializable {

	@SerializedName("access_token")
	public String accessToken;

	@SerializedName("token_type")
	public String tokenType;

	/**
	 * expires_in is kept as a String, so a caller must parse it before using it in arithmetic.
	 */
	@SerializedName("expires_in")
	public String expires;

	@SerializedName("refresh_token")
	public String refreshToken;

	@SerializedName("id_token")
	public String idToken;

	@SerializedName("scope")
	public String scope;

	@SerializedName("remember_me_token")
	public String rememberMe;

    /**
     * Starts at LOGIN_VIA_ACCOUNT_VEGAID (0); LOGIN_VIA_SOCIAL (1) is the only other value defined
     * here.
     */
    public int loginType = LOGIN_VIA_ACCOUNT_VEGAID;
    public static final int LOGIN_VIA_ACCOUNT_VEGAID    = 0;
    public static final int LOGIN_VIA_SOCIAL            = 1;

}
