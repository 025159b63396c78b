/*
 * Builds and sends a password-reset request and reacts to the server's answer in the hosting
 * activity. The constructor picks the shared base URL and fixes the request time. The caller then
 * sets the tag, code, email or phone and new password, and finally calls doResetPassword. That
 * method packs the inputs into one triple-DES ciphertext, signs it with an MD5 over key,
 * ciphertext, time, IP and secret, and posts four parameters to "pwd_reset". The listener hides
 * the progress dialog and shows the server message. On success it also returns the user to the
 * login screen.
 */
package vn.com.mimenix.clipvn.api;

import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentLogin;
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

public class VegaIDResetPassword implements ConstantAPI {

    private NativeActivityBase mAct;

    private AddRequestTag mAddRequestTag;

    private NewApiBaseV1 doReset;

    public VegaIDResetPassword(NativeActivityBase activity) {
        // ApplicationBase.baseUrl is static, so whichever of these API objects was constructed
        // last decides the host for every later request. The service type read here must already
        // be set on the NativeVegaID singleton.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }

        mAct = activity;

        // The time is captured once here and used both as the request_time parameter and inside
        // the signature, so the two always match. Calling doResetPassword again on the same object
        // reuses this earlier time.
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setRequestTag(AddRequestTag tag) {
        this.mAddRequestTag = tag;
    }

    private String mCode;

    public void setCode(String code) {
        this.mCode = code;
    }

    private String mEmailOrPhone;

    public void setMailPhone(String mailPhone) {
        this.mEmailOrPhone = mailPhone;
    }

    private String mNewPass;

    public void setNewPass(String newPass) {
        this.mNewPass = newPass;
    }

    private String mRequestTime;

    public void doResetPassword() {

        doReset = new NewApiBaseV1("pwd_reset", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject obj) {
                return super.getTypeClass(obj);
            }
        }, mAct, mAddRequestTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);

        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);

        // The URL-encoded ciphertext is what travels as the data parameter. The signature on the
        // next line is computed over the ciphertext before URL encoding, not over the value sent.
        ParaItem data = ParaItem.buildItem("data", EncriptData(mNewPass, mCode, mEmailOrPhone, true));

        ParaItem sign = ParaItem.buildItem("sign", getSign(EncriptData(mNewPass, mCode, mEmailOrPhone, false)));

        doReset.setPara(RequestUtil.buildPara(client_key, request_time, data, sign)).setNeedCache(false).setRequestMethod(1);
        doReset.loadObject(listener);
    }

    private String EncriptData(String newPass, String code, String email, boolean isUrlEnCode) {
        String temp = NativeVegaID.CLIENT_KEY + "|" + VegaUtil.MD5(newPass) + "|" + code + "|" + email + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.CLIENT_SECRET;
        String encrip = "";
        if (isUrlEnCode) { //UrlEncode
            encrip = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, temp));
        } else {
            encrip = VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, temp);
        }
        return encrip;
    }

    // MD5 of CLIENT_KEY|data|request_time|ip|CLIENT_SECRET
    private String getSign(String localPass) {
        // The local IP is looked up again here rather than reused from EncriptData.
        String sign = NativeVegaID.CLIENT_KEY + "|" + localPass + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.CLIENT_SECRET;
        return VegaUtil.MD5(sign);
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(final String message) {
            GaUtil.getInstant(mAct).sendEvent("MISS PASSWORD", "ERROR", message);
            mAct.hideProgressDialog();
            // Network failures are reported with the fixed code -404 instead of a server error
            // code.
            mAct.showToastError(-404, message);
        }

        @Override
        public void onFinish(boolean success, final VegaObject baseResult, final VegaJsonV1 entry) {
            Log.e("reset password", entry.toString());
            mAct.hideProgressDialog();
            try {
                // The server message is shown whatever the outcome. A body without a message field
                // only logs the JSONException, and the flow continues.
                mAct.showToast(new JSONObject(entry.toString()).getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (success) {
                SDKUtils.hideSoftKeyboard(mAct);

                GaUtil.getInstant(mAct).sendEvent("REGISTER", "SUCCESS", entry.message);

                // The cast requires the hosting activity to be a VegaIDActivityHome; any other
                // NativeActivityBase throws ClassCastException here.
                VegaIDActivityHome act = (VegaIDActivityHome) mAct;

                // The flag is stored on the activity right before it swaps to a new
                // VegaIDFragmentLogin.
                act.isFocusPassword = true;

                mAct.backHomeScreenContent(new VegaIDFragmentLogin(), null);
            } else {
                try {
                    // On failure a second toast carrying the server's error code follows the plain
                    // toast shown above.
                    mAct.showToastError(entry.error, new JSONObject(entry.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                GaUtil.getInstant(mAct).sendEvent("REGISTER", "ERROR", entry.message);
            }

        }
    };

}
