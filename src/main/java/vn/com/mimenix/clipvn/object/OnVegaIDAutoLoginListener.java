package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * Auto-login result with an int status, a message, an account object, and the SDKHelper login
 * type.
 */
public interface OnVegaIDAutoLoginListener {
    public void onResult(int status, String message, VegaIDAccountObject vegaIdAccountObj, SDKHelper.VegaIDLoginType vegaIdLoginType);
}
