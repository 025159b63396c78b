/*
 * Submits a package purchase carrying a wallet value to the billing service's wallet_addpackage
 * endpoint, and on success opens a payment web view. Construction and request building follow the
 * vxu purchase: the shared base URL is switched to billing and the request time is fixed once. The
 * purchase fields, including mWallet, are triple-DES encrypted and MD5-signed, and ServerId and
 * AppId are added only outside the VEGAID service type. The listener passes a successful
 * response's data to the web view as its payment URL. On error -103 it hands the whole purchase to
 * VegaIDRefreshToken instead of showing a message.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.os.Bundle;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentPaymentWebview;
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

public class VegaIDWalletAddPackage implements ConstantAPI {
	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	private String mProductID;
	private String mProductType;
	private String mProductName;
	private String mAmount;
	private String mWallet;
	private String mGName;
	private String mSalt;
	/**
	 * Set once at construction and shared by the request_time parameter and the sign, so both
	 * always carry the same value.
	 */
	private String mRequestTime;

	public VegaIDWalletAddPackage(NativeActivityBase mAct, AddRequestTag mTag, String mProductID, String mProductType, String mProductName, String mAmount, String mWallet, String mGName, String mSalt) {
		super();
		// Overwrites the static base URL that every later reader of ApplicationBase.baseUrl sees.
		ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		this.mAct = mAct;
		this.mTag = mTag;
		this.mProductID = mProductID;
		this.mProductType = mProductType;
		this.mProductName = mProductName;
		this.mAmount = mAmount;
		this.mWallet = mWallet;
		this.mGName = mGName;
		this.mSalt = mSalt;
		this.mRequestTime = VegaUtil.getCurrentTime();
	}

	public void doWalletAddPackage() {
		NewApiBaseV1 base = new NewApiBaseV1("wallet_addpackage", new JSONConverter() {
			@SuppressWarnings("rawtypes")
			@Override
			public Class getTypeClass(JSONObject object) {
				return super.getTypeClass(object);
			}
		}, mAct, mTag);

		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		// The URL-encoded ciphertext is sent as data, while the sign uses the raw ciphertext from
		// a second, unencoded EncriptData call.
		ParaItem data = ParaItem.buildItem("data", EncriptData(true));
		ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
		ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
		ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
		ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
		ParaItem partner_id = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
		ParaItem refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
		ParaItem device_id = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
		ParaItem merchanr_id = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
		// Only non-VEGAID services add ServerId and AppId to the parameter list.
		if (NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.VEGAID) {
			ParaItem server_id = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
			ParaItem app_id = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);

			base.setNeedCache(false).setRequestMethod(1).setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token, partner_id, refcode, device_id, merchanr_id, server_id, roleId, roleName, app_id));
		} else {
			base.setNeedCache(false).setRequestMethod(1).setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token, partner_id, refcode, device_id, merchanr_id, roleId, roleName));
		}
		base.loadObject(listener);

	}

	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String bugInfo) {
			// Shows bugInfo under code -404. Unlike the vxu flow, no analytics event is sent and
			// no payment listener is called.
			mAct.hideProgressDialog();
			mAct.showToastError(-404, bugInfo);
		}

		@Override
		public void onFinish(boolean isPass, VegaObject mObject, VegaJsonV1 response) {
			mAct.hideProgressDialog();
			if (isPass) {
				// The server's data field becomes the payment URL for
				// VegaIDFragmentPaymentWebview, together with the payment way and amount. The
				// activity is not finished here.
				Bundle mBundle = new Bundle();
				mBundle.putString("url payment", response.data);
				// These keys, spaces and diacritics included, are the exact strings any reader of
				// this Bundle has to look up.
				mBundle.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.WALLET.toString());
				Log.e("atm", SDKHelper.VegaIDPaymentWay.WALLET.toString());
				mBundle.putString("amount", mAmount);
				mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), mBundle);
			} else {
				if (response.error == -102) {
					mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
					mAct.isError = -102;
				} else if (response.error == -103) {
					// On -103 no error is shown. All purchase fields, plus an action string naming
					// this endpoint, go to VegaIDRefreshToken and doRefreshToken is invoked.
					VegaIDRefreshToken mRefreshToken = new VegaIDRefreshToken(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mWallet, mGName, mSalt, "inapp://?action=wallet_addpackage", null);
					mRefreshToken.doRefreshToken();
				} else {
					// Any other code shows the server's message. If the response has no message,
					// only the stack trace prints and the user sees no toast.
					JSONObject obj;
					try {
						obj = new JSONObject(response.toString());
						mAct.showToastError(response.error, obj.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Same layout as the vxu data, with mWallet in the sixth field between the two amount fields.
	 * The ciphertext is keyed by the client secret.
	 */
	private String EncriptData(boolean isEncode) {
		String source = NativeVegaID.getInstance().CLIENT_KEY + "|" + mProductID + "|" + mProductType + "|" + mProductName + "|" + mAmount + "|" + mWallet + "|" + mAmount + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		return isEncode ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, source)) : VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, source);
	}

	/**
	 * Returns the MD5 of client key, raw ciphertext, salt, local IP, request time and secret
	 * joined by pipes. The local IP is read again here, separately from EncriptData.
	 */
	private String doSign(String data) {
		String sign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(sign);
	}
}
