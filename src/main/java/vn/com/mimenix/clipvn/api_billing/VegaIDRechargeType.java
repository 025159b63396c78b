/*
 * Asks the billing server for the list of recharge types through a signed POST to
 * "listrechargetype". Construction picks the billing base URL by service type and fixes the
 * request time. setTag and setListener must come before doGetRechargeType, which builds the form,
 * encrypts a fixed key/IP/secret payload and signs it. The response is handed unchanged to the
 * listener.
 */
package vn.com.mimenix.clipvn.api_billing;

import java.net.URLEncoder;

import org.json.JSONObject;

import com.android.volley.Request;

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

public class VegaIDRechargeType implements ConstantAPI{
	private LoadObjectListenerV1 mListener;
	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	private String mMerchantID;
	private String mRequestTime;
	private String mAppId;

	
	/**
	 * Overwrites the global ApplicationBase.baseUrl, which affects any request created afterwards.
	 * The request time is captured once here, so it is shared by request_time and the signature.
	 */
	public VegaIDRechargeType(NativeActivityBase activity){

		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			 ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		} else {
			 ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		}
		
		mAct = activity;
		mRequestTime = VegaUtil.getCurrentTime();
	}
	
	public void setTag(AddRequestTag tag){
		mTag = tag;
	}
	
	public void setListener(LoadObjectListenerV1 listener){
		mListener = listener;
	}
	
	public void doGetRechargeType(){
		NewApiBaseV1 doGetRechargeType = new NewApiBaseV1( "listrechargetype", new JSONConverter() {
			@Override
			public Class getTypeClass(JSONObject jsonObject) {
				return super.getTypeClass(jsonObject);
			}
		},mAct, mTag);
		
		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		// The data field carries URL-encoded ciphertext. The sign below is computed from a second,
		// non-encoded call to EncriptData.
		ParaItem data = ParaItem.buildItem("data",EncriptData(true));
        ParaItem merchantID = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);

		ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
		ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem appID = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem build_number = ParaItem.buildItem("Build_Number", NativeVegaID.getInstance().build_number);
        ParaItem build_version = ParaItem.buildItem("Build_Version", NativeVegaID.getInstance().build_version);

        // The merchant and app IDs sent here come from the NativeVegaID singleton, not from this
        // object's own fields.
        doGetRechargeType.setNeedCache(false)
                		 .setRequestMethod(Request.Method.POST)
                		 .setPara(RequestUtil.buildPara(client_key,merchantID,appID,
                				 	request_time, data, sign, access_token, build_number, build_version));
        
		doGetRechargeType.loadObject(mListener);
	}
	
	private String EncriptData(boolean check){

        String beltToEncrypt = "";

        beltToEncrypt = NativeVegaID.getInstance().CLIENT_KEY + "|" +
                        VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;

		if(check)
		{
			beltToEncrypt = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, beltToEncrypt));	
		}
		else
		{
			beltToEncrypt = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, beltToEncrypt);
		}
		
		return beltToEncrypt;
	}
	private String doSign(String data){
        String beltToSign = "";

        beltToSign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" +
                VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" +
                NativeVegaID.getInstance().CLIENT_SECRET;

		String sign = VegaUtil.MD5(beltToSign);
		
		return sign;
	}
}
