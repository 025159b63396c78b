/*
 * Callback that gets a verify result code, the account and the verify type used.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

public interface OnVegaIdVerifyListener {
    void onResult(String resultCode, VegaIDAccountObject result, SDKHelper.VegaIDVerifyType type);
}
