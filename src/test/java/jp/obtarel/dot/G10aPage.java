package jp.obtarel.dot;

import static org.junit.Assert.fail;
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

import java.time.Duration;

/** The page's part for the g10a tests: Dot started as StartApp does, "nativefn:" lines sent, the replies read. */
class G10aPage {
    final ActivityController<Dot> dot;
    private final StringBuilder replies = new StringBuilder();
    private String lastUrl;

    G10aPage() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x00020000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9f1c2e3d4b5a6978");
        dot = Robolectric.buildActivity(Dot.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(dot.get()).getNextStartedActivity(); // the SDK login screen
    }

    private ShadowWebView web() {
        return shadowOf(Dot.gameViewController.getWebView());
    }

    void send(String line) {
        web().getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("nativefn:" + line, "", 1, ConsoleMessage.MessageLevel.LOG));
        step();
    }

    /** Runs the loopers a frame and keeps each javascript: URL the web view is given. */
    void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        String url = web().getLastLoadedUrl();
        if (url != null && !url.equals(lastUrl)) {
            replies.append(url);
            lastUrl = url;
        }
    }

    /** The arguments the page's callback id is called with, waiting up to 10 s for them. */
    String reply(int id) {
        String call = "callCallback(" + id + ", ";
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            int at = replies.indexOf(call);
            if (at >= 0) {
                String args = replies.substring(at + call.length(), replies.indexOf(");", at));
                replies.delete(at, at + call.length());
                return args;
            }
            step();
        }
        fail("no reply to callback " + id + " in " + replies);
        return null;
    }

    void close() {
        dot.pause().stop().destroy();
    }
}
