/*
 * Checks the payment screen that needs a login first. showPaymentWithLogin reports the account and
 * the payment code to one listener, while showPaymentOTT reports to its own
 * OnVegaIdPaymentListener. The shared result array holds the code and the account's name.
 * product() builds the same package, priced 1000, for every call.
 */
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
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.onPaymentWithLoginListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class PaymentWithLoginJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private final Object[] result = new Object[2];

    private static SDKProductObject product() {
        SDKProductObject product = new SDKProductObject();
        product.setProductId("tx2gem10");
        product.setProductName("10 gems");
        product.setProductRequestPrice(1000);
        product.setProductType("1");
        return product;
    }

    private void showPaymentWithLogin() {
        result[0] = null;
        SDKHelper.showPaymentWithLogin(product(), new onPaymentWithLoginListener() {
            @Override
            public void onResult(int code, String message, VegaIDAccountObject account, SDKHelper.VegaIDLoginType loginType,
                    SDKHelper.VegaIDPaymentWay way, int amount) {
                result[0] = code;
                // A null account is stored as null rather than dereferenced, so a code reported
                // without an account still reaches the assertions.
                result[1] = account == null ? null : account.mName;
            }
        });
    }

    @Test
    public void loginScreenThenPaymentAndSavedLoginThenPayment() throws Exception {
        Activity host = SdkJobs.host();
        showPaymentWithLogin();
        // The first call has no saved login, so the user logs in on the screen before the billing
        // activity is opened.
        SdkJobs.logInOnScreen(standIn, host);
        SdkJobs.payByCard(SdkJobs.start(host, VegaIDActivityBilling.class));
        SdkJobs.assertUnpaidShown();
        assertNull(result[0]);

        standIn.server.setPaid(true);
        // The second call comes after the first login was saved, so no login screen is driven
        // before billing.
        showPaymentWithLogin();
        SdkJobs.payByCard(SdkJobs.start(host, VegaIDActivityBilling.class));
        SdkJobs.waitFor(() -> result[0] != null);
        // The reported account is the one logged in as SdkJobs.USER.
        assertEquals(Arrays.asList(0, SdkJobs.USER), Arrays.asList(result));
    }

    @Test
    public void ottPaymentReachesItsOwnListener() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn);
        standIn.server.setPaid(true);
        // The OTT payment has its own listener type, and only its code is recorded.
        SDKHelper.showPaymentOTT(host, product(), new OnVegaIdPaymentListener() {
            @Override
            public void onPayment(int code, String message, SDKHelper.VegaIDPaymentWay way, int coin) {
                result[0] = code;
            }
        });
        SdkJobs.payByCard(SdkJobs.start(host, VegaIDActivityBilling.class));
        SdkJobs.waitFor(() -> result[0] != null);
        assertEquals(0, result[0]);
    }
}
