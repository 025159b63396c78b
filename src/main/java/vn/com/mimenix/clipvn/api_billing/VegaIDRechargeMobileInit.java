/*
 * Sends the mobile recharge init request for one item. The constructor takes the activity, tag,
 * item id and callback all at once, picks the ZenID or the default billing URL for the static
 * ApplicationBase.baseUrl, and fixes the request time. Only the salt comes from a setter, and it
 * must be set before doRechargeMobileInit. That method encrypts the item fields, signs the
 * ciphertext, and sends them with identity values from the NativeVegaID singleton.
 */
package vn.com.mimenix.clipvn.api_billing;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDRechargeMobileInit implements ConstantAPI {
    private String mItemID;
    private String mSalt;
    private String mRequestTime;
    private AddRequestTag mTag;
    private NativeActivityBase mAct;
    private LoadObjectListenerV1 mCallback;

    /**
     * All request inputs except the salt are fixed here, so one instance serves exactly one item
     * and one callback.
     */
    public VegaIDRechargeMobileInit(NativeActivityBase act, AddRequestTag tag,
                                    String itemId, LoadObjectListenerV1 callback) {
        // ApplicationBase.baseUrl is shared, so a later constructor of any billing request object
        // replaces this choice.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = act;
        mTag = tag;
        mItemID = itemId;
        mCallback = callback;
        // One timestamp for both request_time and the signed string, so the two always agree.
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setSalt(String salt) {
        this.mSalt = salt;
    }

    public void doRechargeMobileInit() {
        // The anonymous converter only delegates to super.getTypeClass, so responses are typed
        // exactly as a plain JSONConverter would type them.
        NewApiBaseV1 api = new NewApiBaseV1("rechargemobileinit", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                return super.getTypeClass(json);
            }
        }, mAct, mTag);
        ParaItem clientKeyPara = ParaItem.buildItem("client_key",
                NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem requestTimePara = ParaItem.buildItem("request_time", mRequestTime);
        // The data field holds the URL-encoded ciphertext, while sign is computed over the
        // unencoded one. This is why EncriptData runs once per form.
        ParaItem dataPara = ParaItem.buildItem("data", EncriptData(true));
        ParaItem signPara = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem accessTokenPara = ParaItem.buildItem("access_token",
                PreferenceUtil.getRememberAccessToken(mAct));

        ParaItem playerPara = ParaItem.buildItem("player",
                NativeVegaID.getInstance().mPlayer);
        ParaItem serverIdPara = ParaItem.buildItem("ServerId",
                NativeVegaID.getInstance().mServerId);
        ParaItem roleIdPara = ParaItem.buildItem("roleId",
                NativeVegaID.getInstance().mRoleId);
        ParaItem roleNamePara = ParaItem.buildItem("roleName",
                NativeVegaID.getInstance().mRoleName);
        ParaItem partnerIdPara = ParaItem.buildItem("PartnerId",
                NativeVegaID.getInstance().mPartnerId);
        ParaItem refcodePara = ParaItem.buildItem("Refcode",
                NativeVegaID.getInstance().mRefcode);
        ParaItem deviceIdPara = ParaItem.buildItem("DeviceId",
                VegaUtil.getDeviceId(mAct));
        ParaItem appIdPara = ParaItem.buildItem("AppId",
                NativeVegaID.getInstance().mAppId);
        ParaItem merchantIdPara = ParaItem.buildItem("MerchanrId",
                NativeVegaID.getInstance().mMerchantId);
        ParaItem payCodePara = ParaItem.buildItem("MerchanrId",
                NativeVegaID.getInstance().mPaycode);

        // Parameters are attached first. loadObject below starts the request and needs them in
        // place.
        api.setNeedCache(false)
                .setRequestMethod(1)
                .setPara(
                        RequestUtil.buildPara(clientKeyPara, requestTimePara, dataPara, signPara, accessTokenPara,
                                partnerIdPara, refcodePara, payCodePara, deviceIdPara, merchantIdPara,
                                serverIdPara, roleIdPara, roleNamePara, appIdPara, playerPara));

        // The reply goes to the callback given to the constructor.
        api.loadObject(mCallback);
    }

    // 3DES-encrypts the item fields; URL-encoded when sent as a form value
    private String EncriptData(boolean isUrlEncode) {
        String data;
        // The plaintext uses the item id instead of an amount. With key K, item i1, player p1, IP
        // a and secret S it is K|i1|p1|a|S.
        String salt = NativeVegaID.getInstance().CLIENT_KEY + "|" + mItemID
                + "|" + NativeVegaID.getInstance().mPlayer + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;

        // The encoded form goes out as data. The raw form is what doSign hashes.
        if (isUrlEncode) {
            data = URLEncoder.encode(VegaUtil.tripleDesEncrypt(
                    NativeVegaID.getInstance().CLIENT_SECRET, salt));
        } else
            data = VegaUtil.tripleDesEncrypt(
                    NativeVegaID.getInstance().CLIENT_SECRET, salt);

        return data;
    }

    // MD5 signature over key, encrypted data, salt, ip, request time and secret
    private String doSign(String mData) {
        // Pipe-joins key, ciphertext, mSalt, local IP, request time and secret, then takes
        // VegaUtil.MD5. An unset mSalt becomes the text null.
        String org = NativeVegaID.getInstance().CLIENT_KEY + "|" + mData + "|"
                + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|"
                + mRequestTime + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(org);
    }

}
