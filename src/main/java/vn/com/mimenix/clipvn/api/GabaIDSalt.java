/*
 * Fetches a salt from the "authorize/salt" endpoint with a POST and passes the returned data to a
 * quick register or quick login object. The constructor points the global base URL at the right
 * service and fixes the request time that both the signature and the request_time parameter use.
 * Call setTag and setType before getSalt. mType must be non-null when a successful response
 * arrives, because onFinish calls equals on it. The request carries an encrypted payload plus an
 * MD5 sign built from the same client key, device id, IP and secret.
 */
package vn.com.mimenix.clipvn.api;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.SaltObject;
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

public class GabaIDSalt implements ConstantAPI {

    private AddRequestTag mTag;

    private Activity mAct;

    private String mRequestTime;
    private String mType;

    public GabaIDSalt(Activity act) {
        // ApplicationBase.baseUrl is a static global, so the object constructed most recently
        // decides the host for every later request.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = act;
        // Captured once here, so the time sent and the time hashed into the sign always match for
        // this object.
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setType(String type){
        mType = type;
    }

    public void getSalt() {

        NewApiBaseV1 getSalt = new NewApiBaseV1("authorize/salt", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                return SaltObject.class;
            }
        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key",NativeVegaID.getInstance().CLIENT_KEY);
        // EncripData and doSign each read the device id and local IP again rather than sharing one
        // value.
        ParaItem data = ParaItem.buildItem("data",EncripData());
        ParaItem sign = ParaItem.buildItem("sign",doSign());
        ParaItem request_time = ParaItem.buildItem("request_time",mRequestTime);

        // request method 1 = POST
        getSalt.setPara(RequestUtil.buildPara(client_key,data,request_time,sign))
                .setRequestMethod(1).setNeedCache(false);
        getSalt.loadObject(listener);

    }

    /**
     * Runs as the request's callback; errors only show a toast and nothing is chained after them.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String errorMessage) {
            Toast.makeText(mAct,errorMessage,Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject vegaObject, VegaJsonV1 vegaJsonItem) {
            Log.e("salt",vegaJsonItem.toString());
            if(isSuccess){
                // The match is exact and case-sensitive, and any other type string makes a
                // successful salt response do nothing.
                if(mType.equals("Action register by Intent")) {
                    GabaIDQuickRegister doRegister = new GabaIDQuickRegister(mAct);
                    doRegister.setSalt(vegaJsonItem.data);
                    doRegister.doRegisterDevice();
                }else if(mType.equals("Action login by Intent")){
                    GabaIDQuickLogin doLogin = new GabaIDQuickLogin(mAct);
                    doLogin.setSalt(vegaJsonItem.data);
                    doLogin.doLoginDevice();
                }
            }

        }
    };

    // Payload "key|device|ip|secret", triple-DES encrypted with the client secret
    private String EncripData() {
        String acc = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + VegaUtil.getDeviceId(mAct) + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        // The single-argument URLEncoder.encode uses the platform default charset.
        return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET,acc));
    }

    /**
     * The sign hashes the plain fields with the request time added, as
     * "key|device|time|ip|secret"; unlike the data, it is neither encrypted nor URL-encoded.
     */
    private String doSign() {
        String acc = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + VegaUtil.getDeviceId(mAct) + "|"
                + mRequestTime + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(acc);
    }
}
