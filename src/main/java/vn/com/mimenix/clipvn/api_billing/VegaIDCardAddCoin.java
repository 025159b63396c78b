/*
 * Sends a prepaid-card top-up that adds coin to the account. The constructor picks the billing
 * host by service type and fixes the request time. doAddPackage posts an encrypted data field, a
 * signature over it, and the account, role, server and game fields to card_addcoin. Each outcome
 * is logged as a PAYMENT_CARD analytics event. A ZENID success updates the locally held mZenAmount
 * from the response. Other service types refresh the balance through getBalance, then report to
 * the global payment listener and close the activity.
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

public class VegaIDCardAddCoin implements ConstantAPI {
    private NativeActivityBase mAct;

    private AddRequestTag mTag;
    private String mCardCode;
    private String mCardSerial;
    private String mCardType;
    private String mSalt;
    private String mRequestTime;

    public VegaIDCardAddCoin(NativeActivityBase mAct, AddRequestTag mTag, String mCardCode, String mCardSerial, String mCardType, String mSalt) {
        // The base URL is a static shared field; ZENID accounts are sent to their own billing host
        // and all other types go to the common one.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        this.mAct = mAct;
        this.mTag = mTag;
        this.mCardCode = mCardCode;
        this.mCardSerial = mCardSerial;
        this.mCardType = mCardType;
        this.mSalt = mSalt;
        // Fixed once so that request_time and the time inside the signature match, whenever
        // doAddPackage is called.
        this.mRequestTime = VegaUtil.getCurrentTime();
    }

    public void doAddPackage() {
        // Although the method is named doAddPackage, it posts to the card_addcoin endpoint.
        NewApiBaseV1 api = new NewApiBaseV1("card_addcoin", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject network_type) {
                return super.getTypeClass(network_type);
            }
        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        // The data field is the URL-encoded cipher text, and the signature covers the same text
        // unencoded; both calls re-read the local IP and the singleton fields.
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

        // Unlike the package request, ServerId, AppId and ext_game are always sent here, whatever
        // the service type.
        api.setNeedCache(false).setRequestMethod(1).setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token, partner_id, refcode, device_id, ext_game, merchanr_id, server_id, roleId, roleName, app_id));


        api.loadObject(listener);
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {


        @Override
        public void onRequestError(String e) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, e);

            // Transport failures are logged to analytics with the raw error text after the -404
            // toast.
            GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "ERROR", e);
        }

        @Override
        public void onFinish(boolean ok, VegaObject data, final VegaJsonV1 response) {
            mAct.hideProgressDialog();
            if (ok) {
                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "SUCCESS", response.message);
                if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                    // For ZENID, the response data is parsed as a number, divided by
                    // mRateRecharge, and added to the stored balance string. For example, a stored
                    // "50", data "20000" and a rate of 1000 give 50 + 20 = 70.0, which is stored
                    // as "70.0". A non-numeric value throws NumberFormatException. No payment
                    // callback is made on this path.
                    double balance_old = Double.parseDouble(NativeVegaID.getInstance().mZenAmount);
                    double balance = Double.parseDouble(response.data);
                    double zen = balance_old + (balance / NativeVegaID.getInstance().mRateRecharge);
                    NativeVegaID.getInstance().mZenAmount = "" + zen;
                    mAct.finish();
                } else {
                    // The balance is refreshed first so that mTotal_Pay holds the new total when
                    // it is passed to onPayment with status 0.
                    final getBalance.OnGetBalanceListener mListener = new getBalance.OnGetBalanceListener() {
                        @Override
                        public void onResult(int total) {
                            NativeVegaID.getInstance().mAccount.mTotal_Pay = total;
                            try {

                                // If the reparsed response has no "message" key, the exception is
                                // only printed and the activity stays open.
                                NativeVegaID.getInstance().mPaymentListener.onPayment(0, new JSONObject(response.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.CARD, NativeVegaID.getInstance().mAccount.mTotal_Pay);

                                mAct.finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    getBalance.getBalance(mAct, mListener);
                }
            } else {
                // The failure event is logged before the code is dispatched, using the message
                // field of the response.
                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "ERROR", response.message);
                // Code -1 is handled with the same flow as success, including the ZENID balance
                // update and status 0 passed to onPayment.
                if (response.error == -1) {
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                        double balance_old = Double.parseDouble(NativeVegaID.getInstance().mZenAmount);
                        double balance = Double.parseDouble(response.data);
                        double zen = balance_old + (balance / NativeVegaID.getInstance().mRateRecharge);
                        NativeVegaID.getInstance().mZenAmount = "" + zen;
                        mAct.finish();
                    } else {
                        final getBalance.OnGetBalanceListener mListener = new getBalance.OnGetBalanceListener() {
                            @Override
                            public void onResult(int total) {
                                NativeVegaID.getInstance().mAccount.mTotal_Pay = total;
                                try {

                                    NativeVegaID.getInstance().mPaymentListener.onPayment(0, new JSONObject(response.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.CARD, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                                    // Finishes the activity when one is held; otherwise it ends
                                    // the whole process with System.exit.
                                    if (mAct != null)
                                        mAct.finish();
                                    else
                                        System.exit(0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        getBalance.getBalance(mAct, mListener);

                    }
                }
                // Codes -102 and -103 show fixed strings from resources and set the activity's
                // isError field; any other code shows the server's message with its code.
                if (response.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (response.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    try {
                        mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }


    };


    /**
     * Pipe-joins the client key, the card code, serial and type, the player, the local IP and the
     * client secret. It carries no product or amount fields, unlike the package request.
     */
    private String EncriptData(boolean encode) {
        String value = "";

        value = NativeVegaID.getInstance().CLIENT_KEY + "|" + mCardCode + "|" +
                mCardSerial + "|" + mCardType + "|" + NativeVegaID.getInstance().mPlayer + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        // Triple DES with the client secret, URL-encoded when sent as a parameter
        if (encode)
            value = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, value));
        else
            value = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, value);
        return value;
    }


    /**
     * Pipe-joins the client key, the unencoded cipher text, the salt, the local IP, the request
     * time and the client secret, then returns VegaUtil.MD5 of that string. It is the same scheme
     * as the package request.
     */
    private String doSign(String data_signature) {
        String sign_data = "";
        String result = "";
        sign_data = NativeVegaID.getInstance().CLIENT_KEY + "|" + data_signature + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        result = VegaUtil.MD5(sign_data);
        return result;
    }
}
