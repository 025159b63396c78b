/*
 * Login credentials that Gson maps from the acount_user and password keys.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

public class NhacVNLoginObject {
	@SerializedName("acount_user")
	public String mUsername;
	@SerializedName("password")
	public String mPassword;
}
