/*
 * Registers a new account from a username, password and optional email or phone, then acts on the
 * server's answer. doRegister builds a form from this object's fields and the shared NativeVegaID
 * singleton, with a triple-DES encrypted payload and an MD5 signature over it, and sends it as
 * request "register". The answer goes to listener, which on success stores the account and tokens,
 * notifies the login listener chosen by service type, then either opens a confirm screen or closes
 * the activity, and may start follow-up birthday and card requests. Set the fields before calling
 * doRegister, because the payload and signature read them at that moment.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDConfirmEmailRegister;
import vn.com.mimenix.clipvn.screen.VegaIDConfirmPhoneNumberRegister;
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

public class VegaIDRegisterNormal implements ConstantAPI {
    private NativeActivityBase mAct;
    private String mEmailOrPhone, mUser, mPass, mRequestTime, mSalt, mChannelId, mPlatform, mIosVersion,
            mAdsCampaignId;
    private AddRequestTag mTag;
    private String birthday, cmtCode, cmtDate, cmtAddress;

    /**
     * Writes the static ApplicationBase.baseUrl, choosing the ZenID host or the default host, and
     * the value stays set after this object is gone.
     */
    public VegaIDRegisterNormal(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = act;
        // Captured once and reused in both the request_time field and the signature, so the two
        // always match for this instance; a fresh timestamp needs a new instance.
        mRequestTime = VegaUtil.getCurrentTime();
    }

    /**
     * A non-empty code starts a card request after a successful registration, sent with the date
     * and address from the next two setters.
     */
    public void setCmtCode(String cmtCode) {
        this.cmtCode = cmtCode;
    }

    public void setCmtDate(String cmtDate) {
        this.cmtDate = cmtDate;
    }

    public void setCmtAddress(String cmtAddress) {
        this.cmtAddress = cmtAddress;
    }

    /**
     * A non-empty birthday starts a user-info update after a successful registration.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public void setUsername(String user) {
        this.mUser = user;
    }

    public void setPassword(String password) {
        this.mPass = password;
    }

    public void setEmailOrPhone(String mailOrPhone) {
        this.mEmailOrPhone = mailOrPhone;
    }

    /**
     * Used only inside the signature; it is never sent as a field of its own.
     */
    public void setSalt(String salt) {
        this.mSalt = salt;
    }

    public void setAdsCampaign(String ads_campaignid) {
        this.mAdsCampaignId = ads_campaignid;
    }

    public void setChannelId(String ads_channelid) {
        this.mChannelId = ads_channelid;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public void setVersion(String ios_version) {
        this.mIosVersion = ios_version;
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {
            // A transport failure clears the login flag and shows the message under error code
            // -404.
            NativeVegaID.getInstance().isLogined = false;
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
            Log.e("loi", message);
            GaUtil.getInstant(mAct).sendEvent("REGISTER", "ERROR", message);

        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject obj, VegaJsonV1 json) {
            mAct.hideProgressDialog();
            Log.e("dang ki", json.toString());
            if (isSuccess) {
                NativeVegaID.getInstance().isLogined = true;
                SDKUtils.hideSoftKeyboard(mAct);
                GaUtil.getInstant(mAct).sendEvent("REGISTER", "SUCCESS", "");
                Gson gson = new Gson();
                VegaIDAccountObject account = gson.fromJson(json.data, VegaIDAccountObject.class);

                // The parsed account becomes the shared current account before any callback runs,
                // so the listeners and screens below read it from the singleton.
                NativeVegaID.getInstance().mAccount = account;
                PreferenceUtil.saveRememberToken(mAct, account);
                PreferenceUtil.saveRefreshToken(mAct, account.mRefresh_Token);
                PreferenceUtil.saveLoginType(mAct, 0);
                PreferenceUtil.saveAccountInformation(mAct, json.data);
                // One branch is taken: VEGAGAME gets code and message, ZENID without a nickname
                // gets the nickname screen instead of a callback, and other types get the message
                // only. A JSONException aborts only this notification; navigation and follow-up
                // requests below still run.
                try {
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                        if (NativeVegaID.getInstance().mLoginGameListener != null) {
                            // Code and message are read by re-parsing the full response text into
                            // a new JSONObject.
                            int code = (new JSONObject(json.toString())).getInt("code");
                            String message = (new JSONObject(json.toString())).getString("message");
                            NativeVegaID.getInstance().mLoginGameListener.onLogin(code, message, account,
                                    SDKHelper.VegaIDLoginType.REGISTER);
                        }
                    } else {
                        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                            if (TextUtils.isEmpty(NativeVegaID.getInstance().mAccount.mNickName)) {
                                Bundle b = new Bundle();
                                b.putString("type login", "Action login by Intent");
                                mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(), b);
                            } else {
                                if (NativeVegaID.getInstance().mLoginListener != null) {
                                    String message = (new JSONObject(json.toString())).getString("message");
                                    NativeVegaID.getInstance().mLoginListener.onLogin(message, account,
                                            SDKHelper.VegaIDLoginType.REGISTER);
                                }
                            }
                        } else {
                            if (NativeVegaID.getInstance().mLoginListener != null) {
                                String message = (new JSONObject(json.toString())).getString("message");
                                NativeVegaID.getInstance().mLoginListener.onLogin(message, account,
                                        SDKHelper.VegaIDLoginType.REGISTER);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty contact value means no confirmation step, so the activity closes. For
                // ZENID it stays open when the nickname is empty, because the nickname screen was
                // shown above. mEmailOrPhone must be set, even to an empty string, before the
                // response arrives.
                if (mEmailOrPhone.equals("")) {
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                        if (!TextUtils.isEmpty(NativeVegaID.getInstance().mAccount.mNickName))
                            mAct.finish();
                    } else {
                        mAct.finish();
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("send email or phone number", mEmailOrPhone);
                    // The phone and email checks run independently, and a value matching neither
                    // shows no confirm screen and leaves the activity open.
                    if (VegaUtil.isPhone(mEmailOrPhone)) {
                        mAct.showDetailScreen(new VegaIDConfirmPhoneNumberRegister(), bundle);
                    }
                    if (VegaUtil.isEmail(mEmailOrPhone)) {
                        mAct.showDetailScreen(new VegaIDConfirmEmailRegister(), bundle);
                    }
                }

                // This follow-up starts after navigation. Its result only replaces the shared
                // account through listenerUpdateUserInfo.
                if (birthday != null && !birthday.isEmpty()) {
                    VegaIDChangeUserInfo change = new VegaIDChangeUserInfo(mAct);
                    change.setParam(account.mName, "", birthday, "2");
                    change.setListener(listenerUpdateUserInfo);
                    change.doChangeUserInfo();
                }

                // Only cmtCode is checked; cmtDate and cmtAddress are passed as they are, even
                // when null.
                if (cmtCode != null && !cmtCode.isEmpty()) {
                    VegaIDAddCard doAddCard = new VegaIDAddCard(mAct);
                    doAddCard.setCardCode(cmtCode);
                    doAddCard.setCardDate(cmtDate);
                    doAddCard.setCardLocation(cmtAddress);
                    doAddCard.setFlag("REGISTER GAME");
                    doAddCard.doAddCard();
                }

            } else {
                // Server-side failure: the response's error code and message are shown. If the
                // message cannot be parsed, the toast is skipped but the analytics event is still
                // sent.
                NativeVegaID.getInstance().isLogined = false;
                try {
                    mAct.showToastError(json.error, (new JSONObject(json.toString())).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GaUtil.getInstant(mAct).sendEvent("REGISTER", "ERROR", json.message);
            }

        }
    };

    /**
     * Handles the birthday update. Request errors are ignored, and a success overwrites the shared
     * account with the returned one without saving it to preferences again.
     */
    private LoadObjectListenerV1 listenerUpdateUserInfo = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {

        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject obj, VegaJsonV1 json) {
            mAct.hideProgressDialog();
            Log.e("change user info", json.toString());
            if (isSuccess) {
                Gson gson = new Gson();
                VegaIDAccountObject account = gson.fromJson(json.data, VegaIDAccountObject.class);

                NativeVegaID.getInstance().mAccount = account;
            }

        }
    };

    /**
     * EncriptData runs twice: the URL-encoded ciphertext goes in the data field, while the
     * signature covers the ciphertext before encoding. Campaign, channel, platform and version
     * fields are read from the NativeVegaID singleton, not from this object's setters. Caching is
     * turned off.
     */
    public void doRegister() {
        NewApiBaseV1 api = new NewApiBaseV1("register", new JSONConverter() {

            @Override
            public Class getTypeClass(JSONObject json) {
                return VegaIDAccountObject.class;
            }

        }, mAct, mTag);
        ParaItem CLIENT_KEY = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem DATA = ParaItem.buildItem("data", EncriptData(true));
        ParaItem REQUEST_TIME = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem SIGN = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem PartnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem Refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem DeviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem AppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem MerchanrId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem Ads_CampaignId = ParaItem.buildItem("Ads_CampaignId", NativeVegaID.getInstance().mCampaignId);
        ParaItem Ads_ChannelId = ParaItem.buildItem("Ads_ChannelId", NativeVegaID.getInstance().mChannelId);
        ParaItem Platform = ParaItem.buildItem("Platform", NativeVegaID.getInstance().mPlatform);
        ParaItem IosVersion = ParaItem.buildItem("IosVersion", NativeVegaID.getInstance().mIosVersion);

        api.setPara(RequestUtil.buildPara(CLIENT_KEY, DATA, REQUEST_TIME, SIGN, PartnerId, Refcode, DeviceId, AppId,
                MerchanrId, Ads_CampaignId, Ads_ChannelId, Platform, IosVersion)).setNeedCache(false)
                .setRequestMethod(1);
        api.loadObject(listener);
    }

    /**
     * Joins the fields with | in a fixed order and encrypts the result with CLIENT_SECRET as the
     * key. For example, user "user1", password "pw" and an empty contact give
     * CLIENT_KEY|user1|MD5(pw)||ip|CLIENT_SECRET, so an empty contact leaves two adjacent
     * separators. The local IP is read on each call.
     */
    private String EncriptData(boolean isEncode) {
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + mUser + "|" + VegaUtil.MD5(mPass) + "|"
                + mEmailOrPhone + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncode == true) {
            String encript = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
            // URL-encoding lets the ciphertext travel as a form value. The unencoded form is what
            // doSign hashes.
            return URLEncoder.encode(encript);
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        }
    }

    /**
     * MD5 of CLIENT_KEY|data|salt|ip|requestTime|CLIENT_SECRET. Reusing mRequestTime ties the
     * signature to the request_time field sent with it, and an unset salt enters the hash as the
     * text "null".
     */
    private String doSign(String data) {
        String value = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|"
                + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;

        return VegaUtil.MD5(value);
    }
}
