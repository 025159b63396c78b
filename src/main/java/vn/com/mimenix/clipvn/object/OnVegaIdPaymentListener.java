package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * Payment result with an int status, a message, the SDKHelper payment way, and an int coin value.
 */
public interface OnVegaIdPaymentListener {
    public void onPayment(int status, String message, SDKHelper.VegaIDPaymentWay vegaIdPaymentWay, int coin);
}
