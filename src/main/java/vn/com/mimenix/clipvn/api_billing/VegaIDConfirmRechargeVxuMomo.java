/*
 * Confirms a MoMo Vxu recharge with the billing server and credits the confirmed amount to the
 * in-memory account total. The caller constructs it with an activity, then sets the order number,
 * status, transaction id, salt, amount and tag, and only then calls doConfirm, because doConfirm
 * reads those fields to build the encrypted data and the signature. doConfirm posts client_key,
 * request_time, data, sign and access_token. The reply goes to the anonymous listener, which hides
 * the progress dialog and then either notifies the SDK's payment and recharge listeners and
 * returns to the recharge screen, or shows an error toast.
 */
package vn.com.mimenix.clipvn.api_billing;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentRechargeVxu;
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
 * Confirm the MoMo payment to Clip 
 * */
public class VegaIDConfirmRechargeVxuMomo implements  ConstantAPI{
	private NativeActivityBase mAct;
	private String mOrderNo;
    private String mStatus;
    private String mTransId;
    /**
     * Used only in the signature, not in the encrypted data.
     */
    private String mSalt;
    /**
     * Added to the account total on success or on error -1; if setAmount is never called it stays
     * 0 and the total does not change.
     */
    private int mAmount;
    
	
    /**
     * Fixed once in the constructor, so the request_time parameter and the signed time always
     * match; reusing one instance repeats the same time.
     */
    private String mRequestTime;
    private AddRequestTag mTag;
    
    //listener
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1()
    {
		
		@Override
		public void onRequestError(String message) {
			mAct.hideProgressDialog();
			mAct.showToastError(-404, message);
			
		}
		
		@Override
		public void onFinish(boolean isSucess, VegaObject mObj,VegaJsonV1 response) {
			mAct.hideProgressDialog();	 
			if(isSucess)
			{
				// Example: a total of 1000 with mAmount 500 becomes 1500, and 1500 is the value
				// both listeners receive.
				NativeVegaID.getInstance().mAccount.mTotal_Pay = NativeVegaID.getInstance().mAccount.mTotal_Pay + mAmount;
				if(NativeVegaID.getInstance().mPaymentListener != null)
				{
					try {
						// The message is read from the JSON text of the response; if parsing
						// throws, the trace is printed and the finish call below is skipped.
						NativeVegaID.getInstance().mPaymentListener.onPayment(0, (new JSONObject(response.toString())).getString("message"), SDKHelper.VegaIDPaymentWay.MOMO, NativeVegaID.getInstance().mAccount.mTotal_Pay);
						// The activity is finished only when a payment listener exists and its
						// callback returned without a parse error.
						mAct.finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				if(NativeVegaID.getInstance().mOnRechargeVxuListener != null)
				{
					try {
						NativeVegaID.getInstance().mOnRechargeVxuListener.onResult(0, (new JSONObject(response.toString())).getString("message"), SDKHelper.VegaIDPaymentWay.MOMO, NativeVegaID.getInstance().mAccount.mTotal_Pay);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			 	// Both the success and the -1 paths end by showing a new recharge fragment.
			 	mAct.backHomeScreenContent(new VegaIDFragmentRechargeVxu(), null);
			}
			else if (response.error == -1)
			{
				NativeVegaID.getInstance().mAccount.mTotal_Pay = NativeVegaID.getInstance().mAccount.mTotal_Pay + mAmount;
				if(NativeVegaID.getInstance().mPaymentListener != null)
				{
					try {
						NativeVegaID.getInstance().mPaymentListener.onPayment(-1, (new JSONObject(response.toString())).getString("message"), SDKHelper.VegaIDPaymentWay.MOMO, NativeVegaID.getInstance().mAccount.mTotal_Pay);
						mAct.finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				if(NativeVegaID.getInstance().mOnRechargeVxuListener != null)
				{
					try {
						NativeVegaID.getInstance().mOnRechargeVxuListener.onResult(-1, (new JSONObject(response.toString())).getString("message"), SDKHelper.VegaIDPaymentWay.MOMO, NativeVegaID.getInstance().mAccount.mTotal_Pay);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			 	mAct.backHomeScreenContent(new VegaIDFragmentRechargeVxu(), null);
			}
			else if (response.error ==-102) {
				// Session errors -102 and -103 show a localized message and record an error on the
				// activity; no listener is notified and the amount is not credited.
				mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
				mAct.isError = -102;
			}
			else if (response.error == -103) {
				mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
				mAct.isError = -102;
			}
			else{
				try {
					// Any other code is shown with the server's own message text.
					mAct.showToastError(response.error, (new JSONObject(response.toString())).getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}
	};
    /**Constructor
     * @param act host activity
     */
    public VegaIDConfirmRechargeVxuMomo(NativeActivityBase act){
    	String mBillingApi = SDKUtils.getUrlBilling();
    	// Static shared field, so every request built after this point sees the billing URL.
    	ApplicationBase.baseUrl  = mBillingApi;
        this.mAct = act;      
           
        mRequestTime = VegaUtil.getCurrentTime();
        
    }
    
    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }
    public void setOrderNo(String orderNo) {
        this.mOrderNo = orderNo;
    }
    public void setStatus(String status) {
        this.mStatus = status;
    }
    public void setTransId(String transid) {
        this.mTransId = transid;
    }
    public void setSalt(String salt) {
        this.mSalt = salt;
    }
    public void setAmount(int amount){
    	this.mAmount = amount;
    }

    public void doConfirm(){
    	// The converter override only defers to the default JSONConverter.
    	NewApiBaseV1 confirm = new NewApiBaseV1("RechargeMomoVxuConfirm", new JSONConverter() {
			
			@Override
			public Class getTypeClass(JSONObject json) {
				
				return super.getTypeClass(json);
			}
		}, mAct, mTag);
    	
    	ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        // The data parameter is the URL-encoded ciphertext.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        // The signature covers a second, unencoded encryption of the same plaintext, not the
        // URL-encoded text that is sent as data.
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));   
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        
        // request method 1 = POST
        confirm.setNeedCache(false)
        .setRequestMethod(1) 					  
        .setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token));	
		
		confirm.loadObject(listener);
    }
    
    /**
     * Builds the triple-DES encrypted data parameter
     * return String Encript data, URL-encoded when flag is set
     */
    private String EncriptData(boolean flag){
    	String result ="";
    	// Plaintext is CLIENT_KEY|orderNo|status|transId|localIp|CLIENT_SECRET; a field that was
    	// never set is joined as the text "null".
    	String name = NativeVegaID.getInstance().CLIENT_KEY+ 
    			"|" +mOrderNo + 
    			"|" + mStatus + 
    			"|" + mTransId +    			
    			"|" + VegaUtil.getLocalIpAddress()+		
    	"|" + NativeVegaID.getInstance().CLIENT_SECRET;
    	if(flag){
    		// CLIENT_SECRET serves both as the cipher key and as the last field of the plaintext.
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
    	String name = NativeVegaID.getInstance().CLIENT_KEY+
    			"|" + data +
    			"|" + mSalt+
    			"|" + VegaUtil.getLocalIpAddress() +
    			"|" + mRequestTime + 
    			"|"+ NativeVegaID.getInstance().CLIENT_SECRET;
    	result = VegaUtil.MD5(name);
    	return result;
    }

}
