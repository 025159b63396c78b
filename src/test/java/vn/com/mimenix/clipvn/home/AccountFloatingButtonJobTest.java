/*
 * Checks where the floating button leads, depending on login state. tapFloatingButton lets
 * overlays be drawn and asks SDKHelper to show the button. It takes the service intent that
 * request started, builds and starts FloatingButton from it, clicks its button and hides it again.
 * Each test then starts VegaIDActivityHome from the host and checks its first screen: login after
 * doLogout, account after a login.
 */
package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.floating.FloatingButton;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentLogin;

import wei.mark.standout.StandOutWindow;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class AccountFloatingButtonJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /** Shows the floating button as the game asks for it, taps it, and hides it again. */
    private static void tapFloatingButton(Activity host) {
        // Grants overlay drawing through the shadow; the floating window is drawn over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        SDKHelper.setFloatingPoint((message, account, type) -> { }, (code, message, account, type) -> { });
        // getNextStartedService returns the intent the show request started, or null if none, so
        // setFloatingPoint must come first.
        Intent show = shadowOf(host).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand; the window lookup
        // that follows relies on that start having run.
        FloatingButton button = Robolectric.buildService(FloatingButton.class, show).create().startCommand(0, 1).get();
        button.getWindow(StandOutWindow.DEFAULT_ID).findViewById(R.id.btn).performClick();
        // Runs the main-looper work the click posted, before the button is hidden.
        shadowOf(Looper.getMainLooper()).idle();
        SDKHelper.isHideFloatingButton(false);
    }

    @Test
    public void opensLoginScreenWhenLoggedOut() throws Exception {
        Activity host = SdkJobs.host();
        SDKHelper.doLogout();
        tapFloatingButton(host);
        // The home activity is started after the tap, and its current screen decides the outcome.
        assertTrue(SdkJobs.screen(SdkJobs.start(host, VegaIDActivityHome.class)) instanceof VegaIDFragmentLogin);
    }

    @Test
    public void opensAccountScreenWhenLoggedIn() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn, "player08", "secret8");
        tapFloatingButton(host);
        assertTrue(SdkJobs.screen(SdkJobs.start(host, VegaIDActivityHome.class)) instanceof VegaIDFragmentAccountController);
    }
}
