/*
 * Starts an ATM top-up for a coin amount and opens the payment web view with the URL the server
 * returns. The constructor points the shared ApplicationBase.baseUrl at a billing host chosen by
 * service type and records the request time. setTag, setVxu and setSalt must then be called before
 * doATMAddCoin, which posts "atm_addcoin". Its payload is a pipe-joined string encrypted with
 * triple DES under CLIENT_SECRET, and its sign is an MD5 over the unencoded cipher text, salt,
 * local IP, that same request time and the secret. The listener turns the response into either the
 * web view or an error toast.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.os.Bundle;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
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

public class VegaIDATMAddCoin implements ConstantAPI {
    private NativeActivityBase mAct;
    private AddRequestTag mTag;

    private String mVxu;
    private String mRequestTime;
    private String mSalt;


    public VegaIDATMAddCoin(NativeActivityBase activity) {
        // ApplicationBase.baseUrl is a static field, so building this object switches the host for
        // every later request in the app, not only this one; ZENID gets its own billing URL.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = activity;
        // Captured once so that the request_time parameter and the signature carry the same value;
        // a second doATMAddCoin on the same instance resends this old time.
        mRequestTime = VegaUtil.getCurrentTime();

    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setVxu(String mVxu) {
        this.mVxu = mVxu;
    }

    public void setSalt(String salt) {
        mSalt = salt;
    }

    /**
     * Precondition: setVxu and setSalt have been called, because EncriptData and doSign read mVxu
     * and mSalt; a null value is appended by StringBuilder as the text "null", which is then
     * encrypted and signed.
     */
    public void doATMAddCoin() {

        NewApiBaseV1 doWalletAddCoin = new NewApiBaseV1("atm_addcoin", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                return super.getTypeClass(json);
            }
        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        // data is URL-encoded, but sign is built from a second, unencoded encryption of the same
        // plaintext, so both calls must see the same amount, player and local IP.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem accesstoken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem ServerId = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
        ParaItem extGame = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
        ParaItem mRoleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem mRoleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        ParaItem mPartnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem mRefCode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem mDeviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem mAppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem mMerchanrId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);

        // request method 1 = POST
        doWalletAddCoin.setNeedCache(false).setRequestMethod(1).
                setPara(RequestUtil.buildPara(client_key, request_time, data, sign, accesstoken, mPartnerId,
                        mRefCode, mDeviceId, mMerchanrId, extGame, ServerId, mRoleId, mRoleName, mAppId));
        // The outcome arrives only through listener, which also hides the progress dialog the
        // caller is expected to have shown.
        doWalletAddCoin.loadObject(listener);
    }


    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String code) {
            mAct.hideProgressDialog();
            // A transport failure is shown with the fixed code -404 and the raw code string as the
            // message.
            mAct.showToastError(-404, code);
        }

        @Override
        public void onFinish(boolean success, VegaObject vegaObject, VegaJsonV1 result) {
            mAct.hideProgressDialog();
            if (success) {
                Bundle mBundle = new Bundle();
                // result.data is the payment URL, and the amount shown on the web view screen is
                // mVxu as set by setVxu.
                mBundle.putString("url payment", result.data);
                mBundle.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.ATM.toString());
                mBundle.putString("amount", mVxu);
                mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), mBundle);
            } else {
                // Token errors get localized messages; both -102 and -103 store -102 in
                // mAct.isError.
                if (result.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (result.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    try {
                        // Any other error reads "message" from the response JSON; if that key or
                        // the JSON is missing, the exception is only printed and no toast appears.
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
     * Plaintext is CLIENT_KEY|vxu|player|localIp|CLIENT_SECRET; for example an amount of 50000
     * gives "KEY|50000|player|ip|SECRET" before triple DES. The flag only decides whether the
     * cipher text is URL-encoded.
     */
    private String EncriptData(boolean hasUrlEncodeData) {

        StringBuilder builder = new StringBuilder();
        builder.append(NativeVegaID.CLIENT_KEY);
        builder.append("|");
        builder.append(mVxu);
        builder.append("|");
        builder.append(NativeVegaID.getInstance().mPlayer);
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
     * requestTime must match the request_time parameter sent alongside it.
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
