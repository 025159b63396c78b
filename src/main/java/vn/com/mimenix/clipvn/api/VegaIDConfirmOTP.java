/*
 * Verifies a one-time code sent to a phone number or email by posting to authorize/verifyotp. The
 * caller sets the address, code, type, verify type, remove flag, tag and listener, then calls
 * ConfirmOTP. The supplied listener handles all results. Unlike the other confirm requests, this
 * one sends an empty access token when none is remembered, and its sign also covers verify type,
 * type and the remove flag.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;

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
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDConfirmOTP implements ConstantAPI {

    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private String mRequestTime;
    private String mMobileOrMail;
    private String mType;
    private String mCode;
    private String mFlag;
    private String mVerifyType;
    private String mIsRemove;
    /**
     * Kept as a field but rebuilt on every ConfirmOTP call.
     */
    private ParaItem access_token;

    private boolean mIsShowAddCard;

    private Bundle mBundle;
    private LoadObjectListenerV1 mListener;

    public VegaIDConfirmOTP(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = act;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setShowCard(boolean showCard) {
        this.mIsShowAddCard = showCard;
    }

    public void setFlag(String flag) {
        mFlag = flag;
    }

    public void setVerifyType(String vType) {
        mVerifyType = vType;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setMailPhone(String mailPhone) {
        mMobileOrMail = mailPhone;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public void setRemove(String remove) {
        mIsRemove = remove;
    }

    public void setListener(LoadObjectListenerV1 listener) {
        mListener = listener;
    }

    public void ConfirmOTP() {
        NewApiBaseV1 request = new NewApiBaseV1("authorize/verifyotp",
                new JSONConverter() {

                    @Override
                    public Class getTypeClass(JSONObject jsonObject) {
                        return super.getTypeClass(jsonObject);
                    }

                }, mAct, mTag);

        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem verify_type = ParaItem.buildItem("verify_type", mVerifyType);
        ParaItem isRemove = ParaItem.buildItem("isRemove", mIsRemove);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        // Signed over the raw ciphertext, while data carries the URL-encoded form. Both
        // encryptions use the same plaintext.
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem client_key = ParaItem.buildItem("client_key",
                NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem type = ParaItem.buildItem("type", mType);
        // A missing remembered token becomes an empty value, so access_token is always among the
        // parameters.
        if (PreferenceUtil.getRememberAccessToken(mAct) != null) {
            access_token = ParaItem.buildItem("access_token",
                    PreferenceUtil.getRememberAccessToken(mAct));
        } else {
            access_token = ParaItem.buildItem("access_token", "");
        }
        request.setPara(
                RequestUtil
                        .buildPara(request_time, verify_type, isRemove, data,
                                sign, client_key, type, access_token))
                .setNeedCache(false).setRequestMethod(1);
        request.loadObject(mListener);
    }

    private String EncriptData(boolean encode) {
        String defaultData = NativeVegaID.getInstance().CLIENT_KEY + '|' + mMobileOrMail + '|'
                + mCode + '|' + VegaUtil.getLocalIpAddress() + '|'
                + NativeVegaID.getInstance().CLIENT_SECRET;

        if (encode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(
                    NativeVegaID.getInstance().CLIENT_SECRET, defaultData));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET,
                    defaultData);
        }
    }

    /**
     * MD5 over eight |-joined parts: CLIENT_KEY, ciphertext, request time, verify type, type,
     * remove flag, local IP and CLIENT_SECRET. The verify_type, type and isRemove parameters are
     * built from these same fields, so the values sent and the values hashed stay in step,
     * including when a field is null and hashed as the text null.
     */
    private String doSign(String encripData) {
        String default_data = NativeVegaID.getInstance().CLIENT_KEY
                + '|'
                + encripData
                + '|'
                + mRequestTime
                + '|'
                + mVerifyType
                + '|'
                + mType
                + '|'
                + mIsRemove
                + '|'
                + VegaUtil.getLocalIpAddress()
                + '|'
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(default_data);
    }

}
