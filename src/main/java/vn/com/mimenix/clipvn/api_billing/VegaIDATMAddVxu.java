/*
 * Requests an ATM top-up payment URL from the billing server and opens it in the payment webview.
 * A caller builds the object with the activity, sets the tag, amount, salt and the other values,
 * then calls doATMAddPackage. That call posts encrypted and signed parameters and hands the reply
 * to the listener field. The constructor points the static ApplicationBase.baseUrl at the billing
 * host, so any code that reads it afterwards sees that host. When the server reports -103, the
 * stored fields are passed on to VegaIDRefreshToken.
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

public class VegaIDATMAddVxu implements ConstantAPI {

    /**
     * Amount placed in the encrypted payload and passed as "amount" to the webview; if setVxu was
     * never called, string concatenation writes "null" in its place.
     */
    private String mVxu;
    /**
     * Taken once at construction and used both as request_time and inside doSign, so the two
     * values always match for one object.
     */
    private String mRequestTime;
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    /**
     * Read only by doSign and when forwarding to the token refresh; it is not part of the
     * encrypted data.
     */
    private String mSalt;
    /**
     * The request itself reads server, role, partner, refcode, app and merchant values from the
     * NativeVegaID instance; these fields are read only when forwarding to VegaIDRefreshToken on
     * -103.
     */
    private String mRefcode;
    private String mPartnerId;
    private String mMerchantId;
    private String mRoleId;
    private String mRoleName;
    private String mServerId;
    private String mAppId;

    public VegaIDATMAddVxu(NativeActivityBase activity) {
        // Overwrites a static base URL, so it must run before doATMAddPackage builds its request,
        // and other code reading ApplicationBase.baseUrl afterwards gets the billing URL.
        ApplicationBase.baseUrl = SDKUtils.getUrlBilling();

        mAct = activity;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setVxu(String vxu) {
        mVxu = vxu;
    }

    public void setSalt(String salt) {
        mSalt = salt;
    }

    public void setPartnerId(String partnerId) {
        mPartnerId = partnerId;
    }

    public void setRefcode(String ref) {
        mRefcode = ref;
    }

    public void setMerchantId(String merchanrId) {
        mMerchantId = merchanrId;
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    public void setRole(String roleId, String roleName) {
        this.mRoleId = roleId;
        this.mRoleName = roleName;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public void doATMAddPackage() {
        // The endpoint name is fixed to atm_addvxu; the anonymous converter only defers to the
        // default type lookup.
        NewApiBaseV1 api = new NewApiBaseV1("atm_addvxu", new JSONConverter() {

            @Override
            public Class getTypeClass(JSONObject jsonObject) {

                return super.getTypeClass(jsonObject);
            }
        }, mAct, mTag);
        ParaItem param1 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem param2  = ParaItem.buildItem("request_time", mRequestTime);
        // The data parameter carries URL-encoded ciphertext, while the sign is computed over the
        // raw ciphertext, so EncriptData runs twice with different flags.
        ParaItem param3  = ParaItem.buildItem("data", EncriptData(true));
        ParaItem param4  = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem param5  = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem param6  = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
        ParaItem param7  = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem param8  = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        ParaItem param9  = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem param10  = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem param11  = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem param12  = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem param13  = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);

        // request method 1 = POST
        api.setNeedCache(false).setRequestMethod(1).setPara(
                RequestUtil.buildPara(param1, param2, param3, param4, param5, param9, param10, param11, param13, param6, param7, param8, param12));

        api.loadObject(listener);
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String errorMsg) {
            Log.e("error", errorMsg);
            // The dialog is hidden on both the error and finish paths so it never stays up after a
            // reply; -404 is the code shown for transport errors.
            mAct.hideProgressDialog();
            mAct.showToastError(-404, errorMsg);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 jsonObject) {
            mAct.hideProgressDialog();
            if (isSuccess) {
                try {
                    // show webview
                    Bundle b = new Bundle();
                    // On success the response data field is used as the payment page URL.
                    b.putString("url payment", jsonObject.data);
                    ((VegaIDActivityBilling) mAct).setNextFragment(true);
                    b.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.ATM.toString());
                    Log.e("atm", SDKHelper.VegaIDPaymentWay.ATM.toString());
                    b.putString("amount", mVxu);
                    mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), b);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // For -102 the code only reports the token error and flags the activity; no retry
                // is made.
                if (jsonObject.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (jsonObject.error == -103) {
                    // For -103 every stored value, plus the flag and salt, goes to
                    // VegaIDRefreshToken, so the setters must have been called for the refresh to
                    // carry them.
                    VegaIDRefreshToken refreshAccessToken = new VegaIDRefreshToken(mAct);
                    refreshAccessToken.setMerchantId(mMerchantId);
                    refreshAccessToken.setAppId(mAppId);
                    refreshAccessToken.setRefcode(mRefcode);
                    refreshAccessToken.setRole(mRoleId, mRoleName);
                    refreshAccessToken.setServerId(mServerId);
                    refreshAccessToken.setFlag("action atm vxu");
                    refreshAccessToken.setVxu(mVxu);
                    refreshAccessToken.setPartnerId(mPartnerId);
                    refreshAccessToken.setSalt(mSalt);
                    refreshAccessToken.doRefreshToken();
                } else {
                    try {
                        // For any other error the raw JSON is parsed again to read message; if
                        // parsing fails or message is absent, the exception is printed and no
                        // toast appears.
                        mAct.showToastError(jsonObject.error, new JSONObject(jsonObject.toString()).getString("message").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Get data to push to server
     */
    private String EncriptData(boolean urlEncode) {
        // Plain text is key|amount|local IP|secret, for example amount 50000 gives k|50000|ip|s,
        // which is then passed to tripleDesEncrypt with CLIENT_SECRET as its first argument.
        String pre = NativeVegaID.getInstance().CLIENT_KEY +"|"+ mVxu +"|"+ VegaUtil.getLocalIpAddress() +"|"+ NativeVegaID.getInstance().CLIENT_SECRET;
        String data;
        if (urlEncode) {
            // URLEncoder.encode without a charset uses the platform default encoding.
            data = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, pre));
        } else {
            data = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, pre);
        }
        return data;
    }
    /**
     * Create a sign base on MD5
     */
    private String doSign(String data) {
        // The sign input joins key, ciphertext, salt, local IP, request time and secret with |, as
        // in k|C|salt|ip|t|s, and is MD5-hashed; the IP is fetched here separately from the call
        // made in EncriptData.
        String preSign = NativeVegaID.getInstance().CLIENT_KEY +"|"+ data +"|"+ mSalt +"|"+ VegaUtil.getLocalIpAddress() +"|"+ mRequestTime +"|"+ NativeVegaID.getInstance().CLIENT_SECRET;
        String sign = VegaUtil.MD5(preSign);
        return sign;
    }
}
