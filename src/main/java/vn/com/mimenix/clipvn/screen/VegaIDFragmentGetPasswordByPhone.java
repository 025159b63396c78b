/*
 * Drives the reset-password screen that follows a forgot-password request. It reads the account
 * name and a contact value (email or phone) from the fragment arguments, shows that contact
 * masked, and collects an OTP plus a new password typed twice. The continue button, which the
 * keyboard action on the repeat field can also fire, runs isValidate; that copies the trimmed
 * field text into mOtp, mPass and mRepass, which the reset request then reads. The resend link
 * sends a fresh forgot-password request for the stored username and reports the result through
 * mOnGetPasswordListener. initViewObject must call init before listener, because listener attaches
 * handlers to views that init looks up.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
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
import vn.com.mimenix.clipvn.api.VegaIDForgotPasswordNewFlow;
import vn.com.mimenix.clipvn.api.VegaIDResetPassword;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDFragmentGetPasswordByPhone extends NativeFragmentBaseCheckNetwork {

    private RelativeLayout mROtp, mRNewPass, mRRePass;
    private TextView mBtnContinue, mTvTitle, mTvMessage, mTvContent, mBtnResendOtp;
    private EditText mEtCode, mEtPass, mEtRepass;
    private ImageView mBtnClearTextOtp, mBtnClearTextPass, mBtnClearTextRepass;
    /**
     * mOtp, mPass and mRepass are filled only by isValidate. mData is the contact value from the
     * previous step; it picks the email or SMS texts and is sent as the reset target.
     */
    private String mOtp, mPass, mRepass, mData, mUsername;

    @Override
    protected int getLayoutId() {
        return R.layout.get_password_with_sms;
    }

    @Override
    protected void initViewObject() {
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The username is saved as the login at once, before any reset has succeeded.
        mUsername = getArguments().getString("username momo");
        PreferenceUtil.saveUserLogin(mAct, mUsername);
        // This argument must be present, because init calls isEmpty on it without a null check.
        mData = getArguments().getString("data after finish request forgot pass");

        init();
        listener();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The same four views that listener registers are registered again here, so returning to
        // this fragment restores its focus-navigation list on the host activity. The casts require
        // the host to be a VegaIDActivityHome.
        ArrayList<View> arrView = new ArrayList<>();
        arrView.add(mROtp);
        arrView.add(mRNewPass);
        arrView.add(mRRePass);
        arrView.add(mBtnContinue);

        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);

        mEtCode.requestFocus();
    }

    @Override
    protected String titleActionBar(){
        return null;
    }

    private void listener() {
        ArrayList<View> arrView = new ArrayList<>();
        arrView.add(mROtp);
        arrView.add(mRNewPass);
        arrView.add(mRRePass);
        arrView.add(mBtnContinue);

        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);

        mBtnContinue.setOnClickListener(mOnContinue);
        mEtRepass.setOnEditorActionListener(mOnEnterListener);
        // Tapping a row container moves focus to the field inside it and opens the keyboard, so
        // the whole row acts as a target.
        mROtp.setOnClickListener(onFocus(mEtCode));
        mRNewPass.setOnClickListener(onFocus(mEtPass));
        mRRePass.setOnClickListener(onFocus(mEtRepass));
        mBtnResendOtp.setOnClickListener(mOnResend);
    }

    /*
    * Init view
    * */
    private void init() {
        mROtp = (RelativeLayout) mRoot.findViewById(R.id.relative_otp);
        mRNewPass = (RelativeLayout) mRoot.findViewById(R.id.relative_new_pass);
        mRRePass = (RelativeLayout) mRoot.findViewById(R.id.relative_re_pass);
        mBtnContinue = (TextView) mRoot.findViewById(R.id.btn_complete_get_pass);
        mTvTitle = (TextView) mRoot.findViewById(R.id.tv_forgot_title);
        mTvMessage = (TextView) mRoot.findViewById(R.id.tv_forgot_message);
        mTvContent = (TextView) mRoot.findViewById(R.id.tv_forgot_content);
        mEtCode = (EditText) mRoot.findViewById(R.id.et_otp);
        mEtPass = (EditText) mRoot.findViewById(R.id.et_pass);
        mEtRepass = (EditText) mRoot.findViewById(R.id.et_repass);
        mBtnClearTextOtp = (ImageView) mRoot.findViewById(R.id.clear_otp);
        mBtnClearTextPass = (ImageView) mRoot.findViewById(R.id.clear_pass);
        mBtnClearTextRepass = (ImageView) mRoot.findViewById(R.id.clear_repass);
        mBtnResendOtp = (TextView) mRoot.findViewById(R.id.resend_otp);
        mAct.setVisibility(mEtCode, mBtnClearTextOtp);
        // The typeface is set explicitly so that the masked password fields use the default font.
        mEtPass.setTypeface(Typeface.DEFAULT);
        mEtPass.setTransformationMethod(new PasswordTransformationMethod());
        mEtRepass.setTypeface(Typeface.DEFAULT);
        mEtRepass.setTransformationMethod(new PasswordTransformationMethod());
        mAct.setStatusPassword(mEtPass, mBtnClearTextPass);
        mAct.setStatusPassword(mEtRepass, mBtnClearTextRepass);

        ScrollView mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);
        // Together with the touch listener, this lets a touch on an empty part of the scroll view
        // take focus away from the fields. Returning false lets the scroll view still handle the
        // touch for scrolling.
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

        // An empty value leaves the layout's default texts. Any value that VegaUtil.isEmail
        // rejects is shown as a phone number.
        if (!mData.isEmpty()) {
            if (VegaUtil.isEmail(mData)) {
                mTvTitle.setText(getString(R.string.get_pass_email_title));
                mTvMessage.setText(getString(R.string.get_pass_email_message));
                mTvContent.setText(Utils.showEmail(mData));
            } else {
                mTvTitle.setText(getString(R.string.get_pass_sms_title));
                mTvMessage.setText(getString(R.string.get_pass_sms_message));
                mTvContent.setText(Utils.showPhoneNumber(mData, 2));
            }
        }

        // Focus and the soft keyboard are applied 300 ms later. The null check skips this if the
        // fragment has been detached in the meantime, since getSystemService needs the activity.
        mEtCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                mEtCode.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(mEtCode, 0);
            }
        }, 300);
    }

	/*
     * Listener
	 */

    private View.OnClickListener onFocus(final EditText et) {
        // Builds one click handler per field, so each row container focuses its own EditText.
        final View.OnClickListener onFocus = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.requestFocus();
                mAct.showKeyBoard(et);
            }
        };
        return onFocus;
    }

    /**
     * Handles the result of a resend request. A transport error shows its message with code -404.
     * A failed response takes its "message" key from the response JSON and shows it with
     * response.error. If that key is missing, the exception is only printed and no toast appears.
     */
    private LoadObjectListenerV1 mOnGetPasswordListener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
            Log.e("forgot password", response.toString());
            mAct.hideProgressDialog();
            if (isSuccess) {
                mAct.showToast(getString(R.string.otp_sent));
            } else {
                try {
                    String message = new JSONObject(response.toString()).getString("message");
                    mAct.showToastError(response.error, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private View.OnClickListener mOnResend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new request object is built on every click, each one bound to the same username
            // and result listener.
            VegaIDForgotPasswordNewFlow doGetPass = new VegaIDForgotPasswordNewFlow(mAct);
            doGetPass.setAccountName(mUsername);
            doGetPass.setLoadObject(mOnGetPasswordListener);
            doGetPass.doGetPass();
        }
    };

    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Fires on the IME search or done action, or on a hardware Enter key-down. Because it
            // returns true, every editor action on this field is consumed, including ones that do
            // not trigger continue.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                mBtnContinue.performClick();
            }
            return true;
        }
    };

    private View.OnClickListener mOnContinue = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When validation fails, isValidate has already shown the reason, and no dialog or
            // request is started.
            if (isValidate()) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                // Records the in-flight request in the base class field mCheckRequestCurrent
                // before the call goes out.
                mCheckRequestCurrent = "pwd_reset";
                VegaIDResetPassword doResetPass = new VegaIDResetPassword(mAct);
                doResetPass.setRequestTag(VegaIDFragmentGetPasswordByPhone.this);
                doResetPass.setCode(mOtp);
                // The contact value from the arguments, not the username, identifies the account
                // to reset.
                doResetPass.setMailPhone(mData);
                doResetPass.setNewPass(mPass);
                doResetPass.doResetPassword();
            }
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure. Each failure shows a toast,
     * focuses the offending field after 300 ms and returns false. Values are trimmed first, so "
     * abcdef " counts as six characters and is stored without its spaces. Example: a new password
     * "abc12" (length 5) fails the length check even when the repeat field matches it.
     */
    public boolean isValidate() {
        mOtp = mEtCode.getText().toString().trim();
        mPass = mEtPass.getText().toString().trim();
        mRepass = mEtRepass.getText().toString().trim();

        if (mOtp.isEmpty()) {
            mEtCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtCode.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtCode, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.otp_empty));
            return false;
        } else if (mPass.isEmpty()) {
            mEtPass.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtPass.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPass, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.new_password_empty));
            return false;
        } else if (mPass.length() < 6 || mPass.length() > 35) {
            mEtPass.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtPass.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPass, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.pass_6_to_16));
            return false;
        } else if (mRepass.isEmpty()) {
            mEtRepass.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtRepass.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtRepass, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.renew_password_empty));
            return false;
        } else if (!mPass.equals(mRepass)) {
            // On a mismatch, focus goes back to the new-password field, not to the repeat field.
            mEtPass.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtPass.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPass, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.password_not_same));
            return false;
        } else

            return true;
    }

}
