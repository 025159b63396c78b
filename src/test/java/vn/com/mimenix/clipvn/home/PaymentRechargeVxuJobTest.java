/*
 * Tests the wallet top-up started by SDKHelper.showRechargeWalletVxu, each test from a host with a
 * user already logged in. The server held by StandInRule decides whether a payment counts as paid
 * and keeps each user's balance. The SdkJobs helpers start the billing screen, pick a way to pay,
 * fill in its form and wait for the listener's callback. The cases cover a card payment that is
 * credited only once it is paid, an expired session, a MoMo payment and an amount that is too
 * large.
 */
package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.VegaIDRechargeVxuListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class PaymentRechargeVxuJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void cardTopUpCreditsTheWalletOnlyWhenPaid() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn);
        Object[] result = SdkJobs.topUpByCard(host);
        // Unpaid: the listener is never called, the unpaid message is shown instead, and the
        // balance stays 0.
        assertNull(result[0]);
        assertEquals("Giao dịch chưa được thanh toán", ShadowToast.getTextOfLatestToast());
        assertEquals(0, standIn.server.balanceOf(SdkJobs.USER));

        standIn.server.setPaid(true);
        result = SdkJobs.topUpByCard(host);
        // Once paid, the same card flow reports code 0 and the server's new balance, which the
        // card raised to 100.
        assertEquals(0, result[0]);
        assertEquals(standIn.server.balanceOf(SdkJobs.USER), result[1]);
        assertEquals(100, result[1]);
    }

    @Test
    public void expiredSessionIsRefreshedBeforeTheTopUp() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn);
        standIn.server.setPaid(true);
        // With every access token expired, the top-up must still finish with code 0 and a balance
        // of 100.
        standIn.server.expireAccessTokens();
        assertEquals(Arrays.asList(0, 100), Arrays.asList(SdkJobs.topUpByCard(host)));
    }

    @Test
    public void momoTopUpPaidCreditsTheWallet() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn);
        SdkJobs.installMoMo(host);
        standIn.server.setPaid(true);
        // Unlike topUpByCard, this listener stores the way to pay in result[1], so the MoMo way
        // can be checked.
        final Object[] result = new Object[2];
        SDKHelper.showRechargeWalletVxu(new VegaIDRechargeVxuListener() {
            @Override
            public void onResult(int code, String message, SDKHelper.VegaIDPaymentWay way, int balance) {
                result[0] = code;
                result[1] = way;
            }
        });
        VegaIDActivityBilling billing = SdkJobs.start(host, VegaIDActivityBilling.class);
        SdkJobs.topUpByMoMo(billing, "42");
        SdkJobs.waitFor(() -> result[0] != null);
        assertEquals(Arrays.asList(0, SDKHelper.VegaIDPaymentWay.MOMO), Arrays.asList(result));
        // The 42 xu asked for in the form is exactly what the wallet gains.
        assertEquals(42, standIn.server.balanceOf(SdkJobs.USER));
    }

    @Test
    public void anAmountOfElevenDigitsIsRefusedAsTooLarge() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn);
        SDKHelper.showRechargeWalletVxu((code, message, way, balance) -> { });
        VegaIDActivityBilling billing = SdkJobs.start(host, VegaIDActivityBilling.class);
        SdkJobs.choose(billing, "Ví MoMo");
        ((EditText) SdkJobs.inList(billing, R.id.et_register_mail_or_phone)).setText("12345678901");
        SdkJobs.inList(billing, R.id.btn_recharge).performClick();
        assertEquals(billing.getString(R.string.amount_over), ShadowToast.getTextOfLatestToast());
    }
}
