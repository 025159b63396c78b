/*
 * Shows the screen where the user confirms a new email address or phone number, passed in through
 * the fragment arguments, by entering a verification code and, when the cached account holds an
 * identity card, that card number. initViewObject reads the target value, binds the views and
 * attaches the listeners. Whether the value is an email picks the title and masked display, and
 * the account's card decides whether the identity row is shown. The complete button, or the
 * done/enter key on the last visible field, runs isValidate and then sends an email or phone
 * confirm request. The resend button sends the change request again with its resend status set.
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

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDChangeEmail;
import vn.com.mimenix.clipvn.api.VegaIDChangeMobile;
import vn.com.mimenix.clipvn.api.VegaIDConfirmChangePhone;
import vn.com.mimenix.clipvn.api.VegaIDConfirmEmail;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.clipvn.util.VegaUtil;

public class VegaIDConfirmUpdateEmailOrPhoneFragment extends NativeFragmentBaseCheckNetwork {

    /**
     * Argument key under which the caller passes the new email or phone; it is read once, in
     * initViewObject.
     */
    private static final String PHONE_OR_EMAIL = "phone_or_email";
    // View Object
    private ImageView mBtnClearTextCode;
    private ImageView mBtnClearTextIdentity;
    private EditText mEtCode;
    private EditText mEtIdentity;
    private TextView mTvTitle;
    private TextView mBtnResend;
    private TextView mBtnComplete;
    private TextView mTvEmailOrPhone;
    private TextView mTvMessage;
    private RelativeLayout mRCode;
    private RelativeLayout mRIdentity;

    // Variable
    private String mEmailOrPhone;
    /**
     * Trimmed input captured by isValidate and then read by mOnContinue right after validation
     * passes.
     */
    private String mCode;
    private String mIdentity;

    @Override
    protected int getLayoutId() {
        return R.layout.vegaid_confirm_update_email_or_phone_fragment;
    }

    @Override
    protected void initViewObject() {
        // Arguments are read before initView because initView branches on mEmailOrPhone to pick
        // the title and masking.
        if (getArguments() != null) {
            mEmailOrPhone = getArguments().getString(PHONE_OR_EMAIL);
        }
        initView();
        listener();
    }

    // Listener
    private void listener() {
        mBtnComplete.setOnClickListener(mOnContinue);
        mBtnResend.setOnClickListener(onResendListener);
    }

    // Init View
    private void initView() {
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mTvTitle = (TextView) mRoot.findViewById(R.id.title);
        mTvEmailOrPhone = (TextView) mRoot.findViewById(R.id.mail_phone);
        mTvMessage = (TextView) mRoot.findViewById(R.id.message);
        mBtnResend = (TextView) mRoot.findViewById(R.id.btn_resendotp);
        mBtnComplete = (TextView) mRoot.findViewById(R.id.btn_confirm_complete);

        mBtnClearTextCode = (ImageView) mRoot.findViewById(R.id.clear_phone_number);
        mEtCode = (EditText) mRoot.findViewById(R.id.et_otp);
        mEtIdentity = (EditText) mRoot.findViewById(R.id.et_cmt);
        mBtnClearTextIdentity = (ImageView) mRoot.findViewById(R.id.clear_cmt);

        mRCode = (RelativeLayout) mRoot.findViewById(R.id.relative_new_otp);
        mRIdentity = (RelativeLayout) mRoot.findViewById(R.id.identity_card);

        ((VegaIDActivityHome) getActivity()).setVisibility(mEtCode, mBtnClearTextCode);
        ((VegaIDActivityHome) getActivity()).setVisibility(mEtIdentity, mBtnClearTextIdentity);

        // An empty value leaves the title and address text as the layout defines them.
        if (!mEmailOrPhone.isEmpty()) {
            if (VegaUtil.isEmail(mEmailOrPhone)) {
                mTvTitle.setText(getString(R.string.confirm_update_mail_title));
                mTvEmailOrPhone.setText(Utils.showEmail(mEmailOrPhone));
            } else {
                mTvTitle.setText(getString(R.string.confirm_update_phone_title));
                mTvEmailOrPhone.setText(Utils.showPhoneNumber(mEmailOrPhone, 2));
            }
        }

        // The code field gets focus and the keyboard after a 300 ms delay posted on the code row,
        // rather than directly during view setup.
        mRCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEtCode.requestFocus();
                mAct.showKeyBoard(mEtCode);
            }
        }, 300);


        // Check bật xác minh CMT
        if (NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("-6969696969")
                || NativeVegaID.getInstance().mAccount.mIdentity_Card.isEmpty()) {
            // The enter listener goes on whichever field is last visible, so done/enter on that
            // field submits the form.
            mRIdentity.setVisibility(View.GONE);
            mEtCode.setOnEditorActionListener(mOnEnterListener);
        }else {
            mRIdentity.setVisibility(View.VISIBLE);
            mEtIdentity.setOnEditorActionListener(mOnEnterListener);
        }
    }



    //region resend code
    private View.OnClickListener onResendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A value that is neither an email nor a phone sends nothing and shows no progress
            // dialog.
            if (VegaUtil.isEmail(mEmailOrPhone)) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                VegaIDChangeEmail doChange = new VegaIDChangeEmail(mAct);
                doChange.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                // Both resend branches set the card, call setFlag and mark the request as a resend
                // before sending it.
                doChange.setFlag();
                doChange.setNewMail(mEmailOrPhone);
                doChange.setResendStatus(true);
                doChange.doChangeMail();
            } else if (VegaUtil.isPhone(mEmailOrPhone)) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                VegaIDChangeMobile doChange = new VegaIDChangeMobile(mAct);
                doChange.setMobile(mEmailOrPhone);
                doChange.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                doChange.setFlag();
                doChange.setResendStatus(true);
                doChange.doChangePhone();
            }
        }
    };
    //endregion

    //region Other
    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Submits on the IME done action or on a hardware enter key-down; event is
            // null-checked because IME actions can arrive without a KeyEvent. It returns true for
            // every action, so the event is consumed even when nothing was submitted.
            if (((actionId == EditorInfo.IME_ACTION_DONE) ||
                    event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                mBtnComplete.performClick();
            }
            return true;
        }
    };

    //endregion

    //region Process

    private View.OnClickListener mOnContinue = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The progress dialog is shown only once validation passes; nothing in this listener
            // dismisses it.
            if (isValidate()) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);

                // Any value that is not an email is sent as a phone confirmation, whereas resend
                // also requires isPhone to match.
                if (VegaUtil.isEmail(mEmailOrPhone)) {
                    VegaIDConfirmEmail doConfirmEmail = new VegaIDConfirmEmail(mAct);
                    doConfirmEmail.setNewEmail(mEmailOrPhone);
                    doConfirmEmail.setVerifyAction(true);
                    doConfirmEmail.setNewCode(mCode);
                    // The identity sent is the cached account card, not the typed mIdentity;
                    // isValidate has already required the typed value to equal it.
                    doConfirmEmail.setIdentityCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                    doConfirmEmail.doConfirm();
                } else {
                    VegaIDConfirmChangePhone doChangePhone = new VegaIDConfirmChangePhone(mAct);
                    doChangePhone.setNewMobile(mEmailOrPhone);
                    doChangePhone.setCodeNew(mCode);
                    doChangePhone.setVerifyAction(true);
                    doChangePhone.setIdentityCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                    doChangePhone.doConfirmChangePhone();
                }
            }
        }
    };

    /**
     * Reads and trims both fields into mCode and mIdentity, then checks them in order: the code is
     * not empty, the code length is in range, and the identity is entered and matches when the row
     * is in use. The first failure shows a toast, refocuses the offending field after 300 ms and
     * returns false.
     */
    private boolean isValidate() {
        boolean isValid = false;
        mCode = mEtCode.getText().toString().trim();
        mIdentity = mEtIdentity.getText().toString().trim();

        if (mCode.isEmpty()) {
            mAct.showToast(getString(R.string.code_empty));
            mRCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtCode.requestFocus();
                    mAct.showKeyBoard(mEtCode);
                }
            }, 300);
        } else if (mCode.length() < 4 || mCode.length() > 10) {
            // The code length must be from 4 to 10 characters inclusive: "123" fails, "1234"
            // passes, and an 11-character code fails.
            mRCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable fires 300 ms later, so the fragment may have lost its activity
                    // by then; it stops early instead of asking a null activity for the input
                    // service.
                    if (getActivity() == null) return;
                    mEtCode.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtCode, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.otp_length_4_10));
        } else {

            // Check bật xác minh CMT
            if (!NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("-6969696969")
                    && !NativeVegaID.getInstance().mAccount.mIdentity_Card.isEmpty()) {
                // Same condition that made the identity row visible in initView, so a hidden
                // identity row is never checked.
                if (mIdentity.isEmpty()) {
                    mAct.showToast(getString(R.string.identity_card_empty));
                    mRIdentity.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mEtIdentity.requestFocus();
                            mAct.showKeyBoard(mEtIdentity);
                        }
                    }, 300);
                } else if (!mIdentity.equals(NativeVegaID.getInstance().mAccount.mIdentity_Card)) {
                    // Exact string comparison after trimming: a typed "012345" does not match a
                    // stored "12345".
                    mAct.showToast(getString(R.string.identity_card_not_true));
                    mRIdentity.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mEtIdentity.requestFocus();
                            mAct.showKeyBoard(mEtIdentity);
                        }
                    }, 300);
                } else {
                    isValid = true;
                }
            } else {
                // An account without a usable card needs only a valid code.
                isValid = true;
            }
        }
        return isValid;
    }

    @Override
    protected String titleActionBar() {
        // Returns no action bar title text for this screen.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views registered with the host activity as this screen's focus list; the list is cleared
        // first so views registered by an earlier screen don't remain.
        ArrayList<View> arrId = new ArrayList<>();
        arrId.add(mRCode);
        arrId.add(mRIdentity);
        arrId.add(mBtnComplete);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
    }
    //endregion
}
