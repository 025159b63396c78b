/*
 * Callback that receives a RechargeTypeObject, named payMethodObject, on click.
 */
package vn.com.mimenix.clipvn.object;

public interface HandleOnClick {
    public void onClickCallback(RechargeTypeObject payMethodObject);

}
