/*
 * Drives the game activity Dot from Robolectric tests the way the page and the user would. start()
 * resets process-wide state and launches Dot. send() and sphybrid() hand commands to the web
 * view's clients, and step() and waitFor() advance the main looper while keep() copies each new
 * javascript: URL into the shared replies buffer. The reply and replies methods read that buffer
 * and consume what they match, so one script answers one wait. next() and started() pull the
 * intents Dot launched, and logIn()/signIn() chain them to fill the SDK login form. start() must
 * come first: web() reads Dot.gameViewController, and lastUrl is seeded there.
 */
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
import android.widget.EditText;

import com.ralnevan.android.sphybrid.AppConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import jp.obtarel.cproxy.CProxyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInRule;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.SdkJobs;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;

/** The game job tests' part of the page: Dot started as Android would, "nativefn:" lines sent, the replies read. */
final class GamePage {
    /** The javascript: URLs the web view was given since Dot started, one a line, taken as the tests read them. */
    private static final StringBuilder replies = new StringBuilder();
    /**
     * The URL keep() saw last. A script is recorded only when it differs from this, so the same
     * script loaded twice with no other load in between is recorded once. start() seeds it with
     * the boot page, so that page is never taken as a reply.
     */
    private static String lastUrl;

    /**
     * Static helpers only, never instantiated.
     */
    private GamePage() {
    }

