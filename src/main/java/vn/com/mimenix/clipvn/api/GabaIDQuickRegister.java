/*
 * Creates an account tied to the device. The constructor selects the base URL and fixes the
 * request time; setTag and setSalt are expected before doRegisterDevice. doRegisterDevice posts an
 * encrypted, MD5-signed payload to the quick-register endpoint. On success, listener copies the
 * returned AccountPassObject into a VegaIDAccountObject, makes it the current account and persists
 * it. On a rejected response it starts a new salt request instead of notifying the caller;
 * encryption and signing follow GabaIDQuickLogin apart from the payload fields.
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
import vn.com.mimenix.clipvn.object.AccountPassObject;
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

public class GabaIDQuickRegister implements ConstantAPI {

    private Activity mAct;
    private String mSalt;
    private AddRequestTag mTag;
    /**
     * Set once in the constructor, then both sent and hashed into the signature. A later call on
     * the same instance repeats the old time.
     */
    private String mRequestTime;

    public GabaIDQuickRegister(Activity ac) {
        // Writes the shared static base URL, which affects every request built afterwards,
        // whichever class builds it.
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

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    /**
     * Only doSign reads the salt, so set it before doRegisterDevice; otherwise null is
     * concatenated into the signed text.
     */
    public void setSalt(String salt) {
        mSalt = salt;
    }

    public void doRegisterDevice() {
        NewApiBaseV1 baseV1 = new NewApiBaseV1(REGISTER_DEVICE, new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jsonObj) {

                return super.getTypeClass(jsonObj);
            }
        }, mAct, mTag);

        ParaItem clientKey = ParaItem.buildItem(PARA_CLIENTKEY, NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem requestTime = ParaItem.buildItem(PARA_REQUEST_TIME, mRequestTime);
        ParaItem data = ParaItem.buildItem(PARA_DATA, EncriptData(true));
        // The signature covers the raw ciphertext, while the data parameter carries its
        // URL-encoded form.
        ParaItem sign = ParaItem.buildItem(PARA_SIGN, doSign(EncriptData(false)));
        ParaItem partnerId = ParaItem.buildItem(PARA_PARTNER_ID, NativeVegaID.getInstance().mPartnerId);
        ParaItem refcode = ParaItem.buildItem(PARA_REFCODE, NativeVegaID.getInstance().mRefcode);
        ParaItem appId = ParaItem.buildItem(PARA_APP_ID, NativeVegaID.getInstance().mAppId);
        ParaItem merchantId = ParaItem.buildItem(PARA_MERCHANR_ID, NativeVegaID.getInstance().mMerchantId);
        ParaItem campaignId = ParaItem.buildItem(PARA_ADSCAMPAIGN_ID, NativeVegaID.getInstance().mCampaignId);
        ParaItem channelId = ParaItem.buildItem(PARA_ADSCHANNEL_ID, NativeVegaID.getInstance().mChannelId);
        ParaItem platform = ParaItem.buildItem(PARA_PLATFORM, NativeVegaID.getInstance().mPlatform);
        // Unlike quick login, no DeviceId parameter is sent; the device id travels only inside the
        // encrypted data.
        ParaItem iosVersion = ParaItem.buildItem(PARA_IOSVERSION, NativeVegaID.getInstance().mIosVersion);

        // request method 1 = POST
        baseV1.setRequestMethod(1).setNeedCache(false).setPara(RequestUtil.buildPara(clientKey, refcode, requestTime, data, sign, partnerId,
                appId, merchantId, campaignId, channelId, platform, iosVersion));
        baseV1.loadObject(listener);
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String id) {
            // A transport failure reaches the caller as code -404 with the description and a null
            // account.
            NativeVegaID.getInstance().mGabaIdLoginListener.onResult(-404, id, null);
            GaUtil.getInstant(mAct).sendEvent("REGISTER", "ERROR", id);
        }

        @Override
        public void onFinish(boolean isValid, VegaObject obj, VegaJsonV1 jsonObj) {
            Log.e("register device", String.valueOf(jsonObj.message));
            if (isValid) {
                // On success, the code hides the keyboard and logs analytics before building and
                // storing the account.
                SDKUtils.hideSoftKeyboard(mAct);
                GaUtil.getInstant(mAct).sendEvent("REGISTER", "SUCCESS", jsonObj.message);
                AccountPassObject accountPassObject = new Gson().fromJson(jsonObj.data, AccountPassObject.class);
                // AccountPassObject is copied field by field into a VegaIDAccountObject, the type
                // held in mAccount and passed to saveRememberToken and the listener. A field added
                // to either class has to be copied here as well.
                VegaIDAccountObject object = new VegaIDAccountObject();
                object.mId = accountPassObject.mId;
                object.mName = accountPassObject.mName;
                object.mAccess_Token = accountPassObject.mAccess_Token;
                object.mRefresh_Token = accountPassObject.mRefresh_Token;
                object.mFullName = accountPassObject.mFullName;
                object.mEmail = accountPassObject.mEmail;
                object.mMobile = accountPassObject.mMobile;
                object.mSex = accountPassObject.mSex;
                object.mVerify_Mobile_Status = accountPassObject.mVerify_Mobile_Status;
                object.mVerify_Email_Status = accountPassObject.mVerify_Email_Status;
                object.mTotal_Coin = accountPassObject.mTotal_Coin;
                object.mTotal_Pay = accountPassObject.mTotal_Pay;
                object.mVerify_Mobile_Status = accountPassObject.mVerify_Mobile_Status;
                object.mVerify_Email_Status = accountPassObject.mVerify_Email_Status;
                object.mLast_Change = accountPassObject.mLast_Change;
                object.mCreate_Date = accountPassObject.mCreate_Date;
                object.mAvatar = accountPassObject.mAvatar;
                object.mIdentity_Card = accountPassObject.mIdentity_Card;
                object.mIdentity_Card = accountPassObject.mIdentity_Card;
                object.mIdentity_card_date = accountPassObject.mIdentity_card_date;
                object.mIdentity_card_loc = accountPassObject.mIdentity_card_loc;
                object.mIs_Verify = accountPassObject.mIs_Verify;
                object.mBirdthday = accountPassObject.mBirdthday;
                object.mAddress = accountPassObject.mAddress;
                object.mLinkAccount = accountPassObject.mLinkAccount;
                object.mOriginalId = accountPassObject.mOriginalId;
                // The account becomes current before it is persisted. Unlike login, the refresh
                // token is not saved separately, and the login type is recorded as 0.
                NativeVegaID.getInstance().mAccount = object;
                PreferenceUtil.saveRememberToken(mAct, object);

                PreferenceUtil.saveLoginType(mAct, 0);
                PreferenceUtil.saveAccountInformation(mAct, jsonObj.data);
                try {
                    // The code and message come from reparsing jsonObj.toString(). On
                    // JSONException the trace is printed and the listener is not called.
                    NativeVegaID.getInstance().mGabaIdLoginListener.onResult(new JSONObject(jsonObj.toString()).getInt("code"), new JSONObject(jsonObj.toString()).getString("message"), object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A rejected registration does not call mGabaIdLoginListener. Instead it creates a
                // GabaIDSalt typed Action login by Intent, calls getSalt, and then logs the error
                // event.
                GabaIDSalt desSalt = new GabaIDSalt(mAct);
                desSalt.setType("Action login by Intent");
                desSalt.getSalt();
                GaUtil.getInstant(mAct).sendEvent("REGISTER", "ERROR", jsonObj.message);
            }

        }

    };

    // Triple-DES encrypted register payload; URL-encoded when sent as a request parameter
    private String EncriptData(boolean check) {
        // The plaintext has four fields, without the login type that quick login includes. For
        // example, key k, device d and IP i give k|d|i| followed by the secret, and CLIENT_SECRET
        // is also the first argument to tripleDesEncrypt.
        String value = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getDeviceId(mAct) + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (check) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, value));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, value);
        }
    }

    private String doSign(String data) {
        // The signature uses the same layout as quick login, key|ciphertext|salt|IP|request
        // time|secret, hashed by VegaUtil.MD5.
        String value = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(value);
    }

}
