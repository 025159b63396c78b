/*
 * Asks the billing server for its service list. The constructor always points the static base URL
 * at the plain billing host, whatever the service type. It also stores the activity, the cancel
 * tag and the listener, and fixes the request time. After that, doGetService can be called
 * directly. It sends only the client key, request time, encrypted data, signature and access
 * token.
 */
package vn.com.mimenix.clipvn.api_billing;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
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

public class VegaIDGetService implements ConstantAPI {

	/**
	 * Present activity instance
	 */
	private NativeActivityBase mAct;
	/**
	 * AddRequestTag cancel request
	 */
	private AddRequestTag mTag;
	/**
	 * LoadObjectListener listener, handle action when finish network api request
	 */
	private LoadObjectListenerV1 mListener;
	/**
	 * Set once in the constructor. It feeds both request_time and the signature, so the two stay
	 * consistent for this instance.
	 */
	private String mRequestTime;

	/**
	 * Initial VegaIDGetService
	 * 
	 */
	public VegaIDGetService(NativeActivityBase act, AddRequestTag tag,
			LoadObjectListenerV1 listener) {
		/** Set baseUrl */
		ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		this.mAct = act;
		this.mTag = tag;
		this.mListener = listener;
		mRequestTime = VegaUtil.getCurrentTime();
	}

	/**
	 * Send request get services to server
	 * 
	 */
	public void doGetService() {
		// The converter only calls through to the base mapping.
		NewApiBaseV1 completePayment = new NewApiBaseV1("billing/getlistservice", new JSONConverter() {

					@SuppressWarnings("rawtypes")
					@Override
					public Class getTypeClass(JSONObject obj) {
						return super.getTypeClass(obj);
					}

				}, mAct, mTag);

		ParaItem clientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem requestTime = ParaItem.buildItem("request_time", mRequestTime);
		// The URL-encoded ciphertext is sent. The signature below hashes the unencoded ciphertext
		// returned by EncriptData(false).
		ParaItem data = ParaItem.buildItem("data", EncriptData(true));
		ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
		ParaItem token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));

		completePayment.setNeedCache(false)
		.setRequestMethod(1)
		.setPara(RequestUtil.buildPara(clientKey, requestTime, data, sign, token));
		
		completePayment.loadObject(mListener);
	}

	/**
	 * Triple-DES encrypts CLIENT_KEY|ip|CLIENT_SECRET with CLIENT_SECRET as the key, and
	 * URL-encodes the result when isQuote is true.
	 */
	private String EncriptData(boolean isQuote) {
		String k = NativeVegaID.getInstance().CLIENT_KEY;
		String i = VegaUtil.getLocalIpAddress();
		String s = NativeVegaID.getInstance().CLIENT_SECRET;
		String data3DES = k + "|" + i + "|" + s;
		if (isQuote) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data3DES));
		} else {
			return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data3DES);
		}
	}

	/**
	 * Returns the MD5 of key, ciphertext, local IP, request time and secret joined by '|'. For
	 * example, K, D, I, T and S hash the string K|D|I|T|S.
	 */
	private String doSign(String data3DES) {
		String k = NativeVegaID.getInstance().CLIENT_KEY;
		String i = VegaUtil.getLocalIpAddress();
		String t = mRequestTime;
		String s = NativeVegaID.getInstance().CLIENT_SECRET;
		String sign = k + "|" + data3DES + "|" + i + "|" + t + "|" + s;
		return VegaUtil.MD5(sign);
	}
}
