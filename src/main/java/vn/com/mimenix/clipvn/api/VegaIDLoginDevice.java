/*
 * Performs the quick device login against the "quicklogin" endpoint: callers fill in settings
 * through the setters and then call doLoginDevice. That call encrypts a pipe-joined string of
 * client key, device id, login type, local IP and secret, signs the cipher with the salt and
 * request time, and sends it along with identifiers read from the NativeVegaID singleton. On
 * success the shared listener stores the account in the singleton and in preferences, notifies the
 * login listener for the current service type, and closes the activity. On failure it shows an
 * error and records an analytics event.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDUpdateNickNameFragment;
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

//step login device
public class VegaIDLoginDevice implements ConstantAPI {
	/**
	 * mSalt and mTypeLogin go into the signature and the encrypted payload, so they must be set
	 * before doLoginDevice; mRequestTime is captured once, so the request_time parameter and the
	 * signed string carry the same value.
	 */
	private String mTypeLogin, mSalt, mRequestTime, mAdsCampaignId,
			mChannelId, mPlatform, mIosVersion;
	private NativeActivityBase mAct;
	private AddRequestTag mTag;

	public VegaIDLoginDevice(NativeActivityBase context) {
		// ApplicationBase.baseUrl is a static shared by every request, so constructing this object
		// points all later calls at the ZenID URL or the default URL, whichever the singleton's
		// service type selects at that moment.
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}
		mAct = context;
		// Taken at construction rather than at send time, so any delay before doLoginDevice sends
		// an older timestamp.
		mRequestTime = VegaUtil.getCurrentTime();
	}

	public void setSalt(String salt) {
		mSalt = salt;
	}

	public void setTag(AddRequestTag tag) {
		mTag = tag;
	}

	public void setTypeLogin(String typeLogin) {
		mTypeLogin = typeLogin;
	}

	public void setCampaignId(String campaignId) {
		mAdsCampaignId = campaignId;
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

	public void doLoginDevice() {
		// The converter override only defers to the base class; mTag is read here, so setTag must
		// come before this call for the tag to apply.
		NewApiBaseV1 api = new NewApiBaseV1("quicklogin",
				new JSONConverter() {

					@Override
					public Class getTypeClass(JSONObject jsonObject) {
						return super.getTypeClass(jsonObject);
					}
				}, mAct, mTag);
		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		// The data parameter is the URL-encoded cipher, while the sign below hashes the raw cipher
		// from a second EncriptData call; each call reads the device id and IP again.
		ParaItem data = ParaItem.buildItem("data", EncriptData(true));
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
		
		api.setPara(RequestUtil.buildPara(client_key, request_time, data,
				sign,partner_id,refcode,device_id,app_id,merchant_id,ads_campaignid,ads_channelid,platform,iosversion))
				.setNeedCache(false).setRequestMethod(1);
		api.loadObject(listener);
	}

	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
		@Override
		public void onFinish(boolean haveData, VegaObject object,
				VegaJsonV1 jsonObject) {
			Log.e("quick login device", "code: " + jsonObject.error);
			mAct.hideProgressDialog();
			if (haveData) {
				NativeVegaID.getInstance().isLogined = true;
				GaUtil.getInstant(mAct).sendEvent("LOGIN_QUICK", "SUCCESS",
						"");
				// jsonObject.data is parsed into the account and also saved raw; the tokens and
				// account are persisted before any listener runs.
				VegaIDAccountObject acc = new Gson().fromJson(jsonObject.data,
						VegaIDAccountObject.class);
				NativeVegaID.getInstance().mAccount = acc;
				PreferenceUtil.saveRememberToken(mAct,
						NativeVegaID.getInstance().mAccount);
				PreferenceUtil.saveRefreshToken(mAct,
						NativeVegaID.getInstance().mAccount.mRefresh_Token);
				// This flow stores login type 4; the social flow stores 2 or 3.
				PreferenceUtil.saveLoginType(mAct,4);
				PreferenceUtil.saveAccountInformation(
						mAct, jsonObject.data);
				try {
					if (NativeVegaID.getInstance().mServiceType== SDKHelper.VegaIDServiceType.VEGAGAME) {
						if (NativeVegaID.getInstance().mLoginGameListener != null) {
							// The reply is re-serialised and parsed to read code and message; a
							// missing key throws JSONException, which the catch swallows, skipping
							// the finish() after it.
							NativeVegaID
									.getInstance().mLoginGameListener.onLogin(
											new JSONObject(jsonObject
													.toString()).getInt("code"),
											new JSONObject(jsonObject
													.toString()).getString("message"),
											acc,
											SDKHelper.VegaIDLoginType.LOGIN_QUICK);
						}
						mAct.finish();
					}else if(NativeVegaID.getInstance().mServiceType== SDKHelper.VegaIDServiceType.ZENID){
						// A ZENID account whose nickname is null or "" gets no callback; the
						// nickname fragment is shown instead and the activity stays open.
						if (NativeVegaID.getInstance().mAccount.mNickName != null && !NativeVegaID.getInstance().mAccount.mNickName.isEmpty()) {
							if (NativeVegaID.getInstance().mLoginListener != null) {
								NativeVegaID
								.getInstance().mLoginListener.onLogin(
										new JSONObject(jsonObject
												.toString()).getString("message"),
										acc,
										SDKHelper.VegaIDLoginType.LOGIN_QUICK);
							}
							
							mAct.finish();
						} else{
							Bundle bu_name = new Bundle();
							bu_name.putString("type login", "Action login by Intent");
							mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(),bu_name);	
						}
					}else {
						if (NativeVegaID.getInstance().mLoginListener != null) {
							NativeVegaID
									.getInstance().mLoginListener.onLogin(
											new JSONObject(jsonObject
													.toString()).getString("message"),
											acc,
											SDKHelper.VegaIDLoginType.LOGIN_QUICK);
						}
						mAct.finish();
					}
					

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A reply without data clears the logged-in flag, shows the reply's error code and
				// message, and sends the reply's data to analytics.
				NativeVegaID.getInstance().isLogined = false;
				try {
					mAct.showToastError(jsonObject.error, new JSONObject(
							jsonObject.toString()).getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				GaUtil.getInstant(mAct).sendEvent("LOGIN_QUICK", "ERROR",
						jsonObject.data);
			}
		}

		@Override
		public void onRequestError(String eMessage) {
			mAct.hideProgressDialog();
			// Transport failures pass -404 as the code along with the raw message.
			mAct.showToastError(-404, eMessage);
			GaUtil.getInstant(mAct).sendEvent("LOGIN_QUICK", "ERROR",
					eMessage);
			NativeVegaID.getInstance().isLogined = false;
		}
	};

	/**
	 * Builds key|deviceId|typeLogin|localIP|secret and triple-DES encrypts it keyed by
	 * CLIENT_SECRET; isFinish true URL-encodes the cipher for the form, false returns it raw for
	 * signing. A null mTypeLogin is concatenated as the text "null".
	 */
	private String EncriptData(boolean isFinish) {
		String str = NativeVegaID.getInstance().CLIENT_KEY + "|"
				+ VegaUtil.getDeviceId(mAct) + "|" + mTypeLogin + "|"
				+ VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		if (isFinish) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(
					NativeVegaID.getInstance().CLIENT_SECRET, str));
		} else {
			return VegaUtil.tripleDesEncrypt(
					NativeVegaID.getInstance().CLIENT_SECRET, str);
		}
	}

	/**
	 * MD5 of key|cipher|salt|localIP|requestTime|secret; any change to the order or content of the
	 * fields changes the hash, and the social flow uses a different order.
	 */
	private String doSign(String DATA) {
		String str = NativeVegaID.getInstance().CLIENT_KEY + "|" + DATA + "|"
				+ mSalt + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(str);
	}
}
