/*
 * Confirms a MoMo recharge with the billing server and credits the shared NativeVegaID session
 * when the server accepts it. Callers construct it with the activity, which selects the billing
 * base URL and fixes the request time. They then fill in tag, order number, status, transaction
 * id, salt and amount through the setters before calling doConfirm. The order, status and
 * transaction id go into the encrypted data field and the salt into the signature. The amount is
 * used only locally, by the listener, to update balances.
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

public class ZenIDConfirmRechargeMomo implements ConstantAPI {
    private AddRequestTag mTag;
    private NativeActivityBase mAct;
    private String mOrderNo;
    private String mStatus;
    private String mTransId;
    private String mSalt;
    private int mAmount;
    private String mRequestTime;
    /**
     * Handles the doConfirm response; the progress dialog is hidden before any branch runs.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String error) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, error);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 json) {
            mAct.hideProgressDialog();

            // On success the ZenID balance grows by mAmount divided by the recharge rate, while
            // mTotal_Pay grows by the undivided mAmount. The payment listener then gets status 0
            // and the activity finishes. If re-parsing the response for its message throws, the
            // activity stays open.
            if (isSuccess) {
                try {
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                        double zenAmount = Double.parseDouble(NativeVegaID.getInstance().mZenAmount)
                                + mAmount / NativeVegaID.getInstance().mRateRecharge;
                        NativeVegaID.getInstance().mZenAmount = zenAmount + "";
                    }
                    NativeVegaID.getInstance().mAccount.mTotal_Pay+=mAmount;
                    NativeVegaID.getInstance().mPaymentListener.onPayment(0, new JSONObject(json
                            .toString()).getString("message"), SDKHelper.VegaIDPaymentWay.MOMO,NativeVegaID.getInstance().mAccount.mTotal_Pay);
                    mAct.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Code -1 credits the same amounts as success, but reports status -1 to the
                // payment listener.
                if (json.error == -1) {
                    try {
                        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                            double zenAmount = Double.parseDouble(NativeVegaID.getInstance().mZenAmount)
                                    + mAmount / NativeVegaID.getInstance().mRateRecharge;
                            NativeVegaID.getInstance().mZenAmount = zenAmount + "";
                        }
                        NativeVegaID.getInstance().mAccount.mTotal_Pay+=mAmount;
                        NativeVegaID.getInstance().mPaymentListener.onPayment(-1, new JSONObject(json
                                .toString()).getString("message"), SDKHelper.VegaIDPaymentWay.MOMO,NativeVegaID.getInstance().mAccount.mTotal_Pay);
                        mAct.finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (json.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (json.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError =-102;
                } else
                    try {
                        mAct.showToastError(json.error,new JSONObject(json.toString()).getString
                                ("message"));
                    } catch (JSONException e) {
                        Log.e("exception",e.toString());
                    }


            }
        }
    };

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setOrderNo(String orderNo) {
        mOrderNo = orderNo;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public void setTransId(String transid) {
        mTransId = transid;
    }

    /**
     * The salt only enters the signature, never the encrypted data.
     */
    public void setSalt(String salt) {
        mSalt = salt;
    }

    /**
     * Not sent to the server; it is only added to the local balances once the confirmation
     * succeeds.
     */
    public void setAmount(int amount){
        mAmount = amount;
    }

    /**
     * Replaces the application-wide base URL, chosen by service type. It also captures the request
     * time that both request_time and the signature use later.
     */
    public ZenIDConfirmRechargeMomo(NativeActivityBase act) {

        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = act;
        mRequestTime = VegaUtil.getCurrentTime();

    }

    /**
     * The setters must run first: unset string fields are concatenated as "null" into the
     * encrypted and signed text. The converter only defers to the default JSONConverter behaviour.
     */
    public void doConfirm() {
        NewApiBaseV1 api = new NewApiBaseV1("RechargeMomoConfirm", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jsonObject) {
                return super.getTypeClass(jsonObject);
            }
        }, mAct, mTag);
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem token = ParaItem.buildItem("access_token", PreferenceUtil
                .getRememberAccessToken(mAct));
        ParaItem appid = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        // Signs the unencoded ciphertext from a separate EncriptData call, while the data
        // parameter carries its URL-encoded form.
        ParaItem signature = ParaItem.buildItem("sign",
                doSign(EncriptData(false)));
        api.setNeedCache(false)
                .setRequestMethod(1)
                .setPara(RequestUtil.buildPara(client_key,appid, request_time, data, signature, token));

        api.loadObject(listener);
    }

    /**
     * Joins client key, order number, status, transaction id, local IP and client secret with "|"
     * and encrypts the result with VegaUtil.tripleDesEncrypt, keyed by the client secret. The
     * ciphertext is URL-encoded only when isEncode is true.
     */
    private String EncriptData(boolean isEncode) {
        String key =  NativeVegaID.getInstance().CLIENT_KEY + "|"
                +mOrderNo + "|"
                + mStatus + "|"
                + mTransId + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return isEncode ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance()
                .CLIENT_SECRET, key)) : VegaUtil
                .tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, key);
    }

    /**
     * Hashes client key, data, salt, local IP, request time and client secret, joined by "|", with
     * VegaUtil.MD5. Any change in field order changes the result.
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
