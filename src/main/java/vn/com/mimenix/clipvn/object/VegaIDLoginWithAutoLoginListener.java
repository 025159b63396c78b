/*
 * Callback for auto-login that gets a result code, the account and which login type was used.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

public interface VegaIDLoginWithAutoLoginListener {

    void onResult(String resultCode, VegaIDAccountObject result, SDKHelper.VegaIDLoginType type);

}
