/*
 * Gson-mapped bean whose SerializedName annotations fix the JSON keys, so renaming the Java fields
 * does not change stored or parsed data.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

/**
 * The game role of the player, kept as JSON under the keys PreferenceUtil.saveRoleGame writes.
 */
public class SDKRoleObject {
    /**
     * Every field starts empty, so a key absent from the JSON leaves an empty string rather than
     * null.
     */
    @SerializedName("roleid")
    private String mRoleId = "";
    @SerializedName("rolename")
    private String mRoleName = "";
    @SerializedName("serverid")
    private String mServerId = "";

    public String getRoleId() {
        return mRoleId;
    }

    public void setRoleId(String roleId) {
        mRoleId = roleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public void setRoleName(String roleName) {
        mRoleName = roleName;
    }

    public String getServerId() {
        return mServerId;
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }
}
