/*
 * Checks that logging out ends in the same state whichever way it starts: the start page is
 * loaded, there is no http_session_sid cookie, PlatformProxyUtil.Logined is false and no login
 * screen was started. Before each test, setup starts Dot, logs in and moves the game page off the
 * start page. Both tests then finish with assertLoggedOutOnTheStartPage. The account-screen test
 * also holds that screen's balance request at the server until after the logout, then releases it.
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import com.ralnevan.android.sphybrid.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInRule;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;

/** Logout from the page (ralnevanLogout) and from the SDK's account screen: no cookies, no session, start page. */
@RunWith(RobolectricTestRunner.class)
public class PageLogoutJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private ActivityController<Dot> dot;

    @Before
    public void startDotAndLogIn() throws Exception {
        dot = GamePage.start();
        GamePage.logIn(standIn, dot.get());
        // Loading page=2 moves the web view away from the start page, so the later start-page
        // check can only pass if the logout navigated back there.
        Dot.gameViewController.getWebView().loadUrl(AppConfig.makeGameServerURL("index.html?page=2"));
        // Drops the activities started during login, so the loop in assertLoggedOutOnTheStartPage
        // sees only those started after this point.
        shadowOf(dot.get()).clearNextStartedActivities();
    }

    @After
    public void closeDot() {
        dot.pause().stop().destroy();
    }

    private void assertLoggedOutOnTheStartPage() throws Exception {
        String startPage = AppConfig.getStartPageURL();
        assertEquals(startPage, GamePage.loaded(startPage));
        String cookies = CookieManager.getInstance().getCookie(startPage);
        // A null cookie string fails as well, so the start page's host must still hold some cookie
        // while http_session_sid is gone.
        assertTrue(cookies, cookies != null && !cookies.contains("http_session_sid"));
        assertFalse(PlatformProxyUtil.Logined);
        // Drains every activity started since setup; an intent without a component compares as the
        // empty string, so only an explicit start of VegaIDActivityHome fails.
        for (Intent i; (i = shadowOf(dot.get()).getNextStartedActivity()) != null; ) {
            assertNotEquals("no login asked", VegaIDActivityHome.class.getName(), i.getComponent() == null ? "" : i.getComponent().getClassName());
        }
    }

    @Test
    public void pageLogoutClearsTheSessionAndShowsTheStartPage() throws Exception {
        GamePage.send("ralnevanLogout{}");
        assertLoggedOutOnTheStartPage();
        assertNull(NativeVegaID.getInstance().mAccount);
    }

    /** The logout is tapped before the screen's balance answer comes, and its answer is handled first. */
    @Test
    public void logoutOnTheAccountScreenClearsTheSessionAndShowsTheStartPage() throws Exception {
        standIn.server.hold("billing/getbalance");
        GamePage.send("ralnevanProfile{}");
        VegaIDActivityHome account = GamePage.started(dot.get(), VegaIDActivityHome.class);
        // Waits until the balance request is actually held, so the logout below is tapped while
        // that answer is still pending.
        GamePage.waitFor(() -> standIn.server.held() == 1);
        account.findViewById(R.id.btn_logout).performClick();
        assertLoggedOutOnTheStartPage();
        GamePage.waitFor(() -> NativeVegaID.getInstance().mAccount == null);
        // The held balance answer is released only after the logout is complete. The log wait
        // shows that this late answer was handled, and mAccount must still be null after it.
        standIn.server.sendHeld();
        GamePage.waitFor(() -> !ShadowLog.getLogsForTag("get balance").isEmpty());
        assertNull(NativeVegaID.getInstance().mAccount);
    }
}
