package vn.com.mimenix.projectbase.gcm;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import vn.com.mimenix.androidgcm.R;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.util.GAAndGCMUtil;

public abstract class Gcm {

	protected Activity activitiBase;

	public Gcm(Activity activitiBase) {
		super();
		this.activitiBase = activitiBase;
		// SENDER_ID is read once here; init() skips registration when the resource is empty.
		SENDER_ID = activitiBase.getString(R.string.gcm_id);
	}

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "GCMDemo";

	/**
	 * Sender ID, read from the gcm_id string resource.
	 */
	protected String SENDER_ID;

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Properties used by GCMClient
	 */
	protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	protected GoogleCloudMessaging gcm;

	protected String regid;

	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activitiBase);
		if (resultCode != ConnectionResult.SUCCESS) {
			Log.i(TAG, "This device is not supported.");
			return false;
		}

		return true;
	}

	protected abstract boolean checkRegIdSameInBackend(String device_id_after);

	protected abstract void sendRegistrationIdToBackend(SendRegisterIdToBackEndListener regLiener);

	public interface SendRegisterIdToBackEndListener {
		public void sendToBackendFinish(boolean isSuccess, String regId);
	}

	public class RegisterBackground extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// check if regId was sent but backend lost
			if (!TextUtils.isEmpty(regid) && !"null".equalsIgnoreCase(regid)) {
				boolean isSameInBackEnd = checkRegIdSameInBackend(regid);
				if (isSameInBackEnd)
					return null;
			}

			String msg = "";
			try {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(activitiBase);
				}
				// Runs on the background thread because register blocks on the network; an
				// IOException leaves the old regid in place.
				regid = gcm.register(SENDER_ID);

				LogRegIdToGA(regid);
				// You should send the registration ID to your server over HTTP,
				// so it can use GCM/HTTP or CCS to send messages to your app.
				// The request to your server should be authenticated if your app
				// is using accounts.

				msg = "Dvice registered, registration ID=" + regid;
				// A cancelled task still registers but never reports the id to the backend.
				if (!TextUtils.isEmpty(regid) && !isCancelled()) {
					SendRegisterIdToBackEndListener regLiener = new SendRegisterIdToBackEndListener() {
						@Override
						public void sendToBackendFinish(boolean isSuccess, String regId) {
							// The id is persisted only after the backend confirms, so a failed
							// send is retried on the next init().
							if (isSuccess)
								GcmSharePreferenUtil.storeRegistrationId(activitiBase, regId);
						}
					};
					sendRegistrationIdToBackend(regLiener);
				}
			} catch (IOException ex) {
				msg = "Error :" + ex.getMessage();
				Log.e("GCM", msg);
			}
			return msg;
		}

	}

	/**
	 * @param regid
	 * 
	 * Ghi ket qua Renew Registration id ra analytic
	 */
	private void LogRegIdToGA(String regid) {

		String action = "HopLe";
		String label = GAAndGCMUtil.getDeviceId(activitiBase) + "==";

		// Null, empty and the literal "null" each get their own action so they can be told apart
		// in analytics.
		if (regid == null) {
			action = "GiaTriNull";
			label += "null";
		} else if (regid.length() == 0) {
			action = "ChuoiRong";
			label += "null";
		} else if (regid.equalsIgnoreCase("" + null)) {
			action = "ChuoiNull";
			label += "null";
		} else {
			label += regid;
		}

		GaUtil.getInstant(activitiBase).sendEvent("DevAndroidGetRegistrationID", action, label);
	}

	public RegisterBackground init() {
		// Returns null, with no task started, when the sender id is missing or Play Services is
		// unavailable.
		if (!TextUtils.isEmpty(SENDER_ID) && checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(activitiBase);
			// regid is loaded before execute() so doInBackground can compare it with the backend.
			regid = GcmSharePreferenUtil.getRegistrationId(activitiBase);
			RegisterBackground register = new RegisterBackground();
			register.execute();
			return register;
		}
		return null;
	}

}
