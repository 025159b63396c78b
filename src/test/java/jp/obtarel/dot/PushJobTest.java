/*
 * Covers push settings and push delivery on both bridges the page uses: nativefn calls answered
 * through callCallback, and sphybrid URLs answered through dispatchCompleteEvent. The first test
 * waits for the registration flag in shared preferences and toggles the setting through each
 * bridge. It then feeds a received push to RemoteNotification and opens the shown notification's
 * intent in the paused Dot. Last, it reads the push log from the page. The second test stops the
 * server and checks that both kinds of call report failure without adding a view or leaving a
 * dialog shown.
 */
package jp.obtarel.dot;

import static jp.obtarel.dot.GamePage.reply;
import static jp.obtarel.dot.GamePage.send;
import static jp.obtarel.dot.GamePage.sphybrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import jp.obtarel.hanoi.pn.RemoteNotification;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private ActivityController<Dot> dot;

    @After
    public void closeDot() {
        dot.pause().stop().destroy();
    }

    @Test
    public void pushRegistersAfterTheSessionIsSwitchedBothWaysAndAReceivedPushReachesThePage() throws Exception {
        dot = GamePage.start();
        GamePage.logIn(standIn, dot.get());
        Context app = RuntimeEnvironment.getApplication();
        String setPn = "com.obtarel.hanoi.pn.RemoteNotification.SET_PN_ALREADY";
        // Waits until the preferences file and the key, both named setPn, hold true; nothing below
        // runs before that.
        GamePage.waitFor(() -> app.getSharedPreferences(setPn, 0).getBoolean(setPn, false));
        long sent = System.currentTimeMillis();
        GamePage.waitFor(() -> System.currentTimeMillis() - sent > 1000); // the registration's answer comes in

        // Turns push off through nativefn and reads it back through sphybrid (false). It then
        // turns push on through sphybrid and reads it back through nativefn (true), so each bridge
        // sees the other's change.
        send("setRemoteNotificationsEnabled{\"enabled\":\"false\",\"callback\":\"11\"}");
        reply("callCallback(11, {\"success\":true});");
        sphybrid("sphybrid:///get_remote_notifications_enabled#cbid=3");
        reply("dispatchCompleteEvent('3',null,'null',false,false);");
        sphybrid("sphybrid:///set_remote_notifications_enabled#enable=true&cbid=4");
        reply("dispatchCompleteEvent('4',null,'null');");
        send("getRemoteNotificationsEnabled{\"callback\":\"12\"}");
        reply("callCallback(12, {\"success\":true, \"enabled\":true});");

        // Pausing first makes the push arrive while the game is not in the foreground, which the
        // log below reports as "background".
        dot.pause();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("notification_id", "5");
        push.putExtra("title", "Tam Quoc");
        push.putExtra("message", "Quà đã đến");
        push.putExtra("extras", "{\"gift\":\"1\"}");
        new RemoteNotification().onReceive(app, push);
        // The notification is looked up by id 5, the notification_id extra of the push.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(5);
        assertEquals("Quà đã đến", shadowOf(shown).getContentText());

        // Delivers the notification's saved content intent to Dot as a new intent and resumes it,
        // as a tap on the notification would.
        dot.newIntent(shadowOf(shown.contentIntent).getSavedIntent()).resume();
        send("getRemoteNotificationLog{\"callback\":\"13\"}");
        reply("callCallback(13, {\"status\":\"background\", \"extras\":{\"gift\":\"1\"}});");
    }

    @Test
    public void withTheGameServerDownThePageIsToldBothPushCallsFailed() throws Exception {
        dot = GamePage.start();
        standIn.server.stop();
        send("getRemoteNotificationsEnabled{\"callback\":\"14\"}");
        reply("callCallback(14, {\"success\":false, \"enabled\":false});");
        // The frame's child count is taken before the failing call, so the assert below can show
        // that the failure added no view.
        int views = Dot.gameViewController.getFrameView().getChildCount();
        sphybrid("sphybrid:///set_remote_notifications_enabled#enable=false&cbid=5");
        reply("dispatchCompleteEvent('5',1002,");
        assertEquals(views, Dot.gameViewController.getFrameView().getChildCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
