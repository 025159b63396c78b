/*
 * Checks Dot's start-up path. It first starts the SDK's VegaIDActivityHome login screen. After
 * GamePage.logIn it loads the start page with a game session cookie set. A page command is
 * answered by loading a javascript: URL.
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.ralnevan.android.sphybrid.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.StandInRule;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;

@RunWith(RobolectricTestRunner.class)
public class DotTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private ActivityController<Dot> dot;

    @Before
    public void startDot() {
        dot = GamePage.start();
    }

    @After
    public void closeDot() {
        dot.pause().stop().destroy();
    }

    @Test
    public void dotReachesTheSdkLoginScreen() {
        Intent next = shadowOf(dot.get()).getNextStartedActivity();
        assertEquals(VegaIDActivityHome.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void afterLoginDotCreatesTheGameSessionAndLoadsTheStartPage() {
        GamePage.logIn(standIn, dot.get());
        String startPage = AppConfig.getStartPageURL();
        assertEquals(startPage, GamePage.web().getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(startPage);
        // The message shows the full cookie string when the session id is missing; a null cookie
        // string also fails.
        assertTrue(cookies, cookies != null && cookies.contains("http_session_sid="));
    }

    @Test
    public void aNativeCallOfThePageIsAnsweredOnTheNextFrame() {
        GamePage.send("isNetworkEnable{\"callback\":\"7\"}");
        // Advances the main looper 100 ms so the answer, which comes on the next frame, gets
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The answer is delivered by loading JavaScript into the WebView, so the last loaded URL
        // holds it.
        String js = GamePage.web().getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:") && js.contains("callCallback(7, { \"isConnected\":true});"));
    }
}
