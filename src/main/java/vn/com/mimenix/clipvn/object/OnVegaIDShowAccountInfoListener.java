package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * Account change callback with a message, the account object, and an
 * SDKHelper.VegaIDUpdateAccountType describing the kind of update.
 */
public interface OnVegaIDShowAccountInfoListener {
    public void onChanged(String message, VegaIDAccountObject vegaIdAccountObj,
                          SDKHelper.VegaIDUpdateAccountType vegaIdUpdateAccountType);
}
