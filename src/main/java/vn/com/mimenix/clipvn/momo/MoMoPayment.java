/*
 * Starts a payment in an external app and posts JSON to a server. requestToken calls hasMoMo
 * first, which scans the installed packages for the payment app and, when it is absent, shows a
 * notice and opens its store listing. Only when the package is found does requestToken build a
 * JSON payload and start the payment activity for a result. sendRequestToServer works on its own:
 * it makes a blocking POST and returns the reply body, or an empty string on any failure.
 */
package vn.com.mimenix.clipvn.momo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;

public class MoMoPayment {
	public MoMoPayment() {

	}

	// Request MoMo mobile app to process payment
	public static void requestToken(Activity activity, String merchanttransId, int amount, int fee, String description,
                                    String userName) {
		// When the app is missing, hasMoMo has already sent the user to the store, so no activity
		// is started for a result.
		if (hasMoMo(activity)) {
			Intent intent = new Intent();
			intent.setAction("com.android.momo.PAYMENT");
			intent.putExtra("IS_MOMO_PARTNER", true);

			intent.putExtra("dialogtitle", activity.getString(R.string.confirm_payment));
			intent.putExtra("buttontitle", activity.getString(R.string.confirm));

			// The whole payload travels as one JSON string in the JSON_PARAM extra, with amount
			// and fee stored as ints.
			JSONObject obj = new JSONObject();
			try {
				obj.put("merchantcode", "MERCHANT_CODE_PLACEHOLDER");
				obj.put("merchantnamelabel", activity.getString(R.string.supplier_title));
				obj.put("merchantname", activity.getString(R.string.supplier_name));
				obj.put("merchanttransId", merchanttransId);
				obj.put("amount", amount);
				obj.put("fee", fee);
				obj.put("description", description);
				obj.put("username", userName);
				obj.put("sdkversion", "Android.MoMoPaySDK.2.0");

			} catch (JSONException e) {
				// A JSONException is only printed, and the intent is still sent with whatever keys
				// were put before the failure.
				e.printStackTrace();
			}
			intent.putExtra("JSON_PARAM", obj.toString());

			// Request code 1 comes back to the caller's onActivityResult, which must match it to
			// read the payment result.
			activity.startActivityForResult(intent, 1);
		}
	}

	public static boolean hasMoMo(Activity activity) {
		// check if Momo App has been installed
		boolean hasMoMo = false;
		List<ApplicationInfo> packages;
		PackageManager pm;

		pm = activity.getPackageManager();
		// Flag 0 asks for no extra metadata; the loop stops at the first exact package-name match.
		packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			String pk1 = "com.mservice.momotransfer";
			if (packageInfo.packageName.equals(pk1)) {
				hasMoMo = true;						
				break;
			}
		}

		if (!hasMoMo) {
			Toast.makeText(activity, activity.getString(R.string.notice_install_app), Toast.LENGTH_LONG).show();
			// The store-scheme intent is tried first; if starting it throws, for example when
			// nothing handles that scheme, a web address for the same package is opened instead.
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mservice.momotransfer")));
			} catch (Exception e) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.mservice.momotransfer")));
			}
		}
		return hasMoMo;
	}

	/**
	 * Blocks the calling thread until the whole reply body is read, so it belongs off the main
	 * thread.
	 */
	public static String sendRequestToServer(final Activity activity, String URLConnect, String param) {
		String response = "";
		Log.d("LAN sendRequest", "-5");
		final AndroidHttpClient httpClient = AndroidHttpClient.newInstance("MoMo - merchantname");
		try {
			Log.d("LAN sendRequest", "-4 ||"+URLConnect);
			final HttpPost request = new HttpPost(URLConnect);
			Log.d("LAN sendRequest", "-3");

			request.setHeader("Accept", "application/json");
			Log.d("LAN sendRequest", "-2");
			request.setHeader("Content-type", "application/json;charset=UTF-8");
			Log.d("LAN sendRequest", "-1");

			StringEntity se = new StringEntity(param, "UTF-8");
			Log.d("LAN sendRequest", "0");
			request.setEntity(se);
			Log.d("LAN sendRequest", "1");
			final HttpResponse httpResponse = httpClient.execute(request);
			Log.d("LAN sendRequest", "2");
			final String reply = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

			response = reply;

		} catch (final Exception ex) {
			Log.d("MoMo REQUEST TO SERVER", ex.toString());
		} finally {
			// The client is closed on success and failure alike, and a new one is created on each
			// call.
			httpClient.close();
		}
		return response;
	}
}
