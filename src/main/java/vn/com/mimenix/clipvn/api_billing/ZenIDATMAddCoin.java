/*
 * Starts a wallet top-up by ATM through the billing API, then opens the payment webview with the
 * URL the server returns. The constructor picks the billing base URL and fixes the request time.
 * setTag, setVxu and setSalt must then be called before doATMAddCoin. doATMAddCoin builds the
 * amount payload and its signature, adds session, device and game-role parameters, and sends a
 * non-cached request named "atm_addcoin". The shared listener hides the progress dialog and either
 * moves to the webview, closes the activity on the two session error codes, or shows the server's
 * message.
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

public class ZenIDATMAddCoin implements ConstantAPI {

    private NativeActivityBase mAct;
    private String mVxu, mSalt;
    private AddRequestTag mTag;
    private String mRequestTime;

    public ZenIDATMAddCoin(NativeActivityBase activity) {
        // ApplicationBase.baseUrl is static, so this choice applies to every request built after
        // this constructor runs, not only to this object.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        this.mAct = activity;
        // The time is taken once here and sent both as request_time and inside the signature, so
        // the two always agree; calling doATMAddCoin later still reuses this same time.
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    /**
     * The amount is only read when the payload is built and when the webview opens; if it is left
     * unset, string concatenation puts the text "null" into the payload.
     */
    public void setVxu(String mVxu) {
        this.mVxu = mVxu;
    }

    /**
     * The salt only enters the signature, never the request fields.
     */
    public void setSalt(String mSalt) {
        this.mSalt = mSalt;
    }

    public void doATMAddCoin() {
        NewApiBaseV1 doWalletAddCoin = new NewApiBaseV1("atm_addcoin", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject obj) {
                return super.getTypeClass(obj);
            }
        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key",
                NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        // The data field carries the URL-encoded ciphertext, but the sign below is computed over
        // the ciphertext before URL encoding.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem access_token = ParaItem.buildItem("access_token",
                PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem server_id = ParaItem.buildItem("ServerId",
                NativeVegaID.getInstance().mServerId);
        ParaItem ext_game = ParaItem.buildItem("ext_game",
                NativeVegaID.getInstance().mExtGame);
        ParaItem roleId = ParaItem.buildItem("roleId",
                NativeVegaID.getInstance().mRoleId);
        ParaItem roleName = ParaItem.buildItem("roleName",
                NativeVegaID.getInstance().mRoleName);


        ParaItem partner_id = ParaItem.buildItem("PartnerId",
                NativeVegaID.getInstance().mPartnerId);

        ParaItem refcode = ParaItem.buildItem("Refcode",
                NativeVegaID.getInstance().mRefcode);

        ParaItem device_id = ParaItem.buildItem("DeviceId",
                VegaUtil.getDeviceId(mAct));

        ParaItem app_id = ParaItem.buildItem("AppId",
                NativeVegaID.getInstance().mAppId);

        ParaItem merchanr_id = ParaItem.buildItem("MerchanrId",
                NativeVegaID.getInstance().mMerchantId);

        // Caching is turned off, so each top-up goes to the network rather than reusing an earlier
        // response.
        doWalletAddCoin.setNeedCache(false).setRequestMethod(1)
                .setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token, partner_id, refcode, device_id, merchanr_id, ext_game, server_id, roleId, roleName, app_id));

        doWalletAddCoin.loadObject(listener);
    }

    /**
     * Shared by every request this instance sends; each callback first hides the progress dialog.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String error) {
            mAct.hideProgressDialog();
            mAct.showToast(error);
        }

        @Override
        public void onFinish(boolean success, VegaObject childVega, VegaJsonV1 response) {
            mAct.hideProgressDialog();
            if (success) {
                Bundle extraInfo = new Bundle();
                // The webview fragment gets the server's data string as the payment URL, the ATM
                // payment way, and the same amount that was encrypted into the request.
                extraInfo.putString("url payment", response.data);
                extraInfo.putString("ph\u01b0\u01a1ng th\u1ee9c thanh to\u00e1n qua webview",
                        SDKHelper.VegaIDPaymentWay.ATM.toString());
                extraInfo.putString("amount", mVxu);
                mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), extraInfo);
            } else if (response.error == -102) {
                mAct.showToast(mAct.getString(R.string.accesstoken_error));
                mAct.finish();
            } else if (response.error == -103) {
                mAct.showToast(mAct.getString(R.string.phienlamviechethan));
                mAct.finish();
            } else {
                try {
                    // Other failures re-parse the response's string form for its "message" field;
                    // if that parse throws, no toast is shown and only the stack trace is printed.
                    mAct.showToast(new JSONObject(response.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    private String EncriptData(boolean check) {
        String toEncriptData = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + mVxu + "|"
                + NativeVegaID.getInstance().mPlayer + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;

        if (check)
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(
                    NativeVegaID.getInstance().CLIENT_SECRET, toEncriptData));
        else
            return VegaUtil.tripleDesEncrypt(
                    NativeVegaID.getInstance().CLIENT_SECRET, toEncriptData);
    }

    /**
     * The signature is the MD5 of key, raw ciphertext, salt, local IP, request time and secret,
     * joined by "|". The IP is read again here, so it matches the payload only if it has not
     * changed between the two reads.
     */
    private String doSign(String ecriptedData) {
        String toSign = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + ecriptedData + "|"
                + mSalt + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                + mRequestTime + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;

        return VegaUtil.MD5(toSign);
    }
}
