/*
 * Schedules local notifications through page commands and drives the shadow alarm and notification
 * managers. The alarm must be RTC_WAKEUP at the given time. Firing it must post the notification
 * under the page's id. Tapping that notification brings Dot back and removes it. A cancel must
 * leave a scheduled notification unable to show.
 */
package jp.obtarel.dot;

import static jp.obtarel.dot.GamePage.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private ActivityController<Dot> dot;

    @After
    public void closeDot() {
        dot.pause().stop().destroy();
    }

    @Test
    public void aScheduledNotificationShowsAtItsTimeATapBringsTheGameBackAndCancelStopsIt() {
        dot = GamePage.start();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The page sends time in seconds, one hour ahead. The alarm is expected at that value
        // times 1000, in milliseconds: for example 1,000,003,600 s gives 1,000,003,600,000 ms.
        long time = System.currentTimeMillis() / 1000 + 3600;
        send("callLocalNotification{\"text\":\"Lính\",\"title\":\"Tam Quoc\",\"message\":\"Lính đã về\",\"badgeNumber\":\"2\","
                + "\"id\":\"7\",\"time\":\"" + time + "\",\"isRemoveNotify\":\"true\",\"isRemoveAllNotify\":\"false\"}");
        // Lets the scheduling posted by the command run before the alarm queue is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(time * 1000, alarm.triggerAtTime);
        // fireAlarm triggers the alarm at once, without moving the clock.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The page's id "7" becomes notification id 7.
        Notification n = shown.getNotification(7);
        assertEquals("Lính đã về", shadowOf(n).getContentText());

        dot.pause();
        // The content intent's saved intent is delivered as a new intent, as a tap would. Sent
        // with isRemoveNotify true, notification 7 must then be gone and Dot must not finish.
        dot.newIntent(shadowOf(n.contentIntent).getSavedIntent()).resume();
        assertNull(shown.getNotification(7));
        assertFalse(dot.get().isFinishing());

        send("callLocalNotification{\"text\":\"Lính\",\"title\":\"Tam Quoc\",\"message\":\"Thành đã xây xong\",\"badgeNumber\":\"1\","
                + "\"id\":\"8\",\"time\":\"" + time + "\",\"isRemoveNotify\":\"true\",\"isRemoveAllNotify\":\"false\"}");
        send("cancelLocalNotification{\"id\":\"8\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // Fires whatever alarms are still scheduled. After the cancel, none of them may post
        // notification 8, and since 7 was removed earlier, no notification at all may remain.
        for (ShadowAlarmManager.ScheduledAlarm left : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(left);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown.getNotification(8));
        assertTrue(shown.getAllNotifications().isEmpty());
    }
}
