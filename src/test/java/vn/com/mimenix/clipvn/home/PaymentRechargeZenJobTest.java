/*
 * Tests the Zen top-up started by SDKHelper.showRechaseZenId, with the SDK switched to the ZENID
 * service in each test and switched back to VEGAGAME after it. startZenTopUp asks for 10000 Zen,
 * clears the stored code, registers a listener that writes the code and the way to pay into the
 * shared result, and returns the billing screen it opened. A card payment must report CARD and set
 * mZenAmount only once the server marks it paid, while a MoMo payment must report MOMO.
 */
package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.SDKRecharseCoinObject;

/** The Zen top-up belongs to the SDK set up for the ZenID service (service_type 2); this build is set up for VEGAGAME. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class PaymentRechargeZenJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * JUnit makes a new instance for each test, so this array starts empty in every test.
     */
    private final Object[] result = new Object[2];

    private VegaIDActivityBilling startZenTopUp(Activity host) throws Exception {
        SDKRecharseCoinObject zen = new SDKRecharseCoinObject();
        zen.setRecharseName("Zen");
        zen.setRechargeAmout(10000);
        // Cleared before each request so that waitFor sees only the callback of this top-up, not
        // that of an earlier one.
        result[0] = null;
        SDKHelper.showRechaseZenId(zen, new OnVegaIdPaymentListener() {
            @Override
            public void onPayment(int code, String message, SDKHelper.VegaIDPaymentWay way, int coin) {
                result[0] = code;
                result[1] = way;
            }
        });
        return SdkJobs.start(host, VegaIDActivityBilling.class);
    }

    private void rechargeZenByCard(Activity host) throws Exception {
        SdkJobs.payByCard(startZenTopUp(host));
    }

    @Test
    public void zenByCardIsPaidOnlyWhenPaid() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn);
        // Must be set before the top-up starts; the @After method restores it.
        NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.ZENID;
        rechargeZenByCard(host);
        SdkJobs.assertUnpaidShown();
        assertNull(result[0]);

        standIn.server.setPaid(true);
        rechargeZenByCard(host);
        SdkJobs.waitFor(() -> result[0] != null);
        assertEquals(Arrays.asList(0, SDKHelper.VegaIDPaymentWay.CARD), Arrays.asList(result));
        // The card credited 100, which the SDK keeps as the string "100.0".
        assertEquals("100.0", NativeVegaID.getInstance().mZenAmount);
    }

    @Test
    public void zenByMoMoIsPaidForTheUserLoggedIn() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn);
        NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.ZENID;
        SdkJobs.installMoMo(host);
        standIn.server.setPaid(true);
        VegaIDActivityBilling billing = startZenTopUp(host);
        SdkJobs.topUpByMoMo(billing, "42");
        SdkJobs.waitFor(() -> result[0] != null);
        assertEquals(Arrays.asList(0, SDKHelper.VegaIDPaymentWay.MOMO), Arrays.asList(result));
    }

    @After
    public void serviceOfThisBuild() {
        // Runs after every test, even a failed one, so later tests start on VEGAGAME again.
        NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.VEGAGAME;
    }
}
