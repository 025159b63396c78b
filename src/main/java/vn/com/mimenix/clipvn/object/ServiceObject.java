/*
 * Gson-mapped service record holding a name and a service id, both kept as strings.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

public class ServiceObject {
    @SerializedName("name")
    public String mName;
    @SerializedName("serviceID")
    public String mServiceID;
}
