/*
 * Asks the server to unlink a social account from the signed-in user through the
 * cancelconnectsocial endpoint. Constructing it also repoints the shared base URL at the ZenID or
 * default server. Callers then set the token, connect type, social id, tag and listener, and call
 * doCancel. The payload packs those fields with the client key, IP and secret and encrypts them
 * with CLIENT_SECRET; an MD5 sign ties it to the request time fixed at construction. The response
 * goes straight to the caller's listener.
 */
package vn.com.mimenix.clipvn.api;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.Constant;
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

public class VegaIDCancelConnect implements ConstantAPI, Constant {

    private NativeActivityBase mAct;
    private String mToken;
    private String mConnectType;
    private String mSocialId;
    private LoadObjectListenerV1 mListener;
    private AddRequestTag mTag;
    private String mRequestTime;

    public VegaIDCancelConnect(NativeActivityBase a)
    {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
        {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        }
        else
        {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = a;
        // Fixed once per instance, so data, sign and request_time in doCancel share one timestamp.
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setToken(String str)
    {
        mToken = str;
    }

    public void setConnectType(String str)
    {
        mConnectType = str;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setSocialId(String str)
    {
        mSocialId = str;
    }

    public void setListener(LoadObjectListenerV1 listener)
    {
        mListener = listener;
    }

    public void doCancel()
    {
        NewApiBaseV1 api = new NewApiBaseV1("cancelconnectsocial", new JSONConverter()
        {
            @Override
            public Class getTypeClass(JSONObject body) {
                return super.getTypeClass(body);
            }
        }, mAct, mTag);

        ParaItem clientkey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));

        // The result is not handled here; the caller's listener receives both errors and success.
        api.setNeedCache(false).setRequestMethod(1).setPara(RequestUtil.buildPara(clientkey, request_time, data, sign, access_token));
        api.loadObject(mListener);
    }

//    Data	String	encrypt(client_key|token|connect_type|social_id|client_ip, client_secret)
    private String EncriptData(boolean isEncode)
    {
        String data = "";

        String client_key = NativeVegaID.getInstance().CLIENT_KEY;
        String token = mToken;
        String connect_type = mConnectType;
        String social_id = mSocialId;
        String client_ip = VegaUtil.getLocalIpAddress();
        String client_secret = NativeVegaID.getInstance().CLIENT_SECRET;

        // Fields whose setters were not called stay null, and Java string concatenation writes
        // them as the text null, e.g. key|T|null|null|ip|secret.
        data = client_key + "|" + token + "|" + connect_type + "|" + social_id + "|" + client_ip
                + "|" + client_secret;
        if(isEncode)
        {
            data = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        }
        else
        {
            data = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        }
        return data;
    }

//    sign	String	MD5(client_key|data|request_time|client_ip|client_secret) | md5
    private String doSign(String data)
    {
        String sign = "";

        String client_key = NativeVegaID.getInstance().CLIENT_KEY;
        String request_time = mRequestTime;
        String client_ip = VegaUtil.getLocalIpAddress();
        String client_secret = NativeVegaID.getInstance().CLIENT_SECRET;

        // data here is the raw ciphertext; only the copy sent as the data parameter is
        // URL-encoded.
        sign = client_key + "|" + data + "|" + request_time + "|" + client_ip + "|" + client_secret;

        return VegaUtil.MD5(sign);
    }
}