    /** A device with GLES 2 and an ANDROID_ID. */
    static void device() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x00020000;
        Context app = RuntimeEnvironment.getApplication();
        // The shadow ActivityManager answers getDeviceConfigurationInfo with this info, so code
        // reading reqGlEsVersion sees the GLES 2 level the doc comment names.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // Every test's device gets the same ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9f1c2e3d4b5a6978");
    }

    /**
     * The device, then the launcher activity (it asks the SDK for a login), as in a new process: no game session
     * kept from an earlier test, and a proxy an earlier test's Dot left lingering (its stop timer went with that
     * test's looper) is shut down, so this Dot's proxy works on this test's cache.
     */
    static ActivityController<Dot> start() {
        try {
            // isLingering is a private static field, so it is reset by reflection with a null
            // receiver. If the field is renamed or can't be opened, start() fails with
            // IllegalStateException instead of going on with that proxy.
            Field lingering = CProxyManager.class.getDeclaredField("isLingering");
            lingering.setAccessible(true);
            lingering.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CProxyManager.shutdown();
        DotLoginSession.clearLongLivedSession();
        device();
        // setup() runs create, start, postCreate, resume and visible in order, as a launch would.
        ActivityController<Dot> dot = Robolectric.buildActivity(Dot.class).setup();
        // Runs the work the boot posted, so the first page load has happened before lastUrl is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // replies is static, so scripts recorded for an earlier Dot are dropped here.
        replies.setLength(0);
        lastUrl = web().getLastLoadedUrl();
        return dot;
    }

    /**
     * Throws NullPointerException while Dot.gameViewController is null, a case keep() checks for
     * before calling this.
     */
    static ShadowWebView web() {
        return shadowOf(Dot.gameViewController.getWebView());
    }

    /** The page logs "nativefn:" + lines; the commands run on the main looper, a frame is run. */
    static void send(String lines) {
        // Goes straight to the chrome client's onConsoleMessage, the path a console.log from the
        // page takes. The tests put several commands in one message, separated by "\n".
        web().getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("nativefn:" + lines, "", 1, ConsoleMessage.MessageLevel.LOG));
        // A frame runs, so the command's main-looper work is done before the caller checks
        // anything.
        step();
    }

    /** The page navigates to a "sphybrid://" URL. */
    static void sphybrid(String url) {
        // The looper is not stepped here, so anything the client posts has not run yet when this
        // returns.
        web().getWebViewClient().shouldOverrideUrlLoading(Dot.gameViewController.getWebView(), url);
    }

    /** Runs the main looper a frame (and real time, for network and timer threads); keeps each script given. */
    static void step() {
        // 33 ms of looper time is one frame at about 30 frames a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        try {
            // The real sleep gives network and timer threads time to move, since idling the looper
            // does not run them.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        keep();
    }

    /** Keeps the script the web view was given last, if new. */
    private static void keep() {
        // The null check lets keep() run from waitFor() even when no game view controller is set.
        String url = Dot.gameViewController == null ? null : web().getLastLoadedUrl();
        // Only javascript: URLs are recorded. Page navigations still update lastUrl below, so a
        // script repeated after a navigation is recorded again.
        if (url != null && !url.equals(lastUrl) && url.startsWith("javascript:")) {
            replies.append(url).append('\n');
        }
        // Updated for every URL, recorded or not.
        lastUrl = url;
    }

    /** Runs frames until done holds, for at most 10 s (SdkJobs.waitFor), keeping each script given. */
    static void waitFor(BooleanSupplier done) {
        try {
            // Each poll sees only the web view's last loaded URL, so one poll records at most one
            // script.
            SdkJobs.waitFor(() -> {
                keep();
                return done.getAsBoolean();
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // SdkJobs.waitFor can return without the condition holding, so it is checked again. The
        // message carries the last URL and the scripts not yet consumed.
        if (!done.getAsBoolean()) {
            throw new AssertionError("not reached in 10 s; web view last given: " + web().getLastLoadedUrl()
                    + "; replies: " + replies);
        }
    }

    /** Waits for this URL to be the last loaded into the web view, and answers the last one loaded. */
    static String loaded(String url) {
        waitFor(() -> url.equals(web().getLastLoadedUrl()));
        return web().getLastLoadedUrl();
    }

    /** Waits for the page to be given a script containing part, and answers it (that part of it is taken). */
    static String reply(String part) {
        // Example: replies "javascript:a\njavascript:b callCallback(5, {});\n" with part
        // "callCallback(5,". at is where the part starts, from is just after the "\n" before it,
        // and the substring runs to the next "\n". That gives the whole second line. It relies on
        // keep() ending every script with "\n".
        waitFor(() -> replies.indexOf(part) >= 0);
        int at = replies.indexOf(part);
        int from = replies.lastIndexOf("\n", at) + 1;
        String js = replies.substring(from, replies.indexOf("\n", at));
        // Only the matched text is cut out, so the script can't satisfy the same part again, while
        // other parts of it can still be matched.
        replies.delete(at, at + part.length());
        return js;
    }

    /** The arguments the page's callback id is called with. */
    static String reply(int id) {
        // The space after the comma is part of the match. js is taken before the deletion in
        // reply(part), so it still holds the call. For "callCallback(1, { \"isConnected\":true});"
        // this answers "{ \"isConnected\":true}".
        String call = "callCallback(" + id + ", ";
        String js = reply(call);
        int at = js.indexOf(call);
        return js.substring(at + call.length(), js.indexOf(");", at));
    }

    /** Waits for a script containing until, and answers (and takes) all the scripts given till then. */
    static String replies(String until) {
        waitFor(() -> replies.indexOf(until) >= 0);
        // Takes everything recorded, including scripts given before the one containing until, and
        // empties the buffer.
        String all = replies.toString();
        replies.setLength(0);
        return all;
    }

    /** Waits for the activity to start an intent that is wanted (skipping others), and answers it. */
    static Intent next(Activity from, Predicate<Intent> wanted) {
        // A one-slot array, because the lambda can't assign a local.
        final Intent[] found = {null};
        waitFor(() -> {
            // Drains Dot's started-intent queue until one is wanted. The intents passed over are
            // gone from the queue for later calls.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = wanted.test(i) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the activity to start one of this class (skipping other intents), and builds and shows it. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        // Intents with no component, such as implicit ones, never match.
        Intent found = next(from, i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
        // A new activity is built from the found intent and set up, so its onCreate sees that
        // intent's extras.
        return Robolectric.buildActivity(type, found).setup().get();
    }

    /** Logs in with a new stand-in account on the SDK screen Dot opened last, and waits for the game's start page. */
    static void logIn(StandInRule standIn, Dot dot) {
        logIn(standIn, dot, AppConfig.getStartPageURL());
    }

    /** As above, waiting for the page at url. */
    static void logIn(StandInRule standIn, Dot dot, String url) {
        signIn(standIn, dot);
        loaded(url);
    }

    /** Signs in with a new stand-in account on the SDK screen Dot opened last. */
    static void signIn(StandInRule standIn, Dot dot) {
        // The account has to exist on the test server before the form is submitted.
        standIn.server.createAccount("player1", "secret1");
        VegaIDActivityHome home = started(dot, VegaIDActivityHome.class);
        ((EditText) home.findViewById(R.id.et_username)).setText("player1");
        ((EditText) home.findViewById(R.id.et_password)).setText("secret1");
        // Returns right after the click. Callers wait on their own, for example loaded() in
        // logIn().
        home.findViewById(R.id.btn_login).performClick();
    }
}
