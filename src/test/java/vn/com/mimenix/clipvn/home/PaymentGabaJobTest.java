package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.SDKGabaPaymentObject;
import vn.com.mimenix.clipvn.screen.VegaIDPaymentGaba;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class PaymentGabaJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Shared by every listener this class registers: index 0 is the code and index 1 the amount. A
     * null code means the listener has not been called.
     */
    private final Object[] result = new Object[2];

    private VegaIDActivityBilling showPaymentGaba(Activity host) throws Exception {
        SDKGabaPaymentObject product = new SDKGabaPaymentObject();
        product.setAppName("Offline game");
        product.setPlayer("player-device-1");
        product.setProductId("unlock.level2");
        product.setProductType("1");
        product.setProductName("Level 2");
        product.setProductAmount(10000);
        // Cleared before each show, so a result left by an earlier attempt in the same test cannot
        // satisfy the later checks.
        result[0] = null;
        SDKHelper.showPaymentGaba(host, product, new OnVegaIdPaymentListener() {
            @Override
            public void onPayment(int code, String message, SDKHelper.VegaIDPaymentWay way, int amount) {
                result[0] = code;
                result[1] = amount;
            }
        });
        return SdkJobs.start(host, VegaIDActivityBilling.class);
    }

    @Test
    public void offlineGamePaysByCardWithoutLoginOnlyWhenPaid() throws Exception {
        Activity host = SdkJobs.host();
        SdkJobs.payByCard(showPaymentGaba(host));
        SdkJobs.assertUnpaidShown();
        assertNull(result[0]);

        standIn.server.setPaid(true);
        SdkJobs.payByCard(showPaymentGaba(host));
        SdkJobs.waitFor(() -> result[0] != null);
        // Arrays.asList(result) compares code and amount together: code 0 and the 10000 set on the
        // product.
        assertEquals(Arrays.asList(0, 10000), Arrays.asList(result));
    }

    @Test
    public void offlineGameGatewayPageResultReachesTheGameOnlyWhenPaid() throws Exception {
        Activity host = SdkJobs.host();
        VegaIDActivityBilling billing = showPaymentGaba(host);
        SdkJobs.choose(billing, "Thẻ ATM nội địa");
        // With the server unpaid, the gateway result leaves VegaIDPaymentGaba open and reports no
        // code.
        SdkJobs.followGatewayResult(billing);
        assertNull(result[0]);
        assertTrue(SdkJobs.screen(billing) instanceof VegaIDPaymentGaba);

        standIn.server.setPaid(true);
        // The same billing activity is reused: choosing the way again restarts the gateway on the
        // screen that the unpaid attempt left open.
        SdkJobs.choose(billing, "Thẻ ATM nội địa");
        SdkJobs.followGatewayResult(billing);
        assertEquals(0, result[0]);
        assertTrue(billing.isFinishing());
    }

    @Test
    public void gatewayResultWithoutMessageOrBankDataIsStillHandled() throws Exception {
        VegaIDActivityBilling billing = showPaymentGaba(SdkJobs.host());
        SdkJobs.choose(billing, "Thẻ ATM nội địa");
        // This result URL carries only action and status, with status -1, and the payment screen
        // must stay open.
        SdkJobs.followResult(billing, "inapp:///?action=result_addpackage&status=-1");
        assertTrue(SdkJobs.screen(billing) instanceof VegaIDPaymentGaba);

        SdkJobs.choose(billing, "Thẻ ATM nội địa");
        // Here status=0 alone completes the payment with code 0; this test never sets the server
        // to paid.
        SdkJobs.followResult(billing, "inapp:///?action=result_addpackage&status=0&message=OK");
        assertEquals(0, result[0]);
        assertTrue(billing.isFinishing());
    }
}
