/*
 * Sends the code that confirms a user name change to VerifyChangeName and, when the reply comes
 * back, replaces the shared account with the one the server returns and goes back to the account
 * screen. The constructor picks the base URL from the service type and fixes the request time.
 * doConfirmChangeUserName then builds the encrypted data and the sign, both using that one stored
 * time, so request_time and sign agree. The listener hides the progress dialog on every outcome
 * before doing anything else.
 */
package vn.com.mimenix.clipvn.api;

import android.util.Log;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.util.Constant;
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

public class VegaIDConfirmChangeUserName implements ConstantAPI, Constant {
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private String mCode;
    private String mVerifyType;
    private String mRequestTime;

    /**
     * Callback for the request. On a transport error it only hides the progress dialog, so the
     * user sees no message.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String error_code) {
            mAct.hideProgressDialog();
        }

        @Override
        public void onFinish(boolean cache, VegaObject object,
                             VegaJsonV1 rawObject) {
            mAct.hideProgressDialog();
            Log.e("confirm change user", rawObject.toString());
            // The first argument is used here as the success flag. When it is true, the account
            // JSON in rawObject.data is parsed with Gson and stored on the NativeVegaID singleton,
            // so every later reader sees the renamed account. When it is false, the server message
            // is shown as a toast.
            if (cache) {
                SDKUtils.hideSoftKeyboard(mAct);
                Gson gson = new Gson();
                VegaIDAccountObject account = gson.fromJson(rawObject.data, VegaIDAccountObject.class);
                NativeVegaID.getInstance().mAccount = account;
                mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
            } else {
                mAct.showToast(rawObject.message);
            }
        }
    };

    public VegaIDConfirmChangeUserName(NativeActivityBase act, AddRequestTag tag,
                                       String code, String verifyType) {
        // Writes the static ApplicationBase.baseUrl, which the whole process shares, so the host
        // follows the service type at the moment of construction rather than when the request is
        // sent.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = act;
        mTag = tag;
        mCode = code;
        mVerifyType = verifyType;
        // Captured once so that the request_time parameter and the time hashed in doSign are the
        // same value.
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void doConfirmChangeUserName() {
        NewApiBaseV1 request = new NewApiBaseV1("VerifyChangeName", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jsonObject) {
                return VegaIDAccountObject.class;
            }

        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem verify_type = ParaItem.buildItem("verify_type", mVerifyType);
        // EncriptData runs twice. The URL-encoded ciphertext is sent as data, while the sign is
        // computed over the raw ciphertext, so both must come from the same plaintext.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));

        request.setPara(
                RequestUtil.buildPara(client_key, request_time, access_token, data, verify_type, sign))
                .setNeedCache(false).setRequestMethod(1);

        request.loadObject(listener);
    }

    private String EncriptData(boolean encode) {
        String defaultData = NativeVegaID.getInstance().CLIENT_KEY + '|' +
                mCode + '|' +
                VegaUtil.getLocalIpAddress() + '|' +
                NativeVegaID.getInstance().CLIENT_SECRET;
        if (encode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, defaultData));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, defaultData);
        }
    }

    /**
     * Joins CLIENT_KEY, the raw ciphertext, verify type, request time, local IP and CLIENT_SECRET
     * with | and returns their MD5 from VegaUtil. Unlike the sign in the other confirm requests,
     * this one includes verify type between the ciphertext and the time.
     */
    private String doSign(String encripData) {
        String default_data = NativeVegaID.getInstance().CLIENT_KEY + '|' +
                encripData + '|' +
                mVerifyType + '|' +
                mRequestTime + '|' +
                VegaUtil.getLocalIpAddress() + '|' +
                NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(default_data);
    }
}
