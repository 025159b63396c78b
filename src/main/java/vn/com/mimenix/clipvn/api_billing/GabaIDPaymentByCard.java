/*
 * Submits a card payment to the card_addgameoffline endpoint and reports the outcome to the game
 * through the NativeVegaID payment listener. The constructor takes the card details, tag and salt
 * all at once, so only setAppName remains to be called before doAddPackage. The card amount, code,
 * serial and type are joined with the singleton's product and player fields into a triple-DES data
 * string. An MD5 sign binds that ciphertext to the salt, the client IP and the request time fixed
 * at construction. A successful reply, or one with error -1, notifies the listener and closes the
 * activity; any other reply only shows a toast.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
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

public class GabaIDPaymentByCard implements ConstantAPI {

    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private String mAmount;
    private String mCardCode;
    private String mCardSerial;
    private String mCardType;
    private String mSalt;
    private String mRequestTime;
    private String mAppName;
    
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {
            Log.e("error", message);
            mAct.hideProgressDialog();
            mAct.showToast(message);
        }

        @Override
        public void onFinish(boolean isSuccess, final VegaObject object, VegaJsonV1 vegaJson) {
            mAct.hideProgressDialog();
            Log.e("gaba package card", vegaJson.toString());
            if (isSuccess) {
                // amountCard is read as a string from vegaJson.data and parsed. If the data lacks
                // that field, the JSONException is logged, amount stays 0 and the listener is
                // still called.
                int amount = 0;
                try {
                    amount = Integer.parseInt(new JSONObject(vegaJson.data).getString("amountCard"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    // The listener gets status 0, the response message and the CARD way. The
                    // activity is finished only after that call returns, and is not finished if
                    // the message cannot be read.
                    NativeVegaID.getInstance().mPaymentListener
                            .onPayment(0, new JSONObject(vegaJson.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.CARD, amount);
                    mAct.finish();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            } else {
                // A reply with error -1 takes the same path as success: the same amountCard parse,
                // the same listener call with status 0 and the same finish.
                if (vegaJson.error == -1) {
                    int amount = 0;
                    try {
                        amount = Integer.parseInt(new JSONObject(vegaJson.data).getString("amountCard"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        NativeVegaID.getInstance().mPaymentListener.
                                onPayment(0, new JSONObject(vegaJson.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.CARD, amount);
                        mAct.finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Every other error leaves the activity open and only shows the server's
                    // message field, with no listener call.
                    try {
                        mAct.showToast(new JSONObject(vegaJson.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    };
    
    /**
     * Unlike the ATM flow, the amount is the caller's string and is sent as given with no scaling.
     * The plaintext runs key|product|type|name|amount|code|serial|cardtype|player|ip|secret before
     * encryption.
     */
    private String EncriptData(boolean isUrlEncode) {
        String client_id = NativeVegaID.CLIENT_KEY;
        String ProductId = NativeVegaID.getInstance().mProductId;
        String ProductTypeCode = NativeVegaID.getInstance().mProductType;
        String productName = NativeVegaID.getInstance().mProductName;
        String amount = mAmount;
        String telco_code = mCardCode;
        String serial_number = mCardSerial;
        String card_type = mCardType;
        String player_id = NativeVegaID.getInstance().mPlayer;
        String clientip = VegaUtil.getLocalIpAddress();
        String client_secret = NativeVegaID.CLIENT_SECRET;

        String data = client_id + "|" + ProductId + "|" + ProductTypeCode + "|" + productName + "|" + amount + "|"
                + telco_code + "|" + serial_number + "|" + card_type + "|" + player_id + "|" + clientip + "|" + client_secret;
        String secretKey = "";
        if (isUrlEncode) {
            secretKey = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data));
        } else {
            secretKey = VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data);
        }
        return secretKey;

    }

    /**
     * Besides fixing every card field, the tag and the salt, this also writes the shared static
     * base URL to the plain billing URL. The request time captured here is used even if
     * doAddPackage is called much later.
     */
    public GabaIDPaymentByCard(NativeActivityBase activity, AddRequestTag tag, String amount, String cardCode, String cardSerial, String cardType, String salt) {
        ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = activity;
        mTag = tag;
        mAmount = amount;
        mCardCode = cardCode;
        mCardSerial = cardSerial;
        mCardType = cardType;
        mSalt = salt;
        mRequestTime = VegaUtil.getCurrentTime();
    }
    
    /**
     * The sign is the MD5 of client key, raw ciphertext, salt, client IP, request time and client
     * secret, joined by pipes, matching the ATM signer.
     */
    private String doSign(String para_data) {
        String client_id = NativeVegaID.CLIENT_KEY;
        String SecretToken = mSalt;
        String ClientIP = VegaUtil.getLocalIpAddress();
        String request_time = mRequestTime;
        String client_secret = NativeVegaID.CLIENT_SECRET;

        String para_sign = client_id + "|" + para_data + "|" + SecretToken + "|" + ClientIP + "|" + request_time
                + "|" + client_secret;

        return VegaUtil.MD5(para_sign);

    }
    
    public void setAppName(String appName) {
        mAppName = appName;
    }
    
    public void doAddPackage() {
        NewApiBaseV1 api = new NewApiBaseV1("card_addgameoffline", new JSONConverter() {
            public Class getTypeClass(JSONObject jo) {
                return super.getTypeClass(jo);
            };
        }, mAct, mTag);
        ParaItem clientID = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
        ParaItem time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        // EncriptData runs twice: the URL-encoded ciphertext goes into data and the raw one into
        // the sign, with the client IP read again on each call.
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem device_type = ParaItem.buildItem("client_type", "G");
        ParaItem app_name = ParaItem.buildItem("AppName", mAppName);
        ParaItem device_id = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem appID = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem merchantID = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        
        // The parameter names are the same as in the ATM request, only passed in a different
        // order, with AppName first. A null mAppName is passed through as it stands if setAppName
        // was skipped.
        api.setNeedCache(false).setRequestMethod(1)
                .setPara(RequestUtil.buildPara(app_name, clientID, time, data, sign, device_type, device_id, merchantID, appID));
        api.loadObject(listener);
    }
}
