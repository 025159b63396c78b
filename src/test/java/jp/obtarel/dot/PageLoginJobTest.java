/*
 * Checks the page's ralnevanLogin. An SDK sign-in must set the game's session cookie and load the
 * page path asked for, or answer LoginComplete when a callback is given. After a logout, a second
 * player's login must carry a new session. Closing the login screen must bring up the need-login
 * alert, whose button reopens it. With no network, a network alert must show and no login screen
 * may start. Each test starts its own Dot and clears the boot's own login screen from the queue.
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.ralnevan.android.sphybrid.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInRule;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;

/** The page's ralnevanLogin: the SDK login, the game session and the page asked for, a new session after a logout; cancel and no network. */
@RunWith(RobolectricTestRunner.class)
public class PageLoginJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private ActivityController<Dot> dot;

    @Before
    public void startDot() {
        dot = GamePage.start();
        shadowOf(dot.get()).clearNextStartedActivities(); // the boot's own login screen, left open
    }

    @After
    public void closeDot() {
        dot.pause().stop().destroy();
    }

    @Test
    public void pageLoginCreatesTheSessionAndLoadsTheAskedPage() throws Exception {
        GamePage.send("ralnevanLogin{\"path\":\"index.html?from=login\"}");
        // The path becomes a full game server URL, and logIn waits for exactly that URL.
        String page = AppConfig.makeGameServerURL("index.html?from=login");
        GamePage.logIn(standIn, dot.get(), page);
        assertEquals(page, GamePage.web().getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(page);
        // The login must leave an http_session_sid cookie for the loaded page.
        assertTrue(cookies, cookies != null && cookies.contains("http_session_sid="));
    }

    @Test
    public void afterALogoutTheNextPlayersLoginCarriesTheNewSession() throws Exception {
        GamePage.send("ralnevanLogin{\"path\":\"index.html?p=1\"}");
        GamePage.logIn(standIn, dot.get(), AppConfig.makeGameServerURL("index.html?p=1"));
        GamePage.send("getRemoteNotificationsEnabled{\"callback\":\"3\"}"); // its request copies the session
        GamePage.reply("callCallback(3,");
        // A logout sends the web view back to the start page.
        GamePage.send("ralnevanLogout{}");
        GamePage.loaded(AppConfig.getStartPageURL());
        GamePage.send("ralnevanLogin{\"path\":\"index.html?p=2\"}");
        // The second account is filled in here rather than with signIn(), which always uses
        // player1.
        standIn.server.createAccount("player2", "secret2");
        VegaIDActivityHome home = GamePage.started(dot.get(), VegaIDActivityHome.class);
        ((EditText) home.findViewById(R.id.et_username)).setText("player2");
        ((EditText) home.findViewById(R.id.et_password)).setText("secret2");
        home.findViewById(R.id.btn_login).performClick();
        String page = GamePage.loaded(AppConfig.makeGameServerURL("index.html?p=2"));
        String cookies = CookieManager.getInstance().getCookie(page);
        // The cookie must carry the second session, s2, not the first player's.
        assertTrue(cookies, cookies != null && cookies.contains("http_session_sid=s2"));
    }

    @Test
    public void pageLoginWithACallbackIsAnsweredLoginComplete() throws Exception {
        // With an empty path and a callback, the login is answered with LoginComplete. The test
        // checks no page load.
        GamePage.send("ralnevanLogin{\"path\":\"\",\"callback\":\"2\"}");
        GamePage.signIn(standIn, dot.get());
        String js = GamePage.reply("callCallback(2,");
        assertTrue(js, js.contains("callCallback(2, {\"status\":\"LoginComplete\"});"));
    }

    @Test
    public void closingTheLoginScreenAsksForTheLoginAgain() throws Exception {
        // The Dot from startDot() is ended first. closeDot() later ends the second one.
        dot.pause().stop().destroy();
        dot = GamePage.start(); // a second Dot in the same process: the alert is its own
        shadowOf(dot.get()).clearNextStartedActivities();
        GamePage.send("ralnevanLogin{\"path\":\"\"}");
        VegaIDActivityHome home = GamePage.started(dot.get(), VegaIDActivityHome.class);
        // The close button dismisses the login screen without signing in.
        home.findViewById(R.id.btn_close_navigation_bar).performClick();
        GamePage.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The alert's context wraps an activity, and its base must be this second Dot, not the one
        // destroyed above.
        assertSame(dot.get(), ((ContextWrapper) alert.getContext()).getBaseContext());
        // The expected title is looked up by resource name at run time.
        assertEquals(dot.get().getString(dot.get().getResources().getIdentifier("need_login_title", "string",
                dot.get().getPackageName())), shadowOf(alert).getTitle());
        // The positive button must open the login screen again. started() fails the test if it
        // doesn't within 10 s.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GamePage.started(dot.get(), VegaIDActivityHome.class);
    }

    @Test
    public void withoutNetworkTheNetworkAlertShows() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) dot.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the device looks offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        GamePage.send("ralnevanLogin{\"path\":\"\"}");
        GamePage.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(dot.get().getString(dot.get().getResources().getIdentifier("network_error_title", "string",
                dot.get().getPackageName())), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Offline, the login must not start any activity. setup already cleared the boot's own
        // screen, so the queue must be empty.
        assertEquals(null, shadowOf(dot.get()).getNextStartedActivity());
    }
}
