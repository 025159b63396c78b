/*
 * Fetches a one-time salt from the server and then hands it to one of many login, registration or
 * payment operations. A caller builds a VegaIDSaltLogin through whichever constructor fits its
 * flow and fills any extra fields with setters. It then calls getSalt, which posts the signed
 * account (or device id) to "authorize/salt". The inner listener stores the returned salt on the
 * NativeVegaID singleton and uses mScreen to pick the operation to start. Only the plain login
 * path (screen 0) comes back here, through listenerLogin, which records the signed-in account and
 * moves the UI on.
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
import vn.com.mimenix.clipvn.api_billing.GabaIDATM;
import vn.com.mimenix.clipvn.api_billing.GabaIDPaymentByCard;
import vn.com.mimenix.clipvn.api_billing.VegaIDATMAddCoin;
import vn.com.mimenix.clipvn.api_billing.VegaIDATMAddPackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDATMAddVxu;
import vn.com.mimenix.clipvn.api_billing.VegaIDAddCoin;
import vn.com.mimenix.clipvn.api_billing.VegaIDAddPackageCard;
import vn.com.mimenix.clipvn.api_billing.VegaIDCardAddCoin;
import vn.com.mimenix.clipvn.api_billing.VegaIDCardAddVxu;
import vn.com.mimenix.clipvn.api_billing.VegaIDConfirmRechargeGoogleBilling;
import vn.com.mimenix.clipvn.api_billing.VegaIDConfirmRechargeMomo;
import vn.com.mimenix.clipvn.api_billing.VegaIDConfirmRechargeVxuMomo;
import vn.com.mimenix.clipvn.api_billing.VegaIDDeduct;
import vn.com.mimenix.clipvn.api_billing.VegaIDMomoPurchaseInit;
import vn.com.mimenix.clipvn.api_billing.VegaIDMomoPurchasePackageInit;
import vn.com.mimenix.clipvn.api_billing.VegaIDMomoRechargeVxuInit;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargeMobileInit;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargePackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDTopup;
import vn.com.mimenix.clipvn.api_billing.VegaIDVisaAddPackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDVisaAddVxu;
import vn.com.mimenix.clipvn.api_billing.VegaIDVxuAddCoin;
import vn.com.mimenix.clipvn.api_billing.VegaIDVxuAddPackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDWalletAddPackage;
import vn.com.mimenix.clipvn.api_billing.ZenIDAddCoin;
import vn.com.mimenix.clipvn.api_billing.ZenIDCardAddCoin;
import vn.com.mimenix.clipvn.api_billing.ZenIDConfirmRechargeMomo;
import vn.com.mimenix.clipvn.api_billing.ZenIDMomoPurchaseInit;
import vn.com.mimenix.clipvn.api_billing.ZenIDVxuAddCoin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.SaltObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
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

/**
 * Holds every parameter any follow-up operation might need; each branch of the salt listener reads
 * only its own subset, so which fields must be set depends entirely on mScreen.
 */
public class VegaIDSaltLogin implements ConstantAPI {
    /**
     * The request context (channel, version, platform, campaign) is forwarded only by screens 0,
     * 1, 3 and 20. Purchase data and signature are read only by screen 30, and the identity fields
     * only by the registration branch, screen 1.
     */
    private String mPurchaseData,mSignature,mChannelId,mVersion,mPlatform,mAdsCampaignId,birthday,cmtAddress,cmtCode,cmtDate;

    /**
     * Only forwarded at screen 1 (registration), and only when non-empty; it then also carries
     * cmtDate and cmtAddress with it.
     */
    public void setCmtCode(String cmtCode) {
        this.cmtCode = cmtCode;
    }

    /**
     * Forwarded together with cmtCode; it is ignored when cmtCode is null or empty.
     */
    public void setCmtDate(String cmtDate) {
        this.cmtDate = cmtDate;
    }

    public void setCmtAddress(String cmtAddress) {
        this.cmtAddress = cmtAddress;
    }

    /**
     * Screen 1 forwards this only when it is non-null and non-empty, so leaving it unset or empty
     * omits the birthday from registration.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Read only by screen 30, which confirms a Google Play purchase together with mSignature,
     * mOrderNo and mItemID.
     */
    public void setPurchaseData(String data){
        mPurchaseData = data;
    }
    public void setSignature(String sig){
        mSignature = sig;
    }

    /**
     * Passed on only by screens 28 and 29.
     */
    private String mAppName;
    public void setAppName(String appName){
        mAppName = appName;
    }

