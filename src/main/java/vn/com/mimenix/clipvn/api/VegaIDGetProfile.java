/*
 * Loads the signed-in account's profile from getprofile and completes the login flow from the
 * response. getProfile sends the remembered access token together with the same encrypted-data and
 * MD5-signature scheme used by the other requests, and the built-in listener decides the outcome.
 * On success it parses and stores the account, reports it through the singleton's account or login
 * callback, and finishes the activity. On failure it shows an error, notifies the game listener,
 * or starts a token refresh, depending on the error code.
 */
package vn.com.mimenix.clipvn.api;

import android.util.Log;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDGetProfile implements ConstantAPI {

	private NativeActivityBase mAct;
	/**
	 * The listener is built into the class; callers shape its behaviour only through type and the
	 * login type read in the first constructor.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 json) {
			// The progress dialog is hidden before any branch runs, so every success or error path
			// dismisses it.
			mAct.hideProgressDialog();
			if (isSuccess) {
				Gson gson = new Gson();
				// json.data is parsed with Gson directly, independently of the converter's type,
				// and the same raw string is saved to preferences two lines below.
				VegaIDAccountObject account = gson.fromJson(json.data, VegaIDAccountObject.class);
				// An empty token in the response falls back to the remembered token, so the stored
				// account still carries one.
				if (account.mAccess_Token.isEmpty()) {
					account.mAccess_Token = PreferenceUtil.getRememberAccessToken(mAct);
				}
				NativeVegaID.getInstance().mAccount = account;
				PreferenceUtil.saveAccountInformation(mAct, json.data);
				// send callback
				if (type == 2) {
					try {
						// The message is re-parsed from json.toString(); on a JSONException the
						// stack trace is printed and this callback is skipped, but the activity is
						// still finished.
						NativeVegaID.getInstance().mGetAccountLisnter.onReceived(0, new JSONObject(json.toString()).getString("message"), account);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					try {
						if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
							NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(json.toString()).getInt("code"), new JSONObject(json.toString()).getString("message"), account, loginType);
						}else {
							NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(json.toString()).getString("message"), account, loginType);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The activity is finished only on success, after the callbacks have run.
				mAct.finish();
			}else{
				// Error -102 means the access token was rejected: the error is shown and recorded
				// in mAct.isError, and only the game service type receives a callback.
				if (json.error == -102) {
					//show error
					mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
					mAct.isError = -102;
					if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
						NativeVegaID.getInstance().mLoginGameListener.onLogin(json.error, mAct.getString(R.string.accesstoken_error), null, loginType);
					}
				}
				else if(json.error == -103){
					//refresh token
					VegaIDRefreshToken refresh = new VegaIDRefreshToken(mAct, null, "getprofile");
					refresh.doRefreshToken();
				}else{
					try {
						// For any other error, the game listener receives the server code before
						// the toast is shown; other service types see only the toast.
						if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
							NativeVegaID.getInstance().mLoginGameListener.onLogin(json.error, new JSONObject(json.toString()).getString("message"), null, loginType);
						}
						mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onRequestError(String error) {
			mAct.hideProgressDialog();
			mAct.showToastError(-404, error);
			Log.e("error", error);
		}

	};
	private AddRequestTag mTag;
	private String mRequestTime;
	private int type;
	private SDKHelper.VegaIDLoginType loginType;
	private SDKHelper.VegaIDPaymentWay typePayment;
	private String mTypePayment;
	private String mFlag;
	
	public void setType(int type){
		this.type = type;
	}
	
	public void setTypeLogin(SDKHelper.VegaIDLoginType type){
	}
	
	public void setFlag(String flag){
		mFlag = flag;
	}
	
	public void setTypePayment(String type){
		mTypePayment = type;
	}
	
	public VegaIDGetProfile(NativeActivityBase act, AddRequestTag tag){
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		}else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}
		mAct = act;
		// The saved login-type integer is used as an index into VegaIDLoginType.values(), so it
		// must be a valid ordinal or an ArrayIndexOutOfBoundsException is thrown.
		loginType = SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)];
		mTag = tag;
		// The request time is fixed here and shared by the request_time parameter and the
		// signature.
		mRequestTime = VegaUtil.getCurrentTime();
	}
	
	/**
	 * This constructor reads the base URLs from string resources instead of SDKUtils and does not
	 * read the login type from preferences.
	 */
	public VegaIDGetProfile(NativeActivityBase act, AddRequestTag tag, String flag){
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = act.getString(R.string.base_url_zenid);
		}else {
			ApplicationBase.baseUrl = act.getString(R.string.base_url_vegaid);
		}
		mAct = act;
		mTag = tag;
		mFlag = flag;
		mRequestTime = VegaUtil.getCurrentTime();
	}
	
	
	
	/*
	 * get profile api.
	 */
	
	public void getProfile(){
		NewApiBaseV1 api = new NewApiBaseV1("getprofile", new JSONConverter(){
			@Override
			public Class getTypeClass(JSONObject object) {
				return VegaIDAccountObject.class;
			}
		}, mAct, mTag);
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
		// data is the URL-encoded ciphertext of client key, local IP and client secret, while sign
		// hashes the raw ciphertext from a second EncriptData call.
		ParaItem data = ParaItem.buildItem("data", EncriptData(true));
		ParaItem sign = ParaItem.buildItem("sign", getSign(EncriptData(false)));
		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
		api.setPara(RequestUtil.buildPara(request_time, access_token, data, sign, client_key)).setRequestMethod(1).setNeedCache(false);
		api.loadObject(listener);
	}
	
	private String EncriptData(boolean code){
		String plain = NativeVegaID.CLIENT_KEY  + "|" + VegaUtil.getLocalIpAddress()+ "|" + NativeVegaID.CLIENT_SECRET;
		if (code) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, plain));
		}else{
			return VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, plain);
		}
	} 
	
	/**
	 * The signature layout is key|data|requestTime|ip|secret, hashed with VegaUtil.MD5.
	 */
	private String getSign(String data){
		String plain = NativeVegaID.CLIENT_KEY + "|" + data + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.CLIENT_SECRET;
		return VegaUtil.MD5(plain);
	}
}
