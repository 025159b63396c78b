/*
 * Fetches the account balance with VegaIDGetBalance and reports the outcome through
 * getBalanceListener. A success writes the total into the shared NativeVegaID account. Error -102
 * clears the remembered token and the account. Error -103 starts a token refresh that reuses the
 * same listener, so the refreshed answer comes back into this same onFinish.
 */
package vn.com.mimenix.clipvn.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetBalance;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class TaskVegaID {

	/**
	 * The listener must be attached before doGetBalance starts the request.
	 */
	public static void getBalace(final NativeActivityBase act, final getBalanceListener listener) {
		VegaIDGetBalance getBalance = new VegaIDGetBalance(act, null);
		getBalance.setListener(listenerGetBalance(act, listener));
		getBalance.doGetBalance();
	}

	/**
	 * Every path calls listener.onResult. On error -103 the token is refreshed and the balance
	 * asked for again, and the listener is told that answer.
	 */
	private static LoadObjectListenerV1 listenerGetBalance(final NativeActivityBase mAct, final getBalanceListener listener) {
		LoadObjectListenerV1 listenerGetBalance = new LoadObjectListenerV1() {
			@Override
			public void onRequestError(String msg) {
				Log.e("error", msg);
				listener.onResult(false);
				mAct.showToastError(-404, msg);
			}

			@Override
			public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
				Log.e("get balance", response.toString());
				if (isSuccess) {
					int total_pay = 0;
					try {
						// If the total is missing or unparsable, the stored balance is left
						// unchanged and the result is still reported as success.
						total_pay = new JSONObject(response.data).getInt("total");
						// A logout answered before this answer has already emptied the account.
						if (NativeVegaID.getInstance().mAccount != null) {
							NativeVegaID.getInstance().mAccount.mTotal_Pay = total_pay;
						}
					}
					catch (JSONException e1) {
						e1.printStackTrace();
					}
					listener.onResult(true);
				} else {
					// -102 ends the session: the remembered token, the account and the activity's
					// error state are all reset.
					if (response.error == -102) {
						mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
						// remove remember
						PreferenceUtil.removeRememberToken(mAct);
						NativeVegaID.getInstance().mAccount = null;
						mAct.isError = -102;
						listener.onResult(false);
					} else if (response.error == -103) {
						// refresh token
						VegaIDRefreshToken doRefresh = new VegaIDRefreshToken(mAct, null, "get balance");
						// Passing this routes the refresh result back into this onFinish.
						// listener.onResult is not called on this branch itself.
						doRefresh.setListener(this);
						doRefresh.doRefreshToken();
					} else {
						try {
							// The message is read from the whole response JSON. If it is absent,
							// no toast is shown, but the listener is still told false.
							mAct.showToastError(response.error, new JSONObject(response.toString())
									.getString("message"));
						}
						catch (JSONException e1) {
							e1.printStackTrace();
						}
						listener.onResult(false);
					}
				}
			}
		};

		return listenerGetBalance;
	}

	public interface getBalanceListener {

		void onResult(boolean isSuccess);

	}
}
