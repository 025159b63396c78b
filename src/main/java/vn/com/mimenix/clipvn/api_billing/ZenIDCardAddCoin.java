/*
 * Submits a prepaid card top-up (card code, serial and type) to the billing server and applies the
 * result to the shared NativeVegaID session. The constructor picks the billing base URL by service
 * type and fixes the request time. doAddPackage then builds the encrypted data field and its MD5
 * signature from that time and the salt, and sends everything with the listener below. On success,
 * or on error code -1, the listener credits the account totals, notifies the payment listener and
 * closes the activity; other codes only show an error toast.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.util.Log;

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

public class ZenIDCardAddCoin implements ConstantAPI {

    private NativeActivityBase mAct;
    private String mCardSerial;
    private String mCardCode;
    private String mCardType;
    private String mRequestTime;
    private String mSalt;
    private AddRequestTag mTag;
    /**
     * Receives the outcome of the request started by doAddPackage; every path first hides the
     * activity's progress dialog.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            mAct.hideProgressDialog();
            // Transport failures are shown with the fixed code -404 and the raw error text, and
            // are also sent as an analytics event.
            mAct.showToastError(-404, error);
            GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "ERROR", error);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 json) {
            mAct.hideProgressDialog();
            if (isSuccess) {
                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "SUCCESS", json.message);
                // json.data holds the credited value as an integer string, and dividing by
                // mRateRecharge scales it. For example, data "20000" with a rate of 100 adds 200
                // to mTotal_Pay. A non-numeric data value throws NumberFormatException here,
                // before any callback runs.
                NativeVegaID.getInstance().mAccount.mTotal_Pay += (Integer.parseInt(json.data) / NativeVegaID
                        .getInstance().mRateRecharge);
                // Only ZenID sessions also keep a running balance, stored as a decimal string. It
                // is parsed, increased by the same scaled amount in double arithmetic, and written
                // back as text.
                if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
                    double zenAmount = Double.parseDouble(NativeVegaID.getInstance().mZenAmount)
                            + Double.parseDouble(json.data) / NativeVegaID
                            .getInstance().mRateRecharge;
                    NativeVegaID.getInstance().mZenAmount = zenAmount+"";
                    Log.e("zen amount",zenAmount+"");
                }
                try {
                    if (NativeVegaID.getInstance().mPaymentListener != null) {
                        // Status 0 goes out with the server message and the updated total. The
                        // message is read by re-parsing the response text; if that throws, the
                        // callback is skipped but the activity still finishes.
                        NativeVegaID.getInstance().mPaymentListener.onPayment(0,
                                new JSONObject(json.toString()).getString("message"),
                                SDKHelper.VegaIDPaymentWay.CARD,
                                NativeVegaID.getInstance().mAccount.mTotal_Pay);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mAct.finish();
            } else {
                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "ERROR", json.message);
                // Error code -1 is treated like success: the same amounts are credited and the
                // payment listener gets status 0 before the activity finishes.
                if (json.error == -1) {
                    NativeVegaID.getInstance().mAccount.mTotal_Pay += (Integer.parseInt(json.data) / NativeVegaID
                            .getInstance().mRateRecharge);
                    if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
                        double zenAmount = Double.parseDouble(NativeVegaID.getInstance().mZenAmount)
                                + Double.parseDouble(json.data) / NativeVegaID
                                .getInstance().mRateRecharge;
                        NativeVegaID.getInstance().mZenAmount = zenAmount+"";
                        Log.e("zen amount",zenAmount+"");
                    }
                    try {
                        if (NativeVegaID.getInstance().mPaymentListener != null) {
                            NativeVegaID.getInstance().mPaymentListener.onPayment(0, new JSONObject(json
                                    .toString()).getString("message"), SDKHelper.VegaIDPaymentWay.CARD, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mAct.finish();
                }
                // This chain also runs after the -1 branch. Because -1 matches neither special
                // code, its server message is additionally shown through the last branch. Codes
                // -102 and -103 show localized texts instead, and both store -102 in isError.
                if (json.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (json.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else
                    try {
                        mAct.showToastError(json.error, new JSONObject(json.toString()).getString
                                ("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

            }
        }
    };

    /**
     * Overwrites the application-wide base URL, so requests built after this use the billing
     * endpoint for the current service type. The request time is captured once here and reused for
     * both the request_time parameter and the signature.
     */
    public ZenIDCardAddCoin(NativeActivityBase act, AddRequestTag tag, String cardCode, String
            cardSerial, String cardType, String salt) {

        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = act;
        mTag = tag;
        mCardCode = cardCode;
        mCardSerial = cardSerial;
        mCardType = cardType;
        mSalt = salt;
        mRequestTime = VegaUtil.getCurrentTime();

    }

    public void doAddPackage() {
        NewApiBaseV1 api = new NewApiBaseV1("card_addcoin", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jsonObject) {
                return super.getTypeClass(jsonObject);
            }
        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance()
                .CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        // The data parameter carries the URL-encoded ciphertext. The signature is computed over
        // the unencoded ciphertext from a second EncriptData call.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem signature = ParaItem.buildItem("sign",
                doSign(EncriptData(false)));
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem partnerId = ParaItem.buildItem("PartnerId",  NativeVegaID.getInstance().mPartnerId);
        ParaItem Refcode = ParaItem.buildItem("Refcode",  NativeVegaID.getInstance().mRefcode );
        ParaItem DeviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem AppId = ParaItem.buildItem("AppId",  NativeVegaID.getInstance().mAppId  );
        ParaItem MarchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem ServerId = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
        ParaItem ext_game = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
        ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        // Caching is turned off so every top-up reaches the server; the result goes to the shared
        // listener field.
        api.setNeedCache(false)
                .setRequestMethod(1)
                .setPara(RequestUtil.buildPara(client_key, request_time, data, signature,access_token,partnerId,Refcode,DeviceId,ext_game,MarchantId,ServerId,roleId,roleName,AppId));

        api.loadObject(listener);
    }

    /**
     * Joins client key, card code, serial, type, player, local IP address and client secret with
     * "|". It then encrypts the result with VegaUtil.tripleDesEncrypt, keyed by the client secret.
     * isEncode decides whether the ciphertext is URL-encoded for transport. Any null field appears
     * as the text "null" in the joined string.
     */
    private String EncriptData(boolean isEncode) {
        String key = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + mCardCode + "|"
                + mCardSerial + "|"
                + mCardType + "|"
                + NativeVegaID.getInstance().mPlayer + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;

        return isEncode ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance()
                .CLIENT_SECRET, key)) : VegaUtil
                .tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, key);
    }

    /**
     * The hash input is client key, data, salt, local IP, request time and client secret joined by
     * "|", passed to VegaUtil.MD5. Changing the order or any field, including the request time
     * fixed in the constructor, changes the signature.
     */
    private String doSign(String data) {
        String key =  NativeVegaID.getInstance().CLIENT_KEY+ "|"
                +data+ "|"
                + mSalt + "|"
                + VegaUtil.getLocalIpAddress() +"|"
                + mRequestTime + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(key);
    }
}