    /**
     * Every request runs against this activity, and every error path reports through it by hiding
     * its progress dialog and showing a toast.
     */
    private NativeActivityBase mAct;
    /**
     * Request tag handed to the salt request and to most payment operations; screen 28 passes null
     * instead.
     */
    private AddRequestTag mTag;
    /**
     * mAccount is the value getSalt encrypts and signs for every screen except 3. Several
     * constructors copy the game name into both mAccount and mGName, so the salt is bound to that
     * name.
     */
    private String mItemID,
            mAmount,
            mQuantity,
            mAccount,
            mGName,
            mOrderNo,
            mStatus,
            mTypeLogin,
            mTransID,
            mRequestTime;
    /**
     * Selects the branch run after the salt arrives (0 to 36). Any other value fetches and stores
     * a salt, but the switch has no matching case, so nothing further starts.
     */
    private int mScreen;
    /**
     * Passed only to screen 17's setParam.
     */
    private String mUrl;
    /**
     * Not used for the salt request itself, which always uses the private listener. It is
     * forwarded to screens 16, 17, 18, 24, 27, 30 and 31 so their callers see the final result.
     */
    private LoadObjectListenerV1 mListenerLoadObject;

    /**
     * Forwarded only to the phone registration at screen 2.
     */
    private boolean isResendStatus;
    public void setResendStatus(boolean status) {
        isResendStatus = status;
    }

    /**
     * Confirmation code, read only by screen 26 together with mEmail.
     */
    private String mCode;

    public void setCode(String code) {
        mCode = code;
    }

    /**
     * Amount field used by screens 7, 8, 9, 13, 15, 22, 23, 24, 34 and 36; screen 24 passes it as
     * the amount of its top-up.
     */
    private String mVxu;

    public void setVxu(String vxu) {
        mVxu = vxu;
    }

    /**
     * Card fields read by screens 4, 5, 21, 28 and 33.
     */
    private String  mCardCode, mCardSerial,mCardType;

    public void setCardCode(String cardCode) {
        mCardCode = cardCode;
    }

    public void setCardSerial(String cardSerial) {
        mCardSerial = cardSerial;
    }

    public void setCardType(String cardType) {
        mCardType = cardType;
    }

    /**
     * Read only by the device login at screen 20.
     */
    public void setTypeLogin(String typeLogin) {
        mTypeLogin = typeLogin;
    }

    /**
     * Read by screens 17 and 18.
     */
    public void setQuantity(String quantity) {
        mQuantity = quantity;
    }

    /**
     * Despite its name, this holds whatever setMailOrPhone or the five-argument constructor
     * stores. Screens 1, 2 and 26 read it as an email or phone number.
     */
    private String mEmail;
    private String mUserName;
    private String mPassword;

    /**
     * Product fields are read by screens 6, 10, 11 and 12.
     */
    public void setProduct(String productId, String productType, String productName) {
        this.mProductID = productId;
        this.mProductType = productType;
        this.mProductName = productName;
    }

    /**
     * Read by screens 16 and 17, and by screen 30 as the product id.
     */
    public void setItemId(String itemId) {
        mItemID = itemId;
    }


    /**
     * Stores into mEmail, not a separate phone field.
     */
    public void setMailOrPhone(String mailphone) {
        mEmail = mailphone;
    }

    /**
     * Version, campaign, platform and channel travel together to screens 0, 1, 3 and 20.
     */
    public void setVersion(String version) {
        mVersion = version;
    }

    public void setCampaignId(String campaignId) {
        mAdsCampaignId = campaignId;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }
    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    /**
     * Screen 0 logs in with mUserName, while the salt request signs mAccount. A caller of screen 0
     * therefore needs both set, as the constructor taking account, user and pass does.
     */
    public void setUsername(String username) {
        mUserName = username;
    }

    /**
     * Read by screens 0 and 1. No constructor besides the one taking user and pass sets it, so
     * registration callers must call this.
     */
    public void setPass(String pass) {
        mPassword = pass;
    }

    /**
     * Must be set before getSalt. The screen chosen here decides which fields are required.
     */
    public void setScreen(int screen) {
        mScreen = screen;
    }


    /**
     * Screens 19, 25 and 32 run this through Integer.parseInt, so for those screens it must be a
     * decimal integer string. A null or non-numeric value throws NumberFormatException inside the
     * response callback.
     */
    public void setAmount(String amount) {
        mAmount = amount;
    }

    /**
     * Sets the value encrypted and signed by getSalt; screens 7 and 36 also pass it on.
     */
    public void setAccount(String account) {
        mAccount = account;
    }

    /**
     * Read by screens 6, 10, 11, 12 and 17.
     */
    public void setGname(String gname) {
        mGName = gname;
    }

    /**
     * Replaces any listener passed to a constructor; only the forwarding screens listed on
     * mListenerLoadObject use it.
     */
    public void setListener(LoadObjectListenerV1 listener) {
        mListenerLoadObject = listener;
    }

    /**
     * Read as the order number by screens 19, 25 and 32, and as the order id by screen 30.
     */
    public void setOrderNo(String orderNo) {
        mOrderNo = orderNo;
    }

    /**
     * Read by the confirmation screens 19, 25 and 32.
     */
    public void setStatus(String status) {
        mStatus = status;
    }

    /**
     * Read by screens 8, 9, 19, 25 and 32.
     */
    public void setTransId(String transId) {
        mTransID = transId;
    }



