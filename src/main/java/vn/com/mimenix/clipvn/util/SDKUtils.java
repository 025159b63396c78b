/*
 * Static helpers shared by the SDK's screens. Four endpoint getters each choose between a
 * production and a sandbox URL resource, using the flag stored on the NativeVegaID singleton when
 * isActiveMethodSetSandbox is on and the is_sandbox resource boolean otherwise. They all read
 * strings through that singleton's mCtx, so it must be set before any of them runs. The remaining
 * helpers are independent of each other: actionbar padding styles, Gson parsing of a JSONArray, a
 * share chooser, MD5 hex, keyboard control, required-field hints, date reformatting and relative
 * time, and a device id lookup with fallbacks.
 */
package vn.com.mimenix.clipvn.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.ActionbarStyle;
import vn.com.mimenix.clipvn.base.NativeActivityBase;

public class SDKUtils {

	/**
	 * Url ZenID
	 */
	public static String getUrlZenID() {
		String str = null;
		boolean isSandbox = false;
		// ctx is dereferenced on every path, including the log line, so a null mCtx throws here
		// even when the runtime sandbox flag is used.
		Context ctx = NativeVegaID.getInstance().mCtx;
		// A runtime setting wins over the compiled resource value.
		if (NativeVegaID.getInstance().isActiveMethodSetSandbox) {
			isSandbox = NativeVegaID.getInstance().isSanboxUrl;
		} else {
			isSandbox = ctx.getResources().getBoolean(R.bool.is_sandbox);
		}
		Log.e("VEGA", "IS_SANDBOX: " + isSandbox + "URL ZEN: "
				+ (isSandbox ? ctx.getString(R.string.sanbox_url_zenid) : ctx.getString(R.string.base_url_zenid)));
		str = isSandbox ? ctx.getString(R.string.sanbox_url_zenid) : ctx.getString(R.string.base_url_zenid);

		return str;
	}

	/**
	 * Url cua domain thanh toan ZenID
	 */
	public static String getUrlBillingZenID() {
		boolean isSandbox = false;
		Context ctx = NativeVegaID.getInstance().mCtx;
		if (NativeVegaID.getInstance().isActiveMethodSetSandbox) {
			isSandbox = NativeVegaID.getInstance().isSanboxUrl;
		} else {
			isSandbox = ctx.getResources().getBoolean(R.bool.is_sandbox);
		}
		Log.e("VEGA", "IS_SANDBOX: " + isSandbox + "URL BILLING ZEN: " + (!isSandbox ?
				ctx.getString(R.string.base_url_billing_zenid) : ctx.getString(R.string.sanbox_url_billing_zenid)));
		// The ternary is written inverted compared with getUrlZenID, but the mapping is the same:
		// false gives the base URL and true gives the sandbox URL.
		return  !isSandbox ?
				ctx.getString(R.string.base_url_billing_zenid) : ctx.getString(R.string.sanbox_url_billing_zenid);

	}

	public static String getUrl() {

		boolean isSandbox = false;
		Context ctx = NativeVegaID.getInstance().mCtx;
		if (NativeVegaID.getInstance().isActiveMethodSetSandbox) {
			isSandbox = NativeVegaID.getInstance().isSanboxUrl;
		} else {
			isSandbox = ctx.getResources().getBoolean(R.bool.is_sandbox);
		}
		Log.e("VEGA",
				"IS_SANDBOX: "
						+ isSandbox
						+ "URL ID: "
						+ (!isSandbox ? ctx.getString(R.string.base_url_vegaid) : ctx
								.getString(R.string.sanbox_url_vegaid)));

		return !isSandbox ? ctx.getString(R.string.base_url_vegaid)
				: ctx.getString(R.string.sanbox_url_vegaid);
	}

	public static String getUrlBilling() {

		boolean isSandbox = false;
		Context ctx = NativeVegaID.getInstance().mCtx;
		if (NativeVegaID.getInstance().isActiveMethodSetSandbox) {
			isSandbox = NativeVegaID.getInstance().isSanboxUrl;
		} else {
			isSandbox = ctx.getResources().getBoolean(R.bool.is_sandbox);
		}
		Log.e("VEGA",
				"IS_SANDBOX: "
						+ isSandbox
						+ "URL BILLING ID: "
						+ (!isSandbox ? ctx.getString(R.string.base_url_billing) : ctx
								.getString(R.string.sanbox_url_billing_vegaid)));

		// The production key is base_url_billing, not a vegaid-suffixed name, paired with
		// sanbox_url_billing_vegaid.
		return !isSandbox ? ctx.getString(R.string.base_url_billing)
				: ctx.getString(R.string.sanbox_url_billing_vegaid);
	}

	/**
	 * Style actionbar (no padding top khi đè lên actionbar, set padding top = chiều cao actionbar)
	 */
	public static ActionbarStyle getActionbarStyleOverlay(final View rootView,
			final Activity ctx) {
		return new ActionbarStyle() {
			@Override
			public void setActionbarPadding() {
				// Overlay style clears all padding, so content starts under the actionbar.
				rootView.setPadding(0, 0, 0, 0);
			}
		};

	}

	public static ActionbarStyle getActionbarNomal(final View rootView,
			final Activity ctx) {
		return new ActionbarStyle() {
			@Override
			public void setActionbarPadding() {
				// Normal style pushes content down by exactly the actionbar height, so nothing is
				// hidden behind it.
				rootView.setPadding(0,
						DeviceUtil.getActionbarHeight(ctx), 0, 0);
			}
		};

	}

