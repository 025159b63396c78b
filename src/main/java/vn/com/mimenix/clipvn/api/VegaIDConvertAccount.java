/*
 * Converts the current session to a named account by sending a username and password to
 * "changeaccount" with the saved access token. The password is MD5-hashed before it enters the
 * encrypted payload, and the request is signed the same way as the social connect call. On success
 * the listener replaces the shared account, stores the new tokens and account JSON, drops the
 * stored device password and returns to the account controller screen. Failures are shown as
 * toasts with their codes.
 */
package vn.com.mimenix.clipvn.api;

import android.util.Log;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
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

public class VegaIDConvertAccount implements ConstantAPI {
    /**
     * mAccount holds the username from setUsername, not an account object.
     */
    private String mAccount, mPassword;
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private String mRequestTime;
    /**
     * Unlike the register flow, neither error path here changes the logged-in flag on
     * NativeVegaID.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            Log.e("error", error);
            mAct.showToastError(-404, error);
            mAct.hideProgressDialog();
        }

        @Override
        public void onFinish(boolean success, VegaObject object, VegaJsonV1 vegaJson) {
            mAct.hideProgressDialog();
            Log.e("convert account", vegaJson.toString());
            if (success) {
                VegaIDAccountObject accObject = new Gson().fromJson(vegaJson.data, VegaIDAccountObject.class);
                // The new account replaces the shared one before any preference is written.
                NativeVegaID.getInstance().mAccount = accObject;
                PreferenceUtil.saveRefreshToken(mAct, accObject.mRefresh_Token);
                PreferenceUtil.saveRememberToken(mAct, accObject);
                PreferenceUtil.saveAccountInformation(mAct, vegaJson.data);
                // The stored device password is cleared only after the new tokens and account data
                // are saved.
                PreferenceUtil.removePassDevice(mAct);
                // Navigation happens last, after all state is saved, and passes null as the second
                // argument.
                mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
            } else if (vegaJson.error == -102) {
                mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                mAct.isError = -102;
            } else if (vegaJson.error == -103) {
                mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                mAct.isError = -102;
            } else {
                // Any other code shows the server's message. If the reply has no message, the
                // JSONException is only printed and no toast appears.
                try {
                    mAct.showToastError(vegaJson.error, new JSONObject(vegaJson.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public VegaIDConvertAccount(NativeActivityBase activity) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = activity;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    /**
     * Both username and password must be set before doConvertAccount; a null password is passed as
     * is to VegaUtil.MD5 inside EncriptData.
     */
    public void setUsername(String username) {
        this.mAccount = username;
    }

    public void setPassword(String pass) {
        this.mPassword = pass;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void doConvertAccount() {
        NewApiBaseV1 addCard = new NewApiBaseV1("changeaccount", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                return VegaIDAccountObject.class;
            }
        }, mAct, mTag);

        ParaItem clientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem requestTime = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        // Read from preferences at build time, so the account being converted is the one whose
        // token is currently saved.
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));

        addCard.setNeedCache(false).setRequestMethod(1).setPara(RequestUtil.buildPara(clientKey, requestTime, data, sign, access_token));
        addCard.loadObject(listener);
    }

    private String EncriptData(boolean is) {
        // The password is hashed first, so the encrypted string holds client key, username,
        // password hash, local IP and secret joined by "|".
        String origin = NativeVegaID.getInstance().CLIENT_KEY + "|" + mAccount + "|" + VegaUtil.MD5(mPassword) + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (is) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, origin));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, origin);
        }
    }

    /**
     * Uses the same signature layout as the social connect call: key, raw ciphertext, request
     * time, local IP, secret.
     */
    private String doSign(String dataEnc) {
        String origin = NativeVegaID.getInstance().CLIENT_KEY + "|" + dataEnc + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(origin);
    }

}
