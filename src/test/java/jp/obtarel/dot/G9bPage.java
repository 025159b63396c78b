package jp.obtarel.dot;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralnevan.android.sphybrid.AppConfig;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;

/** Plays the page's part on the running Dot (started as StartApp does) and reads what the web view is given. */
final class G9bPage {
    private G9bPage() {
    }

    static ActivityController<Dot> startDot() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x00020000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9f1c2e3d4b5a6978");
        ActivityController<Dot> dot = Robolectric.buildActivity(Dot.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return dot;
    }

    /** Logs player1 in on the SDK screen Dot opened and waits for the game's start page. */
    static void logIn(Dot dot) throws InterruptedException {
        VegaIDActivityHome home = Robolectric.buildActivity(VegaIDActivityHome.class,
                shadowOf(dot).getNextStartedActivity()).setup().get();
        ((EditText) home.findViewById(R.id.et_username)).setText("player1");
        ((EditText) home.findViewById(R.id.et_password)).setText("secret1");
        home.findViewById(R.id.btn_login).performClick();
        awaitJs(AppConfig.getStartPageURL());
    }

    static WebView webView() {
        return Dot.gameViewController.getWebView();
    }

    static ShadowWebView web() {
        return shadowOf(webView());
    }

    /** A "nativefn:" console message of the page. */
    static void nativefn(String line) {
        web().getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("nativefn:" + line, "", 1, ConsoleMessage.MessageLevel.LOG));
    }

    /** A "sphybrid://" URL the page navigates to. */
    static void sphybrid(String url) {
        web().getWebViewClient().shouldOverrideUrlLoading(webView(), url);
    }

    /** Runs the main looper (letting network replies in) until the web view is given a URL containing text. */
    static String awaitJs(String text) throws InterruptedException {
        await(() -> web().getLastLoadedUrl() != null && web().getLastLoadedUrl().contains(text));
        return web().getLastLoadedUrl();
    }

    /** Runs the main looper (letting network replies in) until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("not reached; web view last given: " + web().getLastLoadedUrl());
        }
    }
}
