/*
 * Update-check reply parsed by Gson; the JSON key url_update fills storeUrl, and the other fields
 * match their names.
 */
package vn.com.mimenix.projectbase.checkupdate;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.model.VegaMediaObject;

public class UpdateInfo extends VegaMediaObject {
    @SerializedName("url_update")
    public String storeUrl;
    public String message;
    public boolean required;
    public boolean update;
}
