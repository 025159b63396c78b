package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * Login callback with a message, an account object and a login type, but no status code.
 */
public interface OnVegaIdLoginListener {
    public void onLogin(String message, VegaIDAccountObject vegaIdAccountObj, SDKHelper.VegaIDLoginType vegaIdLoginType);
}
