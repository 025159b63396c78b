/*
 * Starts a MoMo purchase of a given amount on the billing server and passes the response to a
 * listener supplied by the caller instead of handling it here. After construction, which selects
 * the billing base URL and fixes the request time, the caller sets tag, amount, salt and listener,
 * then calls doPurchase. The amount and player are encrypted into the data field, and the salt
 * only enters the MD5 signature. The remaining session identifiers are sent as plain parameters.
 */
package vn.com.mimenix.clipvn.api_billing;

import java.net.URLEncoder;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class ZenIDMomoPurchaseInit implements ConstantAPI {

    private NativeActivityBase mAct;
    private String mRequestTime;
    private AddRequestTag mTag;
    private String mAmount;
    private String mSalt;
    private LoadObjectListenerV1 mListener;

    /**
     * Overwrites the application-wide base URL by service type. It also captures the request time
     * that request_time and the signature share.
     */
    public ZenIDMomoPurchaseInit(NativeActivityBase act) {

        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = act;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setAmount(String amount) {
        mAmount = amount;
    }

    public void setSalt(String salt) {
        mSalt = salt;
    }

    /**
     * Passed directly to loadObject, so the caller does all result and error handling.
     */
    public void setListener(LoadObjectListenerV1 listener) {
        mListener = listener;
    }

    public void doPurchase() {
        // Unlike the other billing requests here, this one passes no JSONConverter.
        NewApiBaseV1 api = new NewApiBaseV1("MomoPurchaseInit", null, mAct, mTag);

        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem signature = ParaItem.buildItem("sign",
                doSign(EncriptData(false)));
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance()
                .CLIENT_KEY);
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil
                .getRememberAccessToken(mAct));
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem player = ParaItem.buildItem("player", NativeVegaID.getInstance().mPlayer);
        ParaItem partnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem Refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem DeviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem AppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem MarchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem ServerId = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
        ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        // Caching is off; parameter order differs from the other requests, but the same session
        // identifiers are included.
        api.setNeedCache(false)
                .setRequestMethod(1)
                .setPara(RequestUtil.buildPara(data, ServerId, signature, client_key, access_token, Refcode, request_time,
                        roleId,roleName, player,partnerId,DeviceId,AppId, MarchantId)).loadObject(mListener);
    }

    /**
     * Joins client key, amount, player, local IP and client secret with "|" and encrypts the
     * result with VegaUtil.tripleDesEncrypt, keyed by the client secret. An unset amount is joined
     * as "null". isEncode chooses the URL-encoded form used for the data parameter.
     */
    private String EncriptData(boolean isEncode) {
        String key =  NativeVegaID.getInstance().CLIENT_KEY + "|"
                +mAmount + "|"
                + NativeVegaID.getInstance().mPlayer + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return isEncode ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance()
                .CLIENT_SECRET, key)) : VegaUtil
                .tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, key);
    }

    /**
     * The MD5 input is client key, unencoded ciphertext, salt, local IP, request time and client
     * secret, joined by "|". An unset salt enters the hash as "null".
     */
    private String doSign(String data) {
        String key =  NativeVegaID.getInstance().CLIENT_KEY+ "|"
                +data+ "|"
                + mSalt + "|"
                + VegaUtil.getLocalIpAddress() +"|"
                + mRequestTime + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;

        return VegaUtil.MD5(key);
    }
}
