/*
 * Callback reporting a combined login and payment outcome, with the account, login type, payment
 * way and purchase status.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

public interface onPaymentWithLoginListener {
	public void onResult(int resultCode, String message, VegaIDAccountObject accountObject, 
			SDKHelper.VegaIDLoginType loginType, SDKHelper.VegaIDPaymentWay paymentWay, int purchaseStatus);
}
