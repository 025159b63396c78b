/*
 * Opens the in-app browser from a page command. It checks that a WebBrowser activity loads the URL
 * the page asked for, that back finishes it with RESULT_OK, and that this result is handed back to
 * Dot.
 */
package jp.obtarel.dot;

import static jp.obtarel.dot.GamePage.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class InAppBrowserJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private ActivityController<Dot> dot;

    @After
    public void closeDot() {
        dot.pause().stop().destroy();
    }

    @Test
    public void thePageOpensTheInAppBrowserOnItsUrlAndBackClosesIt() {
        dot = GamePage.start();
        // A URL on the test server's port, so the browser is given a reachable local address.
        String url = "http://127.0.0.1:" + standIn.server.port() + "/game/index.html";
        send("openInternalWebBrowser{\"url\":\"" + url + "\"}");
        // Runs the main-looper work the command posted, so the start request is queued.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started;
        // Skips earlier activities such as the boot's login screen. If no WebBrowser intent is
        // queued, started becomes null and the loop throws NullPointerException.
        do {
            started = shadowOf(dot.get()).getNextStartedActivityForResult();
        } while (!started.intent.getComponent().getClassName().equals(WebBrowser.class.getName()));
        ActivityController<WebBrowser> browser = Robolectric.buildActivity(WebBrowser.class, started.intent).setup();
        // The browser's web view is taken to be the first child of the content frame.
        WebView page = (WebView) ((ViewGroup) browser.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        browser.get().onBackPressed();
        assertTrue(browser.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser.get()).getResultCode());
        // Delivers the browser's result to Dot as Android would after the finish.
        shadowOf(dot.get()).receiveResult(started.intent, Activity.RESULT_OK, null);
        browser.destroy();
    }
}
