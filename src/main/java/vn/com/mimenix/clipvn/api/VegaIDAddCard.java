/*
 * Sends identity card details (code, issue date, location) to the "addcard" endpoint as a POST
 * that carries the saved access token. On success it copies the details onto the shared account
 * and navigates according to mFlag. On failure it shows an error and clears the remembered token
 * on codes -102 and -103. The card setters and setFlag must be called before doAddCard. mFlag must
 * be non-null, since the switch and equals would throw otherwise. The data parameter holds the
 * URL-encoded ciphertext, while the sign hashes the raw ciphertext.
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
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentUpdatePhoneNumber;
import vn.com.mimenix.clipvn.util.Constant;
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

public class VegaIDAddCard implements ConstantAPI,  Constant{

    private AddRequestTag mTag;

    private NativeActivityBase mAct;
    private String mRequestTime;

    private String mCardCode;
    private String mCardDate;
    private String mCardLocation;
    private String mMobileOrPhone;

    private String mFlag;

    public VegaIDAddCard(NativeActivityBase act) {
        // Overwrites the static base URL shared by all API objects.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = act;
        // Fixed at construction and used for both the request_time parameter and the sign.
        mRequestTime = VegaUtil.getCurrentTime();
    }


    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public  void setCardCode(String code){
        mCardCode = code;
    }

    public void setCardDate(String cardDate){
        mCardDate = cardDate;
    }

    public void setCardLocation(String location){
        mCardLocation = location;
    }

    public void setFlag(String flag){
        mFlag = flag;
    }

    /**
     * Builds and sends the request. The progress dialog hidden in the listener is not shown here.
     */
    public void doAddCard() {
        NewApiBaseV1 doAddCard = new NewApiBaseV1("addcard", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                // Delegates to the default type mapping rather than naming a result class.
                return super.getTypeClass(json);
            }
        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        // EncriptData runs twice: once URL-encoded for the data field, once raw for the sign, so
        // the signature covers the unencoded ciphertext.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        // Read from preferences on each call, so a token removed after an earlier -102/-103 error
        // is no longer sent.
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));

        // request method 1 = POST
        doAddCard.setNeedCache(false).setRequestMethod(1).setPara(RequestUtil.buildPara(client_key,request_time,data,sign,access_token));
        doAddCard.loadObject(listener);
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(final String errorMessage) {
            Log.e("error", errorMessage);
            // Transport errors are reported with the fixed code -404.
            mAct.showToastError(-404, errorMessage);
            mAct.hideProgressDialog();
            GaUtil.getInstant(mAct).sendEvent("CMT", "ERROR",  errorMessage);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject vegaObject, VegaJsonV1 vegaJsonItem) {
            // Runs for every response, success or not, before any branching.
            mAct.hideProgressDialog();
            Log.e("add card", vegaJsonItem.toString());

            if (isSuccess) {
                SDKUtils.hideSoftKeyboard(mAct);
                GaUtil.getInstant(mAct).sendEvent("CMT", "SUCCESS",  vegaJsonItem.message);
                // The account is updated before navigation so the screens opened next read the new
                // card values.
                NativeVegaID.getInstance().mAccount.mIdentity_Card = mCardCode;
                NativeVegaID.getInstance().mAccount.mIdentity_card_date = mCardDate;
                NativeVegaID.getInstance().mAccount.mIdentity_card_loc = mCardLocation;
                // Flags matching no case, such as "REGISTER GAME", update the account and stop
                // without navigating.
                switch (mFlag) {
                    case "Change username":
                        try {
                            // Re-parses the response text to read its message. A parse failure is
                            // only printed, and the account screen is still shown.
                            NativeVegaID.getInstance().mShowAccountListener.onChanged(new JSONObject(vegaJsonItem.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.UPDATE_IDENTITY);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
                        break;
                    case "change email":
                        Bundle bundle = new Bundle();
                        // true picks the email variant of the update screen; the phone case below
                        // passes false.
                        bundle.putBoolean("send email or phone number", true);
                        mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumber(), bundle);
                        break;
                    case "change phone":
                        Bundle bundle2 = new Bundle();
                        bundle2.putBoolean("send email or phone number", false);
                        mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumber(), bundle2);
                        break;
                }
            } else if (!mFlag.equals("REGISTER GAME")) {
                GaUtil.getInstant(mAct).sendEvent("CMT", "ERROR",  vegaJsonItem.message);
                // Both token errors clear the remembered token and store -102 in isError; they
                // differ only in the message shown.
                if (vegaJsonItem.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    PreferenceUtil.removeRememberToken(mAct);
                    mAct.isError = -102;
                } else if (vegaJsonItem.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    PreferenceUtil.removeRememberToken(mAct);
                    mAct.isError = -102;
                } else {
                    try {
                        // Any other error code shows the server's message. If the message can't be
                        // read, nothing is shown.
                        String errorMessage = new JSONObject(vegaJsonItem.toString()).getString("message");
                        mAct.showToastError(vegaJsonItem.error, errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    // Card payload triple-DES encrypted with the client secret, URL-encoded when check is true
    private String EncriptData(boolean check) {
        // The initial empty value is always replaced by one of the branches below.
        String hash = "";
        String acc = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + mCardCode + "|"
                + mCardDate+ "|"
                + mCardLocation + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        // true gives the form-safe text for the data field; false gives the raw ciphertext used by
        // doSign.
        if (check) {
            hash = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, acc));
        } else {
            hash = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, acc);
        }
        return hash;
    }

    private String doSign(String data) {
        String acc = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + data + "|"
                + mRequestTime + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(acc);
    }
}
