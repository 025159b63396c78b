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

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class PaymentRechargeVxuJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void cardTopUpCreditsTheWalletOnlyWhenPaid() throws Exception {
        Activity host = PayJobs.loggedIn(standIn);
        Object[] result = PayJobs.topUpByCard(host);
        assertEquals(-1, result[0]);
        assertEquals(0, standIn.server.balanceOf(PayJobs.USER));

        standIn.server.setPaid(true);
        result = PayJobs.topUpByCard(host);
        assertEquals(0, result[0]);
        assertEquals(standIn.server.balanceOf(PayJobs.USER), result[1]);
        assertEquals(100, result[1]);
    }
}
