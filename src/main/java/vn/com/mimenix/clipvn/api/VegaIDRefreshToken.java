/*
 * Renews the session through the authorize/refreshtoken endpoint, then replays the request that
 * needed a valid token. A caller picks the constructor that fits the pending request. That
 * constructor stores the request's parameters and a flag string, and the caller then calls
 * doRefreshToken. The refresh is signed with the client key and secret held in the NativeVegaID
 * singleton. Its reply reaches the listener field, which saves the new account and tokens to the
 * singleton and to preferences, then switches on the flag to rebuild the original request from the
 * stored fields. Every constructor also rewrites the shared static ApplicationBase.baseUrl.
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
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api_billing.VegaIDATMAddPackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDDeduct;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetBalance;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetProduct;
import vn.com.mimenix.clipvn.api_billing.VegaIDHistory;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargeMobileInit;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargePackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargeType;
import vn.com.mimenix.clipvn.api_billing.VegaIDTopup;
import vn.com.mimenix.clipvn.api_billing.VegaIDVisaAddPackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDVxuAddCoin;
import vn.com.mimenix.clipvn.api_billing.VegaIDWalletAddPackage;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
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
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

@SuppressWarnings({"ALL", "HardCodedStringLiteral"})
public class VegaIDRefreshToken implements ConstantAPI {
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    // Taken once per refresh and shared by the request_time parameter and the signature, so both
    // always carry the same value.
    private String mRequestTime;
    // mFlag chooses which request is replayed after a successful refresh; the other fields here
    // are handed unchanged to that request.
    private String mFlag, mMerchant, mVxu, mNickname, mSalt, mGname, mRefcode;
    private String mPartnerId;
    private String mServerId;
    private String mAppId;
    private String mRoleID, mRoleName;
    private boolean isShowLoginScreen;
    private String mOffset, mLimit;
    // Optional caller listener: it is given to replayed requests that accept one and told of
    // transport errors on the refresh itself, so it may stay null.
    private LoadObjectListenerV1 mListener;
    private String mDescription;
    private String mReferenceTransactionID;
    private String mMobileOrMail;
    private String mIsRemove;
    private String mType;
    private String mVerifyType;
    private String mCode;
    private String mProductID;
    private String mVisa;
    private String mAmount;
    private String mProductType;
    private String mProductName;
    private String mPlayer, mItemId;
    private String mQuantity;
    private String mUrl;

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setVxu(String vxu) {
        mVxu = vxu;
    }

    public void setSalt(String mSalt) {
        this.mSalt = mSalt;
    }

    public void setPartnerId(String partnerId) {
        mPartnerId = partnerId;
    }


    public void setRefcode(String refcode) {
        mRefcode = refcode;
    }


    public void setMerchantId(String merchantId) {
        mMerchant = merchantId;
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    // Both role fields are set together; no case in the replay switch reads them.
    public void setRole(String id, String name) {
        mRoleID = id;
        mRoleName = name;
    }


    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setFlag(String value) {
        mFlag = value;
    }

    // Overwrites the static ApplicationBase.baseUrl: the ZENID service type gets
    // SDKUtils.getUrlZenID, any other type gets SDKUtils.getUrl. Every constructor repeats this
    // choice, so the host used by all later requests is the one chosen by the last instance built.
    public VegaIDRefreshToken(NativeActivityBase mAct) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = mAct;
    }

    public void setShowLoginScreen(boolean show) {
        this.isShowLoginScreen = show;
    }

    public void setListener(LoadObjectListenerV1 listener) {

        mListener = listener;
    }

    // Fits flags that need only a merchant id or nothing at all; mMerchant itself is read only by
    // the get history case.
    public VegaIDRefreshToken(NativeActivityBase activity, AddRequestTag tag, String merchantId, String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = activity;
        this.mTag = tag;
        this.mMerchant = merchantId;
        this.mFlag = flag;
    }

    // Carries the paging inputs for the get history replay. Merchant, offset and limit go to
    // VegaIDHistory together with the listener.
    public VegaIDRefreshToken(NativeActivityBase activity, AddRequestTag tag, String merchantId, String offset, String limit
            , LoadObjectListenerV1 listener, String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = activity;
        this.mTag = tag;
        this.mMerchant = merchantId;
        this.mOffset = offset;
        this.mLimit = limit;
        this.mListener = listener;
        this.mFlag = flag;
    }

    // Carries the vxu add coin inputs; vxu, gname and salt are passed on to VegaIDVxuAddCoin in
    // that order.
    public VegaIDRefreshToken(NativeActivityBase activity, AddRequestTag tag, String vxu, String gname, String salt, String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = activity;
        this.mTag = tag;
        this.mVxu = vxu;
        this.mGname = gname;
        this.mSalt = salt;
        this.mFlag = flag;
    }

    public VegaIDRefreshToken(NativeActivityBase activity, AddRequestTag tag, String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = activity;
        this.mTag = tag;
        this.mFlag = flag;
    }

    // Holds the OTP confirmation inputs for the authorize/verifyotp replay. The mobileorphone
    // argument lands in mMobileOrMail, and isremove lands in mIsRemove.
    public VegaIDRefreshToken(NativeActivityBase activity_, AddRequestTag tag_, String verifytype, String type,
                              String isremove, String mobileorphone, String code, String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = activity_;
        this.mTag = tag_;
        this.mMobileOrMail = mobileorphone;
        this.mIsRemove = isremove;
        this.mType = type;
        this.mVerifyType = verifytype;
        this.mCode = code;
        this.mFlag = flag;
    }

    // The last argument becomes the flag. The deduct and popup cases therefore share these fields,
    // and both pass vxu, description, reference transaction id and salt in that order.
    public VegaIDRefreshToken(NativeActivityBase mAct, AddRequestTag tag, String vxu, String description,
                              String referenceTransactionID, String salt, String deduct) {

        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = mAct;
        this.mTag = tag;
        this.mVxu = vxu;
        this.mDescription = description;
        this.mReferenceTransactionID = referenceTransactionID;
        this.mSalt = salt;
        this.mFlag = deduct;
    }

    public VegaIDRefreshToken(NativeActivityBase mAct, AddRequestTag tag, String proID, String proType,
                              String proName, String amount, String visa, String gName
            , String salt, String actionVisa, LoadObjectListenerV1 listenerV1) {

        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = mAct;
        this.mTag = tag;
        this.mProductID = proID;
        this.mProductType = proType;
        this.mAmount = amount;
        this.mProductName = proName;
        this.mVisa = visa;
        this.mListener = listenerV1;
        this.mGname = gName;
        this.mFlag = actionVisa;
        this.mSalt = salt;
    }

    // Used for the recharge package replay. Only url, itemID, quantity, amount, gname and salt
    // reach VegaIDRechargePackage.setParam, and the type argument becomes the flag.
    public VegaIDRefreshToken(NativeActivityBase activityBase, AddRequestTag tag, String url, String itemID, String proID, String proType,
                              String proName, String amount, String quantity, String roleID, String roleName, String gname
            , String peyer, String salt, String type, LoadObjectListenerV1 listener) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = activityBase;
        this.mTag = tag;
        this.mProductID = proID;
        this.mQuantity = quantity;
        this.mRoleID = roleID;
        this.mRoleName = roleName;
        this.mPlayer = peyer;
        this.mItemId = itemID;
        this.mProductType = proType;
        this.mProductName = proName;
        this.mAmount = amount;
        this.mGname = gname;
        this.mSalt = salt;
        this.mUrl = url;
        this.mListener = listener;
        this.mFlag = type;
    }

    public void doRefreshToken() {
        // Must run before getSign is called below, because the signature folds in this same
        // timestamp.
        mRequestTime = VegaUtil.getCurrentTime();

        // The anonymous converter keeps the default type mapping; the success branch reads the
        // reply from json.data rather than from the parsed result.
        NewApiBaseV1 newapi = new NewApiBaseV1("authorize/refreshtoken", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject object) {
                return super.getTypeClass(object);
            }
        }, this.mAct, this.mTag);
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        // The data parameter is URL-encoded, while the signature is built over the raw, unencoded
        // cipher text. For that reason EncriptData runs twice, once for each form.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem sign = ParaItem.buildItem("sign", getSign(EncriptData(false)));
        // The stored refresh token is sent with the request; the success branch of listener
        // replaces it with the new one from the reply.
        ParaItem refresh_token = ParaItem.buildItem("refresh_token", PreferenceUtil.getRememberRefreshToken(mAct));
        newapi.setPara(RequestUtil.buildPara(client_key, data, request_time, sign, refresh_token)).
                setNeedCache(false).setRequestMethod(1);
        // The reply goes to the listener field, never straight to mListener.
        newapi.loadObject(listener);
    }

    // Installed only by the authorize/verifyotp replay, so it runs after an OTP confirmation that
    // was retried with a fresh token.
    private LoadObjectListenerV1 listenerConfirmOtp = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            mAct.hideProgressDialog();
        }

        @Override
        public void onFinish(boolean success, VegaObject result, VegaJsonV1 json) {
            Log.e("confirm", json.toString());
            mAct.hideProgressDialog();
            mAct.showToast(json.message);
            if (success) {
                mAct.hideProgressDialog();
                // A blank nickname opens VegaIDUpdateNickNameFragment and passes the flag under
                // the key "type login". Since only one case installs this listener, that flag is
                // always authorize/verifyotp here. A non-blank nickname goes straight to
                // VegaIDFragmentAccountController.
                if (TextUtils.isEmpty(NativeVegaID.getInstance().mAccount.mNickName)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type login", mFlag);
                    mAct.backHomeScreenContent(new VegaIDUpdateNickNameFragment(), bundle);
                } else {
                    mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
                }
            } else {
                // Codes -102 and -103 count as token failures: the activity shows the
                // accesstoken_error toast and isError is set to -102. Any other error re-parses
                // the reply text and shows its message field. If that parse throws, only the stack
                // trace is printed.
                if (json.error == -102 || json.error == -103) {
                    mAct.showToast(mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else {
                    try {
                        JSONObject ob = new JSONObject(json.toString());
                        mAct.showToast(ob.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            Log.e("loi", error);
            mAct.hideProgressDialog();
            // Transport errors are forwarded only when a caller supplied mListener.
            if (mListener != null) {
                mListener.onRequestError(error);
            }
        }

        @Override
        public void onFinish(boolean success, VegaObject result, VegaJsonV1 json) {
            mAct.hideProgressDialog();
            // The response carries the new tokens, so only the error code is logged
            Log.e("refresh", "error=" + json.error);
            if (success) {
                Gson gson = new Gson();
                // json.data becomes a VegaIDAccountObject and is stored as the singleton's current
                // account before any replay runs. Later reads of
                // NativeVegaID.getInstance().mAccount therefore see the refreshed account.
                VegaIDAccountObject obj = gson.fromJson(json.data, VegaIDAccountObject.class);
                NativeVegaID.getInstance().mAccount = obj;
                PreferenceUtil.saveRememberToken(mAct, obj);
                // The refresh token is saved on its own. The next doRefreshToken reads its
                // refresh_token parameter through PreferenceUtil.getRememberRefreshToken.
                PreferenceUtil.saveRefreshToken(mAct, obj.mRefresh_Token);
                PreferenceUtil.saveAccountInformation(mAct, json.data);

                // Resume the request that needed a fresh token
                switch (mFlag) {
                    case "getprofile":
                        VegaIDGetProfile getProfile = new VegaIDGetProfile(mAct, null);
                        getProfile.setType(1);
                        getProfile.setTypeLogin(SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
                        getProfile.getProfile();
                        break;
                    case "changenickname":
                        VegaIDUpdateNickname doUpdate = new VegaIDUpdateNickname(mAct);
                        doUpdate.setFlag(mFlag);
                        doUpdate.setNickname(mNickname);
                        doUpdate.doUpdate();
                        break;
                    // The recharge type case hands mListener to the new request; the recharge type
                    // package case starts the same request without one.
                    case "recharge type":
                        VegaIDRechargeType doGetListRecharge = new VegaIDRechargeType(mAct);
                        doGetListRecharge.setListener(mListener);
                        doGetListRecharge.doGetRechargeType();
                        break;
                    case "recharge type package":
                        VegaIDRechargeType rechargeType = new VegaIDRechargeType(mAct);
                        rechargeType.doGetRechargeType();
                        break;
                    // Only the product id, tag and listener are passed here; the other product
                    // fields are not read.
                    case "recharge mobile init":
                        VegaIDRechargeMobileInit doRechargeMobileInit = new VegaIDRechargeMobileInit(mAct, mTag, mProductID, mListener);
                        doRechargeMobileInit.doRechargeMobileInit();
                        break;
                    case "recharge package":
                        VegaIDRechargePackage doRechargeApp = new VegaIDRechargePackage(mAct);
                        doRechargeApp.setParam(mUrl, mItemId, mQuantity, mAmount, mGname, mSalt);
                        doRechargeApp.setListener(mListener);
                        doRechargeApp.doRechargeApp();
                        break;
                    case "vxu add coin":
                        VegaIDVxuAddCoin doXvuAddCoin = new VegaIDVxuAddCoin(mAct, mTag, mVxu, mGname, mSalt);
                        doXvuAddCoin.doXvuAddCoin();
                        break;
                    case "get balance":
                        VegaIDGetBalance getBalance = new VegaIDGetBalance(mAct, mTag);
                        getBalance.setListener(mListener);
                        getBalance.doGetBalance();
                        break;
                    case "deduct":
                        VegaIDDeduct deduct = new VegaIDDeduct(mAct, mTag, mVxu, mDescription, mReferenceTransactionID, mSalt);
                        deduct.doDeduct();
                        break;
                    case "get history":
                        VegaIDHistory doHistory = new VegaIDHistory(mAct, mTag, mListener, mMerchant, mOffset, mLimit);
                        doHistory.doHistory();
                        break;
                    // These action strings must match the flag exactly. A flag with no matching
                    // case still leaves the new tokens saved, but no further request is sent.
                    case "inapp://?action=visa_addpackage":

                        VegaIDVisaAddPackage visaAddPackage = new VegaIDVisaAddPackage(mAct, mTag, mProductID, mProductType,
                                mProductName, mAmount, mVisa, mGname, mSalt);
                        visaAddPackage.doVisaAddPackage();
                        break;
                    case "inapp://?action=wallet_addpackage":
                        VegaIDWalletAddPackage doWalletAddPackage = new VegaIDWalletAddPackage(mAct, mTag, mProductID,
                                mProductType, mProductName, mAmount, mVisa, mGname, mSalt);
                        doWalletAddPackage.doWalletAddPackage();
                        break;
                    case "inapp://?action=atm_addpackage":
                        VegaIDATMAddPackage doATMAddPackage = new VegaIDATMAddPackage(mAct, mTag, mProductID,
                                mProductType, mProductName,
                                mAmount, mVisa, mGname, mSalt);
                        doATMAddPackage.doATMAddPackage();
                        break;
                    // Uses the same fields and argument order as deduct, but through
                    // VegaIDTopup.doPopup.
                    case "popup":
                        VegaIDTopup topup = new VegaIDTopup(mAct, mTag, mVxu, mDescription, mReferenceTransactionID, mSalt);
                        topup.doPopup();
                        break;
                    case "product":
                        VegaIDGetProduct doGetProduct = new VegaIDGetProduct(mAct);
                        // Here the merchant id is a fixed literal rather than mMerchant.
                        doGetProduct.setMerchantId("1000000");
                        doGetProduct.setListener(mListener);
                        doGetProduct.doGetProduct();
                        break;
                    // Rebuilds the OTP confirmation from the stored inputs with a fixed flag of
                    // confirm account, and card display turned off. Its result goes to
                    // listenerConfirmOtp instead of mListener.
                    case "authorize/verifyotp":
                        VegaIDConfirmOTP doConfirmOTP = new VegaIDConfirmOTP(mAct);
                        doConfirmOTP.setType(mType);
                        doConfirmOTP.setRemove(mIsRemove);
                        doConfirmOTP.setFlag("confirm account");
                        doConfirmOTP.setMailPhone(mMobileOrMail);
                        doConfirmOTP.setShowCard(false);
                        doConfirmOTP.setCode(mCode);
                        doConfirmOTP.setVerifyType(mVerifyType);
                        doConfirmOTP.setListener(listenerConfirmOtp);
                        doConfirmOTP.ConfirmOTP();
                        break;

                }
            } else {
                // A failed refresh asks the user to log in again and marks the activity with -102,
                // the same code listenerConfirmOtp sets on token errors.
                mAct.showToast(mAct.getString(R.string.relogin));
                mAct.isError = -102;
            }
        }
    };

    // Joins the client key, the given encrypted data, mRequestTime, the local IP and the client
    // secret with "|", then returns VegaUtil.MD5 of the result. The IP is looked up again at this
    // point, apart from the lookup inside the data.
    private String getSign(String encript) {
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + encript + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(data);
    }

    // Joins the client key, the local IP and the client secret with "|", and encrypts the result
    // with VegaUtil.tripleDesEncrypt, keyed by the client secret. The result is URL-encoded only
    // when isEncode is true, using the single-argument URLEncoder.encode, which uses the platform
    // default charset.
    private String EncriptData(boolean isEncode) {

        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return isEncode ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data))
                : VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
    }
}
