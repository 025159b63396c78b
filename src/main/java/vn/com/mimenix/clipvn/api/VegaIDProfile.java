/*
 * Fetches the signed-in user's profile from the "getprofile" endpoint and routes the result to
 * whichever NativeVegaID listener fits the caller's purpose. A caller builds the object,
 * optionally calls setType(2) to mark an account-info query (any other value means a login check),
 * then calls getProfile. getProfile encrypts and signs the client credentials with the request
 * time fixed at construction. On success the listener parses the account, fills in a missing
 * access token from preferences, caches the account in the singleton and saves the raw JSON; on
 * failure it reports the server code and shows a toast chosen by error code.
 */
package vn.com.mimenix.clipvn.api;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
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

public class VegaIDProfile implements ConstantAPI {
    private Activity mAct;
    private String mFlag;
    private AddRequestTag mTag;
    private int type; // 2: getacountinfo, otherwise login
    private String mRequestTime;
    private String mTypePayment;
    private SDKHelper.VegaIDPaymentWay typePayment;
    private SDKHelper.VegaIDLoginType loginType;

    /**
     * A network failure only shows a toast and logs; no NativeVegaID listener is called, so a
     * caller waiting on a login or account callback hears nothing in that case.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String s) {
            Toast.makeText(mAct, "Lỗi -404 - " + s, Toast.LENGTH_LONG).show();
            Log.e("error", s);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject vegaObject, VegaJsonV1 vegaJson) {
            // the response carries the access token, so only the error code is logged
            Log.e("profile", "error " + vegaJson.error);
            if (isSuccess) {
                // The same data string is parsed here and later saved verbatim, so the stored
                // profile and the cached account describe the same response.
                VegaIDAccountObject tempAccount = new Gson().fromJson(vegaJson.data, VegaIDAccountObject.class);
                // The profile response can carry an empty token; the stored one is copied in so
                // the cached account still holds a token.
                if (tempAccount.mAccess_Token.isEmpty()) {
                    tempAccount.mAccess_Token = PreferenceUtil.getRememberAccessToken(mAct);
                }
                NativeVegaID.getInstance().mAccount = tempAccount;

                //save profile
                PreferenceUtil.saveAccountInformation(mAct, vegaJson.data);

                if (type == 2) {
                    try {
                        // The message is read by re-parsing vegaJson.toString(); on success the
                        // account-info listener always gets 0 as its code rather than the server's
                        // code.
                        NativeVegaID.getInstance().mGetAccountLisnter.onReceived(0, new JSONObject(vegaJson.toString()).getString("message"), tempAccount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    //Check Profile when login
                    try {
                        // VEGAGAME callers get the numeric code plus the message; other service
                        // types go through mLoginListener, which takes no code.
                        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                            NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(vegaJson.toString()).getInt("code"), new JSONObject(vegaJson.toString()).getString("message"), tempAccount, loginType);
                        } else {
                            NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(vegaJson.toString()).getString("message"), tempAccount, loginType);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                //Thong bao loi
                try {
                    // On failure only the account-info listener and the VEGAGAME login listener
                    // are told, each with a null account; other service types in login mode get no
                    // callback, only the toast below.
                    if (type == 2) {
                        NativeVegaID.getInstance().mGetAccountLisnter.onReceived(new JSONObject(vegaJson.toString()).getInt("code"), new JSONObject(vegaJson.toString()).getString("message"), null);
                    } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                        NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(vegaJson.toString()).getInt("code"), new JSONObject(vegaJson.toString()).getString("message"), null, loginType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // -102 and -103 map to fixed local strings for an access token error and an
                // expired session; any other code shows the server's own message briefly.
                if (vegaJson.error == -102) {
                    Toast.makeText(mAct, "Lỗi -102 - " + mAct.getString(R.string.accesstoken_error), Toast.LENGTH_LONG).show();

                } else if (vegaJson.error == -103) {
                    Toast.makeText(mAct, "Lỗi -103 - " + mAct.getString(R.string.phienlamviechethan), Toast.LENGTH_LONG).show();

                } else {
                    try {
                        Toast.makeText(mAct, new JSONObject(vegaJson.toString()).getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public VegaIDProfile(NativeActivityBase act, AddRequestTag tag) {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        // The stored login type is used as an index into VegaIDLoginType.values(), so it must be a
        // valid ordinal, e.g. 0 selects the first constant; a value outside that range throws
        // here.
        this.loginType = SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)];
        this.mTag = tag;
        this.mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setType(int t) {
        this.type = t;
    }

    public void setTypeLogin(SDKHelper.VegaIDLoginType typeLogin) {
    }

    public void setFlag(String flag) {
        this.mFlag = flag;
    }

    public void setTypePayment(String typePayment) {
        this.mTypePayment = typePayment;
    }

    /**
     * Unlike the other constructor, this one leaves loginType null, so login callbacks made
     * through it pass null as the login type.
     */
    public VegaIDProfile(Activity act, AddRequestTag tag, String typeVegaID) {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mFlag = typeVegaID;
        this.mRequestTime = VegaUtil.getCurrentTime();
    }

    public void getProfile() {
        NewApiBaseV1 req = new NewApiBaseV1("getprofile", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jd) {
                // Responses are mapped to VegaIDAccountObject, although the listener still parses
                // vegaJson.data itself with Gson.
                return VegaIDAccountObject.class;
            }
        }, mAct, mTag);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        // The signature covers the raw ciphertext, while the "data" field carries the URL-encoded
        // form of the same value.
        ParaItem sign = ParaItem.buildItem("sign", getSign(EncriptData(false)));
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        req.setPara(RequestUtil.buildPara(request_time, access_token, data, sign, client_key))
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
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        }
        // CLIENT_SECRET serves as the encryption key for the "|"-joined key, local IP and secret.
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
    }

    private String getSign(String data) {
        //Chuoi can ma hoa = CLIENTKEY|DATA|REQUESTTIME|LOCALIP|CLIENTSECRET

        String clientKey = NativeVegaID.getInstance().CLIENT_KEY;

        String requestTime = mRequestTime;

        String localIP = VegaUtil.getLocalIpAddress();

        String clientSecret = NativeVegaID.getInstance().CLIENT_SECRET;

        String signParams = clientKey + "|" + data + "|" + requestTime + "|" + localIP + "|" + clientSecret;

        // Joined in fixed order, e.g. "K|C|T|I|S" for key, ciphertext, time, IP and secret, then
        // hashed with VegaUtil.MD5.
        return VegaUtil.MD5(signParams);
    }

}
