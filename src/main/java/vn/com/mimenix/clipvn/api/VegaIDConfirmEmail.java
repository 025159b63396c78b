/*
 * Confirms an email change or an email verification by posting an encrypted bundle of new email,
 * codes and identity card to verifyemail. On success it updates the shared account and notifies
 * whichever listener the NativeVegaID singleton holds. The caller sets the fields and tag, chooses
 * verify or change mode with setVerifyAction, and calls doConfirm. The in-memory account gets the
 * new email and verified status before any listener runs, so listeners see the updated values.
 * Server errors -102 and -103 clear the remembered token, and other failures show the server
 * message.
 */
package vn.com.mimenix.clipvn.api;

import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDConfirmEmail implements ConstantAPI {

    private AddRequestTag mTag;
    private NativeActivityBase mAct;
    private String mRequestTime;
    private String mNewEmail;
    private String mNewCode;
    private String mOldCode;
    private String mIdentityCard;
    private boolean isVerifyAction;

    /**
     * Handles the request outcome. A transport error shows a toast with code -404 and sends a
     * CHANGE_EMAIL / ERROR analytics event carrying the error code.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String error_code) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, error_code);
            GaUtil gaUtil = GaUtil.getInstant(mAct);
            gaUtil.sendEvent("CHANGE_EMAIL", "ERROR",
                    error_code);
        }

        @Override
        public void onFinish(boolean cache, VegaObject object,
                             VegaJsonV1 rawObject) {
            Log.e("verify email", rawObject.toString());

            mAct.hideProgressDialog();
            // The first argument is used as the success flag.
            if (cache) {

                // Updated before any listener is notified, so the account passed on already
                // carries the new email. This requires mAccount to be non-null.
                NativeVegaID.getInstance().mAccount.mEmail = mNewEmail;
                NativeVegaID.getInstance().mAccount.mVerify_Email_Status = 1;

                try {
                    // In verify mode, the verify listener receives the server message, the account
                    // and the stored verify type, and then the activity finishes. In change mode,
                    // the account listener is told CHANGE_EMAIL and the account screen is shown. A
                    // null listener is skipped, but the finish or navigation still happens.
                    if (isVerifyAction) {
                        if (NativeVegaID.getInstance().mVerifyListener != null) {
                            // rawObject is turned back into text and re-parsed to read message. A
                            // missing key throws JSONException, which is only printed, so the
                            // finish or navigation after it does not run.
                            NativeVegaID.getInstance().mVerifyListener.onResult(
                                    new JSONObject(rawObject.toString()).getString("message"),
                                    NativeVegaID.getInstance().mAccount,
                                    NativeVegaID.getInstance().mVerifyType);
                        }
                        mAct.finish();
                    } else {
                        if (NativeVegaID.getInstance().mShowAccountListener != null) {
                            NativeVegaID.getInstance().mShowAccountListener
                                    .onChanged(
                                            new JSONObject(rawObject.toString())
                                                    .getString("message"),
                                            NativeVegaID.getInstance().mAccount,
                                            SDKHelper.VegaIDUpdateAccountType.CHANGE_EMAIL);
                        }

                        mAct.backHomeScreenContent(
                                new VegaIDFragmentAccountController(), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (rawObject.error == -102) {
                mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                PreferenceUtil.removeRememberToken(mAct);
                mAct.isError = -102;
            } else if (rawObject.error == -103) {
                mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                PreferenceUtil.removeRememberToken(mAct);
                mAct.isError = -102;
            } else {
                // Any other error is shown with its own code and the server message. If message
                // cannot be read, nothing is shown.
                try {
                    mAct.showToastError(rawObject.error,
                            new JSONObject(rawObject.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Chooses the static base URL by service type and fixes the request time that both
     * request_time and sign use.
     */
    public VegaIDConfirmEmail(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = act;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setNewEmail(String newEmail) {
        mNewEmail = newEmail;
    }

    public void setNewCode(String newCode) {
        mNewCode = newCode;
    }

    public void setOldCode(String oldCode) {
        mOldCode = oldCode;
    }

    public void setIdentityCard(String identityCard) {
        mIdentityCard = identityCard;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    /**
     * true selects the verify flow (listener call, then finish), and false selects the change flow
     * (account screen).
     */
    public void setVerifyAction(boolean isVerifyAction) {
        this.isVerifyAction = isVerifyAction;
    }

    public void doConfirm() {
        NewApiBaseV1 request = new NewApiBaseV1("verifyemail", new JSONConverter() {

            @Override
            public Class getTypeClass(JSONObject jsonObject) {
                return super.getTypeClass(jsonObject);
            }

        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        // data carries the URL-encoded ciphertext, while sign is computed from a second, unencoded
        // encryption of the same plaintext.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));

        request.setPara(RequestUtil.buildPara(client_key, request_time, access_token, data, sign))
                .setNeedCache(false).setRequestMethod(1).loadObject(listener);

    }

    private String EncriptData(boolean en_code) {
        String defaultData = NativeVegaID.getInstance().CLIENT_KEY + '|' + mNewEmail
                + '|' + mNewCode + '|' + mOldCode + '|'
                + mIdentityCard + '|' + VegaUtil.getLocalIpAddress() + '|'
                + NativeVegaID.getInstance().CLIENT_SECRET;
        if (en_code) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(
                    NativeVegaID.getInstance().CLIENT_SECRET, defaultData));
        } else
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET,
                    defaultData);
    }

    /**
     * MD5 of CLIENT_KEY|ciphertext|request time|local IP|CLIENT_SECRET. Email and codes reach the
     * sign only through the ciphertext.
     */
    private String doSign(String encData) {
        String default_data = NativeVegaID.getInstance().CLIENT_KEY
                + '|'
                + encData
                + '|'
                + mRequestTime
                + '|' + VegaUtil.getLocalIpAddress() + '|'
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(default_data);
    }
}
