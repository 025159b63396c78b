/*
 * Confirms linking a social account by posting an encrypted token and connection type to
 * VerifyConnectSocial. The caller constructs the object, sets tag, token, connect type and
 * listener, then calls doConfirm. The response goes entirely to the caller's listener, because
 * this class has no handling of its own. As in the other confirm requests, the constructor chooses
 * the base URL and fixes one request time for both the parameter and the sign.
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

public class VegaIDConfirmConnect implements ConstantAPI {

    private NativeActivityBase mAct;
    private String mRequestTime;
    private AddRequestTag mTag;
    private String mToken;
    private String mConnect_Type;
    /**
     * Supplied by the caller through setListener and passed unchanged to loadObject, so all result
     * handling lives outside this class.
     */
    private LoadObjectListenerV1 mListener;

    public VegaIDConfirmConnect(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = act;
        // Fixed at construction. If doConfirm is called much later, this earlier time is still the
        // one sent and signed.
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setConnectType(String type) {
        mConnect_Type = type;
    }

    public void setListener(LoadObjectListenerV1 listener) {
        mListener = listener;
    }

    public void doConfirm() {
        NewApiBaseV1 request = new NewApiBaseV1("VerifyConnectSocial",
                new JSONConverter() {

                    @Override
                    public Class getTypeClass(JSONObject jsonObject) {
                        return super.getTypeClass(jsonObject);
                    }

                }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key",
                NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem request_time = ParaItem.buildItem("request_time",
                mRequestTime);
        // The sign covers the unencoded ciphertext, whereas data carries its URL-encoded form.
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem access_token = ParaItem.buildItem("access_token",
                PreferenceUtil.getRememberAccessToken(mAct));
        request.setNeedCache(false)
                .setRequestMethod(1)
                .setPara(RequestUtil.buildPara(client_key, data, request_time, sign, access_token));
        request.loadObject(mListener);
    }

    /**
     * Plaintext is CLIENT_KEY|token|connect type|local IP|CLIENT_SECRET, encrypted with
     * CLIENT_SECRET. A setter that was never called leaves its field null, which appears as the
     * text null inside the plaintext.
     */
    private String EncriptData(boolean isEncrypt) {
        String defaultData = NativeVegaID.getInstance().CLIENT_KEY + '|' + mToken
                + '|' + mConnect_Type + '|' + VegaUtil.getLocalIpAddress() + '|'
                + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncrypt) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(
                    NativeVegaID.getInstance().CLIENT_SECRET, defaultData));
        } else
            return VegaUtil.tripleDesEncrypt(
                    NativeVegaID.getInstance().CLIENT_SECRET, defaultData);
    }

    /**
     * MD5 over CLIENT_KEY|ciphertext|request time|local IP|CLIENT_SECRET. Token and connect type
     * enter the sign only through the ciphertext.
     */
    private String doSign(String encripData) {
        String default_data = NativeVegaID.getInstance().CLIENT_KEY
                + '|'
                + encripData
                + '|'
                + mRequestTime
                + '|'
                + VegaUtil.getLocalIpAddress()
                + '|'
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(default_data);
    }
}
