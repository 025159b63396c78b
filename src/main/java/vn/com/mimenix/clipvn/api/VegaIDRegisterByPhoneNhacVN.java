/*
 * Registers a mobile number with a POST "regwithmobile" request and reports a successful result
 * through a listener held by the NativeVegaID singleton. The constructor sets the shared base URL
 * and fixes the request time. setMailPhone and setTag must be called before doRegisterPhone,
 * because the payload and signature are built from mMobile only when the request is sent. A
 * success response is parsed into a NhacVNLoginObject, while a failure shows a toast and logs an
 * analytics event.
 */
package vn.com.mimenix.clipvn.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.object.NhacVNLoginObject;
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

public class VegaIDRegisterByPhoneNhacVN implements ConstantAPI {

	private AddRequestTag mTag;
	private Context mAct;
	private String mRequestTime;
	private boolean isResendStatus;
	private String mMobile;

	public VegaIDRegisterByPhoneNhacVN(Context activity) {
		// Overwrites the static ApplicationBase.baseUrl, which VegaIDRegisterDevice also writes,
		// so whichever constructor ran last decides the base for later requests.
		ApplicationBase.baseUrl = "http://api.sandbox.example/oauth/";
		mAct = activity;
		// The time is captured once so the request_time parameter and the signature use the same
		// value; reusing this instance reuses that timestamp.
		mRequestTime = VegaUtil.getCurrentTime();
	}

	public void setResendStatus(boolean status) {
		this.isResendStatus = status;
	}

	public void setMailPhone(String mobile) {
		this.mMobile = mobile;
	};

	public void setTag(AddRequestTag tag) {
		mTag = tag;
	}


	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String error) {
			GaUtil.getInstant(mAct).sendEvent("REGISTER",
					"ERROR", error);
			Toast.makeText(mAct, "Lỗi -404 - " + error, Toast.LENGTH_LONG)
			.show();
		};

		@Override
		public void onFinish(boolean isSuccess, VegaObject object,
				VegaJsonV1 response) {
			Log.e("register phone nhacvn", response.toString());
			if (isSuccess) {
				GaUtil.getInstant(mAct).sendEvent("REGISTER",
						"SUCCESS", "");
				try {
					NhacVNLoginObject token = new Gson().fromJson(
							response.data, NhacVNLoginObject.class);
					// Passes code 0, the response message and the parsed token to the singleton's
					// mRegisterPhoneNhacListener, which must already be non-null.
					NativeVegaID
							.getInstance()
							.mRegisterPhoneNhacListener
							.onResult(0,
									new JSONObject(response.data).getString("message"),
									token);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			} else {
				try {
					// The message is read by parsing response.toString() as JSON; if "message" is
					// missing, the JSONException is caught and no toast appears.
					Toast.makeText(mAct, "Lỗi " + response.error + "- "+new JSONObject(response.toString()).getString("message"), Toast.LENGTH_SHORT)
							.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				GaUtil.getInstant(mAct).sendEvent("REGISTER",
						"ERROR", response.message);
			}
		};
	};

	public void doRegisterPhone() {
		NewApiBaseV1 doRegisterPhone = new NewApiBaseV1(
				"regwithmobile", new JSONConverter() {
					@Override
					public Class getTypeClass(JSONObject objJson) {
						return super.getTypeClass(objJson);
					}
				}, mAct, mTag);

		ParaItem client_key = ParaItem.buildItem("client_key",
				NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		// The data parameter carries the URL-encoded ciphertext, while the signature below is
		// computed over the unencoded ciphertext.
		ParaItem data = ParaItem.buildItem("data", EncriptData(true));
		ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
		ParaItem mode = ParaItem.buildItem("mode", "5");
		ParaItem agence_id = ParaItem.buildItem("agency_id", NativeVegaID.getInstance().mAgency_id);

		// request method 1 = POST
		doRegisterPhone
		.setNeedCache(false)
		.setRequestMethod(1)
		.setPara(
				RequestUtil.buildPara(client_key, request_time, data,
						sign, mode, agence_id));
		doRegisterPhone.loadObject(listener);
	}

	/**
	 * Joins key, mobile and secret with "|" (key "k", mobile "0900" and secret "s" give
	 * "k|0900|s") and triple-DES encrypts the result with the secret; check true URL-encodes it
	 * for the form field, and false returns it raw for signing.
	 */
	private String EncriptData(boolean check) {
		String data = NativeVegaID.getInstance().CLIENT_KEY + "|"
				+ mMobile + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		return check ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(
				NativeVegaID.getInstance().CLIENT_SECRET, data)) : VegaUtil
						.tripleDesEncrypt(
								NativeVegaID.getInstance().CLIENT_SECRET, data);
	}

	/**
	 * Builds "key|ciphertext|requestTime|secret" and returns VegaUtil.MD5 of it, so the server
	 * needs the same ciphertext and time to check the signature.
	 */
	private String doSign(String data) {
		String param = NativeVegaID.getInstance().CLIENT_KEY + "|" + data
				+ "|" + mRequestTime + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(param);
	}
}
