/*
 * Requests a one-time code for a phone number or email and reports the result through the hosting
 * activity. The constructor sets the shared base URL and the request time. The caller then sets
 * the address, type, tag and flag before calling sendOTP. The address is triple-DES encrypted
 * together with the client key, local IP and secret, and the signature is an MD5 over key,
 * ciphertext, time, type, IP and secret. The request also carries the remembered access token, or
 * an empty one when none is stored. The flag chosen by the caller decides which message, if any,
 * appears on success.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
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

public class VegaIDSendOTP implements ConstantAPI {

    private NativeActivityBase mAct;

    private String mMobileOrMail;

    private String mType;

    public void setMailPhone(String mailPhone) {
        this.mMobileOrMail = mailPhone;
    }

    private String mRequestTime;

    private ParaItem access_token;

    private AddRequestTag mTag;

    public void setTag(AddRequestTag tag) {
        this.mTag = tag;
    }

    private Bundle mBundle;

    private String mFlag;

    public void setFlag(String type) {
        this.mFlag = type;
    }

    private boolean mIsShowAddCard;

    public void isShowCard(boolean addCard) {
        mIsShowAddCard = addCard;
    }

    private String mIsRemove;

    public VegaIDSendOTP(NativeActivityBase activity) {
        // Same static baseUrl switch as the other API classes: the last constructed instance sets
        // the host for all requests.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }

        mAct = activity;

        // Fixed once at construction and shared by the request_time parameter and the signature,
        // so the two values always agree.
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setType(String type) {
        mType = type;
    }

    public void setRemove(String type) {
        mIsRemove = type;
    }

    public void sendOTP() {
        NewApiBaseV1 sendOtp = new NewApiBaseV1("authorize/sendotp", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject obj) {
                // The response data is typed as String, so no model object is built from it.
                return String.class;
            }
        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);

        ParaItem data = ParaItem.buildItem("data", EncripData(mMobileOrMail, true));

        ParaItem type = ParaItem.buildItem("type", mType);

        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);

        // Signed over the ciphertext before URL encoding and over the same mType that is sent as
        // the type parameter.
        ParaItem sign = ParaItem.buildItem("sign", getSign(EncripData(mMobileOrMail, false), mType));

        // An absent token is sent as an empty string, so access_token is always among the
        // parameters.
        if (PreferenceUtil.getRememberAccessToken(mAct) != null) {
            access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        } else {
            access_token = ParaItem.buildItem("access_token", "");
        }

        sendOtp.setPara(RequestUtil.buildPara(client_key, data, type, request_time, sign, access_token)).setRequestMethod(1).setNeedCache(false);
        sendOtp.loadObject(listener);
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(final String message) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
        }

        @Override
        public void onFinish(boolean success, final VegaObject baseResult, final VegaJsonV1 entry) {
            mAct.hideProgressDialog();

            if (success) {
                SDKUtils.hideSoftKeyboard(mAct);
                // setFlag must have been called before the response arrives, because mFlag is
                // dereferenced on every success and on the general failure branch. Flags other
                // than the two matched here show nothing on success.
                if (mFlag.equals("resend otp email")) {
                    mAct.showToast("M\u00e3 OTP \u0111\u00e3 \u0111\u01b0\u1ee3c g\u1eedi l\u1ea1i v\u1ec1 email c\u1ee7a b\u1ea1n.");
                } else if (mFlag.equals("update mail or phone")) {
                    try {
                        JSONObject json = new JSONObject(entry.toString());
                        mAct.showToast(json.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (entry.error == -102) {
                mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                // Both -102 and -103 leave isError at -102, so later code on the activity sees the
                // same value for either case.
                mAct.isError = -102;
            } else if (entry.error == -103) {
                mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                mAct.isError = -102;
            } else {
                try {
                    // Other failures show the server's message with its error code. A body lacking
                    // a message field only logs the exception.
                    mAct.showToastError(entry.error, new JSONObject(entry.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (mFlag.equals("confirm register phone")) {

                }

            }

        }
    };

    private String EncripData(String mobileOrMail, boolean isUrlEnCode) {
        String temp = NativeVegaID.CLIENT_KEY + "|" + mobileOrMail + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.CLIENT_SECRET;
        String encrip;
        if (isUrlEnCode) {
            encrip = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, temp));
        } else {
            encrip = VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, temp);
        }

        return encrip;
    }

    // MD5 of CLIENT_KEY|data|request_time|type|ip|CLIENT_SECRET
    private String getSign(String data, String type) {
        String sign = NativeVegaID.CLIENT_KEY + "|" + data + "|" + mRequestTime + "|" + type + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.CLIENT_SECRET;
        return VegaUtil.MD5(sign);
    }
}
