/*
 * Confirms a MoMo wallet recharge with the billing server and then updates the balances held in
 * memory by the amount recorded on this object. The caller sets the order number, status,
 * transaction id, salt, amount and tag, then calls doConfirm. That posts an encrypted order string
 * and an MD5 sign built from it, the same way the other billing requests do. The listener credits
 * mAmount to the account total, and for the ZenID service it also credits mAmount divided by
 * mRateRecharge to the ZenID balance. It then calls the payment listener and closes the activity,
 * or shows an error.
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
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDConfirmRechargeMomo implements ConstantAPI {
    private String mSalt;

    private NativeActivityBase mAct;

    private AddRequestTag mTag;

    private String mOrderNo;

    private String mStatus;

    private String mTransId;
    /**
     * Captured in the constructor and used both as request_time and inside the sign.
     */
    private String mRequestTime;

    /**
     * The billing URL is chosen from the service type and written to the shared static
     * ApplicationBase.baseUrl.
     */
    public VegaIDConfirmRechargeMomo(NativeActivityBase act) {
        if(NativeVegaID.getInstance().mServiceType== SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        }else
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = act;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public void setOrderNo(String orderNo) {
        this.mOrderNo = orderNo;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public void setTransId(String transId) {
        this.mTransId = transId;
    }

    public void setSalt(String mSalt) {
        this.mSalt = mSalt;
    }

    /**
     * Sends client_key, AppId, request_time, data, sign and access_token, with caching turned off.
     */
    public void doConfirm() {
        NewApiBaseV1 doGetProduct = new NewApiBaseV1("RechargeMomoConfirm", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject obj) {
                return super.getTypeClass(obj);
            }
        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        // Here the ciphertext is URL-encoded for the form field; the sign below is computed over
        // the unencoded ciphertext.
        ParaItem data = ParaItem.buildItem("data", this.EncriptData(true));
        ParaItem app_id = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem sign = ParaItem.buildItem("sign", this.doSign(this.EncriptData(false)));
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        doGetProduct.setNeedCache(false).setRequestMethod(1)
                .setPara(RequestUtil.buildPara(client_key,app_id, request_time, data, sign, access_token));
        doGetProduct.loadObject(listener);
    }

    /**
     * The balance is never re-fetched here: totals are updated locally from mAmount, so setAmount
     * must be called before the response arrives.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
            mAct.hideProgressDialog();
            if (isSuccess) {
                try {
                    // For example, mZenAmount "100", mAmount 50000 and mRateRecharge 1000 give 100
                    // + 50 = 150.0, stored back as the string "150.0".
                    if(NativeVegaID.getInstance().mServiceType== SDKHelper.VegaIDServiceType.ZENID){
                        double balance=Double.parseDouble(NativeVegaID.getInstance().mZenAmount)+(mAmount/NativeVegaID.getInstance().mRateRecharge);
                        NativeVegaID.getInstance().mZenAmount=balance+"";
                    }
                    // The total is credited before the message is parsed, so if parsing throws a
                    // JSONException the credit stays in place, but the listener call and finish()
                    // are skipped.
                    NativeVegaID.getInstance().mAccount.mTotal_Pay += mAmount;
                    // Code 0 marks success; the message is re-parsed from response.toString().
                    NativeVegaID.getInstance().mPaymentListener.onPayment(0,new
                            JSONObject(response.toString()).getString("message"),SDKHelper.VegaIDPaymentWay.MOMO, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                    mAct.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Error -1 credits the same amounts as success, but reports code -1 to the payment
                // listener.
                if (response.error == -1) {
                    try {
                        if(NativeVegaID.getInstance().mServiceType== SDKHelper.VegaIDServiceType.ZENID){
                            double balance=Double.parseDouble(NativeVegaID.getInstance().mZenAmount)+(mAmount/NativeVegaID.getInstance().mRateRecharge);
                            NativeVegaID.getInstance().mZenAmount=balance+"";
                        }
                        NativeVegaID.getInstance().mAccount.mTotal_Pay += mAmount;
                        NativeVegaID.getInstance().mPaymentListener.onPayment(-1,new
                                JSONObject(response.toString()).getString("message"),SDKHelper.VegaIDPaymentWay.MOMO, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                        mAct.finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.error == -102){
                    mAct.showToastError(-102,mAct.getString(R.string.accesstoken_error));
                    mAct.isError=-102;
                }else if (response.error == -103){
                    mAct.showToastError(-103,mAct.getString(R.string.phienlamviechethan));
                    mAct.isError=-102;
                }else {
                    // Any other error shows the server's message under the server's error code; a
                    // parse failure is only logged.
                    try {
                        mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        Log.e("exception", e.toString());
                    }
                }
            }
        }
    };
    /**
     * Recharge amount used only in the response handler; it stays 0, and so adds nothing, unless
     * setAmount is called.
     */
    private int mAmount;

    //Ma Hoa Data=ClientKey|OrderNo|Status|TransId|LocalIP|Secret
    private String EncriptData(boolean isEncode) {
        // Builds ClientKey|OrderNo|Status|TransId|LocalIP|Secret, for example "K|N1|ok|T9|<ip>|S",
        // and encrypts it under CLIENT_SECRET; only isEncode adds URL-encoding.
        String data_encode;
        String data_encript = "";
        String clientKey = NativeVegaID.getInstance().CLIENT_KEY;
        String orderNos = mOrderNo;
        String status = mStatus;
        String transId = mTransId;
        String Ip = VegaUtil.getLocalIpAddress();
        String clientSecret = NativeVegaID.getInstance().CLIENT_SECRET;
        data_encode = clientKey + "|" + orderNos + "|" + status + "|" + transId + "|" + Ip + "|" + clientSecret;

        if (isEncode) {
            data_encript = URLEncoder.encode(VegaUtil.tripleDesEncrypt(clientSecret, data_encode));
        } else
            data_encript = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data_encode);
        return data_encript;
    }

    //Ma hoa sign=md5(ClientKey|dataDesEncripted|Salt|LocalIP|RequestTime|Secret)
    private String doSign(String dataDesEncripted) {
        // Receives the raw ciphertext; the local IP is read again here rather than reused from
        // EncriptData.
        String sign = null;
        String clientKey = NativeVegaID.getInstance().CLIENT_KEY;
        String ip = VegaUtil.getLocalIpAddress();
        String requestTime = mRequestTime;
        String clientSecret = NativeVegaID.getInstance().CLIENT_SECRET;
        sign = clientKey + "|" + dataDesEncripted + "|" + mSalt + "|" + ip + "|" + requestTime + "|" + clientSecret;
        sign = VegaUtil.MD5(sign);
        return sign;
    }

    public void setAmount(int amount) {
        mAmount = amount;
    }
}
