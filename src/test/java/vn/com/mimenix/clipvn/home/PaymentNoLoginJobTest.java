/*
 * Checks that, with no one logged in, showPurchaseItem and showRechargeWalletVxu refuse at once
 * and start no activity. The test has no StandInRule. Both refusals are checked right after the
 * calls with no waitFor, so they must happen synchronously.
 */
package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.VegaIDRechargeVxuListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class PaymentNoLoginJobTest {

    @Test
    public void paymentsWithoutLoginAreRefused() {
        Activity host = SdkJobs.host();
        SDKHelper.showPurchaseItem(new SDKProductObject(), new OnVegaIdPaymentListener() {
            @Override
            public void onPayment(int code, String message, SDKHelper.VegaIDPaymentWay way, int coin) {
                // Any call to this listener fails the test, since no payment may be reported
                // without a login.
                throw new AssertionError("no payment without login");
            }
        });
        assertEquals(host.getString(R.string.not_login), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity is null only if no billing screen was launched from the host.
        assertNull(shadowOf(host).getNextStartedActivity());

        final int[] code = {0};
        SDKHelper.showRechargeWalletVxu(new VegaIDRechargeVxuListener() {
            @Override
            public void onResult(int status, String message, SDKHelper.VegaIDPaymentWay way, int balance) {
                code[0] = status;
            }
        });
        // Unlike the purchase, the wallet top-up reports its refusal through its listener, as
        // status -999, and the test checks no toast.
        assertEquals(-999, code[0]);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
