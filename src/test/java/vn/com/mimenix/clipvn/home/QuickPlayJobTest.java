/*
 * Drives the SDK's quick-play button in three rounds of one test: the first tap registers a device
 * account, and later taps sign in with that same account. Each round starts from jobs.login(),
 * which shows the login screen. Listener results pile up in jobs.accounts and jobs.types, so round
 * n is read at index n-1.
 */
package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.com.mimenix.clipvn.home.SdkJobs.click;
import static vn.com.mimenix.clipvn.home.SdkJobs.waitFor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.util.PreferenceUtil;

/** Job 2: quick play makes a device account (quickregister), and later signs in with it (quicklogin). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class QuickPlayJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void quickPlayRegistersTheDeviceThenLogsInWithIt() throws Exception {
        final SdkJobs jobs = new SdkJobs();
        VegaIDActivityHome home = jobs.login();
        click(home, R.id.btn_fast_play);
        // Volley answers on its own threads, so the result is polled for instead of being read
        // right after the click.
        waitFor(() -> !jobs.accounts.isEmpty());
        String device = jobs.accounts.get(0).mName;
        assertTrue(device, device.endsWith("_device"));
        assertEquals(SDKHelper.VegaIDLoginType.REGISTER, jobs.types.get(0));
        assertTrue(home.isFinishing());

        // Logging out first makes jobs.login() open the screen again instead of signing in
        // silently with the session just made.
        SDKHelper.doLogout();
        home = jobs.login();
        click(home, R.id.btn_fast_play);
        waitFor(() -> jobs.accounts.size() == 2);
        assertEquals(device, jobs.accounts.get(1).mName);
        assertEquals(SDKHelper.VegaIDLoginType.LOGIN_QUICK, jobs.types.get(1));

        // After a reinstall the app has forgotten the device account: quickregister is refused and
        // the screen falls back to quicklogin.
        SDKHelper.doLogout();
        // Deleting the saved device password from the host's preferences plays the reinstall. The
        // name expected afterwards is still the one registered in the first round.
        PreferenceUtil.removePassDevice(jobs.host);
        home = jobs.login();
        click(home, R.id.btn_fast_play);
        waitFor(() -> jobs.accounts.size() == 3);
        assertEquals(device, jobs.accounts.get(2).mName);
        assertEquals(SDKHelper.VegaIDLoginType.LOGIN_QUICK, jobs.types.get(2));
    }
}
