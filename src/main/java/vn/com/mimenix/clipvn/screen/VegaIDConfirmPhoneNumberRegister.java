/*
 * Confirms a phone-number registration by OTP, using the phone number passed in the fragment
 * arguments. The Done or Search key, or the complete button, validates the typed code (4 to 10
 * characters after trimming) and sends it with VegaIDConfirmOTP. The shared listener handles the
 * verify result: it shows the server message and, on success, starts loading the profile. The
 * resend button asks VegaIDSendOTP for a new code. The mCheckRequestMethod flag, set by whichever
 * request was sent last, decides which tag setTagAddRequestUtil returns.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDConfirmOTP;
import vn.com.mimenix.clipvn.api.VegaIDGetProfile;
import vn.com.mimenix.clipvn.api.VegaIDSendOTP;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDConfirmPhoneNumberRegister extends NativeFragmentBaseCheckNetwork {

    private TextView mTvTitle;
    private TextView mTvMessage;
    private TextView mBtnResendOtp;
    private TextView mBtnBackLogin;
    private TextView mTvEmail;
    private RelativeLayout mROtp;
    private TextView mBtnCompleteConfirm;
    private EditText mEtConfirmCode;
    private ImageView mBtnClearTextOtp;
    /**
     * Phone number read from the fragment arguments in initViewObject; it is shown on screen and
     * sent with both the resend and the confirm request.
     */
    private String mPhone;
    /**
     * Trimmed code stored by isValidate; onConfirm sends this value, so it must only run after
     * isValidate has returned true.
     */
    private String mCode;
    /**
     * True after a resend and false after a confirm; setTagAddRequestUtil reads it to choose the
     * request tag.
     */
    private boolean mCheckRequestMethod = false;
    /**
     * Tapping anywhere on the OTP row moves focus into the code field and opens the keyboard.
     */
    private View.OnClickListener mOnFocusOtp = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mEtConfirmCode.requestFocus();
            mAct.showKeyBoard(mEtConfirmCode);
        }
    };
    private View.OnClickListener mOnBackLogin = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mAct.backHomeScreenContent(new VegaIDFragmentLogin(),
                    null);
        }
    };
    /**
     * Requests a fresh OTP for mPhone; the flag is set before the request so setTagAddRequestUtil
     * answers with the send tag from then on.
     */
    private View.OnClickListener mOnResendOtp = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mAct.showProgressDialog(
                    getString(R.string.loading_please), null);
            mCheckRequestMethod = true;
            VegaIDSendOTP doSendOtp = new VegaIDSendOTP(
                    mAct);
            doSendOtp.setMailPhone(mPhone);
            doSendOtp.setFlag("confirm register phone");
            doSendOtp.setRemove("0");
            doSendOtp.setType("2");
            doSendOtp.isShowCard(false);
            doSendOtp.sendOTP();
        }
    };
    private TextView.OnEditorActionListener onEnterListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Because && binds tighter than ||, this reads: Search action, or Done action, or a
            // non-null Enter key-down event. The code is checked here and again in the click
            // handler on the same text, so an invalid entry shows its toast only once.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || event != null
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (isValidate()) {
                    mBtnCompleteConfirm.performClick();
                }
            }
            // Returning true for every action, matched or not, consumes it, so the editor's
            // default handling of the action does not run.
            return true;
        }
    };
    /**
     * Result handler for the verify request only, attached in onConfirm; both callbacks hide the
     * progress dialog that onConfirm opened.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            mAct.showToastError(-404,
                    error);
            mAct.hideProgressDialog();
        }

        @Override
        public void onFinish(boolean status, VegaObject obj, VegaJsonV1 json) {
            Log.e("confirm", json.toString());
            mAct.hideProgressDialog();
            if (status) {
                // The server message is read from the response JSON. If parsing fails, the
                // exception is only printed and the keyboard is still hidden and the profile still
                // loaded.
                try {
                    mAct.showToast(new JSONObject(json
                            .toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SDKUtils.hideSoftKeyboard(mAct);
                // Starts loading the profile with type 0 and the normal login type, passing null
                // as its second argument.
                VegaIDGetProfile doGetInfo = new VegaIDGetProfile(mAct, null);
                doGetInfo.setType(0);
                doGetInfo.setTypeLogin(SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
                doGetInfo.getProfile();
            } else {
                // Codes -102 and -103 both show the access-token error text and set the activity's
                // isError to -102. The return skips the generic message, so only one toast
                // appears.
                if (json.error == -102
                        || json.error == -103) {
                    mAct.showToastError(
                            json.error,
                            mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                    return;
                }
                // Any other error code is shown with the message field of the response.
                try {
                    mAct.showToastError(
                            json.error,
                            new JSONObject(json.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private View.OnClickListener mOnCompleteConfirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isValidate()) {
                onConfirm();
            }
        }
    };

    @Override
    protected String setTagAddRequestUtil() {
        // Example: after a tap on resend the tag is authorize/sendotp; a later valid confirm
        // clears the flag and the tag becomes authorize/verifyotp.
        if (mCheckRequestMethod == true)
            return "authorize/sendotp";
        else
            return "authorize/verifyotp";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.confirm_email_register_fragment;
    }

    @Override
    protected void initViewObject() {

        // Expects arguments holding the phone under the key "send email or phone number". init
        // runs before listener because listener attaches handlers to the views init looks up.
        Bundle b = getArguments();
        mPhone = b.getString("send email or phone number");

        init();
        listener();

    }

    private void listener() {
        // Clears the activity's focus list, then gives it the OTP row and the complete button in
        // that order; onResume swaps in the code field and button instead.
        ArrayList<View> arrView = new ArrayList<View>();
        arrView.add(mROtp);
        arrView.add(mBtnCompleteConfirm);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity())
                .setViewIdFocus(arrView);

        mBtnCompleteConfirm.setOnClickListener(mOnCompleteConfirm);
        mBtnResendOtp.setOnClickListener(mOnResendOtp);
        mBtnBackLogin.setOnClickListener(mOnBackLogin);
        mEtConfirmCode.setOnEditorActionListener(onEnterListener);
        mROtp.setOnClickListener(mOnFocusOtp);
    }

    private void init() {
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mROtp = (RelativeLayout) mRoot.findViewById(R.id.relative_otp);
        mBtnClearTextOtp = (ImageView) mRoot
                .findViewById(R.id.clear_register_username);
        mBtnBackLogin = (TextView) mRoot.findViewById(R.id.btn_back_login);
        mBtnResendOtp = (TextView) mRoot.findViewById(R.id.btn_resendotp);
        mBtnResendOtp.setVisibility(View.VISIBLE);
        mTvTitle = (TextView) mRoot.findViewById(R.id.confirm_title);
        mTvMessage = (TextView) mRoot.findViewById(R.id.message);
        mTvEmail = (TextView) mRoot.findViewById(R.id.tv_email);
        mBtnCompleteConfirm = (TextView) mRoot.findViewById(R.id.btn_complete);
        mEtConfirmCode = (EditText) mRoot.findViewById(R.id.et_otp);
        mTvEmail.setText(Utils.showPhoneNumber(mPhone, 3));
        mTvTitle.setText(getString(R.string.confirm_register_by_phone_title));
        mTvMessage
                .setText(getString(R.string.confirm_register_by_phone_message));
        mAct.setVisibility(mEtConfirmCode, mBtnClearTextOtp);
        ScrollView mScrollView = (ScrollView) mRoot
                .findViewById(R.id.scrollview); // parent

        // The scroll view may take focus before its children and asks for focus on every touch, so
        // touching elsewhere pulls focus out of the code field. Returning false lets the touch
        // still scroll.
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mScrollView.setFocusable(true);
        mScrollView.setFocusableInTouchMode(true);
        mScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }

        });
        // Focus and the soft keyboard are requested after 300 ms, likely so the view is attached
        // first. Nothing is done if the fragment detaches before the delay ends.
        mEtConfirmCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                final EditText edt = mEtConfirmCode;
                edt.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(edt, 0);
            }
        }, 300);

    }

    private void onConfirm() {

        // Clearing the flag first makes setTagAddRequestUtil return the verify tag for this
        // request.
        mCheckRequestMethod = false;

        mAct.showProgressDialog(getString(R.string.loading_please),
                null);
        VegaIDConfirmOTP confirmOTP = new VegaIDConfirmOTP(mAct);
        confirmOTP.setType("2");
        confirmOTP.setRemove("0");
        confirmOTP.setMailPhone(mPhone);
        confirmOTP.setShowCard(false);
        confirmOTP.setCode(mCode);
        // Only this request gets the listener, so its result reaches onFinish.
        confirmOTP.setListener(listener);
        confirmOTP.setVerifyType("1");
        confirmOTP.ConfirmOTP();

    }

    /**
     * Trims the field into mCode and accepts only 4 to 10 characters. Example: " 123 " trims to 3
     * characters and fails with the length toast, "1234" passes, and 11 characters fail. Each
     * rejection gives the field focus and the keyboard 300 ms later, skipped if the fragment has
     * left its activity.
     */
    public boolean isValidate() {

        mCode = mEtConfirmCode.getText().toString().trim();
        if (mCode.isEmpty()) {
            mEtConfirmCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    final EditText edt = mEtConfirmCode;
                    edt.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(edt, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.code_empty));
            return false;
        } else if (mCode.length() < 4 || mCode.length() > 10) {
            mEtConfirmCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    final EditText edt = mEtConfirmCode;
                    edt.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(edt, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.otp_length_4_10));
            return false;
        }
        return true;
    }

    /**
     * Each resume registers the code field and the complete button with the activity again and
     * moves focus back into the code field.
     */
    @Override
    public void onResume() {
        super.onResume();
        ArrayList<View> arrView = new ArrayList<View>();
        arrView.add(mEtConfirmCode);

        arrView.add(mBtnCompleteConfirm);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity())
                .setViewIdFocus(arrView);
        mEtConfirmCode.requestFocus();

    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.register_notice1);
    }

}
