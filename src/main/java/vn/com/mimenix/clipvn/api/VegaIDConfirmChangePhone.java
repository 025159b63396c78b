/*
 * Confirms a phone-number change through the "verifymobile" endpoint, sending the new number, the
 * codes for both the new and old numbers, and the identity card inside an encrypted, signed
 * payload. On success the response data becomes the SDK-wide current account in NativeVegaID.
 * Control then goes one of two ways, chosen by setVerifyAction: the verify flow reports to
 * mVerifyListener and closes the activity, while the update flow reports to mShowAccountListener
 * with CHANGE_PHONE and returns to the account screen. Token errors clear the remembered token,
 * and other errors show the server message. The constructor only picks the base URL and records
 * the request time, so all setters must run before doConfirmChangePhone.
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

public class VegaIDConfirmChangePhone implements ConstantAPI {
    private String mNewMobile, mCodeNewMobile, mCodeOldMobile, mIdentityCard;
    private AddRequestTag mTag;
    private NativeActivityBase mAct;
    private String mRequestTime;
    /**
     * Defaults to false, so without setVerifyAction(true) a success follows the update path.
     */
    private boolean isVerifyAction;

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String msg) {
            mAct.hideProgressDialog();
            // Request-level failures are reported under code -404 with the message from the
            // request layer.
            mAct.showToastError(-404, msg);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 vegaNewJson) {
            mAct.hideProgressDialog();
            Log.e("confirm change mobile", vegaNewJson.toString());
            if (isSuccess) {
                SDKUtils.hideSoftKeyboard(mAct);
                // NativeVegaID.mAccount is replaced before either listener is notified, so both
                // callbacks receive the updated account.
                VegaIDAccountObject account = new Gson().fromJson(vegaNewJson.data, VegaIDAccountObject.class);
                NativeVegaID.getInstance().mAccount = account;
                // Both branches read "message" from the response JSON; if a listener is set and
                // the field is missing, the JSONException skips the rest of the branch, including
                // finish or the return to the account screen.
                try {
                    if (isVerifyAction) {
                        // confirm change mobile in Verify function
                        if (NativeVegaID.getInstance().mVerifyListener != null) {
                            NativeVegaID.getInstance().mVerifyListener.onResult(new JSONObject(vegaNewJson.toString()).getString("message"), NativeVegaID.getInstance().mAccount, NativeVegaID.getInstance().mVerifyType);
                        }
                        mAct.finish();
                    } else {
                        // confirm change mobile in update func
                        if (NativeVegaID.getInstance().mShowAccountListener != null) {
                            NativeVegaID.getInstance().mShowAccountListener.onChanged(new JSONObject(vegaNewJson.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.CHANGE_PHONE);
                        }
                        mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (vegaNewJson.error == -102) {
                mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                PreferenceUtil.removeRememberToken(mAct);
                mAct.isError = -102;
            } else if (vegaNewJson.error == -103) {
                mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                PreferenceUtil.removeRememberToken(mAct);
                mAct.isError = -102;
            } else {
                try {
                    mAct.showToastError(vegaNewJson.error, new JSONObject(vegaNewJson.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * No tag is taken here; unless setTag is called before doConfirmChangePhone, mTag is passed to
     * NewApiBaseV1 as null.
     */
    public VegaIDConfirmChangePhone(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = act;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setVerifyAction(boolean verifyAction) {
        isVerifyAction = verifyAction;
    }

    public void setNewMobile(String mNewMobile) {
        this.mNewMobile = mNewMobile;
    }

    public void setCodeOld(String mCodeOldMobile) {
        this.mCodeOldMobile = mCodeOldMobile;
    }

    public void setCodeNew(String mCodeNewMobile) {
        this.mCodeNewMobile = mCodeNewMobile;
    }

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public void setIdentityCard(String mIdentityCard) {
        this.mIdentityCard = mIdentityCard;
    }

    public void doConfirmChangePhone() {
        NewApiBaseV1 mChangePhone = new NewApiBaseV1("verifymobile", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject node) {
                return super.getTypeClass(node);
            }
        }, mAct, mTag);
        ParaItem mParaClientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem mParaRequestTime = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem mParaAccessToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        // data carries the URL-encoded ciphertext, while the sign is built from the same
        // ciphertext before encoding.
        ParaItem mParaData = ParaItem.buildItem("data", EncriptData(true));
        ParaItem mParaSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        mChangePhone.setPara(RequestUtil.buildPara(mParaClientKey, mParaRequestTime, mParaAccessToken, mParaData, mParaSign)).setNeedCache(false).
                setRequestMethod(1).loadObject(listener);
    }

    private String EncriptData(boolean isEncode) {
        // Payload order is client key, new mobile, new-number code, old-number code, identity
        // card, local IP, client secret, joined by "|"; an unset field appears as the text "null".
        String temp = NativeVegaID.getInstance().CLIENT_KEY + "|" + mNewMobile + "|" + mCodeNewMobile + "|" + mCodeOldMobile + "|" + mIdentityCard + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncode) {
            temp = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, temp);
            temp = URLEncoder.encode(temp);

        } else {
            temp = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, temp);
        }
        return temp;
    }

    /**
     * MD5 over client key, ciphertext, request time, local IP and client secret; the request time
     * is the one captured in the constructor.
     */
    private String doSign(String dataEncrypt) {
        String temp = NativeVegaID.getInstance().CLIENT_KEY + "|" + dataEncrypt + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(temp);
    }
}
