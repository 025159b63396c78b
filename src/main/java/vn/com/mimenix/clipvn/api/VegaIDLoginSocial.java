/*
 * Logs in with a social-provider token against the "authorizeOpenid" endpoint. Callers set the
 * token and login type, and optionally a tag, then call doLoginSocial, which encrypts client key,
 * token, local IP and secret, signs the cipher with the login type and request time, and sends it
 * with identifiers from the NativeVegaID singleton. The listener stores the returned account in
 * the singleton and in preferences, and records a login type and analytics category for Google or
 * for any other type. It then notifies the listener for the current service type and either shows
 * an account or nickname screen or closes the activity.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDUpdateNickNameFragment;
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

public class VegaIDLoginSocial implements ConstantAPI, Constant {

	/**
	 * mLogin_type is signed, sent in the clear and used to pick the provider branch in the
	 * listener; mSocial_token travels only inside the encrypted payload.
	 */
	private String mLogin_type, mSocial_token, mRequestTime, mAdsCampaignId,
			mChannelId, mPlatform, mIosVersion;
	private NativeActivityBase mAct;
	private AddRequestTag mTag;

	public VegaIDLoginSocial(NativeActivityBase context) {
		// Overwrites the static base URL shared by all requests, choosing the ZenID or default URL
		// from the service type at construction time.
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}
		mAct = context;
		// Captured once; the request_time parameter and the signature both reuse this value.
		mRequestTime = VegaUtil.getCurrentTime();
	}

	public void setTag(AddRequestTag tag) {
		mTag = tag;
	}

	public void setToken(String token) {
		mSocial_token = token;
	}

	public void setTypeLogin(String typeLogin) {
		mLogin_type = typeLogin;
	}

	public void setAdsCampaign(String adsCampaignId) {
		mAdsCampaignId = adsCampaignId;

	}

	public void setChannelId(String channelId) {
		mChannelId = channelId;
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	public void setVersion(String iosVersion) {
		mIosVersion = iosVersion;
	}

	public void doLoginSocial() {
		// The converter override only defers to the base class; setTag must come before this call
		// for the tag to be attached.
		NewApiBaseV1 api = new NewApiBaseV1("authorizeOpenid",
				new JSONConverter() {

					@Override
					public Class getTypeClass(JSONObject jsonObject) {
						return super.getTypeClass(jsonObject);
					}
				}, mAct, mTag);

		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		// data is the URL-encoded cipher, while sign hashes the raw cipher from a second
		// EncriptData call; both calls read the local IP again.
		ParaItem data = ParaItem.buildItem("data", EncriptData(true));
		ParaItem login_type = ParaItem.buildItem("login_type", mLogin_type);
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
		
		ParaItem partner_id = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
		ParaItem refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
		ParaItem device_id = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
		ParaItem app_id = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
		ParaItem merchant_id = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
		ParaItem ads_campaignid = ParaItem.buildItem("Ads_CampaignId", NativeVegaID.getInstance().mCampaignId);
		ParaItem ads_channelid = ParaItem.buildItem("Ads_ChannelId", NativeVegaID.getInstance().mChannelId);
		ParaItem platform = ParaItem.buildItem("Platform", NativeVegaID.getInstance().mPlatform);
		ParaItem iosversion = ParaItem.buildItem("IosVersion", NativeVegaID.getInstance().mIosVersion);

		// Caching is turned off and the same parameters as the device flow are sent, plus
		// login_type.
		api.setNeedCache(false).setRequestMethod(1).setPara(RequestUtil.buildPara(client_key, data, login_type,
				request_time, sign,partner_id,refcode,device_id,app_id,merchant_id,ads_campaignid,ads_channelid,platform,iosversion));
		api.loadObject(listener);

	}

	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
		@Override
		public void onFinish(boolean haveData, VegaObject object,
				VegaJsonV1 jsonObject) {
			mAct.hideProgressDialog();
			Log.e("social", "code: " + jsonObject.error);
			// haveData true means the reply carried an account; it is parsed, placed in the
			// singleton and persisted before the provider branch.
			if (haveData) {
				NativeVegaID.getInstance().isLogined = true;
				VegaIDAccountObject acc = new Gson().fromJson(jsonObject.data,
						VegaIDAccountObject.class);
				NativeVegaID.getInstance().mAccount = acc;
				PreferenceUtil.saveRememberToken(mAct,
						NativeVegaID.getInstance().mAccount);
				PreferenceUtil.saveRefreshToken(mAct,
						NativeVegaID.getInstance().mAccount.mRefresh_Token);
				PreferenceUtil.saveAccountInformation(
						mAct, jsonObject.data);
				// login type "8" is Google, anything else is Facebook
				if (mLogin_type.equals(Constant.TYPE_LOGIN_GOOGLE)) {
					PreferenceUtil.saveLoginType(mAct,3);
					GaUtil.getInstant(mAct).sendEvent("LOGIN_GG", "SUCCESS",
							"");
					try {
						// VEGAGAME receives the numeric code and the message through the game
						// listener; the other service types receive only the message.
						if (NativeVegaID.getInstance().mServiceType== SDKHelper.VegaIDServiceType.VEGAGAME) {
							NativeVegaID
									.getInstance().mLoginGameListener.onLogin(
											new JSONObject(jsonObject
													.toString()).getInt("code"),
											new JSONObject(jsonObject
													.toString()).getString("message"),
											acc,
											SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
						}else if(NativeVegaID.getInstance().mServiceType== SDKHelper.VegaIDServiceType.ZENID){
							// A ZENID account with an empty or null nickname gets no callback
							// here; the navigation block below shows the nickname fragment for it.
							if(!TextUtils.isEmpty(NativeVegaID.getInstance().mAccount.mNickName)){
								NativeVegaID
								.getInstance().mLoginListener.onLogin(
										new JSONObject(jsonObject
												.toString()).getString("message"),
										acc,
										SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
							}
						}else{
							NativeVegaID
							.getInstance().mLoginListener.onLogin(
									new JSONObject(jsonObject
											.toString()).getString("message"),
									acc,
									SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
						}			
					} catch (JSONException e) {
						// A missing code or message key ends the callback attempt, but navigation
						// still runs because it sits outside the try.
						e.printStackTrace();
					}

				} else {
					PreferenceUtil.saveLoginType(mAct,2);
					GaUtil.getInstant(mAct).sendEvent("LOGIN_FB", "SUCCESS",
							"");
					try {
						if (NativeVegaID.getInstance().mServiceType== SDKHelper.VegaIDServiceType.VEGAGAME) {
							if (NativeVegaID.getInstance().mLoginGameListener != null) {
								NativeVegaID
										.getInstance().mLoginGameListener.onLogin(
												new JSONObject(jsonObject
														.toString()).getInt("code"),
												new JSONObject(jsonObject
														.toString()).getString("message"),
												acc,
												SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
							}
						}else if(NativeVegaID.getInstance().mServiceType== SDKHelper.VegaIDServiceType.ZENID){
							if(!TextUtils.isEmpty(NativeVegaID.getInstance().mAccount.mNickName)){
								if (NativeVegaID.getInstance().mLoginListener != null) {
									NativeVegaID
									.getInstance().mLoginListener.onLogin(
											new JSONObject(jsonObject
													.toString()).getString("message"),
											acc,
											SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
								}
							}
						}else{
							if (NativeVegaID.getInstance().mLoginListener != null) {
								NativeVegaID
								.getInstance().mLoginListener.onLogin(
										new JSONObject(jsonObject
												.toString()).getString("message"),
										acc,
										SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
							}
						}			
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Navigation runs after the callbacks for both providers: a login started from the
				// floating entry shows the account screen, and otherwise the activity closes. A
				// ZENID account lacking a nickname gets the nickname fragment in either case.
				if (NativeVegaID.getInstance().isFloatingEventClick) {
					if(NativeVegaID.getInstance().mServiceType== SDKHelper.VegaIDServiceType.ZENID){
						if(TextUtils.isEmpty(NativeVegaID.getInstance().mAccount.mNickName)){
							Bundle bu_name = new Bundle();
							bu_name.putString("type login", "Action login by Intent");
							mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(),bu_name);	
						}else{
							mAct.showHomeScreenContent(new VegaIDFragmentAccountController(), null);
						}
					}else{
						mAct.showHomeScreenContent(new VegaIDFragmentAccountController(), null);
					}
				} else {
					if(NativeVegaID.getInstance().mServiceType== SDKHelper.VegaIDServiceType.ZENID){
						if(TextUtils.isEmpty(NativeVegaID.getInstance().mAccount.mNickName)){
							Bundle bu_name = new Bundle();
							bu_name.putString("type login", "Action login by Intent");
							mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(),bu_name);	
						}else{
							// Reached only for ZENID with a nickname, the same case in which the
							// login listener was notified above.
							mAct.finish();
						}
					}else{
						mAct.finish();
					}
					
				}

			} else {
				// A reply without data clears the logged-in flag, shows the server's code and
				// message, and reports the reply's data under the provider's analytics category.
				NativeVegaID.getInstance().isLogined = false;
				try {
					mAct.showToastError(jsonObject.error, new JSONObject(jsonObject
							.toString()).getString("message"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (mLogin_type.equals(Constant.TYPE_LOGIN_GOOGLE)) {
					GaUtil.getInstant(mAct).sendEvent("LOGIN_GG",
							"ERROR", jsonObject.data);
				} else {
					GaUtil.getInstant(mAct).sendEvent("LOGIN_FB",
							"ERROR", jsonObject.data);
				}

			}
		}

		@Override
		public void onRequestError(String eMessage) {
			// Transport failures pass -404 as the code with the raw message; mLogin_type is read
			// here as well, so it must be set even when the request never reaches the server.
			NativeVegaID.getInstance().isLogined = false;
			mAct.hideProgressDialog();
			mAct.showToastError(-404, eMessage);
			if (mLogin_type.equals(Constant.TYPE_LOGIN_GOOGLE)) {
				GaUtil.getInstant(mAct).sendEvent("LOGIN_GG", "ERROR",
						eMessage);
			} else {
				GaUtil.getInstant(mAct).sendEvent("LOGIN_FB", "ERROR",
						eMessage);
			}

		}
	};

	/**
	 * Encrypts key|token|localIP|secret with triple-DES keyed by CLIENT_SECRET; isFinish true
	 * URL-encodes the result for the form, false keeps it raw for doSign. A null token becomes the
	 * text "null".
	 */
	private String EncriptData(boolean isFinish) {
		String str = NativeVegaID.getInstance().CLIENT_KEY + "|" + mSocial_token
				+ "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		if (isFinish) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(
					NativeVegaID.getInstance().CLIENT_SECRET, str));
		} else {
			return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET,
					str);
		}
	}

	/**
	 * MD5 of key|cipher|loginType|requestTime|localIP|secret; here the time comes before the IP,
	 * the reverse of the device flow, and changing either order changes the hash.
	 */
	private String doSign(String DATA) {
		String str = NativeVegaID.getInstance().CLIENT_KEY + "|" + DATA + "|"
				+ mLogin_type + "|" + mRequestTime + "|"
				+ VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(str);
	}
}
