/*
 * Lets a user enter a username, a password and the password again, checks them locally and, only
 * when every check passes, hands the username and password to VegaIDConvertAccount to convert the
 * account. initViewObject binds the views and wires the listeners. The convert button, or
 * Done/Enter in the last field, runs isValidate, which reads the three fields into mUser, mPass
 * and mRePass and stops at the first failed rule with a toast and a refocus of that field. The
 * convert listener then sends those same fields, so validation must run right before it. The host
 * activity must be a VegaIDActivityHome.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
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

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDConvertAccount;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;

public class VegaIDFragmentConvertAccount extends NativeFragmentBaseCheckNetwork {
    private EditText mEtUsername, mEtPassword, mEtRePassword;
    private ImageView mBtnClearTextUsername, mBtnClearTextPass, mBtnClearTextRePass;
    private TextView mBtnConvert;
    /**
     * Trimmed copies of the three fields, refreshed by each isValidate call and read by the
     * convert listener right after it.
     */
    private String mUser, mPass, mRePass;
    private RelativeLayout mRUser, mRPass, mRRepass;
    private ScrollView mScrollView;

    @Override
    protected int getLayoutId() {
        return R.layout.native_convert_account_fragment;
    }

    @Override
    protected void initViewObject() {
        init();
    }

    /**
     * The casts to VegaIDActivityHome below throw ClassCastException if the fragment is hosted by
     * any other activity.
     */
    private void init() {
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mEtPassword = (EditText) mRoot.findViewById(R.id.et_password);
        mEtUsername = (EditText) mRoot.findViewById(R.id.et_username);
        mEtRePassword = (EditText) mRoot.findViewById(R.id.et_re_password);
        mRUser = (RelativeLayout) mRoot.findViewById(R.id.relative_username);
        mRPass = (RelativeLayout) mRoot.findViewById(R.id.relative_password);
        mRRepass = (RelativeLayout) mRoot.findViewById(R.id.relative_repassword);
        mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);
        mBtnConvert = (TextView) mRoot.findViewById(R.id.btn_convert);
        mBtnClearTextUsername = (ImageView) mRoot.findViewById(R.id.clear_register_username);
        mBtnClearTextPass = (ImageView) mRoot.findViewById(R.id.clear_register_pass);
        mBtnClearTextRePass = (ImageView) mRoot.findViewById(R.id.clear_register_repass);
        // Resetting the typeface keeps the password fields in the default font, and the
        // transformation method masks their characters.
        mEtPassword.setTypeface(Typeface.DEFAULT);
        mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
        mEtRePassword.setTypeface(Typeface.DEFAULT);
        mEtRePassword.setTransformationMethod(new PasswordTransformationMethod());
        // The three input rows and the convert button become the host activity's focus list, after
        // its previous list is cleared so views of an earlier screen are not kept in it.
        ArrayList<View> arrId = new ArrayList<>();
        arrId.add(mRUser);
        arrId.add(mRPass);
        arrId.add(mRRepass);
        arrId.add(mBtnConvert);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
        // The activity helpers tie each field to its clear button; the two password fields use the
        // password variant.
        mAct.setVisibility(mEtUsername, mBtnClearTextUsername);
        mAct.setStatusPassword(mEtPassword, mBtnClearTextPass);
        mAct.setStatusPassword(mEtRePassword, mBtnClearTextRePass);
        // Tapping anywhere on a row, not only on its text field, focuses that field and opens the
        // keyboard.
        mRUser.setOnClickListener(mOnFocusUsername);
        mRPass.setOnClickListener(mOnFocusPassword);
        mRRepass.setOnClickListener(mOnFocusRepassword);


        // With FOCUS_BEFORE_DESCENDANTS and touch-mode focus, the scroll view itself can take
        // focus, so a touch on it pulls focus off the edit texts; returning false leaves the touch
        // to normal handling, so scrolling still works.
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

        // Posted to the row's message queue, so it runs after init returns; it then focuses the
        // username field and opens the keyboard for it.
        mRUser.post(new Runnable() {
            public void run() {
                mEtUsername.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(mEtUsername, 0);
            }
        });

        mBtnConvert.setOnClickListener(mOnConvertListener);
        mEtRePassword.setOnEditorActionListener(onEnterListener);
    }

    /**
     * Every editor action on the re-password field returns true and is consumed; only Done or an
     * Enter key-down also clicks the convert button, running the same validation as a tap.
     */
    private TextView.OnEditorActionListener onEnterListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // event is null for plain IME actions such as Next.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                mBtnConvert.performClick();
            }
            return true;
        }
    };

    /**
     * Converts only after isValidate passes; the repeated password is checked locally, but only
     * the username and password are sent.
     */
    private View.OnClickListener mOnConvertListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isValidate()) {
                VegaIDConvertAccount doConvert = new VegaIDConvertAccount(mAct);
                doConvert.setUsername(mUser);
                doConvert.setPassword(mPass);
                doConvert.doConvertAccount();
            }
        }
    };

    private View.OnClickListener mOnFocusUsername  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtUsername.requestFocus();
            mAct.showKeyBoard(mEtUsername);
        }
    };
    private View.OnClickListener mOnFocusPassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtPassword.requestFocus();
            mAct.showKeyBoard(mEtPassword);
        }
    };
    private View.OnClickListener mOnFocusRepassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtRePassword.requestFocus();
            mAct.showKeyBoard(mEtRePassword);
        }
    };

    /**
     * Checks rules in a fixed order and reports only the first failure: username empty, has a
     * space, length outside 6 to 35; password empty, length outside 6 to 35, has a space, equal to
     * the username; re-password empty or different from the password. Returns true only when none
     * apply. Example: user "abc12" fails the length rule even if the password fields are empty
     * too.
     */
    private boolean isValidate() {
        boolean check = false;
        mUser = mEtUsername.getText().toString().trim();
        mPass = mEtPassword.getText().toString().trim();
        mRePass = mEtRePassword.getText().toString().trim();

        if (mUser.isEmpty()) {
            mAct.showToast(getString(R.string.username_empty));
            // Refocusing runs 300 ms later; if the fragment has left its activity by then,
            // getActivity returns null and the runnable returns before calling getSystemService on
            // it.
            mRUser.postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() == null) return;
                    mEtUsername.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtUsername, 0);
                }
            }, 300);
        } else if(mUser.split(" ").length > 1){
            mAct.showToast(getString(R.string.username_has_space));
            mRUser.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtUsername.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtUsername, 0);
                }
            }, 300);
        }
        else if (mUser.length() < 6 || mUser.length() > 35) {
            mRUser.postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() == null) return;
                    mEtUsername.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtUsername, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.username_6_to_16));
        }  else if (mPass.isEmpty()) {
            mAct.showToast(getString(R.string.pass_empty));
            mRPass.post(new Runnable() {
                public void run() {
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPassword, 0);
                }
            });
        } else if (mPass.length() < 6 || mPass.length() > 35) {
            mRPass.postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() == null) return;
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.pass_6_to_16));
        }  else if (mPass.split(" ").length > 1) {
            mRPass.postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() == null) return;
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.pass_has_space));
        } else if (mUser.equals(mPass)) {
            mAct.showToast(getString(R.string.username_same_pass));
            mRPass.post(new Runnable() {
                public void run() {
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPassword, 0);
                }
            });
        }else if (mRePass.isEmpty()) {
            mAct.showToast(getString(R.string.renew_password_empty));
            mRRepass.postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() == null) return;
                    mEtRePassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtRePassword, 0);
                }
            }, 300);
        } else if (!mPass.equals(mRePass)) {
            mAct.showToast(getString(R.string.password_not_same));
            mRRepass.postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() == null) return;
                    mEtRePassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtRePassword, 0);
                }
            }, 300);
        } else check = true;
        return check;
    }

    @Override
    protected String titleActionBar() {
        return null;
    }
}
