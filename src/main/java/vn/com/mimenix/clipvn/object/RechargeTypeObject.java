/*
 * Plain record for one recharge type (name, type code, icon and url), passed into the payway and
 * recharge rows.
 */
package vn.com.mimenix.clipvn.object;

public class RechargeTypeObject extends VegaObjectBase {
    public String mName;
    public String mType;
    public String mIcon;
    public String mUrl;

}
