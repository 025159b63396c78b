/*
 * Sends a signed, encrypted "changeemail" request for the signed-in user and turns the reply into
 * a toast, a confirmation screen or an error message. The caller builds one instance, which sets
 * the shared ApplicationBase.baseUrl and fixes the request time. The caller then fills in the new
 * mail, card, tag and flags through the setters and calls doChangeMail. EncriptData 3DES-encrypts
 * the pipe-joined client key, new mail, card, local IP and client secret, and doSign MD5-hashes
 * that ciphertext together with key, time, IP and secret. The listener reads isFlag, mCheck and
 * mFlag only when the reply arrives, so they must be set before the request is sent.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.screen.VegaIDConfirmUpdateEmailOrPhoneFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentConfirmUpdateEmailOrPhone;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDChangeEmail implements ConstantAPI, Constant {
	/* params data */
	/*
	 * email string : The user's new email address card string : The user's
	 * character of the card
	 */
	private NativeActivityBase mAct;
	/**
	 * Captured once in the constructor and used both as the request_time parameter and inside the
	 * signature, so the two always agree; calling doChangeMail again on the same instance resends
	 * this same time.
	 */
	private String mRequestTime;
	private AddRequestTag mTag;
	private String mNewMail, mCard;
	private String mFlag;
	private boolean mCheck;
	/**
	 * Set true only by the no-argument setFlag(); onFinish then picks between the resend toast and
	 * VegaIDConfirmUpdateEmailOrPhoneFragment, and mFlag is not consulted.
	 */
	private boolean isFlag = false;

	public VegaIDChangeEmail(NativeActivityBase act) {
		// Writes a static field, so every later request built on ApplicationBase uses the ZenID or
		// default host chosen here, not only this one.
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}

		mAct = act;
		mRequestTime = VegaUtil.getCurrentTime();
	}

	public void setFlag() {
		isFlag = true;
	}

	public void setTag(AddRequestTag tag) {
		mTag = tag;
	}

	public void setNewMail(String str) {
		mNewMail = str;
	}

	public void setCard(String str) {
		mCard = str;
	}

	/**
	 * Read only when isFlag is set: true gives the resend toast on success, false opens the
	 * confirm fragment with the new mail.
	 */
	public void setResendStatus(boolean check) {
		mCheck = check;
	}

	/**
	 * This string overload is independent of the no-argument setFlag(); onFinish compares its
	 * value with "update email" when isFlag is false, so it must be set on that path.
	 */
	public void setFlag(String flag) {
		mFlag = flag;
	}

	public void doChangeMail() {
		NewApiBaseV1 doChangeMail = new NewApiBaseV1(
				"changeemail", new JSONConverter() {

					@Override
					public Class getTypeClass(JSONObject json) {
						Class clazz = super.getTypeClass(json);
						return clazz;
					}
				}, mAct, mTag);

		NativeVegaID.getInstance();
		ParaItem client_key = ParaItem.buildItem("client_key",
				NativeVegaID.CLIENT_KEY);
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		ParaItem token = ParaItem.buildItem("access_token",
				PreferenceUtil.getRememberAccessToken(mAct));
		// EncriptData runs twice. The URL-encoded ciphertext is sent as data, while the raw
		// ciphertext feeds doSign, so the signature covers the unencoded form.
		ParaItem key = ParaItem.buildItem("data", EncriptData(true));
		ParaItem data = ParaItem.buildItem("sign",
				doSign(EncriptData(false)));
		doChangeMail.setPara(RequestUtil.buildPara(client_key,
				request_time, token, key, data));
		doChangeMail.setNeedCache(false).setRequestMethod(1);
		// The outcome arrives asynchronously through listener below, which hides the progress
		// dialog on every path before acting.
		doChangeMail.loadObject(listener);
	}

	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String err) {
			mAct.hideProgressDialog();
			// Transport failures carry no server code, so -404 is passed with the raw error text,
			// which is also sent to analytics.
			mAct.showToastError(-404, err);

			GaUtil.getInstant(mAct).sendEvent("CHANGE_EMAIL", "ERROR", err);
		}

		@Override
		public void onFinish(boolean isDone, VegaObject vegaObj,
				VegaJsonV1 json) {
			mAct.hideProgressDialog();

			Log.e("change email", json.toString());
			if (isDone) {
				// isFlag takes priority over mFlag: with it set, the mFlag comparison is never
				// reached.
				if (isFlag) {
					if (mCheck) {
						mAct.showToast(mAct
								.getString(R.string.resend_phone_success));
					} else {
						Bundle data = new Bundle();
						data.putString("phone_or_email", mNewMail);
						mAct.showDetailScreen(
								new VegaIDConfirmUpdateEmailOrPhoneFragment(),
								data);
					}
				} else {
					// Only the "update email" mode hides the keyboard, logs SUCCESS and opens the
					// confirm screen; any other mFlag value just shows the resend toast.
					if (mFlag.equals("update email")) {

						SDKUtils.hideSoftKeyboard(mAct);

						GaUtil.getInstant(mAct).sendEvent("CHANGE_EMAIL", "SUCCESS", "");

						Bundle data = new Bundle();
						// Tells the confirm screen whether VegaUtil.isEmail accepts the new value,
						// since the same screen serves both email and phone confirmation.
						if (VegaUtil.isEmail(mNewMail)) {
							data.putBoolean("send email or phone number", true);
						} else {
							data.putBoolean("send email or phone number", false);
						}
						// Passes the reply's data field on under the "message" key, next to the
						// new value under "confirm update email or phone".
						data.putString("message", json.data);

						data.putString("confirm update email or phone", mNewMail);

						mAct.showDetailScreen(new VegaIDFragmentConfirmUpdateEmailOrPhone(), data);
					} else {
						mAct.showToast(mAct
								.getString(R.string.resend_phone_success));
					}
				}
			} else {
				GaUtil.getInstant(mAct).sendEvent("CHANGE_EMAIL", "ERROR", json.message);
				// Codes -102 and -103 each show their own string, clear the remembered access
				// token and set isError to -102. Any other code shows the reply's own message
				// field.
				if (json.error == -102) {
					mAct.showToastError(-102,
							mAct.getString(R.string.accesstoken_error));
					PreferenceUtil.removeRememberToken(mAct);
					mAct.isError = -102;
				} else if (json.error == -103) {
					mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
					PreferenceUtil.removeRememberToken(mAct);
					mAct.isError = -102;
				} else {
					try {
						// Re-parses the reply's string form to read "message". If that key is
						// absent, the JSONException is only printed and no toast appears.
						JSONObject js = new JSONObject(json.toString());
						String str = js.getString("message");
						mAct.showToastError(json.error, str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Return encrypted data, URL-encoded when isUrl is true
	 * 
	 * @param isUrl
	 * @return
	 */
	private String EncriptData(boolean isUrl) {
		NativeVegaID.getInstance();
		// The field order is client key, new mail, card, local IP, client secret. A null mail or
		// card is concatenated as the text "null" rather than failing.
		String key = NativeVegaID.CLIENT_KEY + "|" + mNewMail + "|" + mCard
				+ "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		NativeVegaID.getInstance();
		// The key is CLIENT_SECRET in both branches; the single-argument URLEncoder.encode applies
		// the platform default charset.
		key = isUrl ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(
				NativeVegaID.CLIENT_SECRET, key)) : VegaUtil.tripleDesEncrypt(
				NativeVegaID.CLIENT_SECRET, key);
		return key;
	}

	/**
	 * Return signature data
	 * 
	 * @param key
	 * @return
	 */
	private String doSign(String key) {
		NativeVegaID.getInstance();
		// The signature input is client key, ciphertext, request time, local IP and client secret,
		// joined with "|" and hashed with MD5. Using mRequestTime keeps it consistent with the
		// request_time parameter.
		key = NativeVegaID.CLIENT_KEY + "|" + key + "|" + mRequestTime + "|"
				+ VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(key);
	}

}
