/*
 * Logs a user in by device. The constructor picks the base URL and fixes the request time; setSalt
 * and setTag are expected before doLoginDevice. doLoginDevice posts an encrypted payload plus an
 * MD5 signature to the quick-login endpoint. The response lands in listener, which on success
 * stores the account in the NativeVegaID singleton and in preferences. Every outcome is reported
 * to mGabaIdLoginListener and to analytics.
 */
package vn.com.mimenix.clipvn.api;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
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
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class GabaIDQuickLogin implements ConstantAPI {

    /**
     * Captured once in the constructor, so every request from this instance sends and signs the
     * same time; a fresh time needs a new instance.
     */
    private String mRequestTime;
    private Activity mAct;
    private String mSalt;
    private AddRequestTag mTag;
    /**
     * Fixed login type written into the encrypted payload; nothing in this class changes it.
     */
    private String mTypeLogin = "device";

    public GabaIDQuickLogin(Activity ac) {
        // ApplicationBase.baseUrl is a shared static. Constructing this object therefore changes
        // the base URL for every later request that reads it, not only this one.
        if (NativeVegaID.getInstance().mServiceType==SDKHelper.VegaIDServiceType.ZENID)
        {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        }
        else
        {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = ac;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    /**
     * Call this before doLoginDevice. Only doSign reads the salt, and a null salt would be
     * concatenated into the signed string as the text null.
     */
    public void setSalt(String salt) {
        mSalt = salt;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void doLoginDevice() {
        NewApiBaseV1 baseV1 = new NewApiBaseV1(LOGIN_DEVICE, new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jsonObj) {

                return super.getTypeClass(jsonObj);
            }
        }, mAct, mTag);

        ParaItem clientKey = ParaItem.buildItem(PARA_CLIENTKEY, NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem requestTime = ParaItem.buildItem(PARA_REQUEST_TIME, mRequestTime);
        // The data parameter carries the URL-encoded ciphertext, while the signature is computed
        // over the raw ciphertext. EncriptData therefore runs once for each form.
        ParaItem data = ParaItem.buildItem(PARA_DATA, EncriptData(true));
        ParaItem sign = ParaItem.buildItem(PARA_SIGN, doSign(EncriptData(false)));
        ParaItem partnerId = ParaItem.buildItem(PARA_PARTNER_ID, NativeVegaID.getInstance().mPartnerId);
        ParaItem refcode = ParaItem.buildItem(PARA_REFCODE, NativeVegaID.getInstance().mRefcode);
        ParaItem deviceId = ParaItem.buildItem(PARA_DEVICE_ID, VegaUtil.getDeviceId(mAct));
        ParaItem appId = ParaItem.buildItem(PARA_APP_ID, NativeVegaID.getInstance().mAppId);
        ParaItem merchantId = ParaItem.buildItem(PARA_MERCHANR_ID, NativeVegaID.getInstance().mMerchantId);
        ParaItem campaignId = ParaItem.buildItem(PARA_ADSCAMPAIGN_ID, NativeVegaID.getInstance().mCampaignId);
        ParaItem channelId = ParaItem.buildItem(PARA_ADSCHANNEL_ID, NativeVegaID.getInstance().mChannelId);
        ParaItem platform = ParaItem.buildItem(PARA_PLATFORM, NativeVegaID.getInstance().mPlatform);
        ParaItem iosVersion = ParaItem.buildItem(PARA_IOSVERSION, NativeVegaID.getInstance().mIosVersion);

        baseV1.setPara(RequestUtil.buildPara(clientKey, requestTime, data, sign, partnerId, refcode, deviceId, appId,
                merchantId, campaignId, channelId, platform, iosVersion));
        // request method 1 = POST
        baseV1.setNeedCache(false).setRequestMethod(1);
        // loadObject hands the result to listener, so the outcome reaches the caller only through
        // mGabaIdLoginListener.
        baseV1.loadObject(listener);
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String des) {
            GaUtil.getInstant(mAct).sendEvent("LOGIN_QUICK", "ERROR", des);
            // A transport failure reaches the caller as code -404 with the description and a null
            // account, after the analytics event.
            NativeVegaID.getInstance().mGabaIdLoginListener.onResult(-404, des, null);
        }

        @Override
        public void onFinish(boolean isValidJson, VegaObject obj, final VegaJsonV1 jsonObj) {
            Log.e("quick login device", String.valueOf(jsonObj.message));
            if (isValidJson) {
                GaUtil.getInstant(mAct).sendEvent("LOGIN_QUICK", "SUCCESS", "");
                // Gson maps the data payload into the account, which becomes the singleton's
                // current account before anything is persisted.
                VegaIDAccountObject object = new Gson().fromJson(jsonObj.data, VegaIDAccountObject.class);
                NativeVegaID.getInstance().mAccount = object;

                PreferenceUtil.saveRememberToken(mAct, object);
                PreferenceUtil.saveRefreshToken(mAct, object.mRefresh_Token);

                // Unlike registration, login also saves the refresh token separately and records
                // login type 4.
                PreferenceUtil.saveLoginType(mAct, 4);
                PreferenceUtil.saveAccountInformation(mAct, jsonObj.data);
                try {
                    // The code and message are read back by reparsing jsonObj.toString(). If that
                    // throws JSONException, the trace is printed and the listener is not called.
                    NativeVegaID.getInstance().mGabaIdLoginListener.onResult(new JSONObject(jsonObj.toString()).getInt("code"), new JSONObject(jsonObj.toString()).getString("message"), object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                try {
                    // An invalid response still notifies the listener with the returned code and
                    // message, but with a null account and nothing stored.
                    NativeVegaID.getInstance().mGabaIdLoginListener.onResult(new JSONObject(jsonObj.toString()).getInt("code"), new JSONObject(jsonObj.toString()).getString("message"), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                GaUtil.getInstant(mAct).sendEvent("LOGIN_QUICK", "ERROR", jsonObj.message);
            }

        }

    };

    // Triple-DES encrypted login payload; URL-encoded when sent as a request parameter
    private String EncriptData(boolean check) {
        // The plaintext has five pipe-separated fields. For example, key k, device d, type device
        // and IP i give k|d|device|i| followed by the secret. CLIENT_SECRET is also the first
        // argument to tripleDesEncrypt.
        String value = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getDeviceId(mAct) + "|" + mTypeLogin + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (check) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, value));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, value);
        }
    }

    private String doSign(String data) {
        // The signed string is key|ciphertext|salt|IP|request time|secret, hashed by VegaUtil.MD5.
        // The local IP is looked up again here rather than reused from the payload.
        String value = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(value);
    }

}
