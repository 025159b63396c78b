/*
 * Sends a username-and-password login to authorize/login. doLogin stamps a fresh request time,
 * then builds a triple-DES payload of client key, account, password, local IP and client secret,
 * plus an MD5 signature that also includes the salt and that time. The remaining parameters
 * (partner, ref code, device, app, merchant, ads, platform and iOS version) are all read from the
 * NativeVegaID singleton. Callers set the account, password, salt, tag and listener first; the
 * response is typed as VegaIDAccountObject and passed to the listener.
 */
package vn.com.mimenix.clipvn.api;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDLogin implements ConstantAPI {
	private NativeActivityBase mAct;
	private String mAccount;
	private String mPass;
	private String mSalt;
	private LoadObjectListenerV1 mListener;
	private String mRequestTime;
	private String mAdsCampaignId;
	private String mChannelId;
	private String mPlatform;
	private String mIosVersion;
	private AddRequestTag mTag;
	
	public VegaIDLogin(NativeActivityBase act){
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		}else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}
		mAct = act;
	}
	
	public void setTag(AddRequestTag tag){
		mTag = tag;
	}
	
	public void setAccount(String acc){
		mAccount = acc;
	}
	
	public void setPassword(String pass){
		mPass = pass;
	}
	
	public void setSalt(String salt){
		mSalt = salt;
	}
	
	public void setAdsCampaign(String ads){
		mAdsCampaignId = ads;
	}
	
	public void  setChannelId(String id){
		mChannelId = NativeVegaID.getInstance().mChannelId;
	}
	
	public void setPlatform(String pf){
		mPlatform = pf;
	}
	
	public void setVersion(String ios){
		mIosVersion = ios;
	}
	
	public void setListener(LoadObjectListenerV1 listener){
		mListener = listener;
	}
	
	public void doLogin(){
		// The time is taken on every call, so a repeated doLogin produces a new time and a new
		// signature. It must be set before getSign runs, because the signature includes it.
		mRequestTime = VegaUtil.getCurrentTime();
		NewApiBaseV1 api = new NewApiBaseV1("authorize/login", new JSONConverter(){
			@Override
			public Class getTypeClass(JSONObject object) {
				return VegaIDAccountObject.class;
			}
		}, mAct, mTag);
		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
		ParaItem data = ParaItem.buildItem("data", getData(true));
		// The signature covers the raw ciphertext from getData(false), while the data parameter
		// carries the URL-encoded result of a separate encryption.
		ParaItem sign = ParaItem.buildItem("sign", getSign(getData(false)));
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		// From here on, every parameter comes from the singleton at call time, so its fields must
		// be populated before login.
		ParaItem partner_id = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
		ParaItem ref_code = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
		ParaItem device_id = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
		ParaItem appid = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
		ParaItem merchantid = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
		ParaItem adsCampaign = ParaItem.buildItem("Ads_CampaignId", NativeVegaID.getInstance().mCampaignId);
		ParaItem adsChannel = ParaItem.buildItem("Ads_ChannelId", NativeVegaID.getInstance().mChannelId);
		ParaItem platForm = ParaItem.buildItem("Platform", NativeVegaID.getInstance().mPlatform);
		ParaItem iosversion = ParaItem.buildItem("IosVersion", NativeVegaID.getInstance().mIosVersion);
		api.setNeedCache(false).setRequestMethod(1)
		.setPara(RequestUtil.buildPara(client_key, data, sign, request_time, partner_id ,ref_code, device_id, appid, merchantid, adsCampaign, adsChannel, platForm, iosversion));
		api.loadObject(mListener);	
	}
	
	/**
	 * Account and password are concatenated as given; a value never set becomes the text "null"
	 * inside the encrypted payload.
	 */
	public String getData(boolean code){
		String plain = NativeVegaID.CLIENT_KEY  + "|" +  mAccount + "|" + mPass + "|" + VegaUtil.getLocalIpAddress()+ "|" + NativeVegaID.CLIENT_SECRET;
		if (code) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, plain));
		}else{
			return VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, plain);
		}
	} 
	
	/**
	 * Unlike the other requests, the salt sits in the third position and the time comes after the
	 * IP: key|data|salt|ip|time|secret. mRequestTime is assigned only in doLogin, so calling
	 * getSign before doLogin signs with a null time.
	 */
	public String getSign(String data){
		String plain = NativeVegaID.CLIENT_KEY+ "|" + data + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ mRequestTime + "|" + NativeVegaID.CLIENT_SECRET;
		return VegaUtil.MD5(plain);
	}
}
