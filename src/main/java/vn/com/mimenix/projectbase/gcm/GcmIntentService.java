package vn.com.mimenix.projectbase.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

/**
 * This {@code IntentService} does the actual handling of the GCM message. {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for this
 * service while the service does its work. When the service is finished, it calls {@code completeWakefulIntent()} to release the wake lock.
 */
public abstract class GcmIntentService extends IntentService {

	public GcmIntentService() {
		super("GcmIntentService");
	}

	public static final int NOTIFICATION_ID = 1333;
	public static String ACTION_RECEIVE_NOTIFY = "receive_notify_from_gcm";
	public static String NOTIFY_DATA = "Notify_Data";

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();

		// Messages with an empty or missing "message" extra are dropped without a notification.
		if (needShowNotify(extras)) {

			generateNotification(this, extras);
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver, for every message.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	protected boolean needShowNotify(Bundle data) {
		if (TextUtils.isEmpty(data.getString(Gcm.EXTRA_MESSAGE))) {
			return false;
		} else {
			return true;
		}
	}

	protected abstract Class getGcmServiceClass();

	protected abstract String getAppName();

	protected abstract int getAppIcon();

	protected abstract int getLargeAppIcon();

	protected void generateNotification(Context context, Bundle extraData) {

		Intent gcmServiceIntent = new Intent(this, getGcmServiceClass());
		gcmServiceIntent.putExtra(NOTIFY_DATA, extraData);

		PendingIntent contentIntent;

		// FLAG_UPDATE_CURRENT with request code 0 means every notification shares one
		// PendingIntent, and its extras are replaced by the latest message.
		contentIntent = PendingIntent.getService(context, 0, gcmServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setAutoCancel(true);
		mBuilder.setSmallIcon(getAppIcon());
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getLargeAppIcon()));
		mBuilder.setWhen(System.currentTimeMillis());

		mBuilder.setContentTitle(getAppName());
		mBuilder.setTicker(getAppName());

		mBuilder.setContentIntent(contentIntent);
		String message = extraData.getString(Gcm.EXTRA_MESSAGE);
		mBuilder.setContentText(message);
		mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		mBuilder.setDefaults(Notification.DEFAULT_ALL);

		// Get an instance of the NotificationManager service
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Build the notification and issues it with notification manager.
		mNotifyMgr.notify(getNotifyId(), mBuilder.build());
	}

	protected int getNotifyId() {
		return NOTIFICATION_ID;
	}
}
