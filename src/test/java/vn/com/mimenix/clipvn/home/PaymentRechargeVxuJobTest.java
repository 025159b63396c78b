package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.object.VegaIDRechargeVxuListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class PaymentRechargeVxuJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private final Object[] result = new Object[2];

    /** Tops up the wallet by card as PlatformProxy.openBankDialog starts it. */
    private void topUpByCard(Activity host) throws Exception {
        result[0] = null;
        SDKHelper.showRechargeWalletVxu(new VegaIDRechargeVxuListener() {
            @Override
            public void onResult(int code, String message, SDKHelper.VegaIDPaymentWay way, int balance) {
                result[0] = code;
                result[1] = balance;
            }
        });
        PayJobs.payByCard(PayJobs.start(host, VegaIDActivityBilling.class));
        PayJobs.waitFor(() -> result[0] != null);
    }

    @Test
    public void cardTopUpCreditsTheWalletOnlyWhenPaid() throws Exception {
        Activity host = PayJobs.loggedIn(standIn);
        topUpByCard(host);
        assertEquals(-1, result[0]);
        assertEquals(0, standIn.server.balanceOf(PayJobs.USER));

        standIn.server.setPaid(true);
        topUpByCard(host);
        assertEquals(0, result[0]);
        assertEquals(standIn.server.balanceOf(PayJobs.USER), result[1]);
        assertEquals(100, result[1]);
    }
}
