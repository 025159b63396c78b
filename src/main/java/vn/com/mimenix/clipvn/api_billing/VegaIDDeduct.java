/*
 * Sends a Vxu deduct request to the billing server. Every value it needs comes through the
 * constructor, so doDeduct can be called right away. doDeduct posts client_key, request_time,
 * data, sign, access_token and description. On a reply, the listener always hides the progress
 * dialog; a successful result does nothing further. On code -103, a VegaIDRefreshToken is created
 * with the same deduct values and started.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Sends a Vxu deduct request to the billing server.
 * On an expired session the token is refreshed and the deduct is retried.
 */
public class VegaIDDeduct implements  ConstantAPI{
	private NativeActivityBase mAct;
    private String mVxu;
    private String mDescription;
    /**
     * Part of the encrypted data, alongside mVxu.
     */
    private String mReferenceTransactionID;
    /**
     * Used only in the signature, not in the encrypted data.
     */
    private String mSalt;
	
    /**
     * Captured once in the constructor and used for both request_time and the signature.
     */
    private String mRequestTime;
    private AddRequestTag mTag;
    
    //listener
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1()
    {
		
		@Override
		public void onRequestError(String message) {
			// Failure is logged under the tag "error" before the -404 toast.
			Log.e("error", message);
			mAct.hideProgressDialog();
			mAct.showToastError(-404, message);
			
		}
		
		@Override
		public void onFinish(boolean isSucess, VegaObject mObj,VegaJsonV1 response) {
			mAct.hideProgressDialog();	 
			// Only failures are handled; on success no callback is invoked from here.
			if(!isSucess)
			{
				if(response.error ==-102){
					mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
					mAct.isError = -102;
				}
				else if (response.error == -103) {
					// The same Vxu, description, reference and salt are passed to
					// VegaIDRefreshToken, with null as the second argument and "deduct" as the
					// last.
					VegaIDRefreshToken refresh = new VegaIDRefreshToken(mAct, null, mVxu, mDescription, 
							mReferenceTransactionID, mSalt, "deduct");
					refresh.doRefreshToken();
				}
				else{
					try {
						mAct.showToastError(response.error, (new JSONObject(response.toString())).getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		}
	};
	
    /**Constructor
     * @param act host activity
     */
    public VegaIDDeduct(NativeActivityBase act, AddRequestTag tag, String Vxu,String Des, String refer, String salt){
    	String mBillingApi = SDKUtils.getUrlBilling();
    	// Sets the shared static base URL to the billing URL before any request is built.
    	ApplicationBase.baseUrl  = mBillingApi;
        this.mAct = act;      
        this.mTag = tag;
        this.mVxu = Vxu;
        this.mDescription = Des;
        this.mReferenceTransactionID = refer;
        this.mSalt = salt;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    /**
     * Send the deduct request
     */
    public void doDeduct(){
    	NewApiBaseV1 mRoot = new NewApiBaseV1("billing/deduct", new JSONConverter() {
			
			@Override
			public Class getTypeClass(JSONObject json) {
				
				return super.getTypeClass(json);
			}
		}, mAct, mTag);    	
    	
    	ParaItem client_key = ParaItem.buildItem("client_key",  NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));   
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        // Description is sent as plain text and appears in neither the encrypted data nor the
        // signature.
        ParaItem vxudes = ParaItem.buildItem("description", mDescription);

        // request method 1 = POST
        mRoot.setNeedCache(false)
		.setRequestMethod(1) 					  
		.setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token, vxudes));
		
        mRoot.loadObject(listener);
    }
    
    /**
     * Builds the triple-DES encrypted data parameter
     * return String Encript data, URL-encoded when flag is set
     */
    private String EncriptData(boolean flag){
    	String result ="";
    	// Example: with Vxu "100" and reference "T1", the plaintext is
    	// CLIENT_KEY|100|T1|localIp|CLIENT_SECRET, encrypted with CLIENT_SECRET.
    	String name = NativeVegaID.getInstance().CLIENT_KEY+ 
    			"|" +mVxu + 
    			"|" + mReferenceTransactionID + 
    			"|" + VegaUtil.getLocalIpAddress()+				
    	"|" + NativeVegaID.getInstance().CLIENT_SECRET;
    	
    	if(flag){
    		// URL-encoded for the data parameter; the unencoded branch feeds doSign.
    		result = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, name));
    	}else{
    		result = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, name);
    	}
    	return result;
    }
    
    /**
     * do sign function
     */
    private String doSign(String data){
    	String result = "";
    	// Sign string is CLIENT_KEY|data|salt|localIp|requestTime|CLIENT_SECRET, hashed with
    	// VegaUtil.MD5.
    	String name = NativeVegaID.getInstance().CLIENT_KEY +
    			"|" + data +
    			"|" + mSalt+
    			"|"+ VegaUtil.getLocalIpAddress() +
    			"|"+ mRequestTime + 
    			"|"+ NativeVegaID.getInstance().CLIENT_SECRET;
    	result = VegaUtil.MD5(name);
    	return result;
    }

}
