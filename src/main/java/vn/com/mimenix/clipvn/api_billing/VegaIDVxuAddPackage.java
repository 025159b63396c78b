/*
 * Submits a package purchase to the billing service's vxu_addpackage endpoint and reports the
 * result. The constructor points the shared ApplicationBase.baseUrl at the billing URL and fixes
 * the request time. doXvuAddPackage then builds the parameters: the purchase fields are triple-DES
 * encrypted under the client secret, an MD5 sign is taken over that ciphertext, and the request
 * goes to NewApiBaseV1. Results arrive in the listener field, which hides the progress dialog and
 * logs PAY_VXU analytics events. On success or error -1 it also refreshes the account balance,
 * notifies the SDK payment listener and closes the activity.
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
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDVxuAddPackage implements ConstantAPI {
	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	private String mProductID;
	private String mProductType;
	private String mProductName;
	private String mAmount;
	private String mTypeCoin;
	private String mGName;
	/**
	 * Used only inside the sign; it never appears in the encrypted data or as a request parameter.
	 */
	private String mSalt;
	/**
	 * Captured once in the constructor, so the request_time parameter and the time inside the sign
	 * always match. An instance that is reused later still sends its construction time.
	 */
	private String mRequestTime;

	public VegaIDVxuAddPackage(NativeActivityBase mAct, AddRequestTag mTag, String mProductID, String mProductType, String mProductName, String mAmount, String mTypeCoin, String mGName, String mSalt) {
		super();
		// Writes a static field, so every other reader of ApplicationBase.baseUrl sees the billing
		// URL from this point on.
		ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		this.mAct = mAct;
		this.mTag = mTag;
		this.mProductID = mProductID;
		this.mProductType = mProductType;
		this.mProductName = mProductName;
		this.mAmount = mAmount;
		this.mTypeCoin = mTypeCoin;
		this.mGName = mGName;
		this.mSalt = mSalt;
		this.mRequestTime = VegaUtil.getCurrentTime();
	}

	public void doXvuAddPackage() {
		NewApiBaseV1 base = new NewApiBaseV1("vxu_addpackage", new JSONConverter() {
			@SuppressWarnings("rawtypes")
			@Override
			public Class getTypeClass(JSONObject object) {
				return super.getTypeClass(object);
			}
		}, mAct, mTag);

		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		// The data parameter carries the URL-encoded ciphertext, but the sign is computed over the
		// raw ciphertext from a second EncriptData(false) call. Both calls build the same source
		// string, so they agree only while the local IP is unchanged between them.
		ParaItem data = ParaItem.buildItem("data", EncriptData(true));
		ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
		ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
		ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
		ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
		ParaItem partner_id = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
		ParaItem refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
		ParaItem device_id = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
		ParaItem merchanr_id = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
		// Services other than VEGAID also send ServerId and AppId. The VEGAID branch sends the
		// same list without those two.
		if (NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.VEGAID) {
			ParaItem server_id = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
			ParaItem app_id = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);

			base.setNeedCache(false).setRequestMethod(1).setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token, partner_id, refcode, device_id, merchanr_id, server_id, roleId, roleName, app_id));
		} else {
			base.setNeedCache(false).setRequestMethod(1).setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token, partner_id, refcode, device_id, merchanr_id, roleId, roleName));
		}
		base.loadObject(listener);

	}

	/**
	 * This field is initialised before the constructor body runs. It reads mAct only when a
	 * callback fires, and by then mAct is set.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String bugInfo) {
			mAct.hideProgressDialog();
			mAct.showToastError(-404, bugInfo);
			GaUtil.getInstant(mAct).sendEvent("PAY_VXU", "ERROR", bugInfo);
		}

		@Override
		public void onFinish(boolean isPass, VegaObject mObject, final VegaJsonV1 response) {
			mAct.hideProgressDialog();
			if (isPass) {
				GaUtil.getInstant(mAct).sendEvent("PAY_VXU", "SUCCESS", response.message);
				// On success the balance is fetched first, so the amount passed to onPayment is
				// the new total just stored in mAccount.mTotal_Pay.
				getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {

					@Override
					public void onResult(int balance) {
						NativeVegaID.getInstance().mAccount.mTotal_Pay = balance;
						JSONObject obj = null;
						try {
							if (NativeVegaID.getInstance().mPaymentListener != null) {
								// The message is read by re-parsing response.toString(). If it has
								// no message field, the JSONException skips mAct.finish() and the
								// activity stays open.
								obj = new JSONObject(response.toString());
								NativeVegaID.getInstance().mPaymentListener.onPayment(0, obj.getString("message"), SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);
							}
							mAct.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				GaUtil.getInstant(mAct).sendEvent("PAY_VXU", "ERROR", response.message);
				// Error -1 also refreshes the balance and reports code -1 to the payment listener.
				// It then still falls into the chain below, whose else branch shows the message as
				// a toast too.
				if(response.error == -1){
					getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
						
						@Override
						public void onResult(int balance) {
							NativeVegaID.getInstance().mAccount.mTotal_Pay = balance;
							JSONObject obj = null;
							try {
								if (NativeVegaID.getInstance().mPaymentListener != null) {
									obj = new JSONObject(response.toString());
									NativeVegaID.getInstance().mPaymentListener.onPayment(-1, obj.getString("message"), SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);
								}
								mAct.finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				// -102 and -103 show fixed resource strings instead of the server's message.
				if (response.error == -102) {
					mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
					mAct.isError = -102;
				} else if (response.error == -103) {
					mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
					mAct.isError = -102;
				} else {
					JSONObject obj;
					try {
						obj = new JSONObject(response.toString());
						mAct.showToastError(response.error,obj.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

	};

	/**
	 * Joins client key, product ID, type, name, amount, coin type, amount, local IP and client
	 * secret with pipes, then encrypts the result via VegaUtil.tripleDesEncrypt keyed by the
	 * client secret. The field order is part of the ciphertext, so reordering changes both data
	 * and sign.
	 */
	private String EncriptData(boolean isEncode) {
		String source = NativeVegaID.getInstance().CLIENT_KEY + "|" + mProductID + "|" + mProductType + "|" + mProductName + "|" + mAmount + "|" + mTypeCoin + "|" + mAmount + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		// The one-argument URLEncoder.encode uses the platform default charset. It is applied only
		// for the data parameter, never for the signing input.
		return isEncode ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, source)) : VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, source);
	}

	/**
	 * Returns the MD5 of client key, raw ciphertext, salt, local IP, request time and client
	 * secret joined by pipes. Neither the secret nor the salt is among the request parameters.
	 */
	private String doSign(String data) {
		String sign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(sign);
	}

}
