/*
 * Sends the Momo Vxu recharge init request under the endpoint name MomoPurchaseVxuInit. The
 * constructor sets the static ApplicationBase.baseUrl to the default billing URL and fixes the
 * request time. The setters must supply the tag, amount, salt and listener before doPurchase.
 * doPurchase encrypts only the key, amount, local IP and secret, signs that ciphertext, and sends
 * it with identity values from the NativeVegaID singleton. No player value goes into the plaintext
 * or the parameters.
 */
package vn.com.mimenix.clipvn.api_billing;

import java.net.URLEncoder;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDMomoRechargeVxuInit implements ConstantAPI {

    private String mAmount;
    private LoadObjectListenerV1 mListener;
    private String mSalt;
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    /**
     * Stamped in the constructor and reused both for request_time and in the signature, so the two
     * always agree.
     */
    private String mRequestTime;

    public VegaIDMomoRechargeVxuInit(NativeActivityBase act) {
        // A static field, so this constructor overrides any billing URL chosen by an earlier
        // request object.
        ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = act;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public void setAmount(String amount) {
        this.mAmount = amount;
    }

    public void setSalt(String salt) {
        this.mSalt = salt;
    }

    public void setListener(LoadObjectListenerV1 callback) {
        this.mListener = callback;
    }

    public void doPurchase() {
        // init data
        NewApiBaseV1 api = new NewApiBaseV1("MomoPurchaseVxuInit", null, mAct,
                mTag);
        // EncriptData is called twice. The URL-encoded call fills data, and the raw call is what
        // gets signed.
        ParaItem dataPara = ParaItem.buildItem("data", EncriptData(true));
        ParaItem signPara = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem clientKeyPara = ParaItem.buildItem("client_key",
                NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem accessTokenPara = ParaItem.buildItem("access_token",
                PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem requestTimePara = ParaItem.buildItem("request_time", mRequestTime);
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
        // Unlike the purchase init, this request sends no player field. The parameter list ends
        // with partner, device, app and merchant ids.
        api.setNeedCache(false)
                .setRequestMethod(1)
                .setPara(
                        RequestUtil.buildPara(dataPara, serverIdPara, signPara, clientKeyPara, accessTokenPara,
                                refcodePara, requestTimePara, roleIdPara, roleNamePara, partnerIdPara,
                                deviceIdPara, appIdPara, merchantIdPara)).loadObject(mListener);
    }

    // 3DES-encrypts the recharge fields; URL-encoded when sent as a form value
    private String EncriptData(boolean isUrlEncode) {
        String data;
        // The local named salt is the plaintext to encrypt, not mSalt. For key K, amount 20000, IP
        // a and secret S it is K|20000|a|S.
        String salt = NativeVegaID.getInstance().CLIENT_KEY + "|" + mAmount
                + "|" + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        // Encoding applies only to the form value. The signature needs the unencoded ciphertext.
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
        // Hashes key|ciphertext|mSalt|IP|request time|secret with VegaUtil.MD5. If setSalt was not
        // called, concatenation writes null in place of mSalt.
        String org = NativeVegaID.getInstance().CLIENT_KEY + "|" + mData + "|"
                + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|"
                + mRequestTime + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(org);
    }
}
