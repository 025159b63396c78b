/*
 * Sends a signed vxu_addcoin request and reports the result to the payment listener held by
 * NativeVegaID. The constructor takes every input at once, picks the billing host from the service
 * type and captures the request time. doXvuAddCoin builds the encrypted payload and MD5 signature
 * the same way as the visa flow, with gName added, and adds context from NativeVegaID including
 * ext_game. A success, and error -1, fetch the balance through getBalance before notifying the
 * listener and finishing the activity. Each outcome also sends a PAY_VXU event through GaUtil.
 */
package vn.com.mimenix.clipvn.api_billing;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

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
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDVxuAddCoin implements ConstantAPI {
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private String mVxu;
    /**
     * gName is part of the encrypted payload and is also passed to VegaIDRefreshToken on -103.
     */
    private String mGName;
    private String mSalt;
    private String mRequestTime;

    public VegaIDVxuAddCoin(NativeActivityBase act, AddRequestTag tag, String vxu, String gName, String salt) {
        // Service type ZENID uses its own billing host. Every other type, including null, falls to
        // the default billing URL.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        else ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = act;
        mTag = tag;
        mVxu = vxu;
        mGName = gName;
        mSalt = salt;
        // The time is captured once and used both as request_time and in doSign, so a repeated
        // doXvuAddCoin call reuses it.
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void doXvuAddCoin() {
        NewApiBaseV1 api = new NewApiBaseV1("vxu_addcoin",
                new JSONConverter() {
                    @Override
                    public Class getTypeClass(JSONObject json) {
                        return super.getTypeClass(json);
                    }
                },
                mAct, mTag);
        ParaItem p1 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem p2 = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem p3 = ParaItem.buildItem("data", EncriptData(true));
        ParaItem p4 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem p5 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem p6 = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
        ParaItem p7 = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
        ParaItem p8 = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem p9 = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        ParaItem p10 = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem p11 = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem p12 = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem p13 = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem p14 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        // The buildPara order differs from the p-numbering: ext_game is placed before ServerId,
        // and AppId comes last.
        api.setNeedCache(false).setRequestMethod(1).setPara(RequestUtil.buildPara(p1, p2, p3, p4, p5, p10, p11, p12, p14, p7, p6, p8, p9, p13));
        api.loadObject(listener);
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, error);
            // On a transport failure the payment listener is not called here; only the toast and
            // the ERROR event are produced.
            GaUtil.getInstant(mAct).sendEvent("PAY_VXU", "ERROR", error);
        }

        @Override
        public void onFinish(boolean success, VegaObject obj, final VegaJsonV1 response) {
            mAct.hideProgressDialog();
            if (success) {
                GaUtil.getInstant(mAct).sendEvent("PAY_VXU", "SUCCESS", response.message);
                // The listener is notified only after getBalance calls onResult, so the activity
                // stays open until the balance arrives.
                getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                    @Override
                    public void onResult(int newBalance) {
                        int oldBalance = NativeVegaID.getInstance().mAccount.mTotal_Pay;
                        int amountUsed = oldBalance - newBalance;
                        // mTotal_Pay is overwritten with old minus new. For example, 500 before
                        // and 300 after stores 200, and that 200 is the amount onPayment receives.
                        NativeVegaID.getInstance().mAccount.mTotal_Pay = amountUsed;
                        try {
                            // Status 0 marks success. finish() sits inside the try, so a response
                            // with no message field throws before both the callback and finish.
                            // When no listener is set, the response is not parsed and finish still
                            // runs.
                            if (NativeVegaID.getInstance().mPaymentListener != null)
                                NativeVegaID.getInstance().mPaymentListener.onPayment(0, new JSONObject(response.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                            mAct.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                GaUtil.getInstant(mAct).sendEvent("PAY_VXU", "ERROR", response.message);
                // Error -1 is the only error that refreshes the balance and reports status -1. It
                // then continues to the checks below, and because it matches neither -102 nor
                // -103, the generic branch also shows a toast.
                if (response.error == -1) {
                    getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                        @Override
                        public void onResult(int newBalance) {
                            int oldBalance = NativeVegaID.getInstance().mAccount.mTotal_Pay;
                            int amountUsed = oldBalance - newBalance;
                            NativeVegaID.getInstance().mAccount.mTotal_Pay = amountUsed;
                            try {
                                if (NativeVegaID.getInstance().mPaymentListener != null)
                                    NativeVegaID.getInstance().mPaymentListener.onPayment(-1, new JSONObject(response.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                                mAct.finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                if (response.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (response.error == -103) {
                    // refresh the access token
                    VegaIDRefreshToken refreshToken = new VegaIDRefreshToken(mAct, null, mVxu, mGName, mSalt, "vxu add coin");
                    refreshToken.doRefreshToken();
                } else {
                    String message = null;
                    try {
                        // The message is read by re-parsing response.toString(). A parse failure
                        // prints a stack trace and shows nothing.
                        message = new JSONObject(response.toString()).getString("message");
                        mAct.showToastError(response.error, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * The plaintext is CLIENT_KEY|vxu|gName|localIP|CLIENT_SECRET, one field more than the visa
     * payload. For example, vxu "50" and gName "g1" give CLIENT_KEY|50|g1|ip|CLIENT_SECRET before
     * encryption with CLIENT_SECRET. isEncoder chooses between the URL-encoded form sent as data
     * and the raw form used for signing.
     */
    private String EncriptData(boolean isEncoder) {
        String strCKey = NativeVegaID.getInstance().CLIENT_KEY;
        String strMPIN = mVxu;
        String strGName = mGName;
        String strLocalIP = VegaUtil.getLocalIpAddress();
        String strCSecret = NativeVegaID.getInstance().CLIENT_SECRET;
        String strData = strCKey + "|" + strMPIN + "|" + strGName + "|" + strLocalIP + "|" + strCSecret;
        if (isEncoder) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, strData));
        } else
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, strData);
    }

    /**
     * The signature is MD5 over CLIENT_KEY|data|salt|localIP|requestTime|CLIENT_SECRET. Here data
     * is the unencoded ciphertext, and requestTime must equal the request_time parameter.
     */
    private String doSign(String strData) {
        String strCKey = NativeVegaID.getInstance().CLIENT_KEY;
        String strSecre = mSalt;
        String strLocalIP = VegaUtil.getLocalIpAddress();
        String strTime = mRequestTime;
        String strCSecret = NativeVegaID.getInstance().CLIENT_SECRET;
        String strDataToMD5 = strCKey + "|" + strData + "|" + strSecre + "|" + strLocalIP + "|" + strTime + "|" + strCSecret;
        return VegaUtil.MD5(strDataToMD5);
    }

}
