/*
 * Restores a remembered session by calling the getprofile endpoint with the stored access token,
 * then reports the outcome to the NativeVegaID listener that matches the current service type. The
 * constructor points the shared ApplicationBase.baseUrl at the ZenID or default server, reads the
 * saved login type and fixes the request time. getProfile builds the signed, encrypted parameters
 * and hands the response to the listener field. On success the account is stored in NativeVegaID
 * and in preferences; error -103 starts a token refresh, and error -102 also drops the remembered
 * token.
 */
package vn.com.mimenix.clipvn.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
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

public class VegaIDAutoLogin implements ConstantAPI{
    private AddRequestTag mTag;
    private Context mAct;
    private String mRequestTime;
    /**
     * Shared response handler for getProfile. It sets NativeVegaID.isLogined on every path and,
     * except on the -103 refresh path, sends an AUTOLOGIN_ANDROID analytics event tagged with the
     * account id, or with an empty id when no account is saved, before notifying a listener.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        // Transport-level failure: the user sees a toast, and the game listener or the auto-login
        // listener receives code -1 with no account.
        @Override
        public void onRequestError(String msg) {
            NativeVegaID.getInstance().isLogined = false;
            Log.e("error", msg);
            Toast.makeText(mAct, "Lỗi -404 - " + msg, Toast.LENGTH_SHORT).show();
            VegaIDAccountObject account = PreferenceUtil.getAccountInformation(mAct);
            if(account != null)
            {
                GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "FAIL-404", account.mId);
            }
            else
            {
                GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "FAIL-404", "");
            }
            if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME)
            {
                NativeVegaID.getInstance().mLoginGameListener.onLogin(-1, msg, null, loginType);
            }
            else
            {
                NativeVegaID.getInstance().mAutoLoginListener.onResult(-1, "error", null, null);
            }
        }

        // A true isTimeOut is handled as a successful response; false means the server returned an
        // error code in json.error.
        @Override
        public void onFinish(boolean isTimeOut, VegaObject object, VegaJsonV1 json) {

            // the response carries the access token, so only the result code is logged
            Log.e("profile", String.valueOf(json.error));

            if (isTimeOut) {

                NativeVegaID.getInstance().isLogined = true;
                Gson gson = new Gson();
                VegaIDAccountObject account  = gson.fromJson(json.data, VegaIDAccountObject.class);


                // An empty token in the profile falls back to the remembered one, so mAccount
                // keeps the token the request was sent with.
                if(account.mAccess_Token.isEmpty())
                {
                    account.mAccess_Token = PreferenceUtil.getRememberAccessToken(mAct);
                }
                NativeVegaID.getInstance().mAccount = account;
                // The raw profile JSON is persisted so that later failures can still tag analytics
                // with the account id.
                PreferenceUtil.saveAccountInformation(mAct, json.data);
                GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "SUCCESS", account.mId);

                try {
                    if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME)
                    {
                        // Code and message are read by re-parsing the full response text. A
                        // missing key throws JSONException, which is only printed, so in that case
                        // no listener is called.
                        NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(json.toString()).getInt("code"), new JSONObject(json.toString()).getString("message"), account, loginType);
                    }
                    else if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
                    {
                        // For ZenID, an account without a nickname is not reported yet; the home
                        // activity opens on the update-nickname screen instead.
                        if(!TextUtils.isEmpty(NativeVegaID.getInstance().mAccount.mNickName))
                        {
                            NativeVegaID.getInstance().mAutoLoginListener.onResult(new JSONObject(json.toString()).getInt("code"), new JSONObject(json.toString()).getString("message"), account, loginType);
                        }
                        else
                        {
                            NativeVegaID.getInstance().isShowRegister = false;
                            NativeVegaID.getInstance().isFloatingEventClick = false;
                            Intent i = new Intent(mAct, VegaIDActivityHome.class);
                            i.putExtra("screen show", "show update nickname");
                            mAct.startActivity(i);
                        }
                    }
                    else
                    {
                        NativeVegaID.getInstance().mAutoLoginListener.onResult(new JSONObject(json.toString()).getInt("code"), new JSONObject(json.toString()).getString("message"), account, loginType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                NativeVegaID.getInstance().isLogined = false;
                // -103 hands over to VegaIDReAutoLogin to refresh the token, and no listener or
                // analytics event is triggered here.
                if(json.error == -103)
                {
                    VegaIDReAutoLogin reToken = new VegaIDReAutoLogin(mAct);
                    reToken.doRefreshToken();
                }
                else
                {
                    try {
                        VegaIDAccountObject account = PreferenceUtil.getAccountInformation(mAct);
                        if(account != null)
                        {
                            GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "FAIL" + json.error, account.mId);
                        }
                        else
                        {
                            GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "FAIL" + json.error, "");

                        }
                        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME)
                        {
                            NativeVegaID.getInstance().mLoginGameListener.onLogin(-1, new JSONObject(json.toString()).getString("message"), null, null);
                        }
                        else
                        {
                            NativeVegaID.getInstance().mAutoLoginListener.onResult(-1, new JSONObject(json.toString()).getString("message"), null, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This runs after the listeners are notified. It clears the in-memory account
                    // and the remembered token so that later auto-logins do not reuse the rejected
                    // token.
                    if(json.error == -102)
                    {
                        NativeVegaID.getInstance().mAccount = null;
                        PreferenceUtil.removeRememberToken(mAct);
                    }
                }

            }

        }
    };

    /**
     * Login method restored from preferences and passed back to listeners on success and on
     * transport errors.
     */
    private SDKHelper.VegaIDLoginType loginType;

