/*
 * Shows one form that updates either the account's phone number or its email, chosen by the
 * boolean argument read in initViewObject. initViewObject looks up the views in init, which also
 * sets the title, hint, icon and message visibility for the chosen mode, and then wires the
 * listeners. The continue button and the keyboard's enter, done or search action all call
 * onUpdate. onUpdate first runs isValidate, which stores the trimmed input in mPhoneNumber, and
 * then starts the email-change or phone-change request, choosing the request by the shape of that
 * text.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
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

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDChangeEmail;
import vn.com.mimenix.clipvn.api.VegaIDChangeMobile;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ga.GaUtil;

public class VegaIDFragmentUpdatePhoneNumber extends NativeFragmentBaseCheckNetwork {
    private TextView mTvTitle1, mTvTitle, mTvMessage,mTvMessage1,mTvMessage2, mBtnContinue;
    private EditText mEtPhoneNumber;
    private ImageView mBtnClearPhoneNumber, mLogoEditText;
    /**
     * True puts the screen in email mode and false in phone mode; both init and isValidate branch
     * on it.
     */
    private boolean mMailOrPhone = false;
    private RelativeLayout mRPhone;
    /**
     * Trimmed text of the input field, written by isValidate and then read by onUpdate, so
     * onUpdate must only read it after isValidate has run.
     */
    private String mPhoneNumber;
    @Override
    protected int getLayoutId() {
        return R.layout.update_phone_number_fragment;
    }

    /**
     * Lets a tap anywhere on the phone row focus the input field and open the keyboard.
     */
    private View.OnClickListener mOnFocus = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtPhoneNumber.requestFocus();
            mAct.showKeyBoard(mEtPhoneNumber);
        }
    };

    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // && binds tighter than ||, so a raw key event counts only when it is an Enter key
            // press-down; a key release just falls through to the return.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                onUpdate();

            }
            // Returns true even when onUpdate was not called, so the editor action is always
            // consumed.
            return true;
        }
    };

    private View.OnClickListener mOnContinueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onUpdate();
        }
    };

    @Override
    protected void initViewObject() {
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Bundle key that the caller must set; if the key is missing, getBoolean returns false and
        // the screen opens in phone mode.
        mMailOrPhone = getArguments().getBoolean("send email or phone number");
        // init must run before listener, because listener registers callbacks on views that init
        // looks up.
        init();
        listener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces the activity's focus list with the input field and the continue button, taking
        // over from the list that listener set with the phone row, and puts focus back in the
        // field each time the screen returns.
        ArrayList<View> arrView = new ArrayList();
        arrView.add(mEtPhoneNumber);
        arrView.add(mBtnContinue);
        ((VegaIDActivityHome) (getActivity())).clearArrViewIdFocus();
        ((VegaIDActivityHome) (getActivity())).setViewIdFocus(arrView);
        mEtPhoneNumber.requestFocus();
    }

    @Override
    protected String titleActionBar() {
        return null;
    }

    private void listener() {
        ArrayList<View> arrView = new ArrayList();
        arrView.add(mRPhone);
        arrView.add(mBtnContinue);
        ((VegaIDActivityHome) (getActivity())).clearArrViewIdFocus();
        ((VegaIDActivityHome) (getActivity())).setViewIdFocus(arrView);
        mEtPhoneNumber.setOnEditorActionListener(mOnEnterListener);
        mBtnContinue.setOnClickListener(mOnContinueListener);
        mRPhone.setOnClickListener(mOnFocus);
    }

    private void init() {
        mRPhone = (RelativeLayout) mRoot.findViewById(R.id.relative_phone);
        mLogoEditText = (ImageView) mRoot.findViewById(R.id.username_logo);
        mTvTitle1 = (TextView) mRoot.findViewById(R.id.update_title1);
        mTvTitle = (TextView) mRoot.findViewById(R.id.update_title);
        mTvMessage = (TextView) mRoot.findViewById(R.id.update_message);
        mTvMessage1 = (TextView) mRoot.findViewById(R.id.update_message1);
        mTvMessage2 = (TextView) mRoot.findViewById(R.id.update_message2);
        mEtPhoneNumber = (EditText) mRoot.findViewById(R.id.et_phone_number);
        mBtnClearPhoneNumber = (ImageView) mRoot.findViewById(R.id.clear_phone_number);
        mBtnContinue = (TextView) mRoot.findViewById(R.id.btn_update_phone_continue);
        mAct.setVisibility(mEtPhoneNumber, mBtnClearPhoneNumber);
        // Hides the messages and the first title for the ZENID service type; the mode block below
        // sets these same four views again, so its choice is what stays on screen.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            mTvMessage.setVisibility(View.GONE);
            mTvMessage1.setVisibility(View.GONE);
            mTvMessage2.setVisibility(View.GONE);
            mTvTitle1.setVisibility(View.GONE);
        } else {
            mTvMessage.setVisibility(View.VISIBLE);
            mTvMessage1.setVisibility(View.VISIBLE);
            mTvMessage2.setVisibility(View.VISIBLE);
            mTvTitle1.setVisibility(View.VISIBLE);
        }
        ScrollView mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);
        // With FOCUS_BEFORE_DESCENDANTS and a focusable scroll view, a touch on empty space moves
        // focus to the scroll view and away from the field. Returning false still lets the touch
        // scroll.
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
        // Posted so that it runs once the field is attached and laid out; asking for the soft
        // keyboard any earlier may have no effect.
        mEtPhoneNumber.post(new Runnable() {
            @Override
            public void run() {
                mEtPhoneNumber.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(mEtPhoneNumber, 0);
            }
        });
        // Email mode swaps the title, hint and icon and hides the phone-only texts. Phone mode
        // shows them again.
        if (mMailOrPhone) {
            mTvTitle.setText(getString(R.string.update_email));
            mEtPhoneNumber.setHint(getString(R.string.input_email_hint));
            mLogoEditText.setImageResource(R.drawable.email_logo);
            mTvTitle1.setVisibility(View.GONE);
            mTvMessage.setVisibility(View.GONE);
            mTvMessage1.setVisibility(View.GONE);
            mTvMessage2.setVisibility(View.GONE);
        } else {
            mTvTitle.setText(getString(R.string.update_phone_number));
            mEtPhoneNumber.setHint(getString(R.string.input_phone));
            mLogoEditText.setImageResource(R.drawable.ic_phone_edittext);
            mTvTitle1.setVisibility(View.VISIBLE);
            mTvMessage.setVisibility(View.VISIBLE);
            mTvMessage1.setVisibility(View.VISIBLE);
            mTvMessage2.setVisibility(View.VISIBLE);
        }
    }


    private void onUpdate() {
        if (isValidate()) {
            // Logs the start event under the same label in both modes; the progress dialog shown
            // here is left for the request classes or the activity to close.
            GaUtil.getInstant(mAct).sendEvent("UPDATE_PHONE", "START", "");
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            // The request is picked by the text itself, not by mMailOrPhone. Email mode only gets
            // here with text that passes isEmail, so it goes to email; phone mode goes to email
            // only if the text passes both isPhone and isEmail.
            if (VegaUtil.isEmail(mPhoneNumber)) {
                VegaIDChangeEmail doChangeEmail = new VegaIDChangeEmail(mAct);
                doChangeEmail.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                // The email request is sent with resend status true and the phone request with
                // false.
                doChangeEmail.setResendStatus(true);
                doChangeEmail.setFlag("update email");
                doChangeEmail.setNewMail(mPhoneNumber);
                doChangeEmail.doChangeMail();
            } else {
                VegaIDChangeMobile doChangeMobile = new VegaIDChangeMobile(mAct);
                doChangeMobile.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                doChangeMobile.setResendStatus(false);
                doChangeMobile.setMobile(mPhoneNumber);
                doChangeMobile.doChangePhone();
            }
        }
    }

    private boolean isValidate() {
        mPhoneNumber = mEtPhoneNumber.getText().toString().trim();
        // Checks run in order: empty text gets the "empty" toast, and text that fails the format
        // check gets the "format" toast. Each failure refocuses the field after 300 ms and returns
        // false, so onUpdate sends nothing.
        if (mMailOrPhone == false) {
            if (mPhoneNumber.isEmpty()) {
                // The 300 ms delay lets the toast and any keyboard change settle first, and the
                // null check skips the refocus if the fragment has been detached by then.
                mEtPhoneNumber.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        mEtPhoneNumber.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(mEtPhoneNumber, 0);
                    }
                }, 300);
                mAct.showToast(getString(R.string.phone_empty));
                return false;
            }
            if (mPhoneNumber.isEmpty() || !VegaUtil.isPhone(mPhoneNumber)) {
                mEtPhoneNumber.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        mEtPhoneNumber.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(mEtPhoneNumber, 0);
                    }
                }, 300);
                mAct.showToast(getString(R.string.error_phone_format));
                return false;
            }
        } else {
            if (mPhoneNumber.isEmpty()) {
                mEtPhoneNumber.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        mEtPhoneNumber.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(mEtPhoneNumber, 0);
                    }
                }, 300);
                mAct.showToast(getString(R.string.email_empty));
                return false;
            }
            if ((mPhoneNumber.isEmpty() || !VegaUtil.isEmail(mPhoneNumber))) {
                mEtPhoneNumber.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        mEtPhoneNumber.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(mEtPhoneNumber, 0);
                    }
                }, 300);
                mAct.showToast(getString(R.string.error_mail_format));
                return false;
            }

        }
        // Reached only when the text is non-empty and passes the check for the current mode.
        return true;
    }
}
