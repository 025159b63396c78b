/*
 * Creates a device-based account with a POST "quickregister" request, then stores the returned
 * credentials and account and routes the user according to the singleton's service type. The
 * constructor picks the base URL by service type and fixes the request time. setSalt must run
 * before doRegisterDevice because the salt enters the signature. The payload is key, device id,
 * local IP and secret, triple-DES encrypted, and the signature is an MD5 over that ciphertext plus
 * the salt, IP, time and secret. If the server reports failure, the class falls back to a device
 * login through VegaIDSaltLogin instead of surfacing the error.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.AccountPassObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDUpdateNickNameFragment;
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

public class VegaIDRegisterDevice implements ConstantAPI {

    private AddRequestTag mTag;
    private NativeActivityBase mAct;
    private String mRequestTime;
    private String mSalt;
    private String mAdsCampaignId;
    private String mChannelId;
    private String mPlatform;
    private String mIosVersion;

    public VegaIDRegisterDevice(NativeActivityBase activity) {
        // ZENID requests use SDKUtils.getUrlZenID() and every other service type uses
        // SDKUtils.getUrl(); the choice is written into the static base URL shared with other
        // request classes.
        if(NativeVegaID.getInstance().mServiceType ==SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }

        mAct = activity;
        // Captured once so the request_time parameter and the signature always carry the same
        // value.
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    /**
     * The salt is used only in doSign, not in the encrypted data; if it is never set, string
     * concatenation puts the literal "null" into the signed text.
     */
    public void setSalt(String salt) {
        mSalt = salt;
    }

    public void setCampaignId(String adsCampaignId) {
        this.mAdsCampaignId = adsCampaignId;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public void setVersion(String iosVersion) {
        this.mIosVersion = iosVersion;
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String error) {

            // A transport-level error clears the login flag, closes the progress dialog and shows
            // a toast with the fixed code -404.
            NativeVegaID.getInstance().isLogined = false;
            mAct.hideProgressDialog();
            mAct.showToastError(-404, error);
            GaUtil.getInstant(mAct).sendEvent("REGISTER",
                    "ERROR", error);
        }

        ;

        @Override
        public void onFinish(boolean isSuccess, VegaObject object,
                             VegaJsonV1 response) {
            Log.e("register device", "success: " + isSuccess);
            if (isSuccess) {
                // The user counts as logged in as soon as the server reports success, before any
                // of the response data is parsed.
                NativeVegaID.getInstance().isLogined = true;
                mAct.hideProgressDialog();
                SDKUtils.hideSoftKeyboard(mAct);
                GaUtil.getInstant(mAct).sendEvent("REGISTER",
                        "SUCCESS", response.message);

                // Gson maps response.data onto AccountPassObject, which supplies the account
                // fields copied below; password_md5 is read separately from the raw JSON.
                final AccountPassObject token = new Gson().fromJson(response.data, AccountPassObject.class);

                try {
                    // If "password_md5" is missing, getString throws before saveRememberPassword
                    // runs, so neither preference is written, but the rest of the success path
                    // still continues.
                    PreferenceUtil.saveRememberPassword(mAct, token, new JSONObject(response.data).getString("password_md5"));
                    PreferenceUtil.savePassDevice(mAct, token.mName,
                            new JSONObject(response.data).getString("password_md5"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // Fields are copied one by one into a VegaIDAccountObject, so a field added to
                // both classes must also be added here or it stays unset on the stored account.
                VegaIDAccountObject account = new VegaIDAccountObject();
                account.mId = token.mId;
                account.mName = token.mName;
                account.mAccess_Token = token.mAccess_Token;
                account.mRefresh_Token = token.mRefresh_Token;
                account.mFullName = token.mFullName;
                account.mEmail = token.mEmail;
                account.mMobile = token.mMobile;
                account.mSex = token.mSex;
                account.mVerify_Mobile_Status = token.mVerify_Mobile_Status;
                account.mVerify_Email_Status = token
                        .mVerify_Email_Status;
                account.mTotal_Coin = token.mTotal_Coin;
                account.mTotal_Pay = token.mTotal_Pay;
                account.mVerify_Mobile_Status = token
                        .mVerify_Mobile_Status;
                account.mVerify_Email_Status = token
                        .mVerify_Email_Status;
                account.mLast_Change = token.mLast_Change;
                account.mCreate_Date = token.mCreate_Date;
                account.mAvatar = token.mAvatar;
                account.mIdentity_Card = token.mIdentity_Card;
                account.mIdentity_Card = token.mIdentity_Card;
                account.mIdentity_card_date = token
                        .mIdentity_card_date;
                account.mIdentity_card_loc = token
                        .mIdentity_card_loc;
                account.mIs_Verify = token.mIs_Verify;
                account.mBirdthday = token.mBirdthday;
                account.mAddress = token.mAddress;
                account.mLinkAccount = token.mLinkAccount;

                account.mOriginalId = token.mOriginalId;

                // The copied account becomes the singleton's current account, the login type is
                // saved as 0, and the raw response data is persisted as the account information.
                NativeVegaID.getInstance().mAccount = account;
                PreferenceUtil.saveLoginType(mAct, 0);
                PreferenceUtil.saveAccountInformation(mAct, response.data);

                try {
                    // VEGAGAME passes the numeric code and message from the full response JSON to
                    // mLoginGameListener and closes the activity, ZENID keeps the activity open on
                    // the nickname screen, and any other type passes only the message to
                    // mLoginListener. If "code" or "message" is missing, the JSONException is
                    // caught, so no listener is called and the activity stays open.
                    if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME){
                        NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(response.toString()).getInt("code"), new JSONObject(response.toString()).getString("message"), account, SDKHelper.VegaIDLoginType.REGISTER);
                        mAct.finish();
                    }else if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
                        Bundle arg = new Bundle();
                        // Puts a marker string under the "type login" key for
                        // VegaIDUpdateNickNameFragment, which is shown inside the current
                        // activity.
                        arg.putString("type login", "Action login by Intent");
                        mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(), arg);
                    } else {
                        NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(response.toString()).getString("message"), account, SDKHelper.VegaIDLoginType.REGISTER);
                        mAct.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // registration failed: fall back to logging in with the device account
                VegaIDSaltLogin doLoginDevice = new VegaIDSaltLogin(mAct);
                // The device id serves as the login account, with empty platform and version,
                // channel and campaign "0", and screen 20; getSalt is called only after every
                // field is set.
                doLoginDevice.setTypeLogin("device");
                doLoginDevice.setAccount(VegaUtil.getDeviceId(mAct));
                doLoginDevice.setPlatform("");
                doLoginDevice.setVersion("");
                doLoginDevice.setChannelId("0");
                doLoginDevice.setCampaignId("0");
                doLoginDevice.setScreen(20);
                doLoginDevice.getSalt();

                // The analytics error event is sent after the fallback login has started, using
                // the failed response's message.
                GaUtil.getInstant(mAct).sendEvent("REGISTER",
                        "ERROR", response.message);
            }
        }

        ;
    };

    public void doRegisterDevice() {
        NewApiBaseV1 doRegisterDevice = new NewApiBaseV1(
                "quickregister", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject objJson) {
                return super.getTypeClass(objJson);
            }
        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key",
                NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        // The form field carries the URL-encoded ciphertext, while the signature is computed over
        // the raw ciphertext.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));

        // The partner, referral, app, merchant, campaign, channel, platform and version values all
        // come from the NativeVegaID singleton at send time.
        ParaItem partner_id = ParaItem.buildItem("PartnerId",
                NativeVegaID.getInstance().mPartnerId);
        ParaItem refcode = ParaItem.buildItem("Refcode", NativeVegaID
                .getInstance().mRefcode);
        ParaItem app_id = ParaItem.buildItem("AppId", NativeVegaID
                .getInstance().mAppId);
        ParaItem merchant_id = ParaItem.buildItem("MerchanrId",
                NativeVegaID.getInstance().mMerchantId);
        ParaItem ads_campaignid = ParaItem.buildItem("Ads_CampaignId",
                NativeVegaID.getInstance().mCampaignId);
        ParaItem ads_channelid = ParaItem.buildItem("Ads_ChannelId",
                NativeVegaID.getInstance().mChannelId);
        ParaItem platform = ParaItem.buildItem("Platform", NativeVegaID
                .getInstance().mPlatform);
        ParaItem iosversion = ParaItem.buildItem("IosVersion", NativeVegaID
                .getInstance().mIosVersion);

        // request method 1 = POST
        doRegisterDevice
                .setRequestMethod(1)
                .setNeedCache(false)
                .setPara(
                        RequestUtil.buildPara(client_key, refcode, request_time, data,
                                sign, partner_id, app_id, merchant_id, ads_campaignid,
                                ads_channelid, platform, iosversion));
        // The listener is a field, so every response to this instance follows the same success
        // path or device-login fallback.
        doRegisterDevice.loadObject(listener);
    }

    private String EncriptData(boolean check) {
        String data = NativeVegaID.getInstance().CLIENT_KEY
                + "|"
                + VegaUtil.getDeviceId(mAct)
                + "|"
                + VegaUtil.getLocalIpAddress()
                + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return check ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(
                NativeVegaID.getInstance().CLIENT_SECRET, data)) : VegaUtil
                .tripleDesEncrypt(
                        NativeVegaID.getInstance().CLIENT_SECRET, data);
    }

    private String doSign(String data) {
        // The local IP is looked up again here, so the signature uses whatever address
        // VegaUtil.getLocalIpAddress returns at signing time.
        String deviceId = VegaUtil.getLocalIpAddress();
        String param = NativeVegaID.getInstance().CLIENT_KEY + "|" + data
                + "|" + mSalt + "|" + deviceId + "|" + mRequestTime + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(param);
    }
}
