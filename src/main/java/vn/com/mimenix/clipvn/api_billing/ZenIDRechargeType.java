/*
 * Requests the list of recharge types from the billing server and passes the raw result to a
 * listener supplied by the caller. The constructor points the shared static
 * ApplicationBase.baseUrl at either the ZenID or the general billing URL, depending on the
 * singleton's service type, and records the request time once. doGetRechargeType builds form
 * parameters from the NativeVegaID singleton. It adds an encrypted data field from EncriptData and
 * an MD5 signature from doSign, and both of those reuse that same recorded time.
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

public class ZenIDRechargeType implements ConstantAPI{
	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	private LoadObjectListenerV1 mListener;
	private String mMerchantID;
	private String mAppId;
	private String mRequestTime;
	
	
	
	public ZenIDRechargeType(NativeActivityBase act)
	{
		NativeVegaID nativeVegaID = NativeVegaID.getInstance();
		// Writing the static base URL here changes it for every later request that reads it, not
		// only for this object's request.
		if (nativeVegaID.mServiceType == SDKHelper.VegaIDServiceType.ZENID)
		{
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		}
		else
		{
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		}
		
		mAct = act;
		// Captured once so that the request_time parameter and the time inside the signature are
		// the same string.
		mRequestTime = VegaUtil.getCurrentTime();
	}
	
	public void setTag(AddRequestTag requestTag)
	{
		mTag = requestTag;
	}
	
	public void setListener(LoadObjectListenerV1 listener) 
	{
		mListener = listener;
	}
	
	
	
	/**
	 * Passes on whatever tag and listener were given to setTag and setListener, so those should be
	 * called before this.
	 */
	public void doGetRechargeType()
	{
		NewApiBaseV1 api;
		api = new NewApiBaseV1("listrechargetype", new JSONConverter()
				{
					
					@Override
					public Class getTypeClass(JSONObject jSon)
					{
						return super.getTypeClass(jSon);
					}

				}, mAct, mTag);

		
				ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
				ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
				ParaItem data = ParaItem.buildItem("data", EncriptData(true));
				ParaItem MerchanrId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
				// The signature is computed over the ciphertext without URL encoding, while the
				// data field above carries the URL-encoded form of the same encryption.
				ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
				ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
				ParaItem AppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
				ParaItem Build_Number = ParaItem.buildItem("Build_Number", NativeVegaID.getInstance().build_number);
				ParaItem Build_Version = ParaItem.buildItem("Build_Version", NativeVegaID.getInstance().build_version);

				api.setNeedCache(false).setRequestMethod(1)
				.setPara(RequestUtil.buildPara(client_key, MerchanrId, AppId, request_time, data, sign, access_token, Build_Number,
						Build_Version));
		api.loadObject(mListener);		
	}
	
	private String EncriptData(boolean isEncodeURL)
	{

		NativeVegaID nativeVegaID = NativeVegaID.getInstance();
		String CLIENT_KEY = nativeVegaID.CLIENT_KEY;
		String Deviceid = VegaUtil.getLocalIpAddress();
		String CLIENT_SECRET = nativeVegaID.CLIENT_SECRET;

		// Fields are joined with a pipe: key K, address D and secret S give "K|D|S", which is then
		// passed to tripleDesEncrypt with CLIENT_SECRET as the key.
		String data = CLIENT_KEY + "|" + Deviceid + "|" + CLIENT_SECRET;
		String enCodeData = "";
		if (isEncodeURL)
		{
			 enCodeData = VegaUtil.tripleDesEncrypt(nativeVegaID.CLIENT_SECRET, data);
			 enCodeData = URLEncoder.encode(enCodeData);
		}
		else{
			enCodeData = VegaUtil.tripleDesEncrypt(nativeVegaID.CLIENT_SECRET, data);
		}
		return enCodeData;
	}	
	
	
	private String doSign(String data)
	{
		NativeVegaID nativeVegaID = NativeVegaID.getInstance();
		String CLIENT_KEY = nativeVegaID.CLIENT_KEY;
		String DeviceId = VegaUtil.getLocalIpAddress();
		String request_time = mRequestTime;
		String CLIENT_SECRET = nativeVegaID.CLIENT_SECRET;
		
		// With key K, ciphertext C, address D, time T and secret S, the hashed text is
		// "K|C|D|T|S", and its MD5 becomes the sign value.
		data = CLIENT_KEY + "|" + data + "|" + DeviceId + "|" + request_time +"|"+ CLIENT_SECRET;
		data = VegaUtil.MD5(data);
		return data;
	}
	
}
