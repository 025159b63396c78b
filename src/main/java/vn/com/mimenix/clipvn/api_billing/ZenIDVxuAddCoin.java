/*
 * Spends the user's Vxu balance on an in-game purchase through a signed vxu_addcoin request and
 * reports the outcome to the app. The constructor sets the shared static base URL by service type
 * and fixes the request time that both the request_time parameter and the signature reuse.
 * doXvuAddCoin builds the same parameter set as the card payment call, but its encrypted payload
 * carries only the Vxu amount and the game name. The private listener logs each outcome as a
 * PAY_VXU analytics event and adjusts the cached account total. It then notifies the singleton's
 * payment listener and closes the activity, or handles token errors instead.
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

public class ZenIDVxuAddCoin implements ConstantAPI {
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private String mRequestTime;
    private String mVxu;
    private String mGName;
    private String mSalt;


    public ZenIDVxuAddCoin(NativeActivityBase act, AddRequestTag tag, String xu, String GName, String salt) {
        NativeVegaID nativeVegaID = NativeVegaID.getInstance();
        if (nativeVegaID.mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = act;
        mTag = tag;
        // Kept as a string; the listener parses it with Integer.parseInt, so it must hold a
        // decimal integer or that parse throws NumberFormatException.
        mVxu = xu;
        mGName = GName;
        mSalt = salt;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void doXvuAddCoin() {
        NewApiBaseV1 api;
        api = new NewApiBaseV1("vxu_addcoin", new JSONConverter() {

            @Override
            public Class getTypeClass(JSONObject jSon) {
                return super.getTypeClass(jSon);
            }
        }, mAct, mTag);

        NativeVegaID nativeVegaID = NativeVegaID.getInstance();
        ParaItem client_key = ParaItem.buildItem("client_key", nativeVegaID.CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        // The signature input is the ciphertext before URL encoding; the data parameter sends the
        // encoded form.
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem accessToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem ServerId = ParaItem.buildItem("ServerId", nativeVegaID.mServerId);
        ParaItem Ext_Game = ParaItem.buildItem("ext_game", nativeVegaID.mExtGame);
        ParaItem RoleId = ParaItem.buildItem("roleId", nativeVegaID.mRoleId);
        ParaItem RoleName = ParaItem.buildItem("roleName", nativeVegaID.mRoleName);
        ParaItem PartnerId = ParaItem.buildItem("PartnerId", nativeVegaID.mPartnerId);
        ParaItem Refcode = ParaItem.buildItem("Refcode", nativeVegaID.mRefcode);
        ParaItem DeviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem AppId = ParaItem.buildItem("AppId", nativeVegaID.mAppId);
        ParaItem MechanrId = ParaItem.buildItem("MerchanrId", nativeVegaID.mMerchantId);

        api.setNeedCache(false).setRequestMethod(1)
                .setPara(RequestUtil.buildPara(client_key, request_time, data, sign, accessToken, PartnerId, Refcode, DeviceId, MechanrId
                        , Ext_Game, ServerId, RoleId, RoleName, AppId));
        api.loadObject(listener);
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);

            GaUtil.getInstant(mAct).sendEvent("PAY_VXU", "ERROR", message);

        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject data, VegaJsonV1 json) {
            mAct.hideProgressDialog();

            if (isSuccess) {
                GaUtil.getInstant(mAct).sendEvent("PAY_VXU", "SUCCESS", json.message);

                // The spent amount is subtracted from the cached total before the callback: a
                // total of 500 and mVxu "200" report 300 to onPayment.
                NativeVegaID.getInstance().mAccount.mTotal_Pay -= Integer.parseInt(mVxu);
                try {
                    if (NativeVegaID.getInstance().mPaymentListener != null) {
                        // Code 0 marks success. The message is read from the response JSON, and if
                        // it is missing, the JSONException skips mAct.finish(), so the screen
                        // stays open.
                        NativeVegaID.getInstance().mPaymentListener.onPayment(0, new JSONObject(json.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                    }
                    mAct.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Every failure, including -1, is logged as an ERROR event with the server's
                // message before the codes are checked.
                GaUtil.getInstant(mAct).sendEvent("PAY_VXU", "ERROR", json.message);

                // Error -1 is still treated as a completed spend: the total is reduced and the
                // payment listener gets code -1 before the activity finishes.
                if (json.error == -1) {
                    NativeVegaID.getInstance().mAccount.mTotal_Pay -= Integer.parseInt(mVxu);
                    try {
                        if (NativeVegaID.getInstance().mPaymentListener != null) {
                            NativeVegaID.getInstance().mPaymentListener.onPayment(-1, new JSONObject(json.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                        }
                        mAct.finish();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
                // This chain runs after the -1 check as well, so a -1 response also reaches the
                // final else and shows its message as a toast.
                if (json.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;

                } else if (json.error == -103) {
                    // Error -103 hands the amount, game name and salt to a token refresh, tagged
                    // with the label "vxu add coin".
                    VegaIDRefreshToken refreshToken = new VegaIDRefreshToken(mAct, null, mVxu, mGName, mSalt, "vxu add coin");

                    refreshToken.doRefreshToken();
                } else {
                    try {
                        JSONObject Jobj = new JSONObject(json.toString());
                        mAct.showToastError(json.error, Jobj.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    };

    private String EncriptData(boolean isEncodeURL) {
        NativeVegaID nativeVegaID = NativeVegaID.getInstance();
        String CLIENT_KEY = nativeVegaID.CLIENT_KEY;
        String AMOUNT = mVxu;
        String G_NAME = mGName;
        String Deviceid = VegaUtil.getLocalIpAddress();
        String CLIENT_SECRET = nativeVegaID.CLIENT_SECRET;

        // Only five fields are joined here: key, amount, game name, local address and secret, e.g.
        // "K|200|G|D|S". The result goes to tripleDesEncrypt with CLIENT_SECRET as the key.
        String data = CLIENT_KEY + "|" + AMOUNT + "|" + G_NAME + "|" + Deviceid + "|" + CLIENT_SECRET;
        String enCodeData = "";
        if (isEncodeURL) {
            enCodeData = VegaUtil.tripleDesEncrypt(nativeVegaID.CLIENT_SECRET, data);
            enCodeData = URLEncoder.encode(enCodeData);
        } else {
            enCodeData = VegaUtil.tripleDesEncrypt(nativeVegaID.CLIENT_SECRET, data);
        }
        return enCodeData;
    }

    private String doSign(String data) {
        NativeVegaID nativeVegaID = NativeVegaID.getInstance();
        String CLIENT_KEY = nativeVegaID.CLIENT_KEY;
        String SALT = mSalt;
        String Deviceid = VegaUtil.getLocalIpAddress();
        String request_time = mRequestTime;
        String CLIENT_SECRET = nativeVegaID.CLIENT_SECRET;

        // Same layout as the card payment signature: "K|C|salt|D|T|S" hashed with MD5, where T is
        // the time fixed in the constructor.
        data = CLIENT_KEY + "|" + data + "|" + SALT + "|" + Deviceid + "|" + request_time + "|" + CLIENT_SECRET;
        data = VegaUtil.MD5(data);
        return data;
    }
}