    /**
     * Construct this before calling getProfile, because it sets the process-wide base URL that
     * later requests use. The saved login type is an ordinal into VegaIDLoginType: for example, a
     * stored 1 selects values()[1], and a value outside the enum range would throw.
     */
    public VegaIDAutoLogin(Context a, AddRequestTag tag){
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
        {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        }
        else
        {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = a;
        loginType = SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)];
        mTag = tag;
        // Captured once, so request_time and the sign agree; a second getProfile on the same
        // instance reuses this value.
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void getProfile(){

        NewApiBaseV1 api = new NewApiBaseV1("getprofile", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject body) {
                return VegaIDAccountObject.class;
            }
        }, mAct, mTag);

        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        // data carries the URL-encoded ciphertext, while sign is computed over the raw ciphertext,
        // so the two EncriptData calls differ only by the encoding step.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", getSign(EncriptData(false)));
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);

        // Caching is off, so a remembered session is always checked against the server.
        api.setPara(RequestUtil.buildPara(request_time, access_token, data, sign, client_key)).setRequestMethod(1).setNeedCache(false);
        api.loadObject(listener);
    }

//    encrypt(client_key,client_ip,client_secret)
    private String EncriptData(boolean isEncode)
    {
        String data = "";

        String client_key = NativeVegaID.getInstance().CLIENT_KEY;
        String client_ip = VegaUtil.getLocalIpAddress();
        String client_secret = NativeVegaID.getInstance().CLIENT_SECRET;

        // Plain text is client_key|client_ip|client_secret, encrypted by VegaUtil.tripleDesEncrypt
        // keyed with CLIENT_SECRET.
        data = client_key + "|" + client_ip + "|" + client_secret;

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

//    MD5(client_key|data|request_time|client_ip|client_secret)
    private String getSign(String hash)
    {
        String sign = "";

        String client_key = NativeVegaID.getInstance().CLIENT_KEY;
        String token = hash;
        String request_time = mRequestTime;
        String client_ip = VegaUtil.getLocalIpAddress();
        String client_secret = NativeVegaID.getInstance().CLIENT_SECRET;

        sign = client_key + "|" + token + "|" + request_time
                + "|" + client_ip + "|" + client_secret;

        return VegaUtil.MD5(sign);
    }
}
