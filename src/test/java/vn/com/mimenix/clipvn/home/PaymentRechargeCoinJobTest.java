package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.SDKRecharseCoinObject;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class PaymentRechargeCoinJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Index 0 holds the code and index 1 the payment way; null in index 0 means nothing was
     * reported.
     */
    private final Object[] result = new Object[2];

    private void buyCoinByCard(Activity host) throws Exception {
        SDKRecharseCoinObject coin = new SDKRecharseCoinObject();
        coin.setRecharseName("100 gems");
        coin.setRechargeAmout(10000);
        coin.setExtGame("server1");
        result[0] = null;
        SDKHelper.showRechargeGameCoin(coin, new OnVegaIdPaymentListener() {
            @Override
            public void onPayment(int code, String message, SDKHelper.VegaIDPaymentWay way, int coin) {
                result[0] = code;
                result[1] = way;
            }
        });
        SdkJobs.payByCard(SdkJobs.start(host, VegaIDActivityBilling.class));
    }

    @Test
    public void gameCoinByCardIsPaidOnlyWhenPaid() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn);
        buyCoinByCard(host);
        SdkJobs.assertUnpaidShown();
        // The unpaid attempt shows the unpaid message and never calls the listener.
        assertNull(result[0]);

        standIn.server.setPaid(true);
        buyCoinByCard(host);
        // The paid attempt reports asynchronously, hence the wait before the check.
        SdkJobs.waitFor(() -> result[0] != null);
        assertEquals(Arrays.asList(0, SDKHelper.VegaIDPaymentWay.CARD), Arrays.asList(result));
    }
}
