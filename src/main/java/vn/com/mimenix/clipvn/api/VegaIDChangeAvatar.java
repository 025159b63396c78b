/*
 * Uploads a new avatar image for the signed-in user through the changeavatar endpoint and updates
 * the screen with the result. The caller sets the bitmap and tag, then calls doChangeAvatar. That
 * method sends the image as a string from VegaUtil.convertBitmapToString, along with an MD5 sign,
 * the access token and the client IP. On success the listener updates NativeVegaID's account,
 * notifies any account listener and navigates back to the account screen. Token errors become a
 * toast plus removal of the remembered token.
 */
package vn.com.mimenix.clipvn.api;

import android.graphics.Bitmap;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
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

public class VegaIDChangeAvatar implements Constant, ConstantAPI{

    private NativeActivityBase mAct;
    private Bitmap mAvatar;
    private AddRequestTag mTag;
    private String mRequestTime;

    /**
     * Every outcome hides the progress dialog first, so the caller is expected to have shown one
     * before doChangeAvatar.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String msg) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, msg);
        }

        @Override
        public void onFinish(boolean isTimeOut, VegaObject object, VegaJsonV1 json) {
            mAct.hideProgressDialog();
            Log.e("change avatar", json.toString());

            if (isTimeOut) {
                mAct.hideProgressDialog();

                // On success, json.data holds the new avatar value, which is written into the
                // shared account before listeners see it.
                NativeVegaID.getInstance().mAccount.mAvatar = json.data;
                if(NativeVegaID.getInstance().mShowAccountListener != null)
                {
                    try {
                        NativeVegaID.getInstance().mShowAccountListener.onChanged(new JSONObject(json.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.CHANGE_AVATAR);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Navigation happens whether or not an account listener is registered.
                mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
            } else {

                // -102 and -103 both remove the remembered token and set isError to -102; only the
                // toast code and text differ.
                if(json.error == -102)
                {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    PreferenceUtil.removeRememberToken(mAct);
                    mAct.isError = -102;
                }
                else if(json.error == -103)
                {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    PreferenceUtil.removeRememberToken(mAct);
                    mAct.isError = -102;
                }
                else
                {
                    try {
                        mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public VegaIDChangeAvatar(NativeActivityBase a)
    {
        mAct = a;
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
        {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        }
        else
        {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        // Time fixed at construction and shared by request_time and the sign.
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setTag(AddRequestTag tag){
        mTag = tag;
    }

    public void setAvatar(Bitmap bm)
    {
        mAvatar = bm;
    }

    public void doChangeAvatar(){

        NewApiBaseV1 api = new NewApiBaseV1("changeavatar", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject body) {
                return super.getTypeClass(body);
            }
        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        // The bitmap is converted twice: the URL-encoded string goes into data and the raw string
        // into the sign.
        ParaItem data = ParaItem.buildItem("data", URLEncoder.encode(VegaUtil.convertBitmapToString(mAvatar)));
        ParaItem sign = ParaItem.buildItem("sign", doSign(VegaUtil.convertBitmapToString(mAvatar)));
        // Recycling has to follow both conversions. After it the bitmap cannot be converted again,
        // so each upload needs a fresh setAvatar.
        mAvatar.recycle();
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        // Unlike the other requests, the client IP is sent as its own parameter instead of inside
        // encrypted data.
        ParaItem client_ip = ParaItem.buildItem("client_ip", VegaUtil.getLocalIpAddress());

        api.setNeedCache(false).setRequestMethod(1).setPara(RequestUtil.buildPara(client_key, client_ip,request_time, data, sign, access_token));
        api.loadObject(listener);
    }

    private String doSign(String data)
    {
        String sign = "";

        String client_key = NativeVegaID.getInstance().CLIENT_KEY;
        String request_time = mRequestTime;
        String client_ip = VegaUtil.getLocalIpAddress();
        String client_secret = NativeVegaID.getInstance().CLIENT_SECRET;

        // Same layout as the other signs: MD5 of
        // client_key|data|request_time|client_ip|client_secret, here with the unencoded image
        // string as data.
        sign = client_key + "|" + data + "|" + request_time + "|" + client_ip + "|" + client_secret;

        return VegaUtil.MD5(sign);
    }
}
