/*
 * Fetches the account balance using the SDK's stored activity and reports it through a
 * VegaIDGetBalanceListener. The activity is read from NativeVegaID when the object is created, so
 * mCtx must already be set. The caller sets the tag and balance listener, then calls doGetBalance.
 * The inner listener turns the reply into a code, a message and a balance for the callback.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.app.Activity;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.object.VegaIDGetBalanceListener;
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
 * Requests the account balance for the game, using the SDK's activity.
 * The result goes to the VegaIDGetBalanceListener.
 */
public class VegaIDGetBalanceGame implements  ConstantAPI{
    /**
     * Field initializers run before the constructor body, so this reads mCtx at construction time;
     * a later change to mCtx is not seen.
     */
    private Activity mAct = NativeVegaID.getInstance().mCtx;
	
    private String mRequestTime;
    private AddRequestTag mTag;
    /**
     * Must be set before any response or error arrives, since every path calls it.
     */
    private VegaIDGetBalanceListener onGetBalance;
    /**Constructor
     */
    public VegaIDGetBalanceGame(){
    	String mBillingApi = SDKUtils.getUrlBilling();
    	// Sets the shared static base URL to the billing URL before any request is built.
    	ApplicationBase.baseUrl  = mBillingApi;
           
        // Fixed once and used for both request_time and the signature.
        mRequestTime = VegaUtil.getCurrentTime();
        
    }
  
    public void setBalanceListener(VegaIDGetBalanceListener listener){ 
    	onGetBalance = listener;
    }
    public void setTag(AddRequestTag tag){
    	this.mTag = tag;
    }
    /**
     * Get balance
     */
    public void doGetBalance(){
    	NewApiBaseV1 mRoot = new NewApiBaseV1("billing/getbalance", new JSONConverter() {
			
			@Override
			public Class getTypeClass(JSONObject json) {
				
				return super.getTypeClass(json);
			}
		}, mAct, mTag);    	
    	ParaItem client_key = ParaItem.buildItem("client_key",  NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        // The URL-encoded ciphertext goes out as data; the signature is built from an unencoded
        // encryption.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));   
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));

        // request method 1 = POST
        mRoot.setNeedCache(false)
		.setRequestMethod(1) 					  
		.setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token));
		
        mRoot.loadObject(listener);
    }
    
    /**
     * Builds the triple-DES encrypted data parameter
     * return String Encript data, URL-encoded when flag is set
     */
    private String EncriptData(boolean flag){
    	String result ="";
    	// Same plaintext as the non-game balance request: CLIENT_KEY|localIp|CLIENT_SECRET.
    	String name = NativeVegaID.getInstance().CLIENT_KEY+ 
    			"|" + VegaUtil.getLocalIpAddress()+				
    	"|" + NativeVegaID.getInstance().CLIENT_SECRET;
    	
    	if(flag){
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
    	// Sign string is CLIENT_KEY|data|localIp|requestTime|CLIENT_SECRET, with no salt, hashed
    	// with VegaUtil.MD5.
    	String name = NativeVegaID.getInstance().CLIENT_KEY +
    			"|"+ data+
    			"|"+ VegaUtil.getLocalIpAddress() +
    			"|"+ mRequestTime + 
    			"|"+ NativeVegaID.getInstance().CLIENT_SECRET;
    	result = VegaUtil.MD5(name);
    	return result;
    }
    /**
     * Declared last, but still initialized before the constructor body runs, like every field
     * initializer.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
		
		@Override
		public void onFinish(boolean isSucess, VegaObject mObj,
				VegaJsonV1 response) {
			// Every response is logged at error level under "get balance", whether it succeeded or
			// not.
			Log.e("get balance", response.toString());
			if(isSucess)
			{			
				try {
					// The balance comes from the separate data field; example: data {"total":250}
					// gives onResult(0, message, 250). A parse error skips the callback.
					int money = (new JSONObject(response.data)).getInt("total");
					onGetBalance.onResult(0, (new JSONObject(response.toString())).getString("message"),money);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else{			
				try {
					// On failure, the code and message are read from the response's JSON text, and
					// the balance is reported as 0.
					onGetBalance.onResult((new JSONObject(response.toString())).getInt("code"), (new JSONObject(response.toString())).getString("message"),0);
				} catch (JSONException e) {
					e.printStackTrace();
				}	    			
			}
		}

		@Override
		public void onRequestError(String message) {
			// Transport failure is reported as code -404 with a balance of 0.
			onGetBalance.onResult(-404, message,0);
		}
	};
}
