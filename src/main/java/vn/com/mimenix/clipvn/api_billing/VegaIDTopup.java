/*
 * Sends a signed top-up POST to "billing/topup" and handles the outcome itself instead of passing
 * it to a caller. All inputs arrive through the constructor, which also picks the billing base URL
 * by service type and stamps the request time, so doPopup can be called straight away. The payload
 * is amount, reference ID and IP encrypted with CLIENT_SECRET, signed with an MD5 that includes
 * the salt. On failure the inner listener shows an error, marks an access-token error on the
 * activity, or hands the same top-up values to VegaIDRefreshToken.
 */
package vn.com.mimenix.clipvn.api_billing;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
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

public class VegaIDTopup implements ConstantAPI{
	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	private String mSalt;
	private String mVxu;
	private String mDescription;
	private String mRequestTime;
	private String mReferenceTransactionID;
	
	/**
	 * Internal listener used by doPopup. It always hides the progress dialog first. On success it
	 * does nothing more.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String errorMessage) {
			mAct.hideProgressDialog();
			mAct.showToastError(-404, errorMessage);
		}
		
		@Override
		public void onFinish(boolean isSuccess, VegaObject objectResult,
				VegaJsonV1 response) {
			mAct.hideProgressDialog();
			
			if (!isSuccess) {
				
				// For error -102 the listener shows the access-token error text and records -102
				// in mAct.isError, where the activity can check it later.
				if (response.error == -102) {
					
					mAct.showToastError(-102,
							mAct.getString(R.string.accesstoken_error));
					
				    mAct.isError = -102;
					
				} else if (response.error == -103) {
					
					// token expired: refresh it and retry the top-up
					VegaIDRefreshToken doRefresh = new VegaIDRefreshToken(mAct,null
							,mVxu, mDescription, mReferenceTransactionID, mSalt, "popup");
					
					// The refresh object gets this top-up's amount, description, reference ID and
					// salt, so the retry uses the same values. The null argument and "popup" are
					// passed as given.
					doRefresh.doRefreshToken();
					
				} else {
					
					// For any other error, the response is turned back into a JSON string to read
					// its "message". If that field is missing or parsing fails, only a stack trace
					// is printed and no toast is shown.
					try {
						JSONObject jsonResponse = new JSONObject(response.toString());
					
						mAct.showToastError(response.error,
								jsonResponse.getString("message"));
					
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
			}
				
		}
	};
	
	
	/**
	 * popup_money becomes mVxu, the amount placed in the encrypted payload. The description is
	 * sent in clear as its own field. Setting ApplicationBase.baseUrl here is global and affects
	 * all later requests.
	 */
	public VegaIDTopup(NativeActivityBase activity,AddRequestTag tag,
			String popup_money,String description,String referenceTransID,String salt){

		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			 ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		} else {
			 ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		}
		
		mAct = activity;
		mTag = tag;
		mVxu = popup_money;
		mDescription = description;
		mReferenceTransactionID = referenceTransID;
		mSalt = salt;
		mRequestTime = VegaUtil.getCurrentTime();
	}
	
	public void doPopup() {
		
		NewApiBaseV1 doPopup = new NewApiBaseV1("billing/topup", new JSONConverter() {
							@Override
							public Class getTypeClass(JSONObject jsonObject) {
								return super.getTypeClass(jsonObject);
							}
						}, 
							 mAct, mTag);
		
		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		ParaItem data = ParaItem.buildItem("data",EncriptData(true));
		ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
		ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
		ParaItem description = ParaItem.buildItem("description", mDescription);

		// No quantity or product fields are sent. The amount and reference ID travel only inside
		// the encrypted data field.
		doPopup.setNeedCache(false)
				.setRequestMethod(Request.Method.POST).setPara(RequestUtil
				.buildPara(client_key, request_time, data, sign, access_token, description));
		doPopup.loadObject(listener);
	}
	
	private String EncriptData(boolean check) {
		
		String beltToEncrypt;

		beltToEncrypt = NativeVegaID.getInstance().CLIENT_KEY + "|" + mVxu + "|" + mReferenceTransactionID + "|"
				+ VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;

		if (check) {
			
			beltToEncrypt = URLEncoder.encode(VegaUtil.tripleDesEncrypt(
					NativeVegaID.getInstance().CLIENT_SECRET, beltToEncrypt));
			
		} else {
			
			beltToEncrypt = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET,
					beltToEncrypt);
		}

		return beltToEncrypt;
	}

	private String doSign(String data) {

		String beltToSign;

		beltToSign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|"
				+ VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;

		String sign = VegaUtil.MD5(beltToSign);
		
		return sign;
	}
}
