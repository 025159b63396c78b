package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;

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
import vn.com.mimenix.clipvn.object.SDKGabaPaymentObject;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class PaymentGabaJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private final Object[] result = new Object[2];

    private void payByCard(Activity host) throws Exception {
        SDKGabaPaymentObject product = new SDKGabaPaymentObject();
        product.setAppName("Offline game");
        product.setPlayer("player-device-1");
        product.setProductId("unlock.level2");
        product.setProductType("1");
        product.setProductName("Level 2");
        product.setProductAmount(10000);
        result[0] = null;
        SDKHelper.showPaymentGaba(host, product, new OnVegaIdPaymentListener() {
            @Override
            public void onPayment(int code, String message, SDKHelper.VegaIDPaymentWay way, int amount) {
                result[0] = code;
                result[1] = amount;
            }
        });
        PayJobs.payByCard(PayJobs.start(host, VegaIDActivityBilling.class));
        PayJobs.waitFor(() -> result[0] != null);
    }

    @Test
    public void offlineGamePaysByCardWithoutLoginOnlyWhenPaid() throws Exception {
        Activity host = PayJobs.host();
        payByCard(host);
        assertEquals(Arrays.asList(-1, 0), Arrays.asList(result));

        standIn.server.setPaid(true);
        payByCard(host);
        assertEquals(Arrays.asList(0, 10000), Arrays.asList(result));
    }
}
