/*
 * Confirms a registration by a code sent to either an email address or a phone number, taken from
 * the "phone_or_email" argument. VegaUtil.isEmail picks the message text and how the address is
 * shown. Resend and complete both go through VegaIDSaltLogin: resend with screen 2 and the resend
 * flag, complete with screen 26 and the validated code. The Done or Enter key only clicks the
 * complete button, so validation lives in one place.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.clipvn.util.VegaUtil;

public class VegaIDConfirmRegisterByPhoneEmail extends
        NativeFragmentBaseCheckNetwork {

    private TextView mBtnResendOtp;
    private RelativeLayout mRCode;
    private TextView mBtnComplete;
    private ImageView mBtnClearText;
    private TextView mTvEmailOrPhone;
    private EditText mEtCode;
    private TextView mTvMessage;
    /**
     * Stays null when the fragment has no arguments; it is passed as both account and
     * mail-or-phone in each request.
     */
    private String mEmailOrPhone;
    private String mCode;

    private View.OnClickListener mOnResendListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Requests the code again with screen 2 and the resend status; no typed code is sent.
            mAct.showProgressDialog(
                    getString(R.string.loading_please),
                    null);
            VegaIDSaltLogin doRegister = new VegaIDSaltLogin(
                    mAct);
            doRegister.setScreen(2);
            doRegister.setAccount(mEmailOrPhone);
            doRegister.setMailOrPhone(mEmailOrPhone);
            doRegister.setResendStatus(true);
            doRegister.getSalt();
        }
    };
    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView textView, int actionId,
                KeyEvent event) {
            // Done, or a non-null Enter key-down event, clicks complete, whose handler validates.
            // Returning true consumes every editor action, including unmatched ones.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || event != null
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                mBtnComplete.performClick();
            }
            return true;
        }
    };
    private View.OnClickListener mOnCompleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Sends only after isValidate has stored the trimmed code in mCode, which setCode then
            // passes on.
            if (isValidate()) {
                mAct.showProgressDialog(
                        getString(R.string.loading_please),
                        null);
                VegaIDSaltLogin doRegister = new VegaIDSaltLogin(
                        mAct);
                doRegister.setMailOrPhone(mEmailOrPhone);
                doRegister.setCode(mCode);
                doRegister.setAccount(mEmailOrPhone);
                doRegister.setScreen(26);
                doRegister.getSalt();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.vegaid_confirm_register_by_email;
    }

    @Override
    protected void initViewObject() {
        init();
        listener();
    }

    private void listener() {
        mEtCode.setOnEditorActionListener(mOnEnterListener);
        mBtnResendOtp.setOnClickListener(mOnResendListener);
        mBtnComplete.setOnClickListener(mOnCompleteListener);
    }

    private void init() {
        // Without arguments mEmailOrPhone stays null and is then passed to VegaUtil.isEmail and
        // the formatters below.
        if (getArguments() != null)
            mEmailOrPhone = getArguments()
                    .getString("phone_or_email");
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mTvMessage = (TextView) mRoot.findViewById(R.id.message);
        mTvEmailOrPhone = (TextView) mRoot.findViewById(R.id.tv_email);
        mBtnResendOtp = (TextView) mRoot.findViewById(R.id.btn_resendotp);
        mBtnComplete = (TextView) mRoot.findViewById(R.id.btn_complete);
        mEtCode = (EditText) mRoot.findViewById(R.id.et_otp);
        mBtnClearText = (ImageView) mRoot
                .findViewById(R.id.clear_register_username);
        mRCode = (RelativeLayout) mRoot.findViewById(R.id.relative_otp);
        ((VegaIDActivityHome) getActivity()).setVisibility(mEtCode,
                mBtnClearText);
        // An email gets the mail message and Utils.showEmail. Anything else is treated as a phone
        // and formatted by showPhoneNumber with 2, where the phone register screen passes 3.
        if (VegaUtil.isEmail(mEmailOrPhone)) {
            mTvMessage.setText(getString(R.string.register_by_mail_message));
            mTvEmailOrPhone.setText(Utils.showEmail(mEmailOrPhone));
        } else {
            mTvMessage.setText(getString(R.string.register_by_phone_message));
            mTvEmailOrPhone.setText(Utils
                    .showPhoneNumber(mEmailOrPhone, 2));
        }
        // Focus and the keyboard for the code field are requested 300 ms after init, through the
        // activity's showKeyBoard.
        mRCode.postDelayed(new Runnable() {

            @Override
            public void run() {
                mEtCode.requestFocus();
                mAct.showKeyBoard(mEtCode);
            }
        }, 300);
    }

    /**
     * Same rule as the phone register screen: trimmed length 4 to 10. Example: "12345" passes,
     * "abc" fails with the length toast, and blank input fails with the empty toast. The empty
     * case refocuses through showKeyBoard; the length case uses InputMethodManager after checking
     * the activity is still attached.
     */
    private boolean isValidate() {
        mCode = mEtCode.getText().toString().trim();
        if (mCode.isEmpty()) {
            mAct.showToast(getString(R.string.code_empty));
            mRCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtCode.requestFocus();
                    mAct.showKeyBoard(mEtCode);
                }
            }, 300);
            return false;
        } else if (mCode.length() < 4 || mCode.length() > 10) {
            mRCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    final EditText edt = mEtCode;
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

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<View> arrId = new ArrayList<View>();
        arrId.add(mRCode);
        arrId.add(mBtnComplete);
        arrId.add(mBtnResendOtp);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity())
                .setViewIdFocus(arrId);
    }

    @Override
    protected String titleActionBar() {
        return null;
    }
}
