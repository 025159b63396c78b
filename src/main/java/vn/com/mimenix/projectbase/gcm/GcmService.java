/*
 * Decides how the app is brought forward when this service is started, then hands the touched
 * notification's bundle on to whoever listens for it. Three hooks shape the launch:
 * isNeedStartApplcation picks a fresh start, and otherwise ApplicationState decides whether a
 * resume intent is needed. The bundle arrives under NOTIFY_DATA and leaves under the same key with
 * action ACTION_RECEIVE_NOTIFY.
 */
package vn.com.mimenix.projectbase.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.util.ApplicationState;
import vn.com.mimenix.projectbase.util.GAAndGCMUtil;

/**
 * Started when a GCM notification is touched: brings the application to the front, forwards the notification data
 * as a sticky broadcast and then stops itself.
 */
public abstract class GcmService extends Service {

	public GcmService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected abstract Intent getIntentStartApp(Context context);

	protected abstract boolean isNeedStartApplcation();

	protected abstract Intent getIntentResumeFromFromBackground();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (isNeedStartApplcation()) {
			Intent startApplicationIntent = getIntentStartApp(this);
			// A Service has no activity task of its own, so NEW_TASK is needed to start an
			// activity from here.
			startApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startApplicationIntent);
		} else {
			// If the app is already resumed, no activity is started and only the broadcast below
			// carries the data.
			if (!ApplicationState.getInstant().isResume) {

				// from background start app
				Intent startApplicationIntent = getIntentResumeFromFromBackground();

				startApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				startActivity(startApplicationIntent);
			}

		}

		Intent intentBRNotifi = new Intent(GcmIntentService.ACTION_RECEIVE_NOTIFY);
		intentBRNotifi.putExtra(GcmIntentService.NOTIFY_DATA, intent.getBundleExtra(GcmIntentService.NOTIFY_DATA));
		// The broadcast is sticky, so a receiver registered after the activity comes up still gets
		// the data.
		sendStickyBroadcast(intentBRNotifi);

		// Action is the device id, and label is the stored registration id.
		GaUtil.getInstant(this)
				.sendEvent("DevAndroidTouchPushNotification", GAAndGCMUtil.getDeviceId(this), GcmSharePreferenUtil.getRegistrationId(this));
		stopSelf();

		return super.onStartCommand(intent, flags, startId);
	}
}