    /**
     * Every constructor starts by overwriting the static ApplicationBase.baseUrl from the
     * singleton's service type. This is shared process-wide state, so building any instance
     * redirects every request that follows, not just this one.
     */
    public VegaIDSaltLogin(NativeActivityBase activity) {
        // Service type ZENID uses the ZenID endpoint; every other type uses the default URL.
        if(SDKHelper.VegaIDServiceType.ZENID==NativeVegaID.getInstance().mServiceType)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity;
    }

    /**
     * Used for the package and recharge flows. The game name becomes both mAccount (which gets
     * signed) and mGName (which gets forwarded).
     */
    public VegaIDSaltLogin(NativeActivityBase activity, int screen, AddRequestTag tag, String url, String amount, String gName, LoadObjectListenerV1 listener) {
        if(SDKHelper.VegaIDServiceType.ZENID==NativeVegaID.getInstance().mServiceType)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity;
        mTag = tag;
        mAmount = amount;
        // Copying gName into mAccount makes the salt request sign the game name.
        mAccount = gName;
        mGName = gName;
        mScreen = screen;
        mUrl = url;
        mListenerLoadObject = listener;
    }

    /**
     * Same as the previous constructor but also carries item id and quantity, as needed by screen
     * 17.
     */
    public VegaIDSaltLogin(NativeActivityBase activity, int screen, AddRequestTag tag,
                           String url, String itemID, String quantity, String amount,
                           String gName, LoadObjectListenerV1 listener) {
        if(SDKHelper.VegaIDServiceType.ZENID==NativeVegaID.getInstance().mServiceType)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity;
        mTag = tag;
        mItemID = itemID;
        mAmount = amount;
        mQuantity = quantity;
        mAccount = gName;
        mGName = gName;
        mScreen = screen;
        mUrl = url;
        mListenerLoadObject = listener;
    }

    /**
     * Signs the account and keeps it as mGName too; it suits the Vxu flows such as screens 7 and
     * 36.
     */
    public VegaIDSaltLogin(NativeActivityBase activity, AddRequestTag tag, String account, String vxu, int screen) {
        if(SDKHelper.VegaIDServiceType.ZENID==NativeVegaID.getInstance().mServiceType)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity;
        mTag = tag;
        mAccount = account;
        mVxu = vxu;
        mGName = account;
        mScreen = screen;
    }

    /**
     * mVisa is forwarded by screens 10, 11 and 12, mDescription by 8 and 9, and mTypeCoin only by
     * 6.
     */
    private String mProductID, mProductType, mProductName, mVisa,mDescription,mTypeCoin;

    /**
     * Fits the package flows at screens 10 to 12; the visa value is stored as mVisa.
     */
    public VegaIDSaltLogin(NativeActivityBase activity, AddRequestTag tag, String account, String productID, String productType, String productName, String amount, String visa, int screen) {
        if(SDKHelper.VegaIDServiceType.ZENID==NativeVegaID.getInstance().mServiceType)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity;
        mTag = tag;
        mAccount = account;
        mProductID = productID;
        mProductType = productType;
        mProductName = productName;
        mAmount = amount;
        mVisa = visa;
        mGName = account;
        mScreen = screen;
    }

    /**
     * Fits the deduct and top-up flows at screens 8 and 9, which read vxu, description and
     * transaction id.
     */
    public VegaIDSaltLogin(NativeActivityBase activity, AddRequestTag tag, int screen, String vxu, String des, String transID, String account) {
        if(SDKHelper.VegaIDServiceType.ZENID==NativeVegaID.getInstance().mServiceType)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity;
        mTag = tag;
        mAccount = account;
        mVxu = vxu;
        mDescription = des;
        mTransID = transID;
        mScreen = screen;
    }

    /**
     * Keeps only the Vxu amount and the signed account, as the Vxu-only screens need.
     */
    public VegaIDSaltLogin(NativeActivityBase activity, AddRequestTag tag, int screen, String vxu, String account) {
        if(SDKHelper.VegaIDServiceType.ZENID==NativeVegaID.getInstance().mServiceType)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity;
        mTag = tag;
        mAccount = account;
        mVxu = vxu;
        mScreen = screen;
    }

    /**
     * Of the card arguments, none are stored; only activity, tag, account and screen are kept.
     * Card data for screens 5 or 33 must come through setCardCode, setCardSerial and setCardType.
     */
    public VegaIDSaltLogin(NativeActivityBase activity, AddRequestTag tag, String account, int screen, String cardCodeAddCoin, String cardSerialAddCoin, String cardTypeAddCoin, String gNameAddCoin, String payCodeAddCoin, String roleIDAddCoin, String roleNameAddCoin) {
        if(SDKHelper.VegaIDServiceType.ZENID==NativeVegaID.getInstance().mServiceType)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity;
        mTag = tag;
        mAccount = account;
        mScreen = screen;
    }

    /**
     * Fits plain login at screen 0. The account is signed for the salt, while user and pass go to
     * VegaIDLogin.
     */
    public VegaIDSaltLogin(NativeActivityBase activity, String account, AddRequestTag tag, String user, String pass, int screen) {
        if(SDKHelper.VegaIDServiceType.ZENID==NativeVegaID.getInstance().mServiceType)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity;
        mAccount = account;
        mTag = tag;
        mUserName = user;
        mPassword = pass;
        mScreen = screen;
    }

