package jp.obtarel.dot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.ConsoleMessage;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnevan.android.sphybrid.AppConfig;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInRule;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;

/** What the g9a game job tests share: Dot started as StartApp does, the page's part and the replies it is given. */
final class G9aPage {
    private G9aPage() {
    }

    /** A device with GLES 2 and an ANDROID_ID, then the launcher activity (it asks the SDK for a login). */
    static ActivityController<Dot> start() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x00020000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9f1c2e3d4b5a6978");
        DotLoginSession.clearLongLivedSession(); // as in a new process: no game session kept from an earlier test
        ActivityController<Dot> dot = Robolectric.buildActivity(Dot.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return dot;
    }

    static ShadowWebView web() {
        return shadowOf(Dot.gameViewController.getWebView());
    }

    /** The page sends these lines to the app as a console message. */
    static void send(String lines) {
        web().getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("nativefn:" + lines, "", 1, ConsoleMessage.MessageLevel.LOG));
    }

    /** Runs the main looper and its clock (timers, the reply frame) until cond holds, at most 400 steps. */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 400 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(10);
        }
    }

    /** Waits for this URL to be the last loaded into the web view, and answers the last one loaded. */
    static String loaded(String url) throws Exception {
        waitFor(() -> url.equals(web().getLastLoadedUrl()));
        return web().getLastLoadedUrl();
    }

    /** Waits for the page to be given a script containing part, and answers it (or the last URL loaded). */
    static String reply(String part) throws Exception {
        final String[] seen = {null};
        waitFor(() -> {
            String url = web().getLastLoadedUrl();
            seen[0] = url != null && url.startsWith("javascript:") && url.contains(part) ? url : seen[0];
            return seen[0] != null;
        });
        return seen[0] != null ? seen[0] : web().getLastLoadedUrl();
    }

    /** Waits for the activity to start one of this class (skipping other intents), and builds and shows it. */
    static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        final Intent[] found = {null};
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        if (found[0] == null) {
            throw new AssertionError("not started: " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** On the SDK's payment screen: chooses the scratch card when the list shows it, and sends the form filled in. */
    static void payByCard(Activity billing) throws Exception {
        waitFor(() -> inList(billing, R.id.tv_title, "Thẻ cào điện thoại") != null);
        inList(billing, R.id.tv_title, "Thẻ cào điện thoại").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) inList(billing, R.id.et_number_serial, null)).setText("10000123456");
        ((EditText) inList(billing, R.id.et_number_card, null)).setText("91234567890123");
        inList(billing, R.id.btn_pay_by_card_continue, null).performClick();
    }

    /** The row of the screen's list (laid out) that holds a view with this id (and text, if given), or that view. */
    private static View inList(Activity a, int id, String text) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        ViewGroup list = (ViewGroup) a.findViewById(R.id.listMenu);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && text == null) {
                return v;
            }
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Logs in with a new stand-in account on the SDK screen Dot opened last, and waits for the game's start page. */
    static void logIn(StandInRule standIn, Dot dot) throws Exception {
        logIn(standIn, dot, AppConfig.getStartPageURL());
    }

    /** As above, waiting for the page at url. */
    static void logIn(StandInRule standIn, Dot dot, String url) throws Exception {
        signIn(standIn, dot);
        loaded(url);
    }

    /** Signs in with a new stand-in account on the SDK screen Dot opened last. */
    static void signIn(StandInRule standIn, Dot dot) throws Exception {
        standIn.server.createAccount("player1", "secret1");
        VegaIDActivityHome home = started(dot, VegaIDActivityHome.class);
        ((EditText) home.findViewById(R.id.et_username)).setText("player1");
        ((EditText) home.findViewById(R.id.et_password)).setText("secret1");
        home.findViewById(R.id.btn_login).performClick();
    }
}
