package jp.obtarel.dot;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.ConsoleMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;

import jp.obtarel.cproxy.CProxyManager;

/** The page's part for the job tests: starts Dot as StartApp does, sends "nativefn:" lines and reads the replies. */
final class G10bPage {
    private G10bPage() {
    }

    /**
     * A device with GLES 2 and an ANDROID_ID, then the launcher activity. Each test has its own app folders:
     * a proxy an earlier test's Dot left lingering (its stop timer went with that test's looper) is shut
     * down first, so this Dot's proxy works on this test's cache.
     */
    static ActivityController<Dot> start() throws Exception {
        Field lingering = CProxyManager.class.getDeclaredField("isLingering");
        lingering.setAccessible(true);
        lingering.setBoolean(null, false);
        CProxyManager.shutdown();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x00020000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9f1c2e3d4b5a6978");
        ActivityController<Dot> dot = Robolectric.buildActivity(Dot.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return dot;
    }

    static ShadowWebView web() {
        return shadowOf(Dot.gameViewController.getWebView());
    }

    /** The page logs "nativefn:" + lines; the commands run on the main looper. */
    static void send(String lines) {
        web().getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("nativefn:" + lines, "", 1, ConsoleMessage.MessageLevel.LOG));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs frames (and real time, for timer threads) until a reply holds the text; returns the replies seen. */
    static String replies(String until) throws InterruptedException {
        StringBuilder seen = new StringBuilder();
        String last = web().getLastLoadedUrl();
        for (int i = 0; i < 150 && seen.indexOf(until) < 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            Thread.sleep(10);
            String now = web().getLastLoadedUrl();
            if (now != last && now.startsWith("javascript:")) {
                seen.append(now).append('\n');
            }
            last = now;
        }
        return seen.toString();
    }
}
