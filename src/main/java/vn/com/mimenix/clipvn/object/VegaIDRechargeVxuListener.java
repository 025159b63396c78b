/*
 * Callback for a coin recharge that gets a status code, a parameter string, the payment way used
 * and the amount.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

public interface VegaIDRechargeVxuListener {
    void onResult(int statusCode, String spParam, SDKHelper.VegaIDPaymentWay paymentWay, int money);
}
