/*
 * Sends the user's updated profile (full name, address, birthday, gender) to the "changeuserinfo"
 * endpoint and passes the result to a listener the caller supplies. The constructor points the
 * shared ApplicationBase.baseUrl at the service picked by NativeVegaID's service type and records
 * the request time. Callers then use setParam and setListener, and optionally setTag, before
 * calling doChangeUserInfo. The payload is joined with "|", triple-DES encrypted with
 * CLIENT_SECRET, and signed with an MD5 over the ciphertext, the request time, the local IP and
 * the keys.
 */
package vn.com.mimenix.clipvn.api;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.Constant;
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

public class VegaIDChangeUserInfo implements ConstantAPI, Constant {
    private String mFullName, mAddress, mBirthday, mSex;

    private NativeActivityBase mAct;
    private LoadObjectListenerV1 mListener;
    private AddRequestTag mTag;
    /**
     * Captured once at construction, so the request_time parameter and the signature carry the
     * same value; a reused instance keeps its original time.
     */
    private String mRequestTime;

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public VegaIDChangeUserInfo(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            // ApplicationBase.baseUrl is static, so this choice also applies to requests built
            // later by other classes until one of them sets it again.
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = act;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setParam(String fullName, String address, String birthDay, String gender) {
        mFullName = fullName;
        mAddress = address;
        mBirthday = birthDay;
        mSex = gender;
    }

    public void setListener(LoadObjectListenerV1 mListener) {
        this.mListener = mListener;
    }

    /**
     * Call only after setParam and setListener: unset profile fields are concatenated as the text
     * "null", and the listener field is passed straight to loadObject.
     */
    public void doChangeUserInfo() {
        NewApiBaseV1 mChangeUserInfo = new NewApiBaseV1("changeuserinfo", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject node) {
                return super.getTypeClass(node);
            }
        }, mAct, mTag);
        ParaItem mParaClientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem mParaRequestTime = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem mParaAccessToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        // The data parameter carries the URL-encoded ciphertext, while the sign below is computed
        // over the ciphertext before URL encoding.
        ParaItem mParaData = ParaItem.buildItem("data", EncriptData(true));
        ParaItem mParaSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        mChangeUserInfo.setPara(RequestUtil.buildPara(mParaClientKey, mParaRequestTime, mParaAccessToken, mParaData, mParaSign)).setNeedCache(false).setRequestMethod(1);
        mChangeUserInfo.loadObject(mListener);
    }

    private String EncriptData(boolean isEncode) {
        // Field order is part of the format: client key, name, address, birthday, gender, local
        // IP, client secret, joined by "|"; a "|" inside a field is not escaped.
        String temp = NativeVegaID.getInstance().CLIENT_KEY + "|" + mFullName + "|" + mAddress + "|" + mBirthday + "|" + mSex + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncode) {
            temp = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, temp);
            temp = URLEncoder.encode(temp);

        } else {
            temp = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, temp);
        }
        return temp;
    }

    /**
     * The signature covers client key, ciphertext, request time, local IP and client secret in
     * that order, hashed with VegaUtil.MD5.
     */
    private String doSign(String dataEncrypt) {
        String temp = NativeVegaID.getInstance().CLIENT_KEY + "|" + dataEncrypt + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(temp);
    }

}
