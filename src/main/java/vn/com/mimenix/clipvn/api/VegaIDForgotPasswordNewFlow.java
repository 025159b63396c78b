/*
 * Starts a password reset by posting an account name to "forgotpwd". The caller sets the account
 * name, tag and listener, then calls doGetPass. The account name is encrypted with CLIENT_SECRET,
 * the request is signed with MD5, and the reply goes to the caller's listener.
 */
package vn.com.mimenix.clipvn.api;

import java.net.URLEncoder;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDForgotPasswordNewFlow implements ConstantAPI {
    private NativeActivityBase mAct;
    private String mRequestTime;
    private LoadObjectListenerV1 mListener;
    private String mAccountName;
    private AddRequestTag mTag;

    /**
     * Overwrites the shared static base URL and fixes the request time used in both request_time
     * and the signature.
     */
    public VegaIDForgotPasswordNewFlow(NativeActivityBase activity) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = activity;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setAccountName(String accountName) {
        this.mAccountName = accountName;
    }

    public void setAddRequestTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public void setLoadObject(LoadObjectListenerV1 listener) {
        this.mListener = listener;
    }

    public void doGetPass() {
        // A null converter is passed, so no result class is named for this request.
        NewApiBaseV1 dogetPass = new NewApiBaseV1("forgotpwd", null, mAct, mTag);

        ParaItem clientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem requestTime = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));

        // Parameters, method and cache flag are set and the request is started in one chain, so
        // mListener must already be set when this runs.
        dogetPass.setPara(RequestUtil.buildPara(clientKey, requestTime, data, sign)).setRequestMethod(1).setNeedCache(false).loadObject(mListener);
    }

    /**
     * The payload is client key, account name, local IP and secret joined by "|". is true gives
     * the URL-encoded ciphertext for data; false gives the raw one for signing.
     */
    private String EncriptData(boolean is) {
        String origin = NativeVegaID.getInstance().CLIENT_KEY + "|" + mAccountName + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (is)
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, origin));
        else
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, origin);
    }

    /**
     * Signs key, raw ciphertext, request time, local IP and secret; no salt or access token is
     * involved in this flow.
     */
    private String doSign(String dataEnc) {
        String origin = NativeVegaID.getInstance().CLIENT_KEY + "|" + dataEnc + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(origin);
    }
}
