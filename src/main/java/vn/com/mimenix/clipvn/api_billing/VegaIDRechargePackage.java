/*
 * Starts a package purchase by sending a signed POST to the billing endpoint
 * "rechargepackagemobileinit". The constructor points the shared ApplicationBase.baseUrl at the
 * billing host for the current service type and records the request time. Callers then set the
 * tag, parameters and listener before calling doRechargeApp. The data field is a pipe-joined
 * string triple-DES encrypted with CLIENT_SECRET, and the sign field is an MD5 over the key,
 * ciphertext, salt, quantity, IP, time and secret. The server's answer goes straight to the
 * caller's listener.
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

public class VegaIDRechargePackage implements ConstantAPI{
	private NativeActivityBase mAct;
	private String mSalt;
	private String mRequestTime;
	private String mItemID;
    private String mQuantity;
    private String mAmount;
    private AddRequestTag mTag;
    private String mGName;
	private LoadObjectListenerV1 mCallback;
	
	/**
	 * Writes the global base URL, so every request built after this, from any class, targets the
	 * billing host until something overwrites it. The request time is taken once here, so
	 * request_time and the value inside the signature match even if doRechargeApp runs much later.
	 */
	public VegaIDRechargePackage(NativeActivityBase activity) {

		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			 ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		}

		mAct = activity;
		mRequestTime = VegaUtil.getCurrentTime();
	}

	public void setTag(AddRequestTag tag) {
		mTag = tag;
	}

	/**
	 * Only stores values, and urlPayment is not kept. It must run before doRechargeApp: unset
	 * fields are null, and Java string concatenation turns them into the text "null" inside the
	 * payload and signature.
	 */
	public void setParam(String urlPayment, String itemId, String quantity,
			String amount, String gName, String salt) {
		mQuantity = quantity;
		mAmount = amount;
		mItemID = itemId;
		mGName = gName;
		mSalt = salt;
	}

	public void setListener(LoadObjectListenerV1 listener) {
		mCallback = listener;
	}

	public void doRechargeApp(){
		NewApiBaseV1 doRechargeApp = new NewApiBaseV1(  "rechargepackagemobileinit", new JSONConverter() {
				@Override
				public Class getTypeClass(JSONObject jsonObject) {
					return super.getTypeClass(jsonObject);
				}
			},   mAct, mTag);
		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		// EncriptData runs twice. The data field carries the URL-encoded ciphertext, while the
		// signature on the next line is computed over the plain ciphertext.
		ParaItem data = ParaItem.buildItem("data",
				 EncriptData(true));
		ParaItem sign = ParaItem.buildItem("sign",  doSign(EncriptData(false)));
		ParaItem access_token = ParaItem.buildItem("access_token",
				PreferenceUtil.getRememberAccessToken(mAct));
		ParaItem quantity = ParaItem.buildItem("quantity", mQuantity);
		ParaItem player = ParaItem.buildItem("player", 
				NativeVegaID.getInstance().mPlayer);
        ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        ParaItem partner_id = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem device_id = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem merchanr_id = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem client_type = ParaItem.buildItem("client_type", "G");
        ParaItem build_number = ParaItem.buildItem("Build_Number", NativeVegaID.getInstance().build_number);
        ParaItem build_version = ParaItem.buildItem("Build_Version", NativeVegaID.getInstance().build_version);

        // Every service type other than VEGAID, ZENID included, adds ServerId and AppId to the
        // form. The VEGAID branch sends the same fields without those two.
        if(NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.VEGAID)
        {
            ParaItem server_id = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
            ParaItem app_id = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);

            doRechargeApp.setNeedCache(false)
                    .setRequestMethod(Request.Method.POST)
                    .setPara(RequestUtil.buildPara(client_key, request_time, data, sign,
                            access_token, partner_id, refcode, quantity,
                            device_id, merchanr_id, server_id, roleId, roleName, app_id, player, client_type, build_number, build_version));
        }
        else {

            doRechargeApp.setNeedCache(false)
                    .setRequestMethod(Request.Method.POST)
                    .setPara(RequestUtil.buildPara(client_key, request_time, data, sign,
                            access_token, partner_id, refcode, quantity,
                            device_id, merchanr_id, roleId, roleName, player, client_type, build_number, build_version));

        }
		// Sends the request. The result reaches only mCallback, so setListener must be called
		// before this.
		doRechargeApp.loadObject(mCallback);
	}
	private String EncriptData( boolean check){
        String beltToEncrypt = "";

        beltToEncrypt = NativeVegaID.getInstance().CLIENT_KEY + "|" + mItemID + "|"
                + NativeVegaID.getInstance().mProductId + "|"
                + NativeVegaID.getInstance().mProductType + "|"
                + NativeVegaID.getInstance().mProductName + "|" + mAmount + "|" + mAmount + "|"
                + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;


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

        beltToSign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|"
                + mSalt + "|" + mQuantity + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;

		String sign = VegaUtil.MD5(beltToSign);

		return sign;
	}
}