	/**
	 * Each array element is turned back into JSON text and parsed by Gson into t. An element that
	 * fails to parse is logged and skipped, so the list can be shorter than the array. A null
	 * array gives an empty list.
	 */
	public static <T> ArrayList<T> getFromArrayJSON(JSONArray array, Class<T> t) {
		ArrayList<T> listData = new ArrayList<T>();
		if (array != null) {
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {

				try {
					listData.add(gson.fromJson(array.get(i).toString(), t));
				}
				catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return listData;
	}

	public static void shareText(NativeActivityBase act, String message) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
		// createChooser shows the app picker every time, titled by title_share, rather than going
		// to a default target.
		act.startActivity(Intent.createChooser(sharingIntent,
				act.getString(R.string.title_share)));
	}

	/**
	 * Returns 32 lowercase hex characters. Bytes come from the platform default charset. If MD5 is
	 * unavailable the result stays "". A null s throws, because only NoSuchAlgorithmException is
	 * caught.
	 */
	public static String md5(String s) {
		String result = "";
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// The 0xFF mask turns the signed byte into 0..255. For example, byte -1 becomes
				// 255, which is "ff", and byte 10 becomes "a", which the loop below pads to "0a".
				result = Integer.toHexString(0xFF & aMessageDigest);

				while (result.length() < 2) {
					// could use a for loop, but we're only dealing with a
					// single byte
					result = "0" + result;
				}

				hexString.append(result);

			}
			result = hexString.toString();
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Hide keyboard
	 */
	public static void hideSoftKeyboard(Activity act) {
		// A finishing activity is skipped so no input service call is made on a window being torn
		// down.
		if (act != null
				&& !act.isFinishing()) {
			InputMethodManager inputManager = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (inputManager != null) {
				// The decor view's token covers the whole window, so the keyboard closes whichever
				// field has focus.
				inputManager.hideSoftInputFromWindow(act.getWindow().getDecorView().getWindowToken(), 0);
			}
		}
	}

	/**
	 * Show keyboard
	 */
	public static void showSoftKeyboard(Activity act, View view) {
		if (act != null
				&& !act.isFinishing()
				&& view != null) {
			InputMethodManager inputManager = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (inputManager != null) {
				// Focus is requested first because the input method only opens for the focused
				// view.
				view.requestFocus();
				inputManager.showSoftInput(view, 0);
			}
		}
	}

	/**
	 * Make tag require dấu *, mặc định hint luôn chưa tag html
	 */
	public static void makeEditextMarkRequire(EditText... edt) {
		for (int i = 0; i < edt.length; i++) {
			// The hint is parsed as HTML, so a red star is appended to it. Calling this twice on
			// the same field appends a second star.
			edt[i].setHint(Html.fromHtml(edt[i].getHint() + "<font color=\"#FF0000\">*</font>"));
		}
	}

	/**
	 * Convert date from date to string by format
	 */
	public static String convertDateToString(Date date, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
		return dateFormat.format(date);
	}

	/**
	 * Change data time from format come to format target
	 */
	public static String changeTimeStringFormat(String time, String oldFormat, String newFormat) {
		// On a ParseException the input is returned unchanged. Any other exception, such as an
		// invalid pattern thrown by the SimpleDateFormat constructor, returns "". For example,
		// "yyyy-MM-dd" to "dd/MM/yyyy" swaps the field order.
		String timeStr = time;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(oldFormat, Locale.getDefault());
			try {
				Date origin = dateFormat.parse(time);
				timeStr = convertDateToString(origin, newFormat);
			}
			catch (ParseException e) {
				e.printStackTrace();
			}
		}
		catch (Exception e) {
			timeStr = "";
		}
		return timeStr;
	}

	/**
	 * get time ago with std format
	 */
	public static String getTimeRelative(String time, String fomat) {
		// Returns an abbreviated "ago"-style phrase at minute resolution, measured against the
		// current clock. A parse failure returns the input. Other exceptions return "".
		String timeStr = "";
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(fomat, Locale.getDefault());
			try {
				Date date = dateFormat.parse(time);
				timeStr = (String) DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE);
			}
			catch (ParseException e) {
				e.printStackTrace();
				timeStr = time;
			}
		}
		catch (Exception e) {
		}
		return timeStr;
	}
	/**
	 * Tries the telephony device id, then the SIM serial, then ANDROID_ID, moving on whenever the
	 * previous value is null or empty. If any call throws, such as a SecurityException without
	 * phone permission, the Wi-Fi MAC address is used instead.
	 */
	public static String getDeviceId(Context act) {
		String deviceId = null;
		try {
			final TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice, tmSerial, androidId;
			tmDevice = tm.getDeviceId();
			deviceId = tmDevice;
			if (TextUtils.isEmpty(deviceId)) {
				tmSerial = tm.getSimSerialNumber();
				deviceId = tmSerial;
				if (TextUtils.isEmpty(deviceId)){
					androidId = Settings.Secure.getString(
							act.getContentResolver(),
							Settings.Secure.ANDROID_ID);
					deviceId = androidId;
				}
			}
		}
		catch (Exception e) {
			// This fallback runs only on an exception, not when all three ids come back empty; in
			// that case the empty value is returned.
			WifiManager m_wm = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
			String m_wlanMacAddress = m_wm.getConnectionInfo().getMacAddress();
			deviceId = m_wlanMacAddress;
		}
		return deviceId;
	}
}
