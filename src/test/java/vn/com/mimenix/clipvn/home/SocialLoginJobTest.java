/*
 * Drives the login screen through two kinds of social sign-in in one Robolectric run: a Facebook
 * login confirmed through an alert dialog, then two Google logins answered through the account
 * picker's result. Each successful login appends to the shared SdkJobs.accounts list, so the test
 * waits on that list's size and reads entries by index in login order. googleLogin must be given
 * the total count expected after it finishes.
 */
package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.com.mimenix.clipvn.home.SdkJobs.click;
import static vn.com.mimenix.clipvn.home.SdkJobs.idle;
import static vn.com.mimenix.clipvn.home.SdkJobs.waitFor;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.R;

/** Job 3: Facebook and Google login from the login screen (authorizeOpenid), through their stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class SocialLoginJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void facebookThenGoogleLogin() throws Exception {
        final SdkJobs jobs = new SdkJobs();
        VegaIDActivityHome home = jobs.login();
        click(home, R.id.tv_LoginButton);
        // The Facebook button opens a confirmation dialog, and the login is started from its
        // positive button; without this click accounts stays empty and waitFor has nothing to wait
        // for.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !jobs.accounts.isEmpty());
        String facebook = jobs.accounts.get(0).mName;
        assertTrue(facebook, facebook.startsWith("fb"));
        // A successful Facebook login finishes this home screen, which is why each later login
        // opens a new one through jobs.login().
        assertTrue(home.isFinishing());

        googleLogin(jobs, 2);
        String google = jobs.accounts.get(1).mName;
        assertTrue(google, google.startsWith("gg"));
        assertNotEquals(facebook, google);
        // types is read at index 1 to match accounts.get(1), the first Google login.
        assertEquals(SDKHelper.VegaIDLoginType.NORMAL_LOGIN, jobs.types.get(1));

        // The same Google account signs in to the same account again.
        googleLogin(jobs, 3);
        assertEquals(google, jobs.accounts.get(2).mName);
    }

    /**
     * Logs out, opens a new home screen, taps the Google button and answers the picker it started
     * with RESULT_OK and a fixed account name, then waits until accounts holds results entries;
     * results is the running total, e.g. 2 after the first Google login and 3 after the second.
     */
    private static void googleLogin(SdkJobs jobs, int results) throws Exception {
        SDKHelper.doLogout();
        VegaIDActivityHome home = jobs.login();
        click(home, R.id.tv_loginGooglePlus);
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "gamer@gmail.com"));
        // Runs the main-looper work queued by the picker result before polling for the new
        // account.
        idle();
        waitFor(() -> jobs.accounts.size() == results);
    }
}
