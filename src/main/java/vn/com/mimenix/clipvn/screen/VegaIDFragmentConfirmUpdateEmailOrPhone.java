/*
 * Collects the one-time codes needed to confirm a new email address or mobile number, checks them,
 * and sends the confirmation request. It can also ask for the code to be sent again.
 * initViewObject reads the fragment arguments, then init binds the views and decides which rows to
 * show, and listener attaches the handlers. The confirm button and the keyboard action both lead
 * to onConfirm. onConfirm calls isValidate, which copies the trimmed field text into fields, and
 * then builds an email or mobile request from those fields. The account fields read from
 * NativeVegaID decide whether an old code and an identity card number are also needed.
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

public class VegaIDFragmentConfirmUpdateEmailOrPhone extends NativeFragmentBaseCheckNetwork {
    /**
     * mTvMailPhone shows the masked target. When the current value is already verified, it shows
     * "new - current", joined with a spaced dash.
     */
    private TextView mTvMailPhone,
            mTvTitle,
            mBtnComplete,
            mBtnResendOtp,
            mTvTitle1;
    private EditText mEtOtp,
            mEtCMT,
            mEtOldOtp;
    /**
     * mOtp, mCmt and mOldOtp are only valid after isValidate has run, because it fills them and
     * onConfirm reads them right after. mEmailOrPhone is the new email or mobile passed in the
     * arguments.
     */
    private String mMessage,
            mEmailOrPhone,
            mCmt,
            mOtp,
            mOldOtp;
    /**
     * Each of these rows is clickable and moves focus to the EditText it contains (see listener).
     */
    private RelativeLayout mRNewOtp,
            mROldOtp,
            mShowIdentityCard;
    private ImageView mBtnClearTextOtp, mBtnClearTextCMT,
            mBtnClearOldOtp, mImgOtpLogo;
    /**
     * True sets up the screen and the resend action for email; false sets them up for a mobile
     * number.
     */
    private boolean mMailOrPhoneStatus;

    @Override
    protected String setTagAddRequestUtil() {
        // onConfirm sets this value to the request path just before it sends a request, so the
        // base class gets the tag of the latest confirm request.
        return mCheckRequestCurrent;
    }

    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Fires on the Search or Done IME actions, or on a hardware Enter key-down. Enter
            // key-up and other actions are ignored.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                onConfirm();
            }

            // Returns true for every action, so the editor event is always treated as handled,
            // even when onConfirm was not called.
            return true;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.confirm_update_info;
    }

    @Override
    protected void initViewObject() {
        // Shows the activity's own back button and hides the action bar's up arrow, so only one
        // back control is visible.
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // These keys must match exactly the ones the caller used when it built the arguments. A
        // missing string comes back null, and a missing boolean comes back false, which selects
        // phone mode.
        mMessage = getArguments().getString("message");
        mMailOrPhoneStatus = getArguments().getBoolean("send email or phone number");
        mEmailOrPhone = getArguments().getString("confirm update email or phone");
        // init must run before listener, because listener attaches handlers to views that init
        // looks up.
        init();
        listener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the same five views, in the same order, as listener() does. Clearing first and
        // then setting on every resume gives the activity this screen's focus list again after
        // returning from another screen.
        ArrayList<View> arrView = new ArrayList<>();
        arrView.add(mRNewOtp);
        arrView.add(mROldOtp);
        arrView.add(mShowIdentityCard);
        arrView.add(mBtnComplete);
        arrView.add(mBtnResendOtp);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);
        mEtOldOtp.requestFocus();
    }

    private void listener() {
        ArrayList<View> arrView = new ArrayList<>();
        arrView.add(mRNewOtp);
        arrView.add(mROldOtp);
        arrView.add(mShowIdentityCard);
        arrView.add(mBtnComplete);
        arrView.add(mBtnResendOtp);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);
        mBtnComplete.setOnClickListener(mOnContinueListener);
        // Only one field gets the enter handler. When an identity card is stored (anything other
        // than the literal -6969696969 or empty), the identity card field gets it; otherwise the
        // new-code field does.
        if (NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("-6969696969") || NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("")) {
            mEtOtp.setOnEditorActionListener(mOnEnterListener);
        } else {
            mEtCMT.setOnEditorActionListener(mOnEnterListener);
        }
        mBtnResendOtp.setOnClickListener(mOnResendOtpListener);
        // onFocus builds a separate listener for each row, so that a tap anywhere on the row
        // focuses its EditText and opens the keyboard.
        mRNewOtp.setOnClickListener(onFocus(mEtOtp));
        mROldOtp.setOnClickListener(onFocus(mEtOldOtp));
        mShowIdentityCard.setOnClickListener(onFocus(mEtCMT));
    }

    private void init() {
        mTvTitle = (TextView) mRoot.findViewById(R.id.confirm_update_title);
        mRNewOtp = (RelativeLayout) mRoot.findViewById(R.id.relative_new_otp);
        mROldOtp = (RelativeLayout) mRoot.findViewById(R.id.relative_old_otp);
        mBtnClearOldOtp = (ImageView) mRoot.findViewById(R.id.clear_otp_old);
        mEtOldOtp = (EditText) mRoot.findViewById(R.id.et_otp_old);
        mImgOtpLogo = (ImageView) mRoot.findViewById(R.id.otp_logo);
        mShowIdentityCard = (RelativeLayout) mRoot.findViewById(R.id.identity_card);
        mTvTitle1 = (TextView) mRoot.findViewById(R.id.confirm_update_title1);
        mTvMailPhone = (TextView) mRoot.findViewById(R.id.mail_phone);
        mBtnResendOtp = (TextView) mRoot.findViewById(R.id.btn_resendotp);
        mBtnComplete = (TextView) mRoot.findViewById(R.id.btn_confirm_complete);
        mEtCMT = (EditText) mRoot.findViewById(R.id.et_cmt);
        mEtOtp = (EditText) mRoot.findViewById(R.id.et_otp);
        mBtnClearTextCMT = (ImageView) mRoot.findViewById(R.id.clear_cmt);
        mBtnClearTextOtp = (ImageView) mRoot.findViewById(R.id.clear_phone_number);
        // Links each EditText to its clear icon through the activity helper, so each icon works
        // with its own field.
        mAct.setVisibility(mEtOtp, mBtnClearTextOtp);
        mAct.setVisibility(mEtCMT, mBtnClearTextCMT);
        mAct.setVisibility(mEtOldOtp, mBtnClearOldOtp);
        if (mMailOrPhoneStatus) {
            mTvTitle1.setText(getString(R.string.confirm_update_email_title));
            mTvTitle.setText(getString(R.string.update_email));
            // A status of 0 means only a code sent to the new address is needed, so the old-code
            // row is hidden. Any other value shows the old-code row and both addresses, for
            // example "new - current".
            if (NativeVegaID.getInstance().mAccount.mVerify_Email_Status == 0) {
                mEtOtp.setHint(getString(R.string.input_otp));
                mROldOtp.setVisibility(View.GONE);
                mTvMailPhone.setText(Utils.showEmail(mEmailOrPhone));
            } else {
                mROldOtp.setVisibility(View.VISIBLE);
                mEtOtp.setHint(getString(R.string.new_otp_email_code));
                mEtOldOtp.setHint(getString(R.string.old_otp_email_code));
                mTvMailPhone.setText(Utils.showEmail(mEmailOrPhone) + " - " + Utils.showEmail(NativeVegaID.getInstance().mAccount.mEmail));
            }
            // The identity card row is shown only when a card value is stored. This matches the
            // condition isValidate uses to decide whether it checks the card.
            if (NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("-6969696969") || NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("")) {
                mShowIdentityCard.setVisibility(View.GONE);
            } else {
                mShowIdentityCard.setVisibility(View.VISIBLE);
            }
            // Focus and the keyboard are delayed by 300 ms. If the fragment has been detached by
            // then (getActivity() is null), the runnable exits before it touches the activity.
            mEtOldOtp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtOldOtp.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtOldOtp, 0);
                }
            }, 300L);
        } else {
            // The phone branch works like the email branch, but reads mVerify_Mobile_Status and
            // masks both numbers with Utils.showPhoneNumber(..., 2).
            if (NativeVegaID.getInstance().mAccount.mVerify_Mobile_Status == 0) {
                mROldOtp.setVisibility(View.GONE);
                mTvMailPhone.setText(Utils.showPhoneNumber(mEmailOrPhone, 2));
            } else {
                mROldOtp.setVisibility(View.VISIBLE);
                mTvMailPhone.setText(Utils.showPhoneNumber(mEmailOrPhone, 2) + " - " + Utils.showPhoneNumber(NativeVegaID.getInstance().mAccount.mMobile, 2));
            }
            if (NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("-6969696969") || NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("")) {
                mShowIdentityCard.setVisibility(View.GONE);
            } else {
                mShowIdentityCard.setVisibility(View.VISIBLE);
            }
            // In phone mode the hints are set whether or not the old-code row is visible. In email
            // mode the hint depends on the verify status.
            mEtOtp.setHint(getString(R.string.new_otp_code));
            mEtOldOtp.setHint(getString(R.string.old_otp_code));
            mTvTitle1.setText(getString(R.string.confirm_update_phone_title1));
            mTvTitle.setText(getString(R.string.update_phone_number));
            mEtOldOtp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtOldOtp.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtOldOtp, 0);
                }
            }, 300L);
        }
    }

    /**
     * Captures et, so each call returns a listener bound to one field.
     */
    private View.OnClickListener onFocus(final EditText et) {
        View.OnClickListener mOnEdtV = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.requestFocus();
                mAct.showKeyBoard(et);
            }
        };
        return mOnEdtV;
    }

    private void onConfirm() {
        // Nothing is sent and no progress dialog is shown unless every check passes. isValidate
        // has already shown a toast for the first failure.
        if (isValidate()) {
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            // The request type is chosen by whether mEmailOrPhone is an email format, not by
            // mMailOrPhoneStatus, which chose the screen layout.
            if (VegaUtil.isEmail(mEmailOrPhone)) {
                mCheckRequestCurrent = "authorize/verifyotp";
                VegaIDConfirmEmail doConfirmEmail = new VegaIDConfirmEmail(mAct);
                doConfirmEmail.setNewEmail(mEmailOrPhone);
                doConfirmEmail.setNewCode(mOtp);
                // mOldOtp may be an empty string when the old-code row was hidden, because
                // isValidate checks it only when the verify status is not 0.
                doConfirmEmail.setVerifyAction(false);
                doConfirmEmail.setOldCode(mOldOtp);
                doConfirmEmail.setIdentityCard(mCmt);
                doConfirmEmail.doConfirm();
            } else {
                mCheckRequestCurrent = "verifymobile";
                VegaIDConfirmChangePhone doChangePhone = new VegaIDConfirmChangePhone(mAct);
                doChangePhone.setNewMobile(mEmailOrPhone);
                // Only the mobile request is given this fragment as its tag; the email request is
                // not.
                doChangePhone.setTag(this);
                doChangePhone.setCodeNew(mOtp);
                doChangePhone.setVerifyAction(false);
                doChangePhone.setCodeOld(mOldOtp);
                doChangePhone.setIdentityCard(mCmt);
                doChangePhone.doConfirmChangePhone();
            }
        }
    }

    /**
     * The checks run in a fixed order: old code (only when the current value is verified), then
     * new code, then identity card. The first one that fails moves focus to its field after 300
     * ms, shows one toast and returns false.
     */
    private boolean isValidate() {
        mOtp = mEtOtp.getText().toString().trim();
        mCmt = mEtCMT.getText().toString().trim();
        // All three inputs are trimmed before they are checked, so surrounding spaces do not count
        // toward length or equality.
        mOldOtp = mEtOldOtp.getText().toString().trim();
        if (VegaUtil.isEmail(mEmailOrPhone)) {
            if (NativeVegaID.getInstance().mAccount.mVerify_Email_Status != 0) {
                if (mOldOtp.isEmpty()) {
                    mEtOldOtp.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            mEtOldOtp.requestFocusFromTouch();
                            InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            lManager.showSoftInput(mEtOldOtp, 0);
                        }
                    }, 300L);
                    mAct.showToast(getString(R.string.old_otp_email_empty));
                    return false;
                } else if (mOldOtp.length() < 4 || mOldOtp.length() > 10) {
                    mEtOldOtp.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            mEtOldOtp.requestFocusFromTouch();
                            InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            lManager.showSoftInput(mEtOldOtp, 0);
                        }
                    }, 300L);
                    mAct.showToast(getString(R.string.otp_length_4_10));
                    return false;
                }
            }
        } else {
            if (NativeVegaID.getInstance().mAccount.mVerify_Mobile_Status != 0) {
                if (mOldOtp.isEmpty()) {
                    mEtOldOtp.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            mEtOldOtp.requestFocusFromTouch();
                            InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            lManager.showSoftInput(mEtOldOtp, 0);
                        }
                    }, 300L);
                    mAct.showToast(getString(R.string.old_otp_phone_empty));
                    return false;
                } else if (mOldOtp.length() < 4 || mOldOtp.length() > 10) {
                    mEtOldOtp.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            mEtOldOtp.requestFocusFromTouch();
                            InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            lManager.showSoftInput(mEtOldOtp, 0);
                        }
                    }, 300L);
                    mAct.showToast(getString(R.string.otp_length_4_10));
                    return false;
                }
            }
        }
        // The new code is always required. Only the empty-field message depends on email versus
        // mobile; the length message is shared.
        if (mOtp.isEmpty()) {
            mEtOtp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtOtp.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtOtp, 0);
                }
            }, 300L);
            if (VegaUtil.isEmail(mEmailOrPhone)) {
                mAct.showToast(getString(R.string.new_otp_email_empty));
            } else {
                mAct.showToast(getString(R.string.new_otp_phone_empty));
            }
            return false;
        } else if (mOtp.length() < 4 || mOtp.length() > 10) {
            mEtOtp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtOtp.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtOtp, 0);
                }
            }, 300L);
            mAct.showToast(getString(R.string.otp_length_4_10));
            return false;
        } else if (!NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("-6969696969") && !NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("")) {
            if (mCmt.isEmpty()) {
                mEtCMT.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        mEtCMT.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(mEtCMT, 0);
                    }
                }, 300L);
                mAct.showToast(getString(R.string.cmt_empty));
                return false;
            } else if (!mCmt.equals(NativeVegaID.getInstance().mAccount.mIdentity_Card)) {
                mAct.showToast(getString(R.string.identity_card_not_true));
                // Unlike the other failure paths, this runnable does not check getActivity(). It
                // uses requestFocus with the activity's showKeyBoard instead of
                // requestFocusFromTouch.
                mEtCMT.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEtCMT.requestFocus();
                        mAct.showKeyBoard(mEtCMT);
                    }
                }, 300L);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Resend repeats the original change request instead of calling a dedicated resend endpoint.
     * Both paths set resend status true; the email path also sets a flag string, while the mobile
     * path shows a progress dialog that the email path does not.
     */
    private View.OnClickListener mOnResendOtpListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The choice here follows mMailOrPhoneStatus, while onConfirm uses the email-format
            // test. The stored identity card is sent as is, so whatever the user typed in the card
            // field is not used.
            if (mMailOrPhoneStatus) {
                VegaIDChangeEmail doChangeEmail = new VegaIDChangeEmail(mAct);
                doChangeEmail.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                doChangeEmail.setResendStatus(true);
                doChangeEmail.setNewMail(mEmailOrPhone);
                doChangeEmail.setFlag("resend otp email");
                doChangeEmail.doChangeMail();
            } else {
                // A progress dialog is opened only on the mobile path; whatever finishes the
                // request has to close it.
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                VegaIDChangeMobile doChangeMobile = new VegaIDChangeMobile(mAct);
                doChangeMobile.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                doChangeMobile.setResendStatus(true);
                doChangeMobile.setMobile(mEmailOrPhone);
                doChangeMobile.doChangePhone();
            }
        }
    };

    private View.OnClickListener mOnContinueListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The confirm button runs the same path as the keyboard action, so both go through the
            // same checks.
            onConfirm();
        }
    };

    @Override
    protected String titleActionBar() {
        // Returns null, so this screen provides no action bar title text.
        return null;
    }

}
