/*
 * Requests the account balance from the billing server on behalf of a caller-supplied activity and
 * listener. The constructor sets the billing URL and fixes the request time; setListener must run
 * before doGetBalance, since doGetBalance hands whatever mListener holds to loadObject. The
 * request carries no user-specific data apart from the stored access token.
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

/**
 * Requests the account balance from the billing server.
 * The result goes to the listener set with setListener.
 */
public class VegaIDGetBalance implements  ConstantAPI{
    private NativeActivityBase mAct;
	
    private String mRequestTime;
    private AddRequestTag mTag;
    /**
     * Stays null until setListener is called; this class does not read the response itself.
     */
    private LoadObjectListenerV1 mListener;
    
    /**Constructor
     * @param act host activity
     */
    public VegaIDGetBalance(NativeActivityBase act, AddRequestTag tag){
    	String mBillingApi = SDKUtils.getUrlBilling();
    	// Sets the shared static base URL to the billing URL before any request is built.
    	ApplicationBase.baseUrl  = mBillingApi;
        this.mAct = act;      
        this.mTag = tag;
           
        // Fixed at construction and used for both request_time and the signature.
        mRequestTime = VegaUtil.getCurrentTime();
        
    }
  
    public void setListener(LoadObjectListenerV1 listener){
    	mListener = listener;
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
        // URL-encoded ciphertext for the data parameter; the signature uses a second, unencoded
        // encryption.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));   
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));

        // request method 1 = POST
        mRoot.setNeedCache(false)
		.setRequestMethod(1) 					  
		.setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token));
		
        mRoot.loadObject(mListener);
    }
    
    /**
     * Builds the triple-DES encrypted data parameter
     * return String Encript data, URL-encoded when flag is set
     */
    private String EncriptData(boolean flag){
    	String result ="";
    	// Plaintext holds only CLIENT_KEY|localIp|CLIENT_SECRET, so there are no per-request
    	// fields.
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
    	// Unlike the deduct and confirm signatures, no salt is included:
    	// CLIENT_KEY|data|localIp|requestTime|CLIENT_SECRET, hashed with VegaUtil.MD5.
    	String name = NativeVegaID.getInstance().CLIENT_KEY +
    			"|"+ data+
    			"|"+ VegaUtil.getLocalIpAddress() +
    			"|"+ mRequestTime + 
    			"|"+ NativeVegaID.getInstance().CLIENT_SECRET;
    	result = VegaUtil.MD5(name);
    	return result;
    }

}
