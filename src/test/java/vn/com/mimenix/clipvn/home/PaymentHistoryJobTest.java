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
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class PaymentHistoryJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void historyShowsTheServersRecords() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn);
        standIn.server.setPaid(true);
        SdkJobs.topUpByCard(host);
        SDKHelper.showHistory(new OnVegaIDShowAccountInfoListener() {
            @Override
            public void onChanged(String message, VegaIDAccountObject account, SDKHelper.VegaIDUpdateAccountType type) {
            }
        });
        VegaIDActivityHome home = SdkJobs.start(host, VegaIDActivityHome.class);
        SdkJobs.waitFor(() -> !SdkJobs.texts(home, R.id.content_recharge_description).isEmpty());
        assertEquals(Arrays.asList("Nạp xu bằng thẻ cào"), SdkJobs.texts(home, R.id.content_recharge_description));
    }
}
