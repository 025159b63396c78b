/*
 * Checks the game's login through showLoginWithCheckAuto against the standIn server. The first
 * test covers the empty-field check, a refused password, a good login, and then the silent login
 * from the saved token. The second covers the token failures: an expired access token is renewed
 * with no screen, and an unknown token is cleared so the login screen opens. SdkJobs.login()
 * returns null when no screen opened, which is how the silent paths are asserted.
 */
package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vn.com.mimenix.clipvn.home.SdkJobs.click;
import static vn.com.mimenix.clipvn.home.SdkJobs.screen;
import static vn.com.mimenix.clipvn.home.SdkJobs.type;
import static vn.com.mimenix.clipvn.home.SdkJobs.waitFor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentLogin;
import vn.com.mimenix.clipvn.util.PreferenceUtil;

/** Job 1: the game's login (showLoginWithCheckAuto) with user name and password, then silently with the saved token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class SDKHelperLoginScreenTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void loginScreenSignsInThenSavedTokenSignsInSilently() throws Exception {
        standIn.server.createAccount("player1", "secret1");
        final SdkJobs jobs = new SdkJobs();
        final VegaIDActivityHome home = jobs.login();
        assertTrue(screen(home) instanceof VegaIDFragmentLogin);

        click(home, R.id.btn_login);
        // An empty user name is caught locally, so the toast is asserted without a wait.
        assertEquals(home.getString(R.string.username_empty), ShadowToast.getTextOfLatestToast());

        type(home, R.id.et_username, "player1");
        type(home, R.id.et_password, "wrong-pass");
        click(home, R.id.btn_login);
        waitFor(() -> "Tên đăng nhập hoặc mật khẩu không đúng".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Tên đăng nhập hoặc mật khẩu không đúng", ShadowToast.getTextOfLatestToast());
        // A refused login must not reach the game's listener at all.
        assertTrue(jobs.accounts.isEmpty());

        type(home, R.id.et_password, "secret1");
        click(home, R.id.btn_login);
        waitFor(() -> !jobs.accounts.isEmpty());
        assertEquals("player1", jobs.accounts.get(0).mName);
        assertEquals(SDKHelper.VegaIDLoginType.NORMAL_LOGIN, jobs.types.get(0));
        assertTrue(home.isFinishing());

        // The next start finds the saved token and signs in through getprofile, with no screen.
        jobs.accounts.clear();
        // null means no SDK screen was started, so the saved token alone must produce the result.
        assertNull(jobs.login());
        waitFor(() -> !jobs.accounts.isEmpty());
        assertEquals("player1", jobs.accounts.get(0).mName);
        assertTrue(SDKHelper.hasLogin());
    }
    @Test
    public void expiredSavedTokenIsRefreshedAndAnUnknownOneOpensTheLoginScreen() throws Exception {
        standIn.server.createAccount("player2", "secret2");
        final SdkJobs jobs = new SdkJobs();
        VegaIDActivityHome home = jobs.login();
        type(home, R.id.et_username, "player2");
        type(home, R.id.et_password, "secret2");
        click(home, R.id.btn_login);
        waitFor(() -> jobs.accounts.size() == 1);

        // -103: the refresh token gets a new session, still with no screen.
        standIn.server.expireAccessTokens();
        assertNull(jobs.login());
        waitFor(() -> jobs.accounts.size() == 2);
        assertEquals("player2", jobs.accounts.get(1).mName);

        // -102: a token the server does not know is dropped and the login screen opens.
        VegaIDAccountObject stale = new VegaIDAccountObject();
        stale.mAccess_Token = "at-unknown";
        // Overwrites the saved token with one the server never issued.
        PreferenceUtil.saveRememberToken(jobs.host, stale);
        home = jobs.login();
        assertTrue(screen(home) instanceof VegaIDFragmentLogin);
        // The count stays at 2 because a rejected token gives the game no result. The saved access
        // token is cleared to an empty string.
        assertEquals(2, jobs.accounts.size());
        assertEquals("", PreferenceUtil.getRememberAccessToken(jobs.host));
    }
}
