/*
 * Drives Dot's device commands through the page bridge. Each GamePage.send line is one command
 * with JSON arguments, and a command with a callback id is answered with callCallback(id, result).
 * The tests cover URL and package checks, WebView and hardware-acceleration settings, handing off
 * to other apps, confirm dialogs for leaving and quitting, and cache, reload and cookie sync.
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class DotDeviceUtilityJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private ActivityController<Dot> dot;

    @Before
    public void startDot() throws Exception {
        dot = GamePage.start();
        // Taken off the started-activity list so the tests below see only the activities their own
        // commands start.
        shadowOf(dot.get()).getNextStartedActivity(); // the SDK's login screen
    }

    @After
    public void closeDot() {
        dot.pause().stop().destroy();
    }

    @Test
    public void thePageAsksWhatTheDeviceCanDoAndSetsHardwareAcceleration() throws InterruptedException {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        shadowOf(dot.get().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")), browser);

        GamePage.send("canOpenExternalURL{\"url\":\"https://example.org/\",\"callback\":\"1\"}\n"
                + "canOpenExternalURL{\"url\":\"nothing://here\",\"callback\":\"2\"}\n"
                + "checkInstalled{\"packageName1\":\"com.obtarel.hanoi.tkvn\",\"packageName2\":\"org.example.none\",\"callback\":\"3\"}\n"
                + "webViewInfo{\"callback\":\"4\"}\n"
                + "getHardwareAccelerationSetting{\"callback\":\"5\"}\n"
                + "setHardwareAccelerationSetting{\"isEnabled\":\"false\"}\n"
                + "getHardwareAccelerationSetting{\"callback\":\"6\"}");
        // Waits for callback 6, the last answer the batch produces; the checks below also require
        // the answers to appear in send order.
        String replies = GamePage.replies("callCallback(6,");
        // webViewInfo's answer is checked only up to the start of its progress value, which the
        // test does not fix.
        assertTrue(replies, replies.contains("callCallback(1, {canOpen:true});callCallback(2, {canOpen:false});"
                + "callCallback(3, {\"com.obtarel.hanoi.tkvn\":true, \"org.example.none\":false});"
                + "callCallback(4, { \"progress\":\""));
        // Callback 5 is read before setHardwareAccelerationSetting and callback 6 after it, so the
        // pair shows the setting turning from true to false.
        assertTrue(replies, replies.contains("callCallback(5, { \"isEnabled\":true});callCallback(6, { \"isEnabled\":false});"));
    }

    @Test
    public void thePageHandsOnToOtherApps() {
        GamePage.send("openExternalURL{\"url\":\"https://example.org/news\"}");
        Intent view = shadowOf(dot.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());

        GamePage.send("intentShare{\"text\":\"I cleared stage 3\",\"packageName\":\"org.example.chat\"}\n"
                + "setPasteboard{\"text\":\"FRIEND-1234\"}");
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does, so the
        // package and text are read from the inner intent.
        Intent share = shadowOf(dot.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.chat", share.getPackage());
        assertEquals("I cleared stage 3", share.getStringExtra(Intent.EXTRA_TEXT));
        ClipboardManager clipboard = (ClipboardManager) dot.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FRIEND-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void leavingAndQuittingAskFirst() {
        GamePage.send("exitApplication{\"doConfirm\":\"true\"}");
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(dot.get().getString(dot.get().getResources().getIdentifier("exit_app_message", "string",
                dot.get().getPackageName())), shadowOf(ask).getMessage().toString());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(shadowOf(dot.get()).isTaskMovedToBack());
        GamePage.send("exitApplication{\"doConfirm\":\"true\"}");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(dot.get()).isTaskMovedToBack());
        // Moving the task back leaves Dot running, unlike finishApplication below.
        assertFalse(dot.get().isFinishing());

        GamePage.send("finishApplication{\"doConfirm\":\"true\"}");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(dot.get().isFinishing());
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs the click's handler before the caller's next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePageReloadsClearsTheCacheAndKeepsItsCookies() {
        // Set before the commands so syncPersistentCookie has a persistent_stage cookie on the
        // game server's URL to copy into the cookies preferences as 3.
        CookieManager.getInstance().setCookie(AppConfig.makeGameServerURL(""), "persistent_stage=3");
        GamePage.send("clearMemoryCache{}");
        assertTrue(GamePage.web().wasClearCacheCalled());
        GamePage.send("forceLoadPath{\"path\":\"mypage\"}\nsyncPersistentCookie{}");
        // forceLoadPath resolves the path against the game server URL, so mypage becomes
        // makeGameServerURL of mypage.
        assertEquals(AppConfig.makeGameServerURL("mypage"), GamePage.web().getLastLoadedUrl());
        assertEquals("3", dot.get().getSharedPreferences("cookies", Context.MODE_PRIVATE).getString("persistent_stage", null));
    }
}
