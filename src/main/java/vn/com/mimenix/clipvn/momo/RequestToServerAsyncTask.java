/*
 * Runs one background request: doInBackground builds a JSON body from the positional parameters
 * plus the device IPv4 address and sends it through MoMoPayment.sendRequestToServer. onPostExecute
 * then passes the raw answer text, unparsed, to the listener.
 */
package vn.com.mimenix.clipvn.momo;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.util.VegaUtil;

/**
 * Hands the token the MoMo app returned to the merchant server (Config.REQUEST_URL) and gives its
 * JSON answer ("status" 0 = paid, "transid", "message") to the listener on the main thread.
 * Parameters, by position: token, merchant transaction id, bill id, username, amount; only the
 * token is required.
 */
public class RequestToServerAsyncTask extends AsyncTask<String, Void, String> {

	public interface RequestToServerListener {
		void receiveResultFromServer(String result);
	}

	private static final String[] KEYS = {"token", Config.PARA_TRANSID, "billid", "username", "amount"};
	private NativeActivityBase mAct;
	private RequestToServerListener mListener;

	public RequestToServerAsyncTask(NativeActivityBase act, RequestToServerListener listener) {
		mAct = act;
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		JSONObject request = new JSONObject();
		try {
			// Stops at the shorter of params and KEYS, so fewer than five values leave the later
			// keys out and extra values are ignored; e.g. two params fill only the first two keys.
			for (int i = 0; i < params.length && i < KEYS.length; i++) {
				request.put(KEYS[i], params[i]);
			}
			request.put(Config.IP_ADDRESS, VegaUtil.getLocalIpAddress());
		} catch (JSONException e) {
			// A JSON error is only logged; the body sent is whatever was filled in before it.
			e.printStackTrace();
		}
		return MoMoPayment.sendRequestToServer(mAct, Config.REQUEST_URL, request.toString());
	}

	@Override
	protected void onPostExecute(String result) {
		mListener.receiveResultFromServer(result);
	}
}
