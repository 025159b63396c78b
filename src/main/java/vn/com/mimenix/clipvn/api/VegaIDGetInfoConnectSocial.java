/*
 * Requests the social-connect information for the remembered access token from
 * getinfoconnectsocial. Each request carries the client key, a request time fixed at construction,
 * a triple-DES payload of client key, local IP and client secret, and an MD5 signature computed
 * over the unencoded ciphertext together with that same time and IP. The listener set by the
 * caller receives the result.
 */
package vn.com.mimenix.clipvn.api;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDGetInfoConnectSocial implements ConstantAPI, Constant {
	
	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	private LoadObjectListenerV1 mListener;
	private String mRequestTime;
	
	public VegaIDGetInfoConnectSocial(NativeActivityBase act){
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		}else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}
		mAct = act;
		// The time is captured once here and reused by both the request_time parameter and the
		// signature, so the two agree even if doGetConnectInfo runs much later.
		mRequestTime = VegaUtil.getCurrentTime();
	}
	
	public void setTag(AddRequestTag tag){
		mTag = tag;
	}
	
	public void setListener(LoadObjectListenerV1 listener){
		mListener = listener;
	}
	
	public void doGetConnectInfo(){
		// The anonymous converter only defers to JSONConverter's default type lookup.
		NewApiBaseV1 api = new NewApiBaseV1("getinfoconnectsocial", new JSONConverter(){
			@Override
			public Class getTypeClass(JSONObject object) {
				return super.getTypeClass(object);
			}
		}, mAct, mTag);
		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		// The data parameter carries the URL-encoded ciphertext, while the signature on the next
		// line hashes the unencoded ciphertext. Each EncriptData call performs a separate
		// encryption.
		ParaItem data = ParaItem.buildItem("data", EncriptData(true));
		ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
		ParaItem access_token  = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
		api.setNeedCache(false).setRequestMethod(1)
		.setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token));
		api.loadObject(mListener);
	}
	/**
	 * Joins client key, local IP and client secret with '|' and triple-DES-encrypts the result,
	 * keyed by CLIENT_SECRET. Passing true URL-encodes the ciphertext for use as a form value.
	 */
	private String EncriptData(boolean code){
		String plain = NativeVegaID.CLIENT_KEY  + "|" + VegaUtil.getLocalIpAddress()+ "|" + NativeVegaID.CLIENT_SECRET;
		if (code) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, plain));
		}else{
			return VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, plain);
		}
	} 
	
	/**
	 * The signature layout is key|ciphertext|requestTime|ip|secret, hashed with VegaUtil.MD5.
	 * Changing the field order or the separator changes every signature.
	 */
	private String doSign(String encriptData){
		String plain = NativeVegaID.CLIENT_KEY+ "|" + encriptData + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.CLIENT_SECRET;
		return VegaUtil.MD5(plain);
	}
}
