/*
 * Fetches the list of recharge type packages from the billing server and passes the reply to a
 * listener. The constructor picks the billing host from the service type, stores it in the shared
 * static base URL, and takes the cancel tag and request time. The listener must be set before
 * doGetRechargeType runs. That method sends the client key, merchant and app IDs, the build number
 * and version, the access token, an encrypted credential block and an MD5 signature.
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

public class VegaIDGetRechargeTypePackage implements ConstantAPI {
	/**
	 * Used as the request context and as the source of the remembered access token.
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
	 * Fixed at construction. It is used both as request_time and inside the signature, so one
	 * instance always signs the time it sends.
	 */
	private String mRequestTime;

	public VegaIDGetRechargeTypePackage(NativeActivityBase mAct, AddRequestTag mTag) {
		/** Set baseUrl */
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			// Writing the static base URL here redirects every later request as well. An object
			// built under one service type should be used before another request class resets the
			// URL.
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		}
		this.mAct = mAct;
		this.mTag = mTag;
		mRequestTime = VegaUtil.getCurrentTime();
	}

	/**
	 * Set LoadObjectListener
	 */
	public void setListener(LoadObjectListenerV1 mListener) {
		this.mListener = mListener;
	}

	/**
	 * Send request get recharge type packages to server
	 * 
	 */
	public void doGetRechargeType() {
		// The converter subclass adds nothing over the base getTypeClass, so the response is
		// parsed the default way.
		NewApiBaseV1 completePayment = new NewApiBaseV1("listrechargetypepackage",
				new JSONConverter() {

					@SuppressWarnings("rawtypes")
					@Override
					public Class getTypeClass(JSONObject obj) {
						return super.getTypeClass(obj);
					}

				}, mAct, mTag);

		ParaItem clientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem requestTime = ParaItem.buildItem("request_time", mRequestTime);
		// data gets the URL-encoded form of the ciphertext. sign hashes the raw form, produced by
		// a second call with isQuote false.
		ParaItem data = ParaItem.buildItem("data", EncriptData(true));
		ParaItem merchantID = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
		ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
		ParaItem token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
		ParaItem appID = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
		// The build number and version are read from the NativeVegaID singleton at send time, not
		// at construction.
		ParaItem bulidNumber = ParaItem.buildItem("Build_Number", NativeVegaID.getInstance().build_number);
		ParaItem bulidVersion = ParaItem.buildItem("Build_Version", NativeVegaID.getInstance().build_version);

		completePayment.setNeedCache(false)
		.setRequestMethod(1)
		.setPara(RequestUtil.buildPara(clientKey, merchantID, appID, requestTime, data, sign, token, bulidNumber, bulidVersion));
		
		// Results go to the listener set through setListener, which is null if that setter was
		// never called.
		completePayment.loadObject(mListener);
	}

	/**
	 * Encrypts the text CLIENT_KEY|ip|CLIENT_SECRET with triple DES keyed by CLIENT_SECRET.
	 * isQuote selects URL-encoded output for the request parameter, or raw output for the
	 * signature input.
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
	 * Returns the MD5 of CLIENT_KEY|data|ip|mRequestTime|CLIENT_SECRET. For example, key K,
	 * ciphertext D, address I, time T and secret S give MD5("K|D|I|T|S"). The address is looked up
	 * anew, so it agrees with the encrypted one only if it is unchanged.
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
