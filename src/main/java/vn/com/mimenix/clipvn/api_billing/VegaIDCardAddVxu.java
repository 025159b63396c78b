/*
 * Sends a prepaid card top-up to the billing server and, once the server answers, refreshes the
 * account balance and tells the registered listeners. The caller fills in the card code, serial,
 * type, salt and request tag through the setters and then calls doAddVxu. That builds a POST
 * request whose "data" field is the card string encrypted with VegaUtil.tripleDesEncrypt under the
 * client secret, and whose "sign" is a VegaUtil.MD5 hash over that ciphertext, the salt, the local
 * IP, the request time and the secret. The reply goes to rechargeByCardListener, which hides the
 * progress dialog and records an analytics event. It then either re-reads the balance and closes
 * the activity, or shows an error toast and leaves the activity open.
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

public class VegaIDCardAddVxu implements ConstantAPI {
    /**
     * mRequestTime is captured once, in the constructor, and is both sent as request_time and
     * hashed into the sign, so for one instance the two always match; of these fields only the
     * card code, serial and type are read when the request is built.
     */
    private String mRequestTime, mCardCode, mCardSerial, mCardType, mGName, mRefcode, mServerId, mRoleID, mRoleName, mPartnerId, mMerchantId, mAppId;

    private String mPayCode;

    /**
     * The salt is never sent as its own parameter; it only enters the sign, and if setSalt was not
     * called, string concatenation puts the text "null" in its place.
     */
    private String mSalt;

    /**
     * The activity serves as the network context, the source of the stored access token and device
     * id, and the host for dialogs, toasts and finish().
     */
    private NativeActivityBase mAct;

    private AddRequestTag mTag;


    /**
     * Overwrites the shared static ApplicationBase.baseUrl with the billing URL, so creating this
     * object changes the base URL seen by any other code that reads that field.
     */
    public VegaIDCardAddVxu(NativeActivityBase act) {
        ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = act;
        mRequestTime = VegaUtil.getCurrentTime();

    }

    public void setPartnerId(String mPartnerId) {
        this.mPartnerId = mPartnerId;
    }

    public void setRefcode(String mRefcode) {
        this.mRefcode = mRefcode;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public void setServerId(String mServerId) {
        this.mServerId = mServerId;
    }

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public void setCardCode(String mCardCode) {
        this.mCardCode = mCardCode;
    }

    public void setCardSerial(String mCardSerial) {
        this.mCardSerial = mCardSerial;
    }

    public void setCardType(String mCardType) {
        this.mCardType = mCardType;
    }

    public void setMerchantId(String mMerchantId) {
        this.mMerchantId = mMerchantId;
    }

    public void setRole(String roleID, String roleName) {
        mRoleID = roleID;
        mRoleName = roleName;
    }


    /**
     * The salt must be set before doAddVxu, because doSign reads it while the request is being
     * assembled.
     */
    public void setSalt(String salt) {
        mSalt = salt;
    }

    /**
     * Expects the card fields and salt to be set already; each call re-reads the local IP, the
     * access token and the singleton's identity fields, but reuses the request time fixed at
     * construction.
     */
    public void doAddVxu() {
        // The anonymous converter only delegates to JSONConverter, so the response is parsed
        // exactly as the base converter would parse it.
        NewApiBaseV1 doAddPackage = new NewApiBaseV1("card_addvxu", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject obj) {
                return super.getTypeClass(obj);
            }
        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        // EncriptData runs twice: here the ciphertext is URL-encoded for the form field, while the
        // next line signs the raw, unencoded ciphertext.
        ParaItem data_card = ParaItem.buildItem("data", this.EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", this.doSign(this.EncriptData(false)));
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        // Server, role, partner, refcode, app and merchant values are read from the NativeVegaID
        // singleton, not from this object's own fields.
        ParaItem serverId = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
        ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        ParaItem partnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem deviceID = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem appId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem merchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        // Caching is turned off for this call, and the parameter list is built in one call from
        // every item created above.
        doAddPackage.setNeedCache(false).setRequestMethod(1)
                .setPara(RequestUtil.buildPara(client_key, request_time, data_card, sign, access_token, partnerId, refcode, deviceID, merchantId, serverId, roleId, roleName, appId));
        doAddPackage.loadObject(rechargeByCardListener);
    }


    /**
     * Handles the card top-up outcome; every branch first hides the progress dialog.
     */
    private LoadObjectListenerV1 rechargeByCardListener = new LoadObjectListenerV1() {

        // Used when the request yields no server result; the message is shown with the fixed code
        // -404 and logged as a PAYMENT_CARD error.
        @Override
        public void onRequestError(String message) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
            GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "ERROR", message);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, final VegaJsonV1 response) {
            mAct.hideProgressDialog();
            if (isSuccess) {
                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "SUCCESS", response.message);
                // On success the balance is fetched again from the server rather than computed
                // locally, and the activity closes only after that result arrives.
                getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                    @Override
                    public void onResult(int numberOfVxu) {
                        // Replaces the cached total with the fetched value before either listener
                        // is notified, so both listeners see the fresh number.
                        NativeVegaID.getInstance().mAccount.mTotal_Pay = numberOfVxu;
                        if (NativeVegaID.getInstance().mShowAccountListener != null) {
                            try {
                                // The message is re-parsed from response.toString(); a
                                // JSONException is only printed, and the code still goes on to the
                                // next listener and finish().
                                NativeVegaID.getInstance().mShowAccountListener.onChanged(new JSONObject(response.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.RECHARGE_VXU);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (NativeVegaID.getInstance().mOnRechargeVxuListener != null) {
                            try {
                                NativeVegaID.getInstance().mOnRechargeVxuListener.onResult(0, new JSONObject(response.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.CARD, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        mAct.finish();
                    }
                });
            } else {
                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "ERROR", response.message);
                // Error -1 takes the same balance-refresh path as success, but reports code -1 to
                // the recharge listener.
                if (response.error == -1) {
                    getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                        @Override
                        public void onResult(int numberOfVxu) {
                            NativeVegaID.getInstance().mAccount.mTotal_Pay = numberOfVxu;
                            if (NativeVegaID.getInstance().mShowAccountListener != null) {
                                try {
                                    NativeVegaID.getInstance().mShowAccountListener.onChanged(new JSONObject(response.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.RECHARGE_VXU);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (NativeVegaID.getInstance().mOnRechargeVxuListener != null) {
                                try {
                                    NativeVegaID.getInstance().mOnRechargeVxuListener.onResult(-1, new JSONObject(response.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.CARD, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            mAct.finish();
                        }
                    });
                } else if (response.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (response.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    // Any other error shows the server's own message under the server's error
                    // code.
                    try {
                        mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };


    //Ma Hoa Data card=ClientKey|CardCode|CardSerial|CardType|LocalIP|Secret
    private String EncriptData(boolean isEncode) {
        // Builds ClientKey|CardCode|CardSerial|CardType|LocalIP|Secret; for example key K, code
        // 123, serial 456, type T and secret S give "K|123|456|T|<ip>|S". Both branches encrypt it
        // under CLIENT_SECRET, and only isEncode decides whether the result is URL-encoded.
        String data_encode;
        String data_encript = "";
        String clientKey = NativeVegaID.getInstance().CLIENT_KEY;
        String cardCode = mCardCode;
        String serial = mCardSerial;
        String cardType = mCardType;
        String Ip = VegaUtil.getLocalIpAddress();
        String clientSecret = NativeVegaID.getInstance().CLIENT_SECRET;
        data_encode = clientKey + "|" + cardCode + "|" + serial + "|" + cardType + "|" + Ip + "|" + clientSecret;

        // The one-argument URLEncoder.encode uses the platform default charset.
        if (isEncode) data_encript = URLEncoder.encode(VegaUtil.tripleDesEncrypt(clientSecret, data_encode));
        else
            data_encript = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data_encode);
        return data_encript;
    }

    //Ma hoa sign=md5(ClientKey|dataDesEncripted|Salt|LocalIP|RequestTime|Secret)
    private String doSign(String dataDesEncripted) {
        // Takes the raw ciphertext, not the URL-encoded form, and returns the VegaUtil.MD5 result
        // for ClientKey|data|Salt|LocalIP|RequestTime|Secret.
        String sign = null;
        String clientKey = NativeVegaID.getInstance().CLIENT_KEY;
        String ip = VegaUtil.getLocalIpAddress();
        String requestTime = mRequestTime;
        String clientSecret = NativeVegaID.getInstance().CLIENT_SECRET;
        sign = clientKey + "|" + dataDesEncripted + "|" + mSalt + "|" + ip + "|" + requestTime + "|" + clientSecret;
        sign = VegaUtil.MD5(sign);
        return sign;
    }


}
