/*
 * Asks the billing server, at an endpoint the caller names, to add coins, then opens the returned
 * payment URL in the webview. The constructor takes all inputs up front, picks the ZenID or
 * standard billing host by service type and writes it to the static ApplicationBase.baseUrl.
 * doWalletAddCoin then posts encrypted, signed parameters. The listener hides the progress dialog
 * and either shows the webview or an error toast; unlike the ATM class, a -103 reply only shows a
 * message instead of refreshing the token.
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

public class VegaIDAddCoin implements ConstantAPI {

    private String mVxu;
    /**
     * Set in the constructor and reused as request_time and inside doSign, so both carry the same
     * value.
     */
    private String mRequestTime;
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private String mSalt;
    /**
     * Sits in the encrypted payload between the amount and the local IP.
     */
    private String mGName;
    /**
     * Passed straight to NewApiBaseV1 as the endpoint, so one class serves any top-up method the
     * caller names.
     */
    private String mMethodName;

    public VegaIDAddCoin(NativeActivityBase activity, AddRequestTag tag, String methodname, String veeTransfer, String gName, String salt) {
        // The service type is read only once, here; the chosen host goes into a static field that
        // any later constructor can overwrite.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }

        mAct = activity;
        mTag = tag;
        mMethodName = methodname;
        mVxu = veeTransfer;
        mGName = gName;
        mSalt = salt;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void doWalletAddCoin() {
        NewApiBaseV1 api = new NewApiBaseV1(mMethodName, new JSONConverter() {

            @Override
            public Class getTypeClass(JSONObject jsonObject) {

                return super.getTypeClass(jsonObject);
            }
        }, mAct, mTag);
        ParaItem param1 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem param2  = ParaItem.buildItem("request_time", mRequestTime);
        // The data parameter is URL-encoded ciphertext; the sign is computed over the raw
        // ciphertext from a second EncriptData call.
        ParaItem param3  = ParaItem.buildItem("data", EncriptData(true));
        ParaItem param4  = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem param5  = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem param6  = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
        // ext_game is sent by this request but not by the ATM request.
        ParaItem param7  = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
        ParaItem param8  = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem param9  = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        ParaItem param10  = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem param11  = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem param12  = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem param13  = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem param14  = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);

        // request method 1 = POST
        api.setNeedCache(false).setRequestMethod(1).setPara(
                RequestUtil.buildPara(param1, param2, param3, param4, param5, param10, param11, param12, param14, param7, param6, param8, param9, param13));

        api.loadObject(listener);
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String errorMsg) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, errorMsg);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 jsonObject) {
            // The dialog is hidden before branching so it closes on every outcome.
            mAct.hideProgressDialog();
            if (isSuccess) {
                // show webview
                Bundle b = new Bundle();
                // Response data is used as the payment URL, and the payment-way label is always
                // ATM whatever mMethodName was.
                b.putString("url payment", jsonObject.data);
                b.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.ATM.toString());
                b.putString("amount", mVxu);
                mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), b);

            } else {
                if (jsonObject.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (jsonObject.error == -103) {
                    // For -103 the code shows only the phienlamviechethan string; no token refresh
                    // is tried.
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    try {
                        // Falls back to the server's message field; a parse failure only prints
                        // the stack trace, leaving no toast.
                        mAct.showToastError(jsonObject.error, new JSONObject(jsonObject.toString()).getString("message").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Get data to push to server
     */
    private String EncriptData(boolean urlEncode) {
        // Plain text is key|amount|gName|local IP|secret, for example k|100|g|ip|s, then passed to
        // tripleDesEncrypt with CLIENT_SECRET as its first argument.
        String pre = NativeVegaID.getInstance().CLIENT_KEY + "|" + mVxu + "|" + mGName + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        String data;
        if (urlEncode) {
            data = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, pre));
        } else {
            data = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, pre);
        }
        return data;
    }

    /**
     * Create a sign base on MD5
     */
    private String doSign(String data) {
        // Same scheme as the ATM sign: key, raw ciphertext, salt, IP, request time and secret
        // joined by | and then MD5-hashed.
        String preSign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        String sign = VegaUtil.MD5(preSign);
        return sign;
    }
}
