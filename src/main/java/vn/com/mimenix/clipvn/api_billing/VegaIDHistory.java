/*
 * Loads one page of billing history for the current user. The constructor fixes the static base
 * URL to the plain billing host and stores the listener, the paging values and the request time.
 * doHistory then sends offset, limit, a service_id, the access token, the encrypted credential
 * block and its MD5 signature. It passes the reply to the listener.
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

public class VegaIDHistory implements ConstantAPI {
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
	 * Taken when the object is built and reused in both request_time and the signature, so a page
	 * request signs exactly the time it sends.
	 */
	private String mRequestTime;

	/**
	 * The offset and limit are kept as strings and sent unchanged. No range check is done here.
	 */
	private String mOffset;
	private String mLimitValue;
	private String mServiceID;

	public VegaIDHistory(NativeActivityBase act, AddRequestTag tag, LoadObjectListenerV1 mListener ,String mServiceID, String offide, String limitvalue) {
		/** set baseUrl */
		ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		this.mAct = act;
		this.mTag = tag;
		this.mListener = mListener;
		this.mServiceID = mServiceID;
		this.mOffset = offide;
		this.mLimitValue = limitvalue;
		mRequestTime = VegaUtil.getCurrentTime();
	}

	
	public void doHistory() {
		// The converter only delegates to the base class, so history entries are mapped the
		// default way.
		NewApiBaseV1 completePayment = new NewApiBaseV1("getHistory", new JSONConverter() {

					@SuppressWarnings("rawtypes")
					@Override
					public Class getTypeClass(JSONObject obj) {
						return super.getTypeClass(obj);
					}

				}, mAct, mTag);

		ParaItem clientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		// The URL-encoded ciphertext goes in data. The signature uses the unencoded ciphertext
		// from a separate EncriptData(false) call.
		ParaItem data = ParaItem.buildItem("data", EncriptData(true));
		ParaItem requestTime = ParaItem.buildItem("request_time", mRequestTime);
		ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
		ParaItem token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
		ParaItem offset = ParaItem.buildItem("offset", mOffset);
		ParaItem limitValue = ParaItem.buildItem("limit", mLimitValue);
		ParaItem serviceID = ParaItem.buildItem("service_id", "200024");

		completePayment.setNeedCache(false)
		.setRequestMethod(1)
		.setPara(RequestUtil.buildPara(clientKey, data, offset, limitValue, serviceID, sign, token, requestTime));
		
		completePayment.loadObject(mListener);
	}

	/**
	 * Encrypts the string CLIENT_KEY|ip|CLIENT_SECRET with triple DES, keyed by CLIENT_SECRET. It
	 * URL-encodes the result only when isQuote is true.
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
	 * Hashes with MD5 the string key|ciphertext|ip|time|secret. With K, D, I, T and S the input is
	 * K|D|I|T|S. The IP is fetched again, so the signature matches the encrypted data only while
	 * the address is unchanged.
	 */
	private String doSign(String data3DES) {
		String k = NativeVegaID.getInstance().CLIENT_KEY;
		String i = VegaUtil.getLocalIpAddress();
		String t = mRequestTime;
		String s = NativeVegaID.getInstance().CLIENT_SECRET;
		String sign = k + "|" + data3DES + "|" + i + "|" + t + "|" +  s;
		return VegaUtil.MD5(sign);
	}
}
