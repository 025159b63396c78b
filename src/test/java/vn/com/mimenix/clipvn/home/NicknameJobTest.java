/*
 * Checks that a ZenID login of an account without a nickname stops at
 * VegaIDUpdateNickNameFragment. The login is reported only after a valid nickname is saved, both
 * for a login typed on the screen and for a later autoLogin from the saved token. Each test sets
 * the NativeVegaID singleton's service type to ZENID before opening the login. SdkJobs.start then
 * turns the activity the host was asked to launch into a running VegaIDActivityHome. Listener
 * calls are collected into lists, so the tests can check that nothing was reported early and what
 * was reported at the end.
 */
package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.com.mimenix.clipvn.home.SdkJobs.click;
import static vn.com.mimenix.clipvn.home.SdkJobs.screen;
import static vn.com.mimenix.clipvn.home.SdkJobs.type;
import static vn.com.mimenix.clipvn.home.SdkJobs.waitFor;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.OnVegaIDAutoLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIdLoginListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDUpdateNickNameFragment;

/** Job 7: a ZenID login of an account with no nickname asks for one (changenickname) before it reports the login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class NicknameJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void loginWithoutNicknameAsksForOne() throws Exception {
        // createAccount is given no nickname, which is what sends the login to the nickname
        // screen.
        standIn.server.createAccount("zenplayer", "secret1");
        Activity host = SdkJobs.host();
        // The service type lives on the NativeVegaID singleton and is set before the login is
        // shown, so showLoginZenId and the screens it opens see ZENID.
        NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.ZENID;
        final List<VegaIDAccountObject> logins = new ArrayList<VegaIDAccountObject>();
        SDKHelper.showLoginZenId(host, new OnVegaIdLoginListener() {
            @Override
            public void onLogin(String message, VegaIDAccountObject account, SDKHelper.VegaIDLoginType type) {
                logins.add(account);
            }
        }, null);
        final VegaIDActivityHome home = SdkJobs.start(host, VegaIDActivityHome.class);
        type(home, R.id.et_username, "zenplayer");
        type(home, R.id.et_password, "secret1");
        click(home, R.id.btn_login);
        waitFor(() -> screen(home) instanceof VegaIDUpdateNickNameFragment);
        assertTrue(screen(home) instanceof VegaIDUpdateNickNameFragment);
        // The listener must not have fired yet: the login result is held back until a nickname is
        // chosen.
        assertTrue(logins.isEmpty());

        // The nickname zen_ is refused with special_char_nickname. The check and its toast happen
        // synchronously, since no waitFor precedes the assertion.
        type(home, R.id.et_nickname, "zen_");
        click(home, R.id.btn_login);
        assertEquals(home.getString(R.string.special_char_nickname), ShadowToast.getTextOfLatestToast());

        // A dot is accepted where the underscore was refused.
        type(home, R.id.et_nickname, "zen.master");
        click(home, R.id.btn_login);
        waitFor(() -> !logins.isEmpty());
        assertEquals("zen.master", logins.get(0).mNickName);
        assertEquals("zenplayer", logins.get(0).mName);
        // After reporting the login, the home activity finishes itself.
        assertTrue(home.isFinishing());
    }
    @Test
    public void silentLoginWithoutNicknameAsksForOne() throws Exception {
        standIn.server.createAccount("zenquiet", "secret1");
        Activity host = SdkJobs.host();
        NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.ZENID;
        // No listener is passed: this first run only stores the sign-in, so the later autoLogin
        // has a saved token.
        SDKHelper.showLoginZenId(host, null, null);
        final VegaIDActivityHome first = SdkJobs.start(host, VegaIDActivityHome.class);
        type(first, R.id.et_username, "zenquiet");
        type(first, R.id.et_password, "secret1");
        click(first, R.id.btn_login);
        waitFor(() -> screen(first) instanceof VegaIDUpdateNickNameFragment);
        // The first activity is closed while the nickname is still unset.
        first.finish();

        // The next start: the saved token signs in, and the nickname is asked for before the result.
        final List<VegaIDAccountObject> logins = new ArrayList<VegaIDAccountObject>();
        final List<SDKHelper.VegaIDLoginType> types = new ArrayList<SDKHelper.VegaIDLoginType>();
        SDKHelper.autoLogin(new OnVegaIDAutoLoginListener() {
            @Override
            public void onResult(int code, String message, VegaIDAccountObject account, SDKHelper.VegaIDLoginType type) {
                logins.add(account);
                types.add(type);
            }
        });
        // autoLogin answers by launching the home activity from the host, not by calling back at
        // once. Waiting for the started intent lets SdkJobs.start pick it up.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        final VegaIDActivityHome home = SdkJobs.start(host, VegaIDActivityHome.class);
        // The relaunched home opens directly on the nickname screen, with no login fields to fill.
        assertTrue(screen(home) instanceof VegaIDUpdateNickNameFragment);
        type(home, R.id.et_nickname, "quiet.one");
        click(home, R.id.btn_login);
        waitFor(() -> !logins.isEmpty());
        assertEquals("quiet.one", logins.get(0).mNickName);
        // The reported type is NORMAL_LOGIN, even though the sign-in came from autoLogin's saved
        // token.
        assertEquals(SDKHelper.VegaIDLoginType.NORMAL_LOGIN, types.get(0));
    }
}