    /**
     * Carries product and card data together with separate account and game name values, which
     * suits screen 4.
     */
    public VegaIDSaltLogin(NativeActivityBase activity, AddRequestTag tag, String account, String productID, String productType, String productName, String amount, String cardcode, String cardSerial, String cardType, String gName, int screen) {
        if(SDKHelper.VegaIDServiceType.ZENID==NativeVegaID.getInstance().mServiceType)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity;
        mTag = tag;
        mAccount = account;
        mProductID = productID;
        mProductName = productName;
        mProductType = productType;
        mAmount = amount;
        mCardCode = cardcode;
        mCardSerial = cardSerial;
        mCardType = cardType;
        mGName = gName;
        mScreen = screen;
    }

    /**
     * Fits screen 6. The game name doubles as the signed account, and typeCoin is kept for
     * VegaIDVxuAddPackage.
     */
    public VegaIDSaltLogin(NativeActivityBase activity, AddRequestTag tag, int screen, String productID, String productType, String productName, String amount, String typeCoin, String gName) {
        if(SDKHelper.VegaIDServiceType.ZENID==NativeVegaID.getInstance().mServiceType)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity;
        mTag = tag;
        mAccount = gName;
        mProductID = productID;
        mProductName = productName;
        mProductType = productType;
        mAmount = amount;
        mTypeCoin = typeCoin;
        mGName = gName;
        mScreen = screen;
    }

    /**
     * Stores the user as the signed account and the email in mEmail; no tag is kept, so mTag stays
     * null.
     */
    public VegaIDSaltLogin(NativeActivityBase activity_, String user_, String pass_, String email_, int screen) {
        if(SDKHelper.VegaIDServiceType.ZENID==NativeVegaID.getInstance().mServiceType)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity_;
        mAccount = user_;
        mEmail = email_;
        mScreen = screen;
    }

    /**
     * Keeps the mobile as the signed account and the code for screen 26. That screen reads the
     * contact from mEmail, which this constructor does not set, so setMailOrPhone is still needed.
     */
    public VegaIDSaltLogin(NativeActivityBase activity_, String mobile_, String code, int screen) {
        if(SDKHelper.VegaIDServiceType.ZENID==NativeVegaID.getInstance().mServiceType)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity_;
        mScreen = screen;
        mAccount = mobile_;
        mCode = code;
    }

    /**
     * Minimal form that keeps only the tag, the screen and the account to sign.
     */
    public VegaIDSaltLogin(NativeActivityBase activity, AddRequestTag tag, int screen, String account) {
        if(SDKHelper.VegaIDServiceType.ZENID==NativeVegaID.getInstance().mServiceType)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity;
        mTag = tag;
        mScreen = screen;
        mAccount = account;
    }

    /**
     * Of its arguments, only username is kept (as mAccount) along with tag and screen.
     */
    public VegaIDSaltLogin(NativeActivityBase activity, AddRequestTag tag, String id, String username, String name, String gender, String email, String token, String type_login,int screen) {
        if(SDKHelper.VegaIDServiceType.ZENID==NativeVegaID.getInstance().mServiceType)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity;
        mTag = tag;
        mScreen = screen;
        mAccount = username;
    }

