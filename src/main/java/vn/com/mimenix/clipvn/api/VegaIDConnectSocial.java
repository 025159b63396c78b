/*
 * Sends a social token and connect type to "checkconnectsocial" along with the saved access token,
 * and hands the reply to a listener supplied by the caller. Callers set the token, connect type,
 * tag and listener before calling doConnectSocial; the class itself never reads the result.
 */
package vn.com.mimenix.clipvn.api;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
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

public class VegaIDConnectSocial implements ConstantAPI {
    private String mToken;
    private LoadObjectListenerV1 mListener;
    private String mConnectType;
    private String mRequestTime;
    private NativeActivityBase mAct;
    private AddRequestTag mTag;

    /**
     * As in the other request classes, this overwrites the static ApplicationBase.baseUrl and
     * fixes the request time used by both request_time and the signature.
     */
    public VegaIDConnectSocial(NativeActivityBase activity) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = activity;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setConnectType(String connecttype) {
        mConnectType = connecttype;
    }

    /**
     * Must be set before doConnectSocial, because the field is passed straight to loadObject and
     * this class has no fallback listener.
     */
    public void setListener(LoadObjectListenerV1 listener) {
        mListener = listener;
    }

    public void doConnectSocial() {
        // The converter defers to the base JSONConverter type choice, unlike the register and
        // convert classes, which force VegaIDAccountObject.
        NewApiBaseV1 connectSocial = new NewApiBaseV1("checkconnectsocial", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                return super.getTypeClass(json);
            }
        }, mAct, mTag);

        ParaItem clientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem requestTime = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        // The access token is read from preferences when the request is built, so a token saved
        // after construction but before this call is the one that gets sent.
        ParaItem accessToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));

        connectSocial.setNeedCache(false).setRequestMethod(1).setPara(RequestUtil.buildPara(clientKey, requestTime, data, sign, accessToken));
        connectSocial.loadObject(mListener);
    }

    /**
     * Encrypts client key, social token, connect type, local IP and secret joined by "|".
     * isEncoder true gives the URL-encoded form for the data field; false gives the raw ciphertext
     * that doSign uses.
     */
    private String EncriptData(boolean isEncoder) {
        String origin = NativeVegaID.getInstance().CLIENT_KEY + "|" + mToken + "|" + mConnectType + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncoder)
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, origin));
        else
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, origin);
    }

    /**
     * Signs client key, raw ciphertext, request time, local IP and secret in that order; changing
     * any field or the order changes the MD5 result.
     */
    private String doSign(String data) {
        String origin = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(origin);
    }
}
