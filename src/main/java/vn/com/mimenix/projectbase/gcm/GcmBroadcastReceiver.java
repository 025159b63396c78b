/*
 * Relays push broadcasts into a service of this package.
 */
package vn.com.mimenix.projectbase.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives a GCM message and hands it, under a wake lock, to the app's GcmIntentService
 * subclass, which the manifest declares with the same action.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Copying the intent keeps its action and extras; clearing the component and limiting it
		// to this package lets the manifest's intent filter pick the service.
		Intent service = new Intent(intent).setComponent(null).setPackage(context.getPackageName());
		startWakefulService(context, service);
	}
}