    /**
     * Does not block; the result arrives in the listener field below.
     */
    public void getSalt() {
        // Captured once so that the signature and the request_time parameter carry the same value;
        // a second call would make them disagree.
        mRequestTime = VegaUtil.getCurrentTime();
        // The converter only names the model class; onFinish reads the salt from json.data, not
        // from the converted object.
        NewApiBaseV1 getSalt = new NewApiBaseV1("authorize/salt", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                return SaltObject.class;
            }
        }, mAct, mTag);
        // CLIENT_KEY is sent in clear beside data and sign, which are derived from it and
        // CLIENT_SECRET.
        ParaItem ID = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem data;
        ParaItem sign;
        // screen 3 (device registration) signs the device id instead of the account
        if (mScreen == 3) {
            // The device id is read twice, and both reads must return the same value for data and
            // sign to match.
            data = ParaItem.buildItem("data", EncripData(VegaUtil.getDeviceId(mAct)));
            sign = ParaItem.buildItem("sign", Sign(VegaUtil.getDeviceId(mAct), mRequestTime));
        } else {
            data = ParaItem.buildItem("data", EncripData(mAccount));
            sign = ParaItem.buildItem("sign", Sign(mAccount,mRequestTime));
        }
        // Sent so the server can rebuild the same signature input, since Sign mixes mRequestTime
        // into its hash.
        ParaItem time = ParaItem.buildItem("request_time", mRequestTime);
        // Caching is turned off, so each call issues a fresh request and no earlier salt is
        // reused.
        getSalt.setPara(RequestUtil.buildPara(ID, data,time, sign)).setRequestMethod(1).setNeedCache(false);
        getSalt.loadObject(listener);
    }

    /**
     * Salt response handler. On success it starts the follow-up operation. On failure it hides the
     * dialog and reports, and no further step runs.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            //hide loading;
            mAct.hideProgressDialog();
            // hear will show the error message
            Log.e("loi", error);
            // Passes -404 as the error code for any transport-level failure, whatever the actual
            // cause.
            mAct.showToastError(-404, error);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject loadObject, VegaJsonV1 json) {
            Log.e("salt", "isSuccess=" + isSuccess);
            if (isSuccess) {
                // The salt is the raw data string of the response. The converted SaltObject in
                // loadObject is ignored.
                String salt = json.data;
                // Also stored on the singleton, so later code can read the latest salt without
                // this object; each getSalt overwrites it.
                NativeVegaID.getInstance().mSalt = salt;

                // The success branch does not hide the progress dialog itself; that is left to the
                // started operation or to listenerLogin. A screen with no case here leaves the
                // dialog showing.
                switch (mScreen) {
                    // Only this branch routes its result back through listenerLogin below; all
                    // other screens handle their own responses.
                    case 0:
                        VegaIDLogin doLogin = new VegaIDLogin(mAct);

                        doLogin.setSalt(salt);
                        doLogin.setAccount(mUserName);
                        doLogin.setPassword(mPassword);
                        doLogin.setListener(listenerLogin);
                        doLogin.setAdsCampaign(mAdsCampaignId);
                        doLogin.setChannelId(mChannelId);
                        doLogin.setVersion(mVersion);
                        doLogin.setPlatform(mPlatform);
                        doLogin.doLogin();
                        break;
                    case 1:
                        VegaIDRegisterNormal doRegister = new VegaIDRegisterNormal(mAct);
                        doRegister.setUsername(mAccount);
                        // Birthday is optional: null or empty skips the setter rather than sending
                        // an empty value.
                        if (birthday!=null && !birthday.isEmpty() )
                            doRegister.setBirthday(birthday);
                        // The identity-card fields are grouped. cmtCode decides for all three, so
                        // cmtDate or cmtAddress may still be passed as null when the code is
                        // present.
                        if (cmtCode!=null && !cmtCode.isEmpty())
                        {
                            doRegister.setCmtCode(cmtCode);
                            doRegister.setCmtDate(cmtDate);
                            doRegister.setCmtAddress(cmtAddress);
                        }
                        doRegister.setPassword(mPassword);
                        doRegister.setEmailOrPhone(mEmail);
                        doRegister.setSalt(salt);
                        doRegister.setAdsCampaign(mAdsCampaignId);
                        doRegister.setChannelId(mChannelId);
                        doRegister.setVersion(mVersion);
                        doRegister.setPlatform(mPlatform);
                        doRegister.doRegister();
                        break;
                    // Phone registration uses mEmail as the number and carries the resend flag so
                    // the operation can tell a resend from a first request.
                    case 2:
                        VegaIDRegisterPhone registerPhone = new VegaIDRegisterPhone(mAct);
                        registerPhone.setMailPhone(mEmail);
                        registerPhone.setSalt(salt);
                        registerPhone.setResendStatus(isResendStatus);
                        registerPhone.doRegisterPhone();
                        break;
                    // The salt for this screen was signed over the device id, not mAccount (see
                    // getSalt).
                    case 3:
                        VegaIDRegisterDevice device = new VegaIDRegisterDevice(mAct);
                        device.setCampaignId(mAdsCampaignId);
                        device.setChannelId(mChannelId);
                        device.setVersion(mVersion);
                        device.setPlatform(mPlatform);
                        device.setSalt(salt);
                        device.doRegisterDevice();
                        break;
                    // Card top-up of a package; the amount and card fields must all be set, since
                    // the constructor receives them directly.
                    case 4:
                        new VegaIDAddPackageCard(mAct, mTag,
                                mAmount,
                                mCardCode,
                                mCardSerial,
                                mCardType,
                                salt)
                                .doAddPackage();
                        break;
                    case 5:
                        new VegaIDCardAddCoin(mAct, mTag,
                                mCardCode,
                                mCardSerial,
                                mCardType,
                                salt)
                                .doAddPackage();
                        break;
                    case 6:
                        new VegaIDVxuAddPackage(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mTypeCoin, mGName, salt)
                                .doXvuAddPackage();
                        break;
                    case 7:
                        new VegaIDVxuAddCoin(mAct, mTag, mVxu, mAccount, salt)
                                .doXvuAddCoin();
                        break;
                    case 8:
                        new VegaIDDeduct(mAct, mTag, mVxu, mDescription, mTransID, salt).doDeduct();
                        break;
                    case 9:
                        new VegaIDTopup(mAct, mTag, mVxu, mDescription, mTransID, salt)
                                .doPopup();
                        break;
                    case 10:
                        new VegaIDVisaAddPackage(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mVisa, mGName, salt)
                                .doVisaAddPackage();
                        break;
                    case 11:
                        new VegaIDWalletAddPackage(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mVisa, mGName, salt)
                                .doWalletAddPackage();
                        break;
                    case 12:
                        new VegaIDATMAddPackage(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mVisa, mGName, salt)
                                .doATMAddPackage();
                        break;
                    case 13:
                        // Screens 13 and 14 share VegaIDAddCoin and differ only in the action
                        // string and the amount field. Screen 13 passes mVxu, and screen 14 below
                        // passes mAmount.
                        new VegaIDAddCoin(mAct, mTag, "wallet_addcoin", mVxu, NativeVegaID.getInstance().mPlayer, salt)
                                .doWalletAddCoin();
                        break;
                    case 14:
                        new VegaIDAddCoin(mAct, mTag, "visa_addcoin", mAmount, NativeVegaID.getInstance().mPlayer, salt)
                                .doWalletAddCoin();
                        break;
                    case 15:
                        VegaIDATMAddCoin doATMAddcoin = new VegaIDATMAddCoin(mAct);
                        doATMAddcoin.setSalt(salt);
                        doATMAddcoin.setVxu(mVxu);
                        doATMAddcoin.doATMAddCoin();
                        break;
                    case 16:
                        // The caller's listener goes straight to the init request, so this class
                        // takes no further part in the result.
                        VegaIDRechargeMobileInit doRechargeGame = new VegaIDRechargeMobileInit(mAct, mTag, mItemID, mListenerLoadObject);
                        doRechargeGame.setSalt(salt);
                        doRechargeGame.doRechargeMobileInit();
                        break;
                    case 17:
                        VegaIDRechargePackage doRechargeApp = new VegaIDRechargePackage(mAct);
                        doRechargeApp.setParam(mUrl, mItemID, mQuantity, mAmount, mGName, salt);
                        doRechargeApp.setListener(mListenerLoadObject);
                        doRechargeApp.doRechargeApp();
                        break;
                    case 18:
                        VegaIDMomoPurchasePackageInit doPurchase = new VegaIDMomoPurchasePackageInit(mAct);
                        doPurchase.setAmount(mAmount);
                        doPurchase.setListener(mListenerLoadObject);
                        doPurchase.setQuantity(mQuantity);
                        doPurchase.setSalt(salt);
                        doPurchase.doPurchase();
                        break;
                    case 19:
                        VegaIDConfirmRechargeMomo doConfirm = new VegaIDConfirmRechargeMomo(mAct);
                        doConfirm.setOrderNo(mOrderNo);
                        doConfirm.setStatus(mStatus);
                        // Integer.parseInt requires mAmount to be a decimal integer string here;
                        // for example "20000" becomes 20000.
                        doConfirm.setAmount(Integer.parseInt(mAmount));
                        doConfirm.setTransId(mTransID);
                        doConfirm.setSalt(salt);
                        doConfirm.doConfirm();
                        break;
                    case 20:
                        // Device login takes its type from mTypeLogin, set through setTypeLogin;
                        // it does not use mAccount.
                        VegaIDLoginDevice doLoginDevice = new VegaIDLoginDevice(mAct);
                        doLoginDevice.setTypeLogin(mTypeLogin);
                        doLoginDevice.setSalt(salt);
                        doLoginDevice.setCampaignId(mAdsCampaignId);
                        doLoginDevice.setChannelId(mChannelId);
                        doLoginDevice.setVersion(mVersion);
                        doLoginDevice.setPlatform(mPlatform);
                        doLoginDevice.doLoginDevice();
                        break;
                    case 21:
                        VegaIDCardAddVxu doRechargeVxu = new VegaIDCardAddVxu(mAct);
                        doRechargeVxu.setCardCode(mCardCode);
                        doRechargeVxu.setCardSerial(mCardSerial);
                        doRechargeVxu.setCardType(mCardType);
                        doRechargeVxu.setSalt(salt);
                        doRechargeVxu.doAddVxu();
                        break;
                    case 22:
                        VegaIDATMAddVxu doAddVxu = new VegaIDATMAddVxu(mAct);
                        doAddVxu.setSalt(salt);
                        doAddVxu.setVxu(mVxu);
                        doAddVxu.doATMAddPackage();
                        break;
                    case 23:
                        VegaIDVisaAddVxu doAdd = new VegaIDVisaAddVxu(mAct);
                        doAdd.setSalt(salt);
                        doAdd.setVxu(mVxu);
                        doAdd.doRecharge();
                        break;
                    case 24:
                        VegaIDMomoRechargeVxuInit doInit = new VegaIDMomoRechargeVxuInit(mAct);
                        doInit.setAmount(mVxu);
                        doInit.setListener(mListenerLoadObject);
                        doInit.setSalt(salt);
                        doInit.doPurchase();
                        break;
                    case 25:
                        VegaIDConfirmRechargeVxuMomo doConfirmMomo = new VegaIDConfirmRechargeVxuMomo(mAct);
                        doConfirmMomo.setOrderNo(mOrderNo);
                        doConfirmMomo.setStatus(mStatus);
                        doConfirmMomo.setTransId(mTransID);
                        doConfirmMomo.setSalt(salt);
                        doConfirmMomo.setAmount(Integer.parseInt(mAmount));
                        doConfirmMomo.doConfirm();
                        break;
                    case 26:
                        // Confirms a quick registration by pairing the code from setCode or the
                        // constructor with the contact in mEmail.
                        VegaIDConfirmQuickRegisterByEmailPhone doQuickRegisterConfirm = new VegaIDConfirmQuickRegisterByEmailPhone(mAct);
                        doQuickRegisterConfirm.setSalt(salt);
                        doQuickRegisterConfirm.setCode(mCode);
                        doQuickRegisterConfirm.setEmailOrPhone(mEmail);
                        doQuickRegisterConfirm.doRegister();
                        break;
                    case 27:
                        VegaIDMomoPurchaseInit doMomoGame = new VegaIDMomoPurchaseInit(mAct);
                        doMomoGame.setAmount(mAmount);
                        doMomoGame.setSalt(salt);
                        doMomoGame.setListener(mListenerLoadObject);
                        doMomoGame.doPurchase();
                        break;
                    case 28:
                        // Unlike the other card screens, this takes its amount from the
                        // singleton's mAmount, turned into a string by concatenation, and passes a
                        // null tag.
                        GabaIDPaymentByCard doPay = new GabaIDPaymentByCard(mAct, null,NativeVegaID.getInstance().mAmount+"", mCardCode, mCardSerial, mCardType, salt);
                        doPay.setAppName(mAppName);
                        doPay.doAddPackage();
                        break;
                    case 29:
                        GabaIDATM doPayAtm = new GabaIDATM(mAct);
                        doPayAtm.setAppName(mAppName);
                        doPayAtm.setSalt(salt);
                        doPayAtm.doATMAddPackage();
                        break;
                    case 30:
                        // Confirms a Google Play purchase: mOrderNo is the order id, mItemID the
                        // product id, and purchase data and signature come from their setters.
                        VegaIDConfirmRechargeGoogleBilling doRechase = new VegaIDConfirmRechargeGoogleBilling(mAct);
                        doRechase.setSalt(salt);
                        doRechase.setOrderId(mOrderNo);
                        doRechase.setProductId(mItemID);
                        doRechase.setPurchaseData(mPurchaseData);
                        doRechase.setPurchaseSignature(mSignature);
                        doRechase.setListener(mListenerLoadObject);
                        doRechase.doConfirm();
                        break;
                    case 31:
                        ZenIDMomoPurchaseInit doMomoZen = new ZenIDMomoPurchaseInit(mAct);
                        doMomoZen.setAmount(mAmount);
                        doMomoZen.setSalt(salt);
                        doMomoZen.setListener(mListenerLoadObject);
                        doMomoZen.doPurchase();
                        break;
                    case 32:
                        ZenIDConfirmRechargeMomo doConfirmZen = new ZenIDConfirmRechargeMomo(mAct);
                        doConfirmZen.setOrderNo(mOrderNo);
                        doConfirmZen.setStatus(mStatus);
                        doConfirmZen.setAmount(Integer.parseInt(mAmount));
                        doConfirmZen.setTransId(mTransID);
                        doConfirmZen.setSalt(salt);
                        doConfirmZen.doConfirm();
                        break;
                    case 33:
                        new ZenIDCardAddCoin(mAct, mTag,
                                mCardCode,
                                mCardSerial,
                                mCardType,
                                salt)
                                .doAddPackage();
                        break;
                    case 34:
                        VegaIDATMAddCoin doATMAddcoinZen = new VegaIDATMAddCoin(mAct);
                        doATMAddcoinZen.setSalt(salt);
                        doATMAddcoinZen.setVxu(mVxu);
                        doATMAddcoinZen.doATMAddCoin();
                        break;
                    case 35:
                        new ZenIDAddCoin(mAct, mTag, "visa_addcoin", mAmount, NativeVegaID.getInstance().mPlayer, salt)
                                .doWalletAddCoin();
                        break;
                    case 36:
                        new ZenIDVxuAddCoin(mAct, mTag, mVxu, mAccount, salt)
                                .doXvuAddCoin();
                        break;
                }
            } else {
                // The dialog is hidden before the message is parsed, so it closes even if parsing
                // fails.
                mAct.hideProgressDialog();
                try {
                    // Re-parses the whole response as JSON to read "message". If the text is not
                    // JSON or has no such key, the JSONException is printed and the user sees no
                    // toast.
                    mAct.showToast(new JSONObject(json.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Joins CLIENT_KEY, the account, the device's local IP and CLIENT_SECRET with "|", for example
     * "K|alice|IP|S". It passes that text and CLIENT_SECRET to VegaUtil.tripleDesEncrypt, then
     * URL-encodes the result so it can travel as a form parameter.
     */
    public static String EncripData(String account) {

        String text = NativeVegaID.getInstance().CLIENT_KEY + "|" + account + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        // The single-argument URLEncoder.encode uses the platform default charset.
        return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, text));
    }

    /**
     * Builds "K|account|time|IP|S" from the client key, account, request time, local IP and client
     * secret, then returns VegaUtil.MD5 of it. For account "alice" and time T the input is
     * "K|alice|T|IP|S", so any change in the IP or the time yields a different signature.
     */
    public static String Sign(String account, String request_time) {

        String key = NativeVegaID.getInstance().CLIENT_KEY + "|" + account + "|" + request_time + "|" +
                VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(key);
    }

    /**
     * Handles the login response started at screen 0. It records the result on the NativeVegaID
     * singleton and in preferences, notifies the host listener and chooses the next screen.
     */
    private LoadObjectListenerV1 listenerLogin = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            // hear will show the error message
            NativeVegaID.getInstance().isLogined = false;
            // Connection failures also clear isLogined, so a previous login state does not survive
            // a failed attempt.
            mAct.hideProgressDialog();
            mAct.showToastError(-404, error);
            
            // Each outcome sends a LOGIN analytics event labelled CONNECTION_ERROR, SUCCESS or
            // ERROR.
            GaUtil.getInstant(mAct).sendEvent("LOGIN", "CONNECTION_ERROR", error);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject loadObject, VegaJsonV1 json) {
            Log.e("response", "isSuccess=" + isSuccess);
            // The dialog is hidden before branching, so both success and failure close it.
            mAct.hideProgressDialog();
            if (isSuccess) {
                // The flag is set before the account is parsed and saved, so it is already true
                // while the steps below run.
                NativeVegaID.getInstance().isLogined = true;
                //hide keyboard
                SDKUtils.hideSoftKeyboard(mAct);
                
                GaUtil.getInstant(mAct).sendEvent("LOGIN", "SUCCESS", "");
                
                // The account is parsed from json.data. It is stored on the singleton and
                // persisted through PreferenceUtil: remember token, refresh token, login type 1
                // and the raw account JSON.
                VegaIDAccountObject account = new Gson().fromJson(json.data, VegaIDAccountObject.class);
                NativeVegaID.getInstance().mAccount = account;
                PreferenceUtil.saveRememberToken(mAct, account);
                PreferenceUtil.saveRefreshToken(mAct, account.mRefresh_Token);
                PreferenceUtil.saveLoginType(mAct,1);

                //save account information
                PreferenceUtil.saveAccountInformation(mAct, json.data);

                try {
                    // The host is notified in a way that depends on service type. VEGAGAME gets
                    // the response code and message through mLoginGameListener, and the default
                    // path gets the message through mLoginListener.
                    if(SDKHelper.VegaIDServiceType.VEGAGAME==NativeVegaID.getInstance().mServiceType){
                        if(NativeVegaID.getInstance().mLoginGameListener != null)
                            NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(json.toString()).getInt("code"),new JSONObject(json.toString()).getString("message"),account, SDKHelper.VegaIDLoginType.NORMAL_LOGIN);

                    }else if (SDKHelper.VegaIDServiceType.ZENID==NativeVegaID.getInstance().mServiceType){
                        // For ZENID the host is told only when the account already has a nickname.
                        // Without one, no callback fires here and the nickname screen is shown
                        // below instead.
                        if(NativeVegaID.getInstance().mAccount!= null && NativeVegaID.getInstance().mAccount.mNickName != null && !NativeVegaID.getInstance().mAccount.mNickName.isEmpty() )
                            if(NativeVegaID.getInstance().mLoginListener != null)
                                NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(json.toString()).getString("message"),account, SDKHelper.VegaIDLoginType.NORMAL_LOGIN);

                    }else {
                        // Each callback re-parses json.toString() for its fields. A JSONException
                        // skips the callback, but the navigation below still runs.
                        if(NativeVegaID.getInstance().mLoginListener != null)
                            NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(json.toString()).getString("message"),account, SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // add the fragment Account
                if (NativeVegaID.getInstance().isFloatingEventClick) {
                    // Whether this or the next branch runs depends on isFloatingEventClick. This
                    // branch shows the account screen inside the activity, while the other closes
                    // it; a ZENID account without a nickname is sent to nickname entry in both.
                    if (SDKHelper.VegaIDServiceType.ZENID == NativeVegaID.getInstance().mServiceType) {
                        if (TextUtils.isEmpty(NativeVegaID.getInstance().mAccount.mNickName)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type login", "Action login by Intent");
                            mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(), bundle);
                            return;
                        }
                    }
                    // Reached when the service is not ZENID, or when the nickname is present.
                    mAct.showHomeScreenContent(new VegaIDFragmentAccountController(), null);
                } else {
                    if (SDKHelper.VegaIDServiceType.ZENID == NativeVegaID.getInstance().mServiceType) {
                        if (TextUtils.isEmpty(NativeVegaID.getInstance().mAccount.mNickName)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type login", "Action login by Intent");
                            mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(), bundle);
                            return;
                        }
                    }
                    // When isFloatingEventClick is false, a completed login closes the activity
                    // instead of showing the account screen.
                    mAct.finish();
                }
            } else {
                // A rejected login clears the flag so callers do not treat the session as signed
                // in.
                NativeVegaID.getInstance().isLogined = false;
                
                GaUtil.getInstant(mAct).sendEvent("LOGIN", "ERROR", json.message);
                
                try {
                    // The toast uses the server's error code and its "message" field. An
                    // unparsable response only prints the exception and shows nothing.
                    mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
