package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.ralnevan.android.sphybrid.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import standin.StandInRule;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;

@RunWith(RobolectricTestRunner.class)
public class DotTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private ActivityController<Dot> dot;

    /** A device with GLES 2 and an ANDROID_ID, then the launcher activity. */
    @Before
    public void startDot() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x00020000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9f1c2e3d4b5a6978");
        dot = Robolectric.buildActivity(Dot.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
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
    public void afterLoginDotCreatesTheGameSessionAndLoadsTheStartPage() throws InterruptedException {
        standIn.server.createAccount("player1", "secret1");
        VegaIDActivityHome home = Robolectric.buildActivity(VegaIDActivityHome.class,
                shadowOf(dot.get()).getNextStartedActivity()).setup().get();
        ((EditText) home.findViewById(R.id.et_username)).setText("player1");
        ((EditText) home.findViewById(R.id.et_password)).setText("secret1");
        home.findViewById(R.id.btn_login).performClick();

        String startPage = AppConfig.getStartPageURL();
        ShadowWebView web = shadowOf(Dot.gameViewController.getWebView());
        for (int i = 0; i < 500 && !startPage.equals(web.getLastLoadedUrl()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(startPage, web.getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(startPage);
        assertTrue(cookies, cookies != null && cookies.contains("http_session_sid="));
    }

    @Test
    public void aNativeCallOfThePageIsAnsweredOnTheNextFrame() {
        ShadowWebView web = shadowOf(Dot.gameViewController.getWebView());
        web.getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                "nativefn:isNetworkEnable{\"callback\":\"7\"}", "", 1, ConsoleMessage.MessageLevel.LOG));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        String js = web.getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:") && js.contains("callCallback(7, { \"isConnected\":true});"));
    }
}
