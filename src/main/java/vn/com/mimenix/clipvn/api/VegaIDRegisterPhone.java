/*
 * Requests a one-time code for registering with a phone number or email, sending an encrypted
 * payload and an MD5 signature as request "otpregister". One object serves both the first send and
 * a resend: isResendStatus, set before doRegisterPhone, decides whether success opens the
 * confirmation screen with the entered value or only shows a resend toast. The request time is
 * fixed at construction and used in both the request_time field and the signature.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.screen.VegaIDConfirmRegisterByPhoneEmail;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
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

public class VegaIDRegisterPhone implements ConstantAPI, Constant {
    private NativeActivityBase mAct;
    private String mMobile, mRequestTime, mSalt;
    private AddRequestTag mTag;
    private boolean isResendStatus;

    /**
     * Writes the static ApplicationBase.baseUrl, choosing the ZenID host or the default host, just
     * as registration does.
     */
    public VegaIDRegisterPhone(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = act;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setResendStatus(boolean params) {
        isResendStatus = params;
    }

    public void setSalt(String salt) {
        this.mSalt = salt;
    }

    public void setMailPhone(String email_phone) {
        this.mMobile = email_phone;
    }

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public void doRegisterPhone() {
        NewApiBaseV1 api = new NewApiBaseV1("otpregister", new JSONConverter() {

            @Override
            public Class getTypeClass(JSONObject json) {
                // Delegates to the base converter, so no specific account type is asked for. The
                // listener uses only the success flag, error code and message.
                return super.getTypeClass(json);
            }
        }, mAct, mTag);
        Log.e("Register", "Register");
        ParaItem CLIENT_KEY = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem REQUEST_TIME = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem DATA = ParaItem.buildItem("data", EncriptData(true));
        ParaItem SIGN = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        // Caching is off. The data field carries the URL-encoded ciphertext, while the signature
        // covers the raw ciphertext from a second EncriptData call.
        api.setNeedCache(false).setRequestMethod(1)
                .setPara(RequestUtil.buildPara(CLIENT_KEY, REQUEST_TIME, DATA, SIGN));
        api.loadObject(listener);

    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {
            // Transport failures are recorded in analytics even during a resend, unlike the
            // server-side failures handled below.
            NativeVegaID.getInstance().isLogined = false;
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
            GaUtil.getInstant(mAct).sendEvent("REGISTER", "ERROR", message);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject obj, VegaJsonV1 json) {
            mAct.hideProgressDialog();
            Log.e("register phone", json.toString());
            if (isSuccess) {
                GaUtil.getInstant(mAct).sendEvent("REGISTER", "SUCCESS", "");
                // A resend keeps the current screen. A first send hides the keyboard and opens the
                // confirmation screen, passing the entered value under phone_or_email.
                if (isResendStatus == true) {
                    mAct.showToast(mAct.getString(R.string.resend_success));
                } else {
                    SDKUtils.hideSoftKeyboard(mAct);
                    Bundle bundle = new Bundle();
                    bundle.putString("phone_or_email", mMobile);
                    mAct.showDetailScreen(new VegaIDConfirmRegisterByPhoneEmail(), bundle);
                }

            } else {
                // A failed server answer shows its error code and message, and analytics records
                // it only on a first send.
                NativeVegaID.getInstance().isLogined = false;
                try {
                    mAct.showToastError(json.error, (new JSONObject(json.toString())).getString("message"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isResendStatus == false) {
                    GaUtil.getInstant(mAct).sendEvent("REGISTER", "ERROR", json.message);
                }
            }

        }
    };

    /**
     * Payload is CLIENT_KEY|mobile|deviceId|ip|CLIENT_SECRET, so a value m becomes
     * KEY|m|device|ip|SECRET before triple-DES encryption keyed by CLIENT_SECRET. An unset mobile
     * enters as the text "null".
     */
    private String EncriptData(boolean isEncode) {
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + mMobile + "|" + Utils.getDeviceId(mAct) + "|"
                + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncode == true) {
            String encript = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
            return URLEncoder.encode(encript);
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        }
    }

    /**
     * Same scheme as registration: MD5 over client key, raw ciphertext, salt, local IP, request
     * time and secret. mSalt must be set first, or the text "null" goes into the hash.
     */
    private String doSign(String data) {
        String value = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|"
                + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(value);
    }

}
