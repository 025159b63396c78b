/*
 * Starts a card top-up against the billing service and, when the reply succeeds, opens the
 * returned payment page in a webview screen. The constructor points the shared static base URL at
 * the ZenID or default billing host and fixes the request time, so it has to run before
 * doVisaAddPackage. doVisaAddPackage reads session values from the NativeVegaID singleton, builds
 * an encrypted data field plus an MD5 signature over it, and sends everything through
 * NewApiBaseV1. The listener field then routes the answer to the webview, a token refresh or a
 * toast.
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

public class VegaIDVisaAddCoin implements ConstantAPI {
    private AddRequestTag mTag;

    /**
     * mProductID, mProductType and mProductName are read only when handing off to
     * VegaIDRefreshToken; the encrypted payload takes its product fields from NativeVegaID
     * instead.
     */
    private String mRequestTime, mSalt, mProductID, mProductType, mProductName, mAmount, mVisa, mGName;

    private NativeActivityBase mAct;

    public VegaIDVisaAddCoin(NativeActivityBase activity, AddRequestTag tag, String amount, String visa, String gname,
                        String salt) {
        // The base URL is a static field assigned here rather than when the request is sent, so
        // another billing object constructed before doVisaAddPackage runs can overwrite it.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();

        this.mAct = activity;
        this.mTag = tag;
        this.mAmount = amount;
        this.mVisa = visa;
        this.mGName = gname;
        this.mSalt = salt;
        // Captured once, so the request_time parameter and the signature always carry the same
        // timestamp, however long the caller waits before sending.
        mRequestTime = VegaUtil.getCurrentTime();

    }

    public void doVisaAddPackage() {
        NewApiBaseV1 gameTopUp = new NewApiBaseV1("visa_addpackage", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jonsData) {
                return super.getTypeClass(jonsData);
            }
        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);

        // The data parameter carries the URL-encoded ciphertext, while the signature is computed
        // over the unencoded ciphertext, which is why EncriptData is called twice.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));

        ParaItem server_id = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
        ParaItem ext_game = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
        ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);

        ParaItem partner_id = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);

        ParaItem device_id = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem app_id = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem merchanr_id = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);

        // No caching and request method 1; ext_game, ServerId and AppId are sent for every service
        // type here.
        gameTopUp.setNeedCache(false).setRequestMethod(1)
                .setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token, partner_id, refcode,
                        device_id, merchanr_id, ext_game, server_id, roleId, roleName, app_id));
        gameTopUp.loadObject(listener);
    }

    /**
     * Both callbacks hide the progress dialog first, so it is dismissed whatever the outcome.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            mAct.hideProgressDialog();
            mAct.showToast(error);
        }

        @Override
        public void onFinish(boolean isRefreshOrLoadmore, VegaObject resultData, VegaJsonV1 data) {
            mAct.hideProgressDialog();

            // A true flag is treated as success: data.data is passed on as the payment URL,
            // together with the VISA payment way and the amount, to VegaIDFragmentPaymentWebview.
            if (isRefreshOrLoadmore) {
                Bundle bundle = new Bundle();
                bundle.putString("url payment", data.data);
                bundle.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.VISA.toString());
                Log.e("atm", SDKHelper.VegaIDPaymentWay.VISA.toString());
                bundle.putString("amount", mAmount);
                mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), bundle);
            } else {
                // Code -102 shows the access-token message and finishes the activity; -103 starts
                // a token refresh with the purchase fields and the visa_addpackage action URI; any
                // other code shows the server's message.
                if (data.error == -102) {
                    mAct.showToast(mAct.getString(R.string.accesstoken_error));
                    mAct.finish();
                } else if (data.error == -103) {
                    VegaIDRefreshToken doRefreshToken = new VegaIDRefreshToken(mAct, null, mProductID, mProductType,
                            mProductName, mAmount, mVisa, mGName, mSalt,
                            "inapp://?action=visa_addpackage", null);
                    doRefreshToken.doRefreshToken();
                } else {
                    try {
                        // If the reply text is not JSON or has no message key, the exception is
                        // only printed and no toast appears.
                        mAct.showToast(new JSONObject(data.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Pipe-joins client key, product id, type and name, amount, card value, game name, local IP
     * and client secret, for example K|p1|t|n|50000|v|g|ip|S, then Triple-DES encrypts it with
     * CLIENT_SECRET as key. A null field becomes the text null, and isappendkey only decides
     * whether the result is URL-encoded.
     */
    private String EncriptData(boolean isappendkey) {
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + NativeVegaID.getInstance().mProductId + "|"
                + NativeVegaID.getInstance().mProductType + "|"
                + NativeVegaID.getInstance().mProductName + "|"
                + mAmount + "|"
                + mVisa + "|"
                + mGName + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;

        if (isappendkey)
            return URLEncoder
                    .encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        else
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
    }

    private String doSign(String data) {
        // MD5 over client key, raw ciphertext, salt, local IP, the constructor's request time and
        // client secret, joined with pipes in that order; changing any input or the order gives a
        // different hash.
        String sign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(sign);
    }

}
