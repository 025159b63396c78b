package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * Game login result carrying an int status, a message, an account object, and the SDKHelper login
 * type.
 */
public interface OnVegaIDLoginGameListener {
    public void onLogin(int aStatus, String message, VegaIDAccountObject vegaIdAccountObj, SDKHelper.VegaIDLoginType vegaIdLoginType);
}
