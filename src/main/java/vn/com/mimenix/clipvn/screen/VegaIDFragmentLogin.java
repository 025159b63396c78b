/*
 * Builds the login screen, which offers username and password, device quick login, Google and
 * Facebook sign-in, and links to the register and forgot-password screens. initViewObject looks up
 * the views through init, wires every listener and registers the Facebook callback. Each login
 * path shows a progress dialog and then hands its data to VegaIDSaltLogin or VegaIDLoginSocial;
 * this fragment does not read the response itself. The host must be a VegaIDActivityHome, because
 * the fragment casts getActivity() to it for the focus-order list, the isFocusPassword flag, the
 * shared Google token helper and the Facebook CallbackManager. onStart and onResume log out of
 * Facebook every time the screen comes back, and onResume also rebinds the Facebook button.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.ArrayList;
import java.util.Arrays;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.VegaIDLoginSocial;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.vegagoogle.GetTokenListen;
import vn.com.mimenix.vegagoogle.GooglePlusGetToken;

public class VegaIDFragmentLogin extends NativeFragmentBaseCheckNetwork implements ConstantAPI {

    TextView mBtnRegister, mBtnLogin, mBtnForgotPassword;
    TextView mTvLoginFacebook;
    LoginButton mBtnLoginFacebook;
    EditText mEtUserName, mEtPassword;
    /**
     * Trimmed input captured by onLogin and read by loginWithPassword; both stay null until the
     * first submit.
     */
    private String mUser, mPass;
    private TextView mBtnQuickLogin, mBtnFacebook;
    TextView mBtnGooglePlus;
    private ImageView mImgClearTextUser, mImgClearTextPass;
    private RelativeLayout mRUsername, mRPassword;

    @Override
    protected int getLayoutId() {
        // The SDK-wide service type picks the layout: ZENID gets its own layout and every other
        // type gets the default one. Both layouts must contain every view id looked up in init and
        // LoginFacebook.
        return NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID ? R.layout.zenid_login_fragment : R.layout.layout_fragment_login;
    }

    @Override
    protected void initViewObject() {
        // Skips all setup while the fragment is detached, because getString and the activity casts
        // below need an attached fragment.
        if (!isAdded()) {
            return;
        }
        init();
        mBtnQuickLogin.setOnClickListener(mQuickLoginListener);
        mBtnLogin.setOnClickListener(mLoginListener);
        mBtnRegister.setOnClickListener(mRegisterListener);
        mBtnForgotPassword.setOnClickListener(mForgotListener);
        mBtnGooglePlus.setOnClickListener(mGoogleplusListener);
        // The styled text view only forwards its click to the SDK LoginButton, so the real
        // Facebook flow bound in LoginFacebook runs.
        mBtnFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnLoginFacebook.performClick();
            }
        });
        mAct.setVisibility(mEtUserName, mImgClearTextUser);
        mAct.setStatusPassword(mEtPassword, mImgClearTextPass);
        // Done, search or enter in the password field submits through mOnEnter, the same path as
        // the login button.
        mEtPassword.setOnEditorActionListener(mOnEnter);
        // The device quick-login button appears only when the host activity enables play-fast.
        if (((VegaIDActivityHome) getActivity()).enablePlayFast()) {
            mBtnQuickLogin.setVisibility(View.VISIBLE);
        } else {
            mBtnQuickLogin.setVisibility(View.GONE);
        }
        // A tap anywhere on the row around a field focuses that field and opens the keyboard.
        mRUsername.setOnClickListener(onFocusEdittext(mEtUserName));
        mRPassword.setOnClickListener(onFocusEdittext(mEtPassword));
        LoginFacebook();
    }

    /**
     * Every view field is looked up from mRoot here. This must run before initViewObject sets
     * listeners, since those calls dereference these fields.
     */
    public void init() {
        mBtnFacebook = (TextView) mRoot.findViewById(R.id.tv_LoginButton);
        mRUsername = (RelativeLayout) mRoot.findViewById(R.id.relative_username);
        mRPassword = (RelativeLayout) mRoot.findViewById(R.id.relative_password);
        mBtnQuickLogin = (TextView) mRoot.findViewById(R.id.btn_fast_play);
        mImgClearTextPass = (ImageView) mRoot.findViewById(R.id.clear_text_pass);
        mImgClearTextUser = (ImageView) mRoot.findViewById(R.id.clear_text_user);
        mEtUserName = (EditText) mRoot.findViewById(R.id.et_username);
        mEtPassword = (EditText) mRoot.findViewById(R.id.et_password);
        mBtnLogin = (TextView) mRoot.findViewById(R.id.btn_login);
        mBtnRegister = (TextView) mRoot.findViewById(R.id.btn_register);
        mBtnForgotPassword = (TextView) mRoot.findViewById(R.id.btn_forgot_password);
        mBtnGooglePlus = (TextView) mRoot.findViewById(R.id.tv_loginGooglePlus);

        // The password is masked with a transformation method, and the default typeface is set
        // explicitly.
        mEtPassword.setTypeface(Typeface.DEFAULT);
        mEtPassword.setTransformationMethod(new PasswordTransformationMethod());

        // The focus order is username row, password row, then login button. It replaces any list
        // left by a previous screen, and onResume rebuilds the same list.
        ArrayList<View> arrId = new ArrayList<View>();
        arrId.add(mRUsername);
        arrId.add(mRPassword);
        arrId.add(mBtnLogin);

        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
        // The ScrollView takes focus before its children and requests focus on every touch, so a
        // tap on empty space pulls focus off the fields. The listener returns false, so the touch
        // still scrolls.
        ScrollView mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);
        mScrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        mScrollView.setFocusable(true);
        mScrollView.setFocusableInTouchMode(true);

        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        // Prefills the username saved by the last onLogin and moves focus to the password field.
        if (!PreferenceUtil.getUsernameLogin(mAct).equals("")) {
            mEtUserName.setText(PreferenceUtil.getUsernameLogin(mAct));
            mEtPassword.requestFocus();
        }

        // The activity flag can also force password focus; onLogin clears it on submit.
        if (((VegaIDActivityHome) getActivity()).isFocusPassword) {
            mEtPassword.requestFocus();
        }
    }

    /**
     * Returns a click listener bound to one field; et is final so the anonymous class can capture
     * it.
     */
    private OnClickListener onFocusEdittext(final EditText et) {
        OnClickListener onFocus = new OnClickListener() {

            @Override
            public void onClick(View v) {
                et.requestFocus();
                mAct.showKeyBoard(et);
            }
        };
        return onFocus;
    }


    @Override
    protected String titleActionBar() {
        return getString(R.string.login);
    }

    /**
     * With a stored device password, this logs in with type "device", the device id as account and
     * screen 20. Otherwise it sends a bare salt request with screen 3 and no account. The progress
     * dialog is shown first in both cases.
     */
    private OnClickListener mQuickLoginListener = new View.OnClickListener() {

        public void onClick(View v) {
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            String info = PreferenceUtil.getPassDevice(mAct);
            if (!info.isEmpty()) {
                VegaIDSaltLogin doLoginDevice = new VegaIDSaltLogin(mAct);
                doLoginDevice.setTypeLogin("device");
                doLoginDevice.setAccount(VegaUtil.getDeviceId(mAct));
                doLoginDevice.setPlatform("");
                doLoginDevice.setVersion("");
                doLoginDevice.setChannelId("0");
                doLoginDevice.setCampaignId("0");
                doLoginDevice.setScreen(20);
                doLoginDevice.getSalt();
            } else {
                VegaIDSaltLogin doGetSalt = new VegaIDSaltLogin(mAct);
                doGetSalt.setScreen(3);
                doGetSalt.setPlatform("");
                doGetSalt.setVersion("");
                doGetSalt.setChannelId("0");
                doGetSalt.setCampaignId("0");
                doGetSalt.getSalt();
            }
        }
    };

    private TextView.OnEditorActionListener mOnEnter = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Accepts the IME search or done action, or a hardware enter key-down. event is null
            // for IME actions, hence the null check. It always returns true, so the action is
            // consumed even when it does not submit.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                onLogin();
            }
            return true;
        }
    };

    private OnClickListener mForgotListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            mAct.showDetailScreen(new VegaIDFragmentForgotPasswordNewFlow(), null);
        }
    };

    private OnClickListener mGoogleplusListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logs the start event, then reuses one GooglePlusGetToken held by the activity, which
            // is created lazily on the first click.
            GaUtil.getInstant(mAct).sendEvent("LOGIN_GG", "START", "");
            if (((VegaIDActivityHome) getActivity()).doGetToken == null) {
                ((VegaIDActivityHome) getActivity()).doGetToken = new GooglePlusGetToken(mAct);
            }
            ((VegaIDActivityHome) getActivity()).doGetToken.getToken(new GetTokenListen() {

                @Override
                public void onGetTokenSuccess(String token) {
                    String mess;
                    // The token can arrive after the fragment has detached, when getString would
                    // throw, so a hardcoded Vietnamese message is used instead.
                    if (isAdded()) {
                        mess = getString(R.string.loading_please);
                    } else {
                        mess = "Xin vui lòng chờ trong giây lát";
                    }
                    mAct.showProgressDialog(mess, null);
                    // The Google token goes to VegaIDLoginSocial with the Google login type and
                    // fixed channel and campaign "0".
                    VegaIDLoginSocial doLogin = new VegaIDLoginSocial(mAct);
                    doLogin.setTypeLogin(Constant.TYPE_LOGIN_GOOGLE);
                    doLogin.setToken(token);
                    doLogin.setPlatform("");
                    doLogin.setVersion("");
                    doLogin.setChannelId("0");
                    doLogin.setAdsCampaign("0");
                    doLogin.doLoginSocial();
                }

                // Failure and cancel show nothing and log nothing.
                @Override
                public void onGetTokenFail() {
                }

                @Override
                public void onCancelGetToken() {
                }
            });
        }
    };

    private OnClickListener mRegisterListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // When isShowRegister is set, this pops the back stack if it has entries. Otherwise it
            // opens the register screen chosen by mTypeFirstRegister: the normal form, or the
            // phone-or-email form.
            if (NativeVegaID.getInstance().isShowRegister) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            } else {
                if (NativeVegaID.getInstance().mTypeFirstRegister == SDKHelper.VegaIDRegisterWayFirst.NORMAL_REGISTER) {
                    mAct.showDetailScreen(new VegaIDFragmentRegister(), null);
                }
                else {
                    mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmail(), null);
                }
            }
        }
    };

    private OnClickListener mLoginListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            onLogin();
        }
    };

    /**
     * Sends a salt request with screen 0 and the trimmed username as both account and username.
     * The password is passed through VegaUtil.MD5, so the request gets the hash rather than the
     * plain text.
     */
    public void loginWithPassword() {
        VegaIDSaltLogin salt = new VegaIDSaltLogin(mAct);
        salt.setScreen(0);
        salt.setAccount(mUser);
        salt.setUsername(mUser);
        salt.setPass(VegaUtil.MD5(mPass));
        salt.setPlatform("");
        salt.setVersion("");
        salt.setChannelId("0");
        salt.setCampaignId("0");
        salt.getSalt();
    }

    /**
     * Binds the SDK LoginButton to this fragment, requests three read permissions and registers
     * the callback on the activity's CallbackManager. onActivityResult forwards results to that
     * same manager, which is what fires these callbacks.
     */
    public void LoginFacebook() {
        mBtnLoginFacebook = (LoginButton) mRoot.findViewById(R.id.btn_loginFacebook);
        mBtnLoginFacebook.setFragment(this);
        mBtnLoginFacebook.setReadPermissions(Arrays.asList("public_profile", "email",
                "user_friends"));
        mBtnLoginFacebook.registerCallback(((VegaIDActivityHome) getActivity()).mCallBackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // On success the Facebook access token goes to VegaIDLoginSocial with the
                        // Facebook login type and fixed channel and campaign "0".
                        mAct.showProgressDialog(getString(R.string.loading_please), null);
                        GaUtil.getInstant(mAct).sendEvent("LOGIN_FB", "START", "");
                        VegaIDLoginSocial doLogin = new VegaIDLoginSocial(mAct);
                        doLogin.setTypeLogin(Constant.TYPE_LOGIN_FACEBOOK);
                        doLogin.setToken(loginResult.getAccessToken().getToken());
                        doLogin.setPlatform("");
                        doLogin.setVersion("");
                        doLogin.setChannelId("0");
                        doLogin.setAdsCampaign("0");
                        doLogin.doLoginSocial();
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error only log analytics; the user sees no message.
                        GaUtil.getInstant(mAct).sendEvent("LOGIN_FB", "ERROR", "login facebook cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        GaUtil.getInstant(mAct).sendEvent("LOGIN_FB", "ERROR", "can't connect to facebook");
                    }
                });
    }

    /**
     * Validates the username first, then the password, after trimming. The first empty field gets
     * a toast, focus and, after 300 ms, the keyboard. Example: " bob " and "  " give mUser "bob"
     * and mPass "", so only the password branch fires.
     */
    private void onLogin() {
        try {
            mUser = mEtUserName.getText().toString().trim();
            mPass = mEtPassword.getText().toString().trim();
        } catch (Exception e) {
            GaUtil.getInstant(mAct).sendEvent("LOGIN", "CONNECTION_ERROR", e.toString());
        }

        if (mUser.isEmpty()) {
            mAct.showToast(getString(R.string.username_empty));
            mEtUserName.requestFocus();
            // The delay lets focus settle before the keyboard is requested. The getActivity null
            // check skips this if the fragment detached during the wait.
            mEtUserName.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtUserName.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtUserName, 0);
                }
            }, 300);
        } else if (mPass.isEmpty()) {
            mAct.showToast(getString(R.string.login_error_pass));
            mEtPassword.requestFocus();
            mEtPassword.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPassword, 0);
                }
            }, 300);
        } else {
            // With both fields filled, it saves the username for the next prefill, clears
            // isFocusPassword, sends the salt request and logs the start event.
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            PreferenceUtil.saveUserLogin(mAct, mUser);
            ((VegaIDActivityHome) getActivity()).isFocusPassword = false;
            loginWithPassword();
            GaUtil.getInstant(mAct).sendEvent("LOGIN", "START", "");

        }
    }

    /**
     * Lấy về tag khởi tạo cho request.
     */
    @Override
    protected String setTagAddRequestUtil() {
        return "authorize/salt";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing the Facebook session on every start makes the button begin a fresh login.
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back button shows only when isShowRegister is set, the same case in which register
        // pops the back stack.
        if (mAct != null) {
            mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            if (NativeVegaID.getInstance().isShowRegister) {
                mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
            } else {
                mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
            }
        }
        LoginManager.getInstance().logOut();
        LoginFacebook();

        // The focus list is restored only once init has assigned these views, and the username
        // clear icon is hidden again.
        if (mRUsername != null && mRPassword != null && mBtnLogin != null) {
            ArrayList<View> arrId = new ArrayList<View>();
            arrId.add(mRUsername);
            arrId.add(mRPassword);
            arrId.add(mBtnLogin);
            ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
            ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
        }
        if (this.mImgClearTextUser != null) {
            mImgClearTextUser.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((VegaIDActivityHome) getActivity()).mCallBackManager.onActivityResult(requestCode,
                resultCode, data);

    }

}
