/*
 * Requests the list of recharge types from the listrechargetypegameoffline endpoint and hands the
 * reply to a listener supplied by the caller instead of handling it here. The request carries an
 * encrypted data field holding only client key, client IP and client secret, plus an MD5 sign over
 * that ciphertext and the access token remembered in preferences. setListener and setTag should be
 * called before doGetRechargeType, because that method reads them when it builds the request.
 */
package vn.com.mimenix.clipvn.api_billing;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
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

public class GabaIDListRecharseTypeGameOffline implements ConstantAPI {

    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private LoadObjectListenerV1 mListener;
    private String mRequestTime;

    public GabaIDListRecharseTypeGameOffline(NativeActivityBase activity) {
        // Always points the shared static base URL at the plain billing URL, whatever the service
        // type, overwriting any value another billing class has set.
        ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = activity;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setListener(LoadObjectListenerV1 listener) {
        mListener = listener;
    }

    private String EncriptData(boolean isUrlEncode) {
        String client_id = NativeVegaID.CLIENT_KEY;
        String clientip = VegaUtil.getLocalIpAddress();
        String client_secret = NativeVegaID.CLIENT_SECRET;
        // The plaintext has just three pipe-separated parts, in the form key|ip|secret, before
        // encryption with CLIENT_SECRET.
        String data = client_id + "|" + clientip + "|" + client_secret;
        String secretKey = "";
        if (isUrlEncode) {
            secretKey = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data));
        } else {
            secretKey = VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data);
        }
        return secretKey;
    }
    
    /**
     * Uses the same scheme as the payment signers but with no salt segment: the MD5 of client key,
     * ciphertext, client IP, request time and client secret, joined by pipes.
     */
    private String doSign(String para_data) {
        String client_id = NativeVegaID.CLIENT_KEY;
        String ClientIP = VegaUtil.getLocalIpAddress();
        String request_time = mRequestTime;
        String client_secret = NativeVegaID.CLIENT_SECRET;

        String para_sign = client_id + "|" + para_data + "|" + ClientIP + "|" + request_time
                + "|" + client_secret;

        return VegaUtil.MD5(para_sign);

    }

    public void doGetRechargeType() {
        NewApiBaseV1 api = new NewApiBaseV1("listrechargetypegameoffline", new JSONConverter() {
            public Class getTypeClass(JSONObject jo) {
                return super.getTypeClass(jo);
            };
        }, mAct, mTag);
        ParaItem clientID = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
        ParaItem time = ParaItem.buildItem("request_time", mRequestTime);
        // The data parameter gets the URL-encoded ciphertext, and the sign is computed over a
        // second, raw encryption of the same plaintext.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem merchantID = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        // The access token is read from preferences each time the request is built, not when the
        // object is constructed.
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem appID = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        
        api.setNeedCache(false).setRequestMethod(1)
                .setPara(RequestUtil.buildPara(clientID, merchantID, appID, time, data, sign, access_token));
        
        // The reply goes only to whatever setListener stored, since this class never reads the
        // response itself.
        api.loadObject(mListener);
    }
}
