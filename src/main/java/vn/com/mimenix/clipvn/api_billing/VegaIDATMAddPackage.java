/*
 * Starts an ATM purchase of a product package and opens the payment web view with the URL the
 * server returns. Every order field, the tag and the salt come in through the constructor, which
 * also forces ApplicationBase.baseUrl to the standard billing host and records the request time.
 * doATMAddPackage posts "atm_addpackage" with triple-DES-encrypted order data and an MD5 sign over
 * that cipher text, salt, local IP, request time and secret. The parameter list depends on service
 * type. The listener opens the web view on success, refreshes the token on -103 and otherwise
 * shows an error toast.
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

public class VegaIDATMAddPackage implements ConstantAPI {

    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private String mProductID;
    private String mProductType;
    private String mAmount;
    private String mProductName;
    private String mVisa;
    private String mGName;
    private String mSalt;
    private String mRequestTime;

    public VegaIDATMAddPackage(NativeActivityBase activity, AddRequestTag tag, String productID, String mProductType, String productName, String mAmount, String visa, String gName, String salt) {
        // Unlike the coin top-up, this always uses getUrlBilling whatever the service type; the
        // static field changes the host for every later request too.
        ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = activity;
        mTag = tag;
        mProductID = productID;
        this.mProductType = mProductType;
        this.mAmount = mAmount;
        mProductName = productName;
        mVisa = visa;
        mGName = gName;
        mSalt = salt;
        // Shared by the request_time parameter and doSign, so both must come from this one
        // capture.
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void doATMAddPackage() {
        NewApiBaseV1 atm_addpackage = new NewApiBaseV1("atm_addpackage", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                return super.getTypeClass(json);
            }
        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        // data is URL-encoded, but sign is built from a second, unencoded encryption of the same
        // plaintext; both encryptions must see identical order fields and local IP.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));

        ParaItem mRoleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem mRoleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        ParaItem mPartnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem mRefCode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem mDeviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem mMerchanrId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);

        // request method 1 = POST
        if (NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.VEGAID) {
            ParaItem ServerId = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
            ParaItem mAppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);

            atm_addpackage.setNeedCache(false).setRequestMethod(1).
                    setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token, mPartnerId,
                            mRefCode, mDeviceId, mMerchanrId, ServerId, mRoleId, mRoleName, mAppId));
        } else {
            atm_addpackage.setNeedCache(false).setRequestMethod(1).
                    setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token, mPartnerId,
                            mRefCode, mDeviceId, mMerchanrId, mRoleId, mRoleName));
        }


        // The outcome arrives only through listener, which hides the progress dialog in every
        // path.
        atm_addpackage.loadObject(listener);

    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String code) {
            // A transport failure is logged, then shown with the fixed code -404 and the raw code
            // string as the message.
            Log.e("error", code);
            mAct.hideProgressDialog();
            mAct.showToastError(-404, code);
        }

        @Override
        public void onFinish(boolean success, VegaObject vegaObject, VegaJsonV1 result) {
            mAct.hideProgressDialog();
            if (success) {
                // Any exception while building the bundle or switching screens is only printed,
                // and the dialog is already hidden, so the user sees nothing further.
                try {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("url payment", result.data);
                    mBundle.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.ATM.toString());
                    Log.e("atm", SDKHelper.VegaIDPaymentWay.ATM.toString());
                    // The amount shown on the web view is mAmount as passed to the constructor.
                    mBundle.putString("amount", mAmount);
                    mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), mBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // An invalid token shows a localized message and stores -102 in mAct.isError.
                if (result.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (result.error == -103) {
                    // An expired session shows no toast here; instead the token refresh gets every
                    // order field, the salt and an action URI naming atm_addpackage.
                    VegaIDRefreshToken mRefreshToken = new VegaIDRefreshToken(mAct, null, mProductID, mProductType, mProductName, mAmount, mVisa, mGName,
                            mSalt, "inapp://?action=atm_addpackage", null);
                    mRefreshToken.doRefreshToken();
                } else {
                    try {
                        // Other errors read "message" from the response JSON; if that fails, the
                        // exception is only printed and no toast appears.
                        JSONObject jsonObject = new JSONObject(result.toString());
                        mAct.showToastError(result.error, jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    };

    /**
     * Plaintext is
     * CLIENT_KEY|productID|productType|productName|amount|visa|amount|localIp|CLIENT_SECRET; for
     * example id "p1", type "t", name "n", amount "20000" and visa "v" give
     * "KEY|p1|t|n|20000|v|20000|ip|SECRET". The flag only decides URL-encoding of the cipher text.
     */
    private String EncriptData(boolean hasUrlEncodeData) {

        StringBuilder builder = new StringBuilder();
        builder.append(NativeVegaID.CLIENT_KEY);
        builder.append("|");
        builder.append(mProductID);
        builder.append("|");
        builder.append(mProductType);
        builder.append("|");
        builder.append(mProductName);
        builder.append("|");
        builder.append(mAmount);
        builder.append("|");
        builder.append(mVisa);
        builder.append("|");
        builder.append(mAmount);
        builder.append("|");
        builder.append(VegaUtil.getLocalIpAddress());
        builder.append("|");
        builder.append(NativeVegaID.CLIENT_SECRET);
        String result;
        if (hasUrlEncodeData) {
            result = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, builder.toString()));
        } else {
            result = VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, builder.toString());
        }
        return result;
    }

    /**
     * Signature input is CLIENT_KEY|data|salt|localIp|requestTime|CLIENT_SECRET, hashed with MD5;
     * data must be the unencoded cipher text and requestTime the same value sent as request_time.
     */
    private String doSign(String data) {
        StringBuilder builder = new StringBuilder();
        builder.append(NativeVegaID.CLIENT_KEY);
        builder.append("|");
        builder.append(data);
        builder.append("|");
        builder.append(mSalt);
        builder.append("|");
        builder.append(VegaUtil.getLocalIpAddress());
        builder.append("|");
        builder.append(mRequestTime);
        builder.append("|");
        builder.append(NativeVegaID.CLIENT_SECRET);
        return VegaUtil.MD5(builder.toString());
    }
}
