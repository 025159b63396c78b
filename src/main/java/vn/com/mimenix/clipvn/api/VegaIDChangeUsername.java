/*
 * Requests a username change through the "changeusername" endpoint, sending an encrypted
 * card-and-username payload together with the stored access token. Unlike the user-info request,
 * this class handles the response itself through a built-in listener. That listener hides the
 * activity's progress dialog and, on failure, shows either the access-token error or the server's
 * "message" field. The constructor takes all inputs at once, sets the shared base URL for the
 * active service type and records the request time used in both the request_time parameter and the
 * signature. Setters can replace the inputs before doChangeUsername runs.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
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

public class VegaIDChangeUsername implements ConstantAPI, Constant {
    /**
     * mMobile is not part of the encrypted payload; only the response listener reads it, to fill a
     * bundle and to test whether it is a phone number or an email address.
     */
    private String mUserName, mCard, mMobile;
    private NativeActivityBase mAct;

    private AddRequestTag mTag;
    private String mRequestTime;

    /**
     * Both callbacks hide the progress dialog first, so the dialog is dismissed whatever the
     * outcome.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String msg) {
            mAct.hideProgressDialog();
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 vegaNewJson) {
            mAct.hideProgressDialog();
            Log.e("change username", vegaNewJson.toString());
            if (isSuccess) {
                SDKUtils.hideSoftKeyboard(mAct);
                Bundle bd = new Bundle();
                bd.putString("send email or phone number", mMobile);
                bd.putString("flag", "Change username");
                bd.putBoolean("Change username", false);
                if(VegaUtil.isPhone(mMobile)){
                }
                if (VegaUtil.isEmail(mMobile)) {
                    Log.e("email", "email");
                }

            } else if (vegaNewJson.error == -102 || vegaNewJson.error == -103) {
                mAct.showToast(mAct.getString(R.string.accesstoken_error));
                mAct.isError = -102;
            } else {
                // Any other failure shows the "message" field of the raw response JSON; if that
                // field is missing, the JSONException is only printed and no toast appears.
                try {
                    mAct.showToast(new JSONObject(vegaNewJson.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The tag is stored here directly, so setTag is needed only to replace it later.
     */
    public VegaIDChangeUsername(NativeActivityBase act, AddRequestTag tag, String userName, String card, String mobile) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = act;
        mTag = tag;
        mUserName = userName;
        mCard = card;
        mMobile = mobile;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public void setUsername(String mUserName) {
        this.mUserName = mUserName;
    }

    public void setMobile(String mMobile) {
        this.mMobile = mMobile;
    }

    public void setCard(String mCard) {
        this.mCard = mCard;
    }

    public void doChangeUsername() {
        NewApiBaseV1 mChangeUsername = new NewApiBaseV1("changeusername", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject node) {
                // Tells the converter to map every response node to VegaIDAccountObject.
                return VegaIDAccountObject.class;
            }
        }, mAct, mTag);
        ParaItem mParaClientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem mParaRequestTime = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem mParaData = ParaItem.buildItem("data", EnciptData(true));
        // The signature uses the ciphertext before URL encoding, while the data parameter carries
        // the encoded form.
        ParaItem mParaSign = ParaItem.buildItem("sign", doSign(EnciptData(false)));
        Log.e("sign1", doSign(EnciptData(false)));
        ParaItem mParaAccessToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        mChangeUsername.setPara(RequestUtil.buildPara(mParaClientKey, mParaRequestTime, mParaData, mParaSign, mParaAccessToken)).
                setRequestMethod(1).setNeedCache(false);
        mChangeUsername.loadObject(listener);
    }

    private String EnciptData(boolean isEncode) {
        // Payload order is client key, card, username, local IP, client secret, joined by "|"; a
        // null input becomes the text "null".
        String temp = NativeVegaID.getInstance().CLIENT_KEY + "|" + mCard + "|" + mUserName + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncode) {
            temp = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, temp);
            temp = URLEncoder.encode(temp);

        } else {
            temp = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, temp);
        }
        return temp;
    }

    private String doSign(String dataEncrypt) {
        // MD5 over client key, ciphertext, request time, local IP and client secret; the request
        // time is the one captured in the constructor.
        String temp = NativeVegaID.getInstance().CLIENT_KEY + "|" + dataEncrypt + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(temp);
    }
}
