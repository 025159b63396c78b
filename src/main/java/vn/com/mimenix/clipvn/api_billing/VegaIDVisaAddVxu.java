/*
 * Builds and sends a signed visa_addvxu billing request, then routes the reply. A caller
 * constructs it with an activity, calls the setters, then calls doRecharge. doRecharge sends the
 * client key, the request time, a triple-DES payload from EncriptData and an MD5 signature from
 * doSign; the other request fields are read from the NativeVegaID singleton, not from the setters.
 * On success the listener opens VegaIDFragmentPaymentWebview. On error -103 the setter values are
 * handed to VegaIDRefreshToken instead.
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
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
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

public class VegaIDVisaAddVxu implements ConstantAPI {
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private String mRequestTime;
    private String mVxu;
    /**
     * The fields from here to mAppId are read only when they are forwarded to VegaIDRefreshToken
     * on error -103. The request itself takes the same-named values from NativeVegaID.
     */
    private String mPartnerId;
    private String mRefcode;
    private String mMerchantId;
    private String mServerId;
    private String mRoleId;
    private String mRoleName;
    private String mAppId;
    private String mSalt;

    public VegaIDVisaAddVxu(NativeActivityBase act) {
        // VegaIDVxuAddCoin writes the same static field, so the constructor that ran last decides
        // the host. It is set here, before doRecharge builds NewApiBaseV1.
        ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = act;
        // The time is captured once per instance and used both as request_time and inside doSign,
        // so the two always match. Calling doRecharge again on the same instance reuses this
        // timestamp.
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setTag(AddRequestTag tag) {
        this.mTag = tag;
    }

    public void setVxu(String vxu) {
        this.mVxu = vxu;
    }

    public void setSalt(String salt) {
        this.mSalt = salt;
    }

    public void setPartnerId(String partnerId) {
        this.mPartnerId = partnerId;
    }

    public void setRefcode(String refcode) {
        this.mRefcode = refcode;
    }

    public void setMerchantId(String merchantId) {
        this.mMerchantId = merchantId;
    }

    public void setServerId(String serverId){
        this.mServerId = serverId;
    }

    public void setRole(String roleId, String roleName){
        this.mRoleId = roleId;
        this.mRoleName = roleName;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public void doRecharge() {
        NewApiBaseV1 api = new NewApiBaseV1("visa_addvxu",
                new JSONConverter() {
                    @Override
                    public Class getTypeClass(JSONObject json) {
                        return super.getTypeClass(json);
                    }
                },
                mAct, mTag);
        ParaItem p1 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem p2 = ParaItem.buildItem("request_time", mRequestTime);
        // EncriptData runs twice and reads the local IP each time. The URL-encoded ciphertext is
        // sent as data, while the signature covers the raw ciphertext.
        ParaItem p3 = ParaItem.buildItem("data", EncriptData(true));
        ParaItem p4 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem p5 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem p6 = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
        ParaItem p7 = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem p8 = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        ParaItem p9 = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem p10 = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem p11 = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem p12 = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem p13 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        // The order passed to buildPara is not the p-numbering: PartnerId, Refcode, DeviceId and
        // MerchanrId come before ServerId, the role fields and AppId.
        api.setNeedCache(false).setRequestMethod(1).setPara(RequestUtil.buildPara(p1, p2, p3, p4, p5, p9, p10, p11, p13, p6, p7, p8, p12));
        api.loadObject(listener);
    }

    /**
     * Both callbacks hide the progress dialog before doing anything else, whatever the outcome.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            mAct.hideProgressDialog();
            // Transport failures always show the fixed code -404 with the raw error text.
            mAct.showToastError(-404, error);
        }

        @Override
        public void onFinish(boolean success, VegaObject obj, final VegaJsonV1 response) {
            mAct.hideProgressDialog();
            if (success) {
                try {
                    Bundle data = new Bundle();
                    data.putString("url payment", response.data);
                    ((VegaIDActivityBilling) mAct).setNextFragment(true);
                    data.putString("ph\u01b0\u01a1ng th\u1ee9c thanh to\u00e1n qua webview", SDKHelper.VegaIDPaymentWay.VISA.toString());
                    Log.e("atm",SDKHelper.VegaIDPaymentWay.VISA.toString());
                    // The amount handed to the webview is the caller's mVxu, not a value taken
                    // from the response.
                    data.putString("amount", mVxu);
                    mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // For -102 the user sees the resource message, and the code is stored in
                // mAct.isError.
                if (response.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (response.error == -103) {
                    // refresh the access token
                    VegaIDRefreshToken refreshToken = new VegaIDRefreshToken(mAct);
                    refreshToken.setMerchantId(mMerchantId);
                    refreshToken.setAppId(mAppId);
                    refreshToken.setRefcode(mRefcode);
                    refreshToken.setRole(mRoleId, mRoleName);
                    refreshToken.setServerId(mServerId);
                    refreshToken.setFlag("action atm vxu");
                    refreshToken.setVxu(mVxu);
                    refreshToken.setPartnerId(mPartnerId);
                    refreshToken.setSalt(mSalt);
                    refreshToken.doRefreshToken();
                } else {
                    String message = null;
                    try {
                        // Any other code re-parses response.toString() as JSON to read message. If
                        // parsing fails, the stack trace is printed and the user sees nothing.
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
     * The plaintext is CLIENT_KEY|vxu|localIP|CLIENT_SECRET, triple-DES encrypted with
     * CLIENT_SECRET. For example, vxu "100" gives CLIENT_KEY|100|ip|CLIENT_SECRET. With isEncoder
     * true the ciphertext is URL-encoded for the data parameter; with false it is returned raw for
     * signing.
     */
    private String EncriptData(boolean isEncoder) {
        String strCKey = NativeVegaID.getInstance().CLIENT_KEY;
        String strMPIN = mVxu;
        String strLocalIP = VegaUtil.getLocalIpAddress();
        String strCSecret = NativeVegaID.getInstance().CLIENT_SECRET;
        String strData = strCKey + "|" + strMPIN + "|" + strLocalIP + "|" + strCSecret;
        if (isEncoder) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, strData));
        } else
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, strData);
    }

    /**
     * The signature is MD5 over CLIENT_KEY|data|salt|localIP|requestTime|CLIENT_SECRET. The local
     * IP is read again here, apart from EncriptData's reads.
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
