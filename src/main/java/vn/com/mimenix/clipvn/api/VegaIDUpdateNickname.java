/*
 * Changes the signed-in user's nickname on the server. On success it updates the shared account
 * and closes the screen. The constructor picks the shared base URL and fixes the request time, and
 * the caller then sets the tag, flag and nickname before doUpdate. The nickname is sent triple-DES
 * encrypted with an MD5 signature and the remembered access token. The flag decides whether the
 * login or the auto-login listener on NativeVegaID is told, and an expired-session answer hands
 * the nickname and flag to VegaIDRefreshToken.
 */
package vn.com.mimenix.clipvn.api;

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

public class VegaIDUpdateNickname implements ConstantAPI {

    private NativeActivityBase mAct;

    private String mNickname;

    private String mRequestTime;

    private String mFlag;

    private AddRequestTag mTag;

    public void setTag(AddRequestTag addtag) {
        this.mTag = addtag;
    }

    public VegaIDUpdateNickname(NativeActivityBase activity) {
        // ApplicationBase.baseUrl is static, so the host chosen here applies to every request made
        // after this constructor runs, from any API class.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }

        mAct = activity;

        // Captured once, so the request_time parameter and the signature carry the same value.
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setFlag(String flag) {
        this.mFlag = flag;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    public void doUpdate() {
        NewApiBaseV1 doUpdate = new NewApiBaseV1("changenickname", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject obj) {
                return super.getTypeClass(obj);
            }
        }, mAct, mTag);

        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);

        ParaItem data = ParaItem.buildItem("data", EncriptData(true));

        // The signature covers the ciphertext before URL encoding, while the data parameter above
        // carries the encoded form.
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);

        // The stored token is passed exactly as returned, with no empty-string fallback as in
        // VegaIDSendOTP.
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));

        doUpdate.setPara(RequestUtil.buildPara(request_time, data, sign, client_key, access_token)).setNeedCache(false).setRequestMethod(1);
        doUpdate.loadObject(onListener);
    }

    // Triple-DES of CLIENT_KEY|nickname|ip|CLIENT_SECRET
    private String EncriptData(boolean isUrlEncode) {
        String temp = NativeVegaID.CLIENT_KEY + "|" + mNickname + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.CLIENT_SECRET;

        String encrip;

        // The encoded form goes into the data parameter; the raw form feeds doSign.
        if (isUrlEncode) {
            encrip = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, temp));
        } else {
            encrip = VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, temp);
        }

        return encrip;
    }

    private String doSign(String data) {
        // The hashed string has the form CLIENT_KEY|ciphertext|requestTime|localIp|CLIENT_SECRET,
        // with the IP read again at this point.
        String sign = NativeVegaID.CLIENT_KEY + "|" + data + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.CLIENT_SECRET;

        return VegaUtil.MD5(sign);
    }

    private LoadObjectListenerV1 onListener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(final String message) {
            mAct.showToastError(-404, message);
            mAct.hideProgressDialog();
        }

        @Override
        public void onFinish(boolean success, VegaObject baseResult, final VegaJsonV1 entry) {
            mAct.hideProgressDialog();

            if (success) {

                // Only mNickName is copied from the parsed response into the shared account; the
                // other fields of VegaIDAccountObject are dropped.
                VegaIDAccountObject object = new Gson().fromJson(entry.data, VegaIDAccountObject.class);
                NativeVegaID.getInstance().mAccount.mNickName = object.mNickName;

                try {
                    if (mFlag.equals("Action login by Intent")) {
                        if (NativeVegaID.getInstance().mLoginListener != null) {
                            // The stored login type is used as an index into
                            // VegaIDLoginType.values(), so it must be a valid ordinal of that
                            // enum.
                            NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(entry.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)]);
                        }
                    } else if (mFlag.equals("auto login")) {
                        if (NativeVegaID.getInstance().mAutoLoginListener != null) {
                            // The response body is parsed twice, once for code and once for
                            // message.
                            NativeVegaID.getInstance().mAutoLoginListener.onResult(new JSONObject(entry.toString()).getInt("code"), new JSONObject(entry.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)]);
                        }
                    }
                } catch (JSONException e) {
                    // A missing code or message field skips the listener call but does not stop
                    // the finish below.
                    e.printStackTrace();
                }

                // The activity closes after any success, including when the flag matches neither
                // case or no listener is registered.
                mAct.finish();

            } else if (entry.error == -102) {
                mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                mAct.isError = -102;
            } else if (entry.error == -103) {
                // For -103 no toast is shown. Instead, the nickname and flag are copied onto a new
                // VegaIDRefreshToken before doRefreshToken is called.
                VegaIDRefreshToken doReUpdate = new VegaIDRefreshToken(mAct);
                doReUpdate.setNickname(mNickname);
                doReUpdate.setFlag(mFlag);
                doReUpdate.doRefreshToken();
            } else {
                try {
                    // Any other error shows the server's message with its error code. A body
                    // without a message field only logs the exception.
                    mAct.showToastError(entry.error, new JSONObject(entry.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    };

}
