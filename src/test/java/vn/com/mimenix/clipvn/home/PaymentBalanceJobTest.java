package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.object.VegaIDGetBalanceListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class PaymentBalanceJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void getBalanceReportsTheServersBalance() throws Exception {
        SdkJobs.loggedIn(standIn);
        // Integer.MIN_VALUE marks a slot not written yet, so waitFor can tell when the listener
        // ran. Index 0 holds the code and index 1 the balance.
        final int[] result = {Integer.MIN_VALUE, Integer.MIN_VALUE};
        SDKHelper.getBalance(new VegaIDGetBalanceListener() {
            @Override
            public void onResult(int code, String message, int balance) {
                result[0] = code;
                result[1] = balance;
            }
        });
        SdkJobs.waitFor(() -> result[0] != Integer.MIN_VALUE);
        assertEquals(0, result[0]);
        assertEquals(standIn.server.balanceOf(SdkJobs.USER), result[1]);
    }
}
