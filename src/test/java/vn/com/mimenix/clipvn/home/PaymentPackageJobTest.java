package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.screen.VegaIDPayPackageFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class PaymentPackageJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Index 0 holds the code and index 1 the VegaIDPaymentWay; message keeps the listener's text
     * for the Google Play check.
     */
    private final Object[] result = new Object[2];
    private String message;

    /** Buys a package as PlatformProxy.continueTransaction does, and opens the billing screen. */
    private VegaIDActivityBilling purchase(Activity host) throws Exception {
        SDKProductObject product = new SDKProductObject();
        product.setProductId("tx1" + "gem10");
        product.setProductName("10 gems");
        product.setProductRequestPrice(2 * 10 * 100);
        product.setProductType("1");
        result[0] = null;
        SDKHelper.showPurchaseItem(product, new OnVegaIdPaymentListener() {
            @Override
            public void onPayment(int code, String message, SDKHelper.VegaIDPaymentWay way, int coin) {
                result[0] = code;
                result[1] = way;
                PaymentPackageJobTest.this.message = message;
            }
        });
        return SdkJobs.start(host, VegaIDActivityBilling.class);
    }

    @Test
    public void packageListsTheServersWaysAndCardPaysOnlyWhenPaid() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn);
        VegaIDActivityBilling billing = purchase(host);
        // The list of ways fills asynchronously from the server, so the test waits for all seven
        // before comparing their order.
        SdkJobs.waitFor(() -> SdkJobs.ways(billing).size() == 7);
        assertEquals(Arrays.asList("Thẻ cào điện thoại", "Thẻ ATM nội địa", "Thẻ Visa / MasterCard", "Ví điện tử", "Ví MoMo",
                "Google Play", "Trả bằng xu"), SdkJobs.ways(billing));

        // The first attempt runs against an unpaid server and must leave result[0] null.
        SdkJobs.payByCard(billing);
        SdkJobs.assertUnpaidShown();
        assertNull(result[0]);

        standIn.server.setPaid(true);
        // A fresh purchase is opened for the paid attempt, because the first billing screen was
        // left showing the unpaid state.
        SdkJobs.payByCard(purchase(host));
        SdkJobs.waitFor(() -> result[0] != null);
        assertEquals(0, result[0]);
        assertEquals(SDKHelper.VegaIDPaymentWay.CARD, result[1]);
    }

    @Test
    public void gatewayPageResultReachesTheGameOnlyWhenPaid() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn);
        VegaIDActivityBilling billing = purchase(host);
        SdkJobs.choose(billing, "Ví điện tử");
        SdkJobs.followGatewayResult(billing);
        // On an unpaid server the gateway result shows this toast and returns to
        // VegaIDPayPackageFragment.
        assertEquals("Giao dịch chưa được thanh toán", ShadowToast.getTextOfLatestToast());
        assertTrue(SdkJobs.screen(billing) instanceof VegaIDPayPackageFragment);
        assertNull(result[0]);

        standIn.server.setPaid(true);
        SdkJobs.choose(billing, "Ví điện tử");
        SdkJobs.followGatewayResult(billing);
        SdkJobs.waitFor(() -> result[0] != null);
        assertEquals(0, result[0]);
        assertEquals(SDKHelper.VegaIDPaymentWay.WALLET, result[1]);
        assertTrue(billing.isFinishing());
    }

    /** Buys the first Google Play product; waits for the listener. */
    private void payByGoogle(VegaIDActivityBilling billing) throws Exception {
        SdkJobs.payByGoogle(billing);
        // Both unpaid and paid Google attempts call the listener, so waiting for a non-null code
        // works for either.
        SdkJobs.waitFor(() -> result[0] != null);
    }

    @Test
    public void googlePlayPurchaseIsConfirmedByTheServerOnlyWhenPaid() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn);
        payByGoogle(purchase(host));
        // Before BillingClient is set to paid, the purchase reports code -1, still tagged with the
        // GOOGLE way.
        assertEquals(Arrays.asList(-1, SDKHelper.VegaIDPaymentWay.GOOGLE), Arrays.asList(result));

        BillingClient.setPaid(true);
        payByGoogle(purchase(host));
        assertEquals(Arrays.asList(0, SDKHelper.VegaIDPaymentWay.GOOGLE), Arrays.asList(result));
        assertEquals("Thanh toán Google Play thành công", message);
        // The confirmed Google purchase shows in the history as a package purchase named after the
        // product.
        assertEquals(Arrays.asList("Mua gói 10 gems"), SdkJobs.history(host));
    }

    @Test
    public void xuAndMomoPayOnlyWhenPaid() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn);
        // MoMo is installed on the host first, so the MoMo way can hand off to it.
        SdkJobs.installMoMo(host);
        VegaIDActivityBilling billing = purchase(host);
        SdkJobs.choose(billing, "Trả bằng xu");
        // Paying in xu before any top-up is refused with not_enough_money.
        assertEquals(billing.getString(R.string.not_enough_money), ShadowToast.getTextOfLatestToast());
        SdkJobs.choose(billing, "Ví MoMo");
        SdkJobs.momoAppGivesToken(billing);
        SdkJobs.assertUnpaidShown();
        assertNull(result[0]);

        standIn.server.setPaid(true);
        billing = purchase(host);
        SdkJobs.choose(billing, "Ví MoMo");
        SdkJobs.momoAppGivesToken(billing);
        SdkJobs.waitFor(() -> result[0] != null);
        assertEquals(Arrays.asList(0, SDKHelper.VegaIDPaymentWay.MOMO), Arrays.asList(result));
        // The card top-up credits the wallet, so the xu payment that follows can succeed.
        SdkJobs.topUpByCard(host);
        SdkJobs.choose(purchase(host), "Trả bằng xu");
        SdkJobs.waitFor(() -> result[0] != null);
        assertEquals(Arrays.asList(0, SDKHelper.VegaIDPaymentWay.VXU), Arrays.asList(result));
        // The balance left is the 100 credited by the top-up, minus the 20 that the xu payment
        // takes.
        assertEquals(100 - 20, standIn.server.balanceOf(SdkJobs.USER));
    }

    @After
    public void googleUnpaidAgain() {
        BillingClient.setPaid(false);
    }
}
