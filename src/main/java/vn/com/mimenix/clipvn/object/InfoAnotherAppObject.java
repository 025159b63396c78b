/*
 * An entry for another app that Gson maps from the url, name and pathicon keys.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

public class InfoAnotherAppObject {
	@SerializedName("url")
    public String mUrl;
	@SerializedName("name")
	public String mName;
	@SerializedName("pathicon")
	public String mPathIcon;
}
