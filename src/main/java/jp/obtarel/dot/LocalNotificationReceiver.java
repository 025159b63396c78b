/*
 * Schedules, shows and removes local notifications for the Dot activity. callLocalNotification
 * sets an AlarmManager alarm whose broadcast comes back here with the action timerNotifActionHeda
 * plus the id. onReceive then posts a notification under that id, and tapping it opens Dot with
 * the action showNotifActionHeda plus the id and the same extras. fromOnCreate and fromOnNewIntent
 * recognize that action on Dot's intent and remove one notification or all of them, as the extras
 * ask. The numeric id ties the alarm, the notification and both actions together.
 */
package jp.obtarel.dot;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralnevan.android.sphybrid.utils.Log;

import java.util.Calendar;

public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "LocalNotificationReceiver";
    public final static String showNotifActionHeda = "jp.obtarel.dot.Dot.showNotification.";
    public final static String timerNotifActionHeda = "jp.obtarel.dot.Dot.callNotification.";

	@Override
	public void onReceive(Context context, Intent intent) {
		    try {
	        Bundle bundle = intent.getExtras();
	        String action = intent.getAction();
            // A broadcast with no extras leaves bundle null and throws here; the catch below only
            // logs it.
            String command = bundle.getString("command");

            // Only alarms scheduled by callLocalNotification pass this check; any other broadcast
            // is just logged.
            if (action.startsWith(timerNotifActionHeda) && command != null && command.equals("showNotification")) {
            String tickerText = bundle.getString("tickerText");
            String title = bundle.getString("title");
            String message = bundle.getString("message");
            int iconBadgeNumber = bundle.getInt("iconBadgeNumber");
            int id = bundle.getInt("id");
            boolean isRemoveNotify = bundle.getBoolean("isRemoveNotify");
            boolean isRemoveAllNotify = bundle.getBoolean("isRemoveAllNotify");

            showNotification(context, id,tickerText,title,message,iconBadgeNumber,isRemoveNotify, isRemoveAllNotify);
        }
            else {
            if(Log.isShowDebugLog() ) Log.i(TAG,"unnown command");
        }
		    } catch (Exception e) {
            // Any failure is swallowed, and it is logged only when debug logging is on.
            if(Log.isShowDebugLog() ) Log.e(TAG, e.toString());
        }
	}

	private void showNotification(Context context, int id, String tickerText, String title, String message, int iconBadgeNumber, boolean isRemoveNotify, boolean isRemoveAllNotify) {
        NotificationManager mManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, Dot.class);
        // The id in the action keeps each notification's tap intent distinct, since extras alone
        // do not make intents differ when PendingIntents are matched.
        intent.setAction(showNotifActionHeda + Integer.toString(id));
        intent.putExtra("command","showNotification");
        intent.putExtra("tickerText",tickerText);
        intent.putExtra("title",title);
        intent.putExtra("message",message);
        intent.putExtra("iconBadgeNumber",iconBadgeNumber);
        intent.putExtra("id",id);
        intent.putExtra("isRemoveNotify",isRemoveNotify);
        intent.putExtra("isRemoveAllNotify",isRemoveAllNotify);

        // FLAG_CANCEL_CURRENT replaces an earlier tap intent for the same action, so a tap always
        // carries the latest extras.
        PendingIntent pi = PendingIntent.getActivity(context,0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        long when = System.currentTimeMillis();

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(pi);
        builder.setNumber(iconBadgeNumber);
        builder.setTicker(tickerText);
        // Uses the app's drawable named "icon", looked up by name at runtime.
        builder.setSmallIcon(context.getResources().getIdentifier("icon","drawable", context.getPackageName()));
        builder.setWhen(when);

        Notification n = builder.build();
        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        mManager.notify(id, n);
    }

    public static void callLocalNotification(Dot dot, long interval,int id, String tickerText, String title,String message, int iconBadgeNumber, boolean isRemoveNotify, boolean isRemoveAllNotify) {
        Intent intent = new Intent(dot, LocalNotificationReceiver.class);
        // One alarm per id: scheduling the same id again replaces the pending alarm, because the
        // action makes the intents match.
        intent.setAction(timerNotifActionHeda + Integer.toString(id));
        intent.putExtra("command","showNotification");
        intent.putExtra("tickerText",tickerText);
        intent.putExtra("title",title);
        intent.putExtra("message",message);
        intent.putExtra("iconBadgeNumber",iconBadgeNumber);
        intent.putExtra("id",id);
        intent.putExtra("isRemoveNotify",isRemoveNotify);
        intent.putExtra("isRemoveAllNotify",isRemoveAllNotify);

        PendingIntent sender = PendingIntent.getBroadcast(dot.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // interval is seconds since the Unix epoch
        Calendar calendar = Calendar.getInstance();
        // For example, an interval of 1700000000 becomes 1700000000000 milliseconds, the
        // wall-clock time at which the alarm fires; RTC_WAKEUP wakes the device for it.
        calendar.setTimeInMillis(interval * 1000);

        AlarmManager am = (AlarmManager) dot.getSystemService(Context.ALARM_SERVICE);

        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    public static void cancelLocalNotification(Dot dot,int id) {
        Intent intent = new Intent(dot, LocalNotificationReceiver.class);
        // Rebuilding the intent with the same action is enough to match the scheduled alarm;
        // extras play no part in the match.
        intent.setAction(timerNotifActionHeda + Integer.toString(id));
        AlarmManager am = (AlarmManager) dot.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(dot.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(sender);
    }

    public static void removeLocalNotification(Dot dot,int id) {
        NotificationManager mNotificationManager = (NotificationManager) dot.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only removes a notification that is already shown; an alarm still scheduled for the id
        // stays in place.
        mNotificationManager.cancel(id);

    }

    public static void removeAllLocalNotification(Dot dot) {
        NotificationManager mNotificationManager = (NotificationManager) dot.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    public static boolean fromOnCreate(Dot dot) {
        if(Log.isShowDebugLog() ) Log.i(TAG,"fromOnCreate");
        Intent intent = dot.getIntent();
        return fromOnNewIntent(dot, intent);
    }

    public static boolean fromOnNewIntent(Dot dot, Intent intent) {
        boolean ret = false;
        if(Log.isShowDebugLog() ) Log.i(TAG,"fromOnCreate");

        Bundle bundle = intent.getExtras();
        String action = intent.getAction();

        // Any intent with the show action counts as handled and returns true, even when neither
        // remove flag is set; missing flags read as false.
        if (action != null && action.startsWith(showNotifActionHeda)) {
            boolean isRemoveAllNotify = bundle.getBoolean("isRemoveAllNotify");

            // Removing all takes precedence over removing the single id.
            if (isRemoveAllNotify) {
                if(Log.isShowDebugLog() ) Log.i(TAG,"RemoveAllNotify");
                LocalNotificationReceiver.removeAllLocalNotification(dot);
                ret = true;
            } else {
                boolean isRemoveNotify = bundle.getBoolean("isRemoveNotify");
                if(Log.isShowDebugLog() ) Log.i(TAG,"isRemoveNotify:" + (isRemoveNotify? "true" : "false"));
                if (isRemoveNotify) {
                    int id = bundle.getInt("id");
                    if(Log.isShowDebugLog() ) Log.i(TAG,"RemoveNotify:" + Integer.toString(id));
                    LocalNotificationReceiver.removeLocalNotification(dot,id);
                }
                ret = true;
            }
        }
        return ret;
    }
}
