// Billing stand-in for the Google Play purchase screen (Play billing cannot be had): answers "not paid" unless a test sets paid.
package vn.com.mimenix.clipvn.google.billing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * Started with the extras "product id recharge package" and "no order"; tells the payment listener
 * of the screen that started it the purchase outcome and closes.
 */
public class VegaIDRechargeGoogleActivity extends Activity {
    /**
     * Only tests set this, to make the next purchases answer paid.
     */
    public static boolean sTestPaid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int status = sTestPaid ? 0 : -1;
        String message = getString(sTestPaid ? R.string.txt_success : R.string.txt_fail);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        if (NativeVegaID.getInstance().mPaymentListener != null) {
            NativeVegaID.getInstance().mPaymentListener.onPayment(status, message, SDKHelper.VegaIDPaymentWay.GOOGLE, 0);
        }
        finish();
    }
}
