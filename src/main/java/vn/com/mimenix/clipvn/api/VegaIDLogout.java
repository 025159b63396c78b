/*
 * Sends a signed logout request to the "logout" endpoint and, whatever the outcome, clears the
 * shared login state in the NativeVegaID singleton and the stored remember token. The constructor
 * picks the base URL and fixes the request time. doLogout then builds the encrypted "data" field
 * with EncriptData, signs it with getSign using that same time, and hands the response to the
 * listener.
 */
package vn.com.mimenix.clipvn.api;

import android.util.Log;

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
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDLogout implements ConstantAPI {
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private String mRequestTime;

    /**
     * Both callbacks drop the login flag and the stored token, so the client counts as logged out
     * even when the server call fails; only onFinish also nulls the cached account.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String s) {
            NativeVegaID.getInstance().isLogined = false;
            PreferenceUtil.removeRememberToken(mAct);

        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject vegaObject, VegaJsonV1 vegaJson) {
            NativeVegaID.getInstance().mAccount = null;
            NativeVegaID.getInstance().isLogined = false;
            PreferenceUtil.removeRememberToken(mAct);
            Log.e("logout", vegaJson.toString());
        }
    };

    public VegaIDLogout(NativeActivityBase act, AddRequestTag tag) {
        // ApplicationBase.baseUrl is a static shared by every request, so building this object
        // redirects later requests too; ZENID uses the ZenID URL, every other service type the
        // default one.
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        // The time is captured once here, so request_time and the time inside the signature match;
        // calling doLogout twice on one instance reuses the same time.
        this.mRequestTime = VegaUtil.getCurrentTime();
    }

    public void doLogout() {
        NewApiBaseV1 req = new NewApiBaseV1("logout", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jd) {
                return super.getTypeClass(jd);
            }
        }, mAct, mTag);

        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        // The signature covers the raw ciphertext, while the "data" field carries its URL-encoded
        // form, so both calls must build from the same client key, local IP and secret.
        ParaItem sign = ParaItem.buildItem("sign", getSign(EncriptData(false)));
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        req.setPara(RequestUtil.buildPara(data, sign, request_time, client_key, access_token))
                .setRequestMethod(1)
                .setNeedCache(false);
        req.loadObject(listener);
    }

    private String EncriptData(boolean isUrlEncode) {
        //Chuoi can ma hoa = CLIENTKEY|LOCALIP|CLIENTSECRET
        String clientKey = NativeVegaID.getInstance().CLIENT_KEY;
        String localIP = VegaUtil.getLocalIpAddress();
        String clientSecret = NativeVegaID.getInstance().CLIENT_SECRET;

        String data = clientKey + "|" + localIP + "|" + clientSecret;

        if (isUrlEncode) {
            // CLIENT_SECRET is the encryption key here; the URL-encoded variant exists only so the
            // value can be placed in a request field.
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
    }

    private String getSign(String data) {
        //Chuoi can ma hoa = CLIENTKEY|DATA|REQUESTTIME|LOCALIP|CLIENTSECRET

        String clientKey = NativeVegaID.getInstance().CLIENT_KEY;
        String requestTime = mRequestTime;
        String localIP = VegaUtil.getLocalIpAddress();
        String clientSecret = NativeVegaID.getInstance().CLIENT_SECRET;

        String signParams = clientKey + "|" + data + "|" + requestTime + "|" + localIP + "|" + clientSecret;

        // Fields are joined with "|" in a fixed order, e.g. key "K", ciphertext "C", time "T", IP
        // "I" and secret "S" give "K|C|T|I|S", and that string is hashed with VegaUtil.MD5.
        return VegaUtil.MD5(signParams);
    }
}
