/*
 * Checks that after a paid card top-up, the history screen read by SdkJobs.history lists exactly
 * one record, titled as a card top-up.
 */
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

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class PaymentHistoryJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void historyShowsTheServersRecords() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn);
        // setPaid comes before the top-up, so that top-up succeeds and is recorded.
        standIn.server.setPaid(true);
        SdkJobs.topUpByCard(host);
        assertEquals(Arrays.asList("Nạp xu bằng thẻ cào"), SdkJobs.history(host));
    }
}
