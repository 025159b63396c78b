/*
 * Requests the in-app product list from the billing server and passes the reply to a listener that
 * the caller supplies. The constructor points the shared static base URL at a billing host chosen
 * by service type, and it fixes the request time. setTag and setListener should run next.
 * doGetProduct then builds the parameter set, which includes an encrypted credential block and an
 * MD5 signature over that block, and starts the load.
 */
package vn.com.mimenix.clipvn.api_billing;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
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

public class VegaIDGetProduct implements ConstantAPI {
	/**
	 * Handed to the request object and used to read the remembered access token.
	 */
	private NativeActivityBase mAct;

	/**
	 * merchantID
	 */
	private String mMerchantId;
	/**
	 * AddRequestTag cancel request
	 */
	private AddRequestTag mTag;
	/**
	 * LoadObjectListener listener, handle action when finish network api request
	 */
	private LoadObjectListenerV1 mListener;
	/**
	 * Captured once in the constructor and sent as request_time. The same value goes into the
	 * signature, so the two always agree. An instance that is reused keeps sending this first
	 * time.
	 */
	private String mRequestTime;

	public VegaIDGetProduct(NativeActivityBase act) {
		/** Set baseUrl */
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			// ApplicationBase.baseUrl is static, so this choice applies to every request built
			// after it, not only to this one. Constructing the object just before doGetProduct
			// keeps the host matched to this call.
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		}
		this.mAct = act;
		mRequestTime = VegaUtil.getCurrentTime();
	}

	/**
	 * Set AddRequestTag to cancel request
	 */
	public void setTag(AddRequestTag tag) {
		this.mTag = tag;
	}

	public void setMerchantId(String merchantId) {
		this.mMerchantId = merchantId;
	}

	/**
	 * Set LoadObjectListener
	 */
	public void setListener(LoadObjectListenerV1 mListener) {
		this.mListener = mListener;
	}

	/**
	 * Send request get in-app products to server
	 * 
	 */
	public void doGetProduct() {
		// The anonymous JSONConverter only defers to the base getTypeClass, so the reply is mapped
		// the default way.
		NewApiBaseV1 completePayment = new NewApiBaseV1("ListInAppProducts",
				new JSONConverter() {

					@SuppressWarnings("rawtypes")
					@Override
					public Class getTypeClass(JSONObject obj) {
						return super.getTypeClass(obj);
					}

				}, mAct, mTag);

		ParaItem clientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem clientType = ParaItem.buildItem("client_type", "G");
		ParaItem requestTime = ParaItem.buildItem("request_time", mRequestTime);
		// The data parameter carries the URL-encoded ciphertext. The signature is computed over
		// the unencoded ciphertext from a separate EncriptData(false) call.
		ParaItem data = ParaItem.buildItem("data", EncriptData(true));
		ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
		ParaItem token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
		ParaItem merchant = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
		ParaItem appID = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);

		completePayment.setNeedCache(false)
		.setRequestMethod(1)
		.setPara(RequestUtil.buildPara(clientKey, requestTime, data, sign, token, merchant, appID, clientType));
		
		// The result goes to whatever listener setListener stored. The field stays null until that
		// setter runs.
		completePayment.loadObject(mListener);
	}

	/**
	 * Joins CLIENT_KEY, the local IP and CLIENT_SECRET with '|' and triple-DES encrypts the
	 * result, using CLIENT_SECRET as the key. With isQuote true the ciphertext is URL-encoded for
	 * use as a parameter value. With false it is returned as is, for signing.
	 */
	private String EncriptData(boolean isQuote) {
		String k = NativeVegaID.getInstance().CLIENT_KEY;
		String i = VegaUtil.getLocalIpAddress();
		String s = NativeVegaID.getInstance().CLIENT_SECRET;
		String data3des = k + "|" + i + "|" + s;
		if (isQuote) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data3des));
		} else {
			return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data3des);
		}
	}

	/**
	 * Hashes with MD5 the pipe-joined CLIENT_KEY, the given ciphertext, the local IP, mRequestTime
	 * and CLIENT_SECRET. For key K, data D, IP I, time T and secret S, the hashed string is
	 * K|D|I|T|S. The IP is read again here, so it matches the one inside the ciphertext only while
	 * the address stays the same.
	 */
	private String doSign(String data3des) {
		String k = NativeVegaID.getInstance().CLIENT_KEY;
		String i = VegaUtil.getLocalIpAddress();
		String t = mRequestTime;
		String s = NativeVegaID.getInstance().CLIENT_SECRET;
		String sign = k + "|" + data3des + "|" + i + "|" +  t + "|" + s;
		return VegaUtil.MD5(sign);
	}
}
