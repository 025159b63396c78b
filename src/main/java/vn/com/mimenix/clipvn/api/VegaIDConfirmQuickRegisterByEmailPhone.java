/*
 * Confirms a quick registration by sending the email or phone, the one-time code and a salt to the
 * "verifyotpregister" endpoint, then logs the user in from the reply. The caller builds the object
 * with an activity, calls the setters, then doRegister. The payload is a "|"-joined string
 * encrypted with CLIENT_SECRET, and an MD5 signature covers that ciphertext, the salt, the local
 * IP and the request time. The inner listener stores the returned account in the NativeVegaID
 * singleton and in preferences, tells the registered login listener, and closes the activity.
 */
package vn.com.mimenix.clipvn.api;

import android.util.Log;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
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

public class VegaIDConfirmQuickRegisterByEmailPhone implements ConstantAPI {
    private NativeActivityBase mAct;
    /**
     * Captured once in the constructor and sent both as request_time and inside the signature, so
     * the two always carry the same value even if doRegister runs much later.
     */
    private String mRequestTime;
    private AddRequestTag mTag;
    private String mEmailPhone;
    private String mCode;
    /**
     * Used only in doSign; it is not part of the encrypted data. If setSalt is never called,
     * string concatenation puts the text "null" into the signed string.
     */
    private String mSalt;
    /**
     * Every path hides the progress dialog first, so the dialog is cleared both on a transport
     * failure and on a server error reply.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            // A transport failure is reported with the fixed code -404 and marks the singleton as
            // not logged in.
            NativeVegaID.getInstance().isLogined = false;
            mAct.hideProgressDialog();
            mAct.showToastError(-404, error);
        }

        @Override
        public void onFinish(boolean success, VegaObject object, VegaJsonV1 vegaJson) {
            Log.e("register mail phone", vegaJson.toString());
            mAct.hideProgressDialog();
            if (success) {
                NativeVegaID.getInstance().isLogined = true;
                // The data field of the reply is parsed with Gson into the account object, which
                // becomes the shared current account before any token is saved.
                VegaIDAccountObject accObject = new Gson().fromJson(vegaJson.data, VegaIDAccountObject.class);
                NativeVegaID.getInstance().mAccount = accObject;
                PreferenceUtil.saveRememberToken(mAct, accObject);
                PreferenceUtil.saveRefreshToken(mAct, accObject.mRefresh_Token);
                PreferenceUtil.saveLoginType(mAct, 0);
                PreferenceUtil.saveAccountInformation(mAct, vegaJson.data);

                // The reply is turned back into text and reparsed to read code and message. A
                // missing field throws JSONException, which is only printed, so the listener is
                // skipped but the activity still finishes.
                try {
                    // VEGAGAME callers receive the numeric code as well as the message, while all
                    // other service types get only the message. Both are told the login came from
                    // REGISTER.
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                        NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(vegaJson.toString()).getInt("code"), new JSONObject(vegaJson.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDLoginType.REGISTER);
                    } else {
                        NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(vegaJson.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDLoginType.REGISTER);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mAct.finish();
            } else {
                // On a server-side error the activity stays open, and the toast shows the server's
                // error code with its message.
                NativeVegaID.getInstance().isLogined = false;
                try {
                    mAct.showToastError(vegaJson.error, new JSONObject(vegaJson.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public VegaIDConfirmQuickRegisterByEmailPhone(NativeActivityBase activity) {
        // Writes the static ApplicationBase.baseUrl, so creating this object switches the host for
        // every later request in the app, not only this one.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = activity;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setEmailOrPhone(String emailOrPhone) {
        this.mEmailPhone = emailOrPhone;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public void setSalt(String salt) {
        mSalt = salt;
    }

    public void doRegister() {
        NewApiBaseV1 registerAccount = new NewApiBaseV1("verifyotpregister", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                return VegaIDAccountObject.class;
            }
        }, mAct, mTag);

        ParaItem clientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        // data carries the URL-encoded ciphertext, while sign is computed from a second, unencoded
        // call to EncriptData.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem requestTime = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem mPartnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem mRefcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem mDeviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem mAppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem mMerchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem mCampaignId = ParaItem.buildItem("Ads_CampaignId", NativeVegaID.getInstance().mCampaignId);
        ParaItem mChannelId = ParaItem.buildItem("Ads_ChannelId", NativeVegaID.getInstance().mChannelId);
        ParaItem mPlatform = ParaItem.buildItem("Platform", NativeVegaID.getInstance().mPlatform);
        ParaItem mIOSVersion = ParaItem.buildItem("IosVersion", NativeVegaID.getInstance().mIosVersion);

        registerAccount.setPara(RequestUtil.buildPara(clientKey, data, requestTime, sign, mPartnerId, mRefcode, mDeviceId, mAppId, mMerchantId, mCampaignId, mChannelId, mPlatform, mIOSVersion))
                .setNeedCache(false).setRequestMethod(1);
        registerAccount.loadObject(listener);
    }

    /**
     * Joins client key, email or phone, code, local IP and secret with "|" and encrypts the result
     * with tripleDesEncrypt keyed by CLIENT_SECRET. When is is true the ciphertext is URL-encoded
     * for use as a form value; otherwise it is returned raw for signing.
     */
    private String EncriptData(boolean is) {
        String origin = NativeVegaID.getInstance().CLIENT_KEY + "|" + mEmailPhone + "|" + mCode + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (is) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, origin));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, origin);
        }
    }

    /**
     * Returns VegaUtil.MD5 of client key, raw ciphertext, salt, local IP, request time and secret
     * joined by "|". This order differs from the other request classes, which put the time before
     * the IP, so the layout must not be copied between them.
     */
    private String doSign(String dataEnc) {
        String origin = NativeVegaID.getInstance().CLIENT_KEY + "|" + dataEnc + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(origin);
    }
}
