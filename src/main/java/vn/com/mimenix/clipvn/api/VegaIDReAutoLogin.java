/*
 * Renews the session with the stored refresh token by calling "authorize/refreshtoken", then
 * updates the shared login state, the saved tokens and analytics. doRefreshToken stamps a fresh
 * request time, encrypts and signs the client credentials with it, and sends them together with
 * the refresh token. The listener then either stores the new account and tokens and notifies the
 * login listener, or marks the user logged out and reports the error code. Only error -214 wipes
 * the saved token. Every outcome sends an AUTOLOGIN_ANDROID analytics event labelled with the
 * account id when a stored account exists.
 */
package vn.com.mimenix.clipvn.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.projectbase.ga.GaUtil;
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

public class VegaIDReAutoLogin implements ConstantAPI {
    private Context mAct;
    private AddRequestTag mTag;
    private String mRequestTime;

    /**
     * On a network failure the stored tokens are left in place and no listener is called; only the
     * login flag, a toast and the analytics event record it.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String s) {
            NativeVegaID.getInstance().isLogined = false;
            Toast.makeText(mAct, "Lỗi -404 - " + s, Toast.LENGTH_SHORT).show();
            VegaIDAccountObject account = PreferenceUtil.getAccountInformation(mAct);
            if(account != null) {
                // The stored account supplies the event label; without one an empty label is sent.
                GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "FAIL-404", account.mId);
            } else {
                GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "FAIL-404", "");
            }
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject vegaObject, VegaJsonV1 vegaJson) {
            // the response carries the tokens, so only the error code is logged
            Log.e("refresh", "error " + vegaJson.error);
            if (isSuccess) {
                NativeVegaID.getInstance().isLogined = true;
                VegaIDAccountObject tempAccount = new Gson().fromJson(vegaJson.data, VegaIDAccountObject.class);
                NativeVegaID.getInstance().mAccount = tempAccount;
                // Both the remember token and the refresh token are saved from this response, so
                // the next refresh sends the token returned here rather than the one just used.
                PreferenceUtil.saveRememberToken(mAct, tempAccount);
                //save refresh token
                PreferenceUtil.saveRefreshToken(mAct, tempAccount.mRefresh_Token);
                // save account
                PreferenceUtil.saveAccountInformation(mAct, vegaJson.data);
                GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "SUCCESS", tempAccount.mId);

                try {
                    if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                        // Listeners are null-checked, so a refresh with no listener registered
                        // still saves the session.
                        if(NativeVegaID.getInstance().mLoginGameListener != null) {
                            NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(vegaJson.toString()).getInt("code"), new JSONObject(vegaJson.toString()).getString("message"), tempAccount, SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)]);
                        }
                    } else {
                        if(NativeVegaID.getInstance().mLoginListener != null) {
                            NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(vegaJson.toString()).getString("message"), tempAccount, SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)]);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                NativeVegaID.getInstance().isLogined = false;
                //Thong bao loi
                VegaIDAccountObject account = PreferenceUtil.getAccountInformation(mAct);
                if(account != null) {
                    // The action concatenates the code directly, e.g. error -214 gives "FAIL-214"
                    // and error 5 gives "FAIL5".
                    GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "FAIL" + vegaJson.error, account.mId);
                } else {
                    GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "FAIL" + vegaJson.error, "");
                }

                try {
                    if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                        if(NativeVegaID.getInstance().mLoginGameListener != null) {
                            // Failures pass vegaJson.error as the code and null for both account
                            // and login type; non-VEGAGAME callers hear through mAutoLoginListener
                            // instead of mLoginListener.
                            NativeVegaID.getInstance().mLoginGameListener.onLogin(vegaJson.error, new JSONObject(vegaJson.toString()).getString("message"), null, null);
                        }
                    } else {
                        if(NativeVegaID.getInstance().mAutoLoginListener != null) {
                            NativeVegaID.getInstance().mAutoLoginListener.onResult(vegaJson.error, new JSONObject(vegaJson.toString()).getString("message"), null, null);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only -214 clears the cached account and the remember token; for other codes the
                // saved tokens stay, so a later refresh can still send them.
                if (vegaJson.error == -214) {
                    Toast.makeText(mAct, "Lỗi -214 - " + mAct.getString(R.string.phienlamviechethan), Toast.LENGTH_SHORT).show();
                    NativeVegaID.getInstance().mAccount = null;
                    PreferenceUtil.removeRememberToken(mAct);

                } else {
                    try {
                        // The toast shows the raw code before the server message, e.g. "Lỗi 5 - "
                        // followed by the message.
                        Toast.makeText(mAct, "Lỗi " + vegaJson.error + " - " + new JSONObject(vegaJson.toString()).getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * The request time is not fixed here; doRefreshToken stamps it on each call.
     */
    public VegaIDReAutoLogin(Context act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
    }

    public void doRefreshToken() {
        // This must run before getSign, which reads the field; a fresh time per call lets one
        // instance refresh repeatedly.
        mRequestTime = VegaUtil.getCurrentTime();

        NewApiBaseV1 req = new NewApiBaseV1("authorize/refreshtoken", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jd) {
                return super.getTypeClass(jd);
            }
        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem requestTime = ParaItem.buildItem("request_time", mRequestTime);
        // The signature covers the raw ciphertext, while "data" carries the URL-encoded form of
        // the same value.
        ParaItem sign = ParaItem.buildItem("sign", getSign(EncriptData(false)));
        ParaItem refresh_token = ParaItem.buildItem("refresh_token", PreferenceUtil.getRememberRefreshToken(mAct));


        req.setPara(RequestUtil.buildPara(client_key, data, requestTime, sign, refresh_token))
                .setNeedCache(false)
                .setRequestMethod(1);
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
