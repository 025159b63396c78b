/*
 * Runs an account registration form. It finds the form's views, checks the username, password and
 * optional identity-card and birthday fields, then sends them through VegaIDSaltLogin. The service
 * type held by the NativeVegaID singleton picks the layout, decides whether the identity and
 * birthday rows appear, and decides which field's keyboard action presses the register button.
 * initViewObject runs init before mListener, because the listeners attach to views that init looks
 * up. mListener also starts a config request whose result fills three app icons. isValidate stores
 * the trimmed inputs in fields that onRegister then reads.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDGetConfig;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.InfoAnotherAppObject;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.util.ImageLoaderUtil;

/**
 * The views and inputs live in fields because the listeners, the date dialog callback and the
 * validation all share them. The identity and birthday views are looked up only for the VEGAGAME
 * service type and stay null for every other type.
 */
public class VegaIDFragmentRegister extends NativeFragmentBaseCheckNetwork {

    private RelativeLayout mRIconUser, mRIconPass, mRIconRePass, mRCmtCode, mRCmtDate, mRCmtAddress, mRBirthday;
    private ImageView mImgIcon1, mImgIcon2, mImgIcon3, mBtnClearTextUsername, mBtnClearTextMailPhone, mBtnClearTextPass,
            mBtnClearTextRePass;
    private ScrollView mScrollView;
    private TextView mTvBackLogin, mBtnRegister, mBtnRegisterByPhone;
    private EditText mEtUsername, mEtPassword, mEtRePassword, mEtCmtCode, mEtCmtAddress;
    private TextView mEtCmtDate, mEtBirthday;
    private ImageView mBtnClearCmtCode, mBtnClearCmtDate, mBtnClearCmtAddress, mBtnClearBirthday;
    /**
     * Sent as the app name with the config request that returns the icons for the other apps.
     */
    private String mAppName = "waka";
    /**
     * isValidate fills username, password and rePassword before onRegister reads them. email is
     * not reassigned in this class.
     */
    private String username, password, rePassword, email = "";
    /**
     * The empty defaults matter when the service type is not VEGAGAME. The identity-field checks
     * and the optional setters in onRegister then see empty values and skip those fields.
     */
    private String cmtCode = "", cmtDate = "", cmtAddress = "", birthday = "";
    /**
     * Epoch milliseconds of the dates chosen in the picker. They stay 0 until a date is set, and
     * the age check uses that 0 to tell that no birthday was picked.
     */
    private long mCmtDate, mBirthday;
    private Calendar newCalendar;
    private SimpleDateFormat mDateFormatter;
    private DatePickerDialog mDialogDate;
    /**
     * These flags select the branch in showCalendar and in its dialog callback, so they must match
     * cases 0 and 1 there.
     */
    private int CMTDATE = 0, BIRTHDAY = 1;
    /**
     * Copied from the singleton in init. It decides whether the secondary button opens a new
     * screen or goes back.
     */
    private SDKHelper.VegaIDRegisterWayFirst typeScreen;

    private View.OnClickListener mOnRegisterByPhoneListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // On a normal first register the phone or email screen is pushed. Any other
            // first-register type pops the back stack, which returns to the screen underneath.
            if (typeScreen == SDKHelper.VegaIDRegisterWayFirst.NORMAL_REGISTER) {
                mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmail(), null);
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    };

    /**
     * Tapping the row around a field focuses the field and opens the keyboard, so the whole row
     * works as a tap target.
     */
    private View.OnClickListener mOnFocusUsername = new View.OnClickListener() {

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
     * Handles the config reply that lists other apps to show as icons. If the request fails, the
     * bundled icons are used. If the request reports no success, nothing is changed.
     */
    private LoadObjectListenerV1 mLoadImageListener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {
            mImgIcon1.setImageResource(R.drawable.iconclip);
            // Each fallback icon gets its own fixed target through onClickIcon.
            mImgIcon1.setOnClickListener(onClickIcon("https://app-one.example"));
            mImgIcon2.setImageResource(R.drawable.iconwaka);
            mImgIcon2.setOnClickListener(onClickIcon("https://app-two.example"));
            mImgIcon3.setImageResource(R.drawable.iconnhacvn);
            mImgIcon3.setOnClickListener(onClickIcon("https://app-three.example"));
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {

            Log.e("get icon another app", response.toString());
            if (isSuccess) {
                try {
                    // The reply data must be a JSON array of objects with Name, PathIcon and URL.
                    // A missing key throws JSONException, which stops the loop, so the icons
                    // already handled keep their new images.
                    JSONArray js = new JSONArray(response.data);
                    if (js.length() > 0) {
                        for (int i = 0; i < js.length(); i++) {
                            JSONObject jsOb = js.getJSONObject(i);

                            InfoAnotherAppObject infoAnotherApp = new InfoAnotherAppObject();
                            infoAnotherApp.mName = jsOb.getString("Name");
                            infoAnotherApp.mPathIcon = jsOb.getString("PathIcon");
                            infoAnotherApp.mUrl = jsOb.getString("URL");
                            // Both image caches are cleared for every entry, so each icon is
                            // fetched again and not taken from a cached copy.
                            ImageLoader imageLoader = ImageLoader.getInstance();
                            imageLoader.clearDiskCache();
                            imageLoader.clearMemoryCache();
                            // Only indexes 0 to 2 have an icon slot. For example, a five-entry
                            // array fills icon1 to icon3 and ignores entries 3 and 4.
                            switch (i) {
                                case 0:
                                    imageLoader.displayImage(infoAnotherApp.mPathIcon, mImgIcon1,
                                            ImageLoaderUtil.genDisplayImageOptions(0, getActivity()));
                                    mImgIcon1.setOnClickListener(onClickIcon(infoAnotherApp.mUrl));
                                    break;
                                case 1:
                                    imageLoader.displayImage(infoAnotherApp.mPathIcon, mImgIcon2,
                                            ImageLoaderUtil.genDisplayImageOptions(0, getActivity()));
                                    mImgIcon2.setOnClickListener(onClickIcon(infoAnotherApp.mUrl));
                                    break;
                                case 2:
                                    imageLoader.displayImage(infoAnotherApp.mPathIcon, mImgIcon3,
                                            ImageLoaderUtil.genDisplayImageOptions(0, getActivity()));
                                    mImgIcon3.setOnClickListener(onClickIcon(infoAnotherApp.mUrl));
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Always returns true, so the editor action is consumed and the keyboard's own handling does
     * not run after the simulated register tap.
     */
    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // This covers both IME Done and a hardware Enter key-down. Checking for the key-down
            // alone keeps one Enter press from registering twice on the key-up.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                mBtnRegister.performClick();
            }
            return true;
        }
    };

    private View.OnClickListener mBackLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // When the register screen was opened directly, login is pushed as a detail screen.
            // Otherwise the home content is replaced with login.
            if (NativeVegaID.getInstance().isShowRegister) {
                mAct.showDetailScreen(new VegaIDFragmentLogin(), null);
            } else {
                mAct.backHomeScreenContent(new VegaIDFragmentLogin(), null);
            }
        }
    };

    private View.OnClickListener mOnRegisterListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The analytics start event is sent before validation, so it is counted even when the
            // input is rejected.
            GaUtil.getInstant(mAct).sendEvent("REGISTER", "START", "");
            onRegister();
        }
    };

    @Override
    protected int getLayoutId() {
        // The ZENID service type uses its own layout. Every other type uses the native layout,
        // which is expected to contain the identity and birthday rows that init looks up for
        // VEGAGAME.
        return NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID ? R.layout.zenid_register_normal_fragment
                : R.layout.native_fragment_register;
    }

    @Override
    protected void initViewObject() {
        init();
        mListener();
    }

    public void init() {
        // The identity and birthday rows are bound and shown only for VEGAGAME. For that type the
        // address field takes the keyboard's done action, because it is the last text field.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
            mRCmtCode = (RelativeLayout) mRoot.findViewById(R.id.show_cmt_code);
            mRCmtDate = (RelativeLayout) mRoot.findViewById(R.id.show_cmt_date);
            mRCmtAddress = (RelativeLayout) mRoot.findViewById(R.id.show_cmt_address);
            mRBirthday = (RelativeLayout) mRoot.findViewById(R.id.show_birthday);
            mEtCmtCode = (EditText) mRoot.findViewById(R.id.et_cmt_code);
            mEtCmtDate = (TextView) mRoot.findViewById(R.id.et_cmt_date);
            mEtCmtAddress = (EditText) mRoot.findViewById(R.id.et_cmt_address);
            mEtBirthday = (TextView) mRoot.findViewById(R.id.et_birthday);
            mBtnClearCmtCode = (ImageView) mRoot.findViewById(R.id.clear_cmt_code);
            mBtnClearCmtDate = (ImageView) mRoot.findViewById(R.id.clear_cmt_date);
            mBtnClearCmtAddress = (ImageView) mRoot.findViewById(R.id.clear__cmt_address);
            mBtnClearBirthday = (ImageView) mRoot.findViewById(R.id.clear_birthday);

            // mAct.setVisibility connects each text field to its clear button.
            mAct.setVisibility(mEtCmtCode, mBtnClearCmtCode);
            mAct.setVisibility(mEtCmtAddress, mBtnClearCmtAddress);

            mRCmtCode.setVisibility(View.VISIBLE);
            mRCmtDate.setVisibility(View.VISIBLE);
            mRCmtAddress.setVisibility(View.VISIBLE);
            mRBirthday.setVisibility(View.VISIBLE);
            mEtCmtAddress.setOnEditorActionListener(mOnEnterListener);

            if (!"".equals("GAME 18+")) {
                mEtCmtCode.setHint(getString(R.string.register_cmt_code_hint));
                mEtCmtDate.setHint(getString(R.string.register_cmt_date_hint));
                mEtCmtAddress.setHint(getString(R.string.register_cmt_address_hint));
                mEtBirthday.setHint(getString(R.string.register_birthday_hint));
            } else {
                mEtCmtCode.setHint(getString(R.string.register_cmt_code_hint_1));
                mEtCmtDate.setHint(getString(R.string.register_cmt_date_hint_1));
                mEtCmtAddress.setHint(getString(R.string.register_cmt_address_hint_1));
                mEtBirthday.setHint(getString(R.string.register_birthday_hint_1));
            }
        }
        // Read here, not in a constructor, so it reflects the singleton's value at the time the
        // view is built.
        typeScreen = NativeVegaID.getInstance().mTypeFirstRegister;
        mRIconUser = (RelativeLayout) mRoot.findViewById(R.id.relative_username);
        mRIconPass = (RelativeLayout) mRoot.findViewById(R.id.relative_password);
        mRIconRePass = (RelativeLayout) mRoot.findViewById(R.id.relative_repassword);
        mImgIcon1 = (ImageView) mRoot.findViewById(R.id.icon1);
        mImgIcon2 = (ImageView) mRoot.findViewById(R.id.icon2);
        mImgIcon3 = (ImageView) mRoot.findViewById(R.id.icon3);
        mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);
        mTvBackLogin = (TextView) mRoot.findViewById(R.id.btn_back_login);
        mBtnRegister = (TextView) mRoot.findViewById(R.id.btn_register);
        mEtUsername = (EditText) mRoot.findViewById(R.id.et_register_username);
        // The username field is made focusable explicitly because onResume and the validation
        // steps move focus to it.
        mEtUsername.setFocusable(true);

        mEtPassword = (EditText) mRoot.findViewById(R.id.et_register_password);
        mEtRePassword = (EditText) mRoot.findViewById(R.id.et_register_repassword);
        mBtnClearTextUsername = (ImageView) mRoot.findViewById(R.id.clear_register_username);
        mBtnClearTextMailPhone = (ImageView) mRoot.findViewById(R.id.clear_register_mail_phone);
        mBtnClearTextPass = (ImageView) mRoot.findViewById(R.id.clear_register_pass);
        mBtnClearTextRePass = (ImageView) mRoot.findViewById(R.id.clear_register_repass);

        mBtnRegisterByPhone = (TextView) mRoot.findViewById(R.id.btn_register_phone);
        // ZENID hides the alternate register button. Its listener is still set in mListener but
        // cannot be tapped.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            mBtnRegisterByPhone.setVisibility(View.GONE);
        } else {
            mBtnRegisterByPhone.setVisibility(View.VISIBLE);
        }

        /* AN HIEN THI MAT KHAU */
        mEtPassword.setTypeface(Typeface.DEFAULT);
        // The transformation masks both password fields. Setting the default typeface first keeps
        // the masked text in the same font as the other fields.
        mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
        mEtRePassword.setTypeface(Typeface.DEFAULT);
        mEtRePassword.setTransformationMethod(new PasswordTransformationMethod());

        // These views form the focus order that the home activity uses for this screen. The old
        // list is cleared first so views from an earlier screen are dropped.
        ArrayList<View> arrId = new ArrayList<View>();
        arrId.add(mRIconPass);
        arrId.add(mRIconRePass);
        arrId.add(mRIconUser);
        arrId.add(mBtnRegister);
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
            arrId.add(mRCmtCode);
            arrId.add(mRCmtDate);
            arrId.add(mRCmtAddress);
            arrId.add(mRBirthday);
        }
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);

        // Letting the scroll view take focus before its children means that touching empty space
        // pulls focus off the text fields.
        mScrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        mScrollView.setFocusable(true);
        mScrollView.setFocusableInTouchMode(true);
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false after taking focus so the touch still reaches normal scrolling.
                v.requestFocusFromTouch();
                return false;
            }
        });

        mRIconUser.setOnClickListener(mOnFocusUsername);
        mRIconPass.setOnClickListener(mOnFocusPassword);
        mRIconRePass.setOnClickListener(mOnFocusRepassword);

        // The alternate button's label follows the quick-register type. Any other value keeps the
        // text from the layout.
        SDKHelper.VegaIDQuickRegisterType type = NativeVegaID.getInstance().mQuickRegisterType;
        if (type == SDKHelper.VegaIDQuickRegisterType.EMAIL_REGISTER) {
            mBtnRegisterByPhone.setText(R.string.register_by_email);
        } else if (type == SDKHelper.VegaIDQuickRegisterType.PHONE_REGISTER) {
            mBtnRegisterByPhone.setText(R.string.register_by_phone);

        } else if (type == SDKHelper.VegaIDQuickRegisterType.PHONEORMAIL_REGISTER) {
            mBtnRegisterByPhone.setText(R.string.register_by_email_or_phone);
        }
    }

    private void mListener() {
        // The date rows are null unless init bound them for VEGAGAME, so these checks prevent a
        // NullPointerException for other service types.
        if (mRCmtDate != null) {
            mRCmtDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCalendar(CMTDATE);
                }
            });
        }
        if (mRBirthday != null) {
            mRBirthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCalendar(BIRTHDAY);
                }
            });
        }
        mTvBackLogin.setOnClickListener(mBackLoginListener);
        mBtnRegister.setOnClickListener(mOnRegisterListener);
        // For VEGAGAME the done action belongs to the address field, which init already set.
        // Otherwise the re-password field, being the last field, sends it.
        if (NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.VEGAGAME) {
            mEtRePassword.setOnEditorActionListener(mOnEnterListener);
        }
        mBtnRegisterByPhone.setOnClickListener(mOnRegisterByPhoneListener);

        mAct.setVisibility(mEtUsername, mBtnClearTextUsername);
        // The password fields use setStatusPassword instead of setVisibility to manage their clear
        // buttons.
        mAct.setStatusPassword(mEtPassword, mBtnClearTextPass);
        mAct.setStatusPassword(mEtRePassword, mBtnClearTextRePass);

        VegaIDGetConfig doGetConfig = new VegaIDGetConfig(mAct);
        // mCheckRequestCurrent holds the name of the request in progress, and the tag ties the
        // request to this fragment.
        mCheckRequestCurrent = "getconfig/getservicewithout";
        doGetConfig.setTag(this);
        doGetConfig.setNameApp(mAppName);
        doGetConfig.setListener(mLoadImageListener);
        // The reply arrives in mLoadImageListener, which sets the three icons and their tap
        // targets.
        doGetConfig.doGetImage();
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.register_notice1);
    }

    /**
     * Each call builds a new listener that captures its own url. The url is passed in the bundle
     * under the key "url payment" to the screen that shows the other app.
     */
    private View.OnClickListener onClickIcon(final String url) {
        View.OnClickListener mOnClickIcon = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url payment", url);
                mAct.showDetailScreen(new VegaIDFragmentShowInfoAnotherApps(), bundle);
            }
        };
        return mOnClickIcon;
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure. Each failure shows a
     * toast, usually moves focus and the keyboard to the bad field, and returns false. Its side
     * effect is storing the trimmed values for onRegister.
     */
    private boolean isValidate() {
        username = mEtUsername.getText().toString().trim();
        password = mEtPassword.getText().toString().trim();
        rePassword = mEtRePassword.getText().toString().trim();
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
            cmtCode = mEtCmtCode.getText().toString().trim();
            cmtDate = mEtCmtDate.getText().toString().trim();
            cmtAddress = mEtCmtAddress.getText().toString().trim();
            birthday = mEtBirthday.getText().toString().trim();
        }
        if (username.isEmpty()) {
            mAct.showToast(getString(R.string.username_empty));
            // The focus change is delayed 300 ms. The runnable returns early if the fragment has
            // left its activity during that delay, because getActivity would be null.
            mRIconUser.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtUsername.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtUsername, 0);
                }
            }, 300);
            return false;
        } else {
            // Input is trimmed, so only inner spaces are caught. For example, "john doe" splits
            // into two parts and is rejected, while " john " trims to "john" and passes this
            // check.
            String arr[] = username.split(" ");
            if (arr.length > 1) {
                mAct.showToast(getString(R.string.username_has_space));
                mRIconUser.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        mEtUsername.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(mEtUsername, 0);
                    }
                }, 300);
                return false;
            }
        }
        // The username length must be between 6 and 20 characters inclusive. For example, 5
        // characters fail and 20 pass.
        if (username.length() < 6 || username.length() > 20) {
            mRIconUser.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtUsername.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtUsername, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.username_6_to_16_old));
            return false;
        }
        if (password.isEmpty()) {
            mAct.showToast(getString(R.string.pass_empty));
            mRIconPass.post(new Runnable() {

                @Override
                public void run() {
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPassword, 0);
                }
            });
            return false;
        }
        // The password length must be between 6 and 50 characters inclusive, measured after
        // trimming.
        if (password.length() < 6 || password.length() > 50) {
            mRIconPass.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPassword, 0);
                }
            }, 300);

            mAct.showToast(getString(R.string.pass_6_to_16_old));
            return false;
        }
        String arr1[] = password.split(" ");
        if (arr1.length > 1) {
            mRIconPass.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.pass_has_space));
            return false;
        }
        // The password may not equal the username. The comparison is exact, so a version that
        // differs only in letter case passes.
        if (username.equals(password)) {
            mAct.showToast(getString(R.string.username_same_pass));
            mRIconPass.post(new Runnable() {

                @Override
                public void run() {
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPassword, 0);
                }
            });
            return false;
        }
        if (rePassword.isEmpty()) {
            mAct.showToast(getString(R.string.renew_password_empty));
            mRIconRePass.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtRePassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtRePassword, 0);
                }
            }, 300);
            return false;
        }
        // Both values are trimmed before this comparison, so they are compared without spaces at
        // either end.
        if (!password.equals(rePassword)) {
            mAct.showToast(getString(R.string.password_not_same));
            mRIconRePass.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtRePassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtRePassword, 0);
                }
            }, 300);
            return false;
        }
        // The age check runs only after a birthday has been picked. The age is the elapsed
        // milliseconds turned into whole days and divided by 365 with the remainder dropped. For
        // example, 6570 days gives 18 and passes, while 6569 days gives 17 and is rejected.
        if (mBirthday != 0) {
            Calendar cal = Calendar.getInstance();

            long currentTime = cal.getTime().getTime();
            long old = ((((currentTime - mBirthday) / 1000) / 60) / 60) / 24 / 365;
            if (old < 18) {
                mAct.showToast(getString(R.string.not_enough_18_old));
                Log.e("OLD", old + "|");
                return false;
            }
        }
        if ("".equals("GAME 18+")) {

            if (birthday.isEmpty()) {
                mAct.showToast(getString(R.string.birdthday_empty));
                return false;
            }
            if (cmtCode.isEmpty()) {
                mAct.showToast(getString(R.string.cmt_empty));
                mRCmtCode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEtCmtCode.requestFocus();
                        mAct.showKeyBoard(mEtCmtCode);
                    }
                }, 300);
                return false;
            }
            if (cmtDate.isEmpty()) {
                mAct.showToast(getString(R.string.cmt_date_empty));
                return false;
            }
            if (cmtAddress.isEmpty()) {
                mAct.showToast(getString(R.string.cmt_address_empty));
                mRCmtAddress.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEtCmtAddress.requestFocus();
                        mAct.showKeyBoard(mEtCmtAddress);
                    }
                }, 300);
                return false;
            }
        } else {
            // The identity fields are all-or-none. If any of the code, date or address is filled,
            // all three must be filled. If all three are empty, the check passes and onRegister
            // sends none of them.
            if (!cmtCode.isEmpty() || !cmtDate.isEmpty() || !cmtAddress.isEmpty()) {
                if (cmtCode.isEmpty()) {
                    mAct.showToast(getString(R.string.cmt_empty));
                    mRCmtCode.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mEtCmtCode.requestFocus();
                            mAct.showKeyBoard(mEtCmtCode);
                        }
                    }, 300);
                    return false;
                }
                if (cmtDate.isEmpty()) {
                    mAct.showToast(getString(R.string.cmt_date_empty));
                    return false;
                }
                if (cmtAddress.isEmpty()) {
                    mAct.showToast(getString(R.string.cmt_address_empty));
                    mRCmtAddress.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mEtCmtAddress.requestFocus();
                            mAct.showKeyBoard(mEtCmtAddress);
                        }
                    }, 300);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Opens a date picker for the field chosen by flag. It starts at the date already in that
     * field, or at today when the field is empty. Any other flag leaves year, month and day at 0.
     */
    public void showCalendar(final int flag) {
        mDateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        newCalendar = Calendar.getInstance();

        int year = 0, month = 0, day = 0;
        switch (flag) {
            case 0:
                String date = mEtCmtDate.getText().toString();
                if (!date.isEmpty()) {
                    // The field text is always in dd/MM/yyyy form because only the dialog callback
                    // writes it. For example, "05/03/1990" splits into 5, 3 and 1990, which gives
                    // year 1990, month index 2 and day 5.
                    year = Integer.parseInt(date.split("/")[2]);
                    // the text holds a 1-based month, the dialog wants a 0-based one
                    month = Integer.parseInt(date.split("/")[1]) - 1;
                    day = Integer.parseInt(date.split("/")[0]);
                } else {
                    year = newCalendar.get(Calendar.YEAR);
                    month = newCalendar.get(Calendar.MONTH);
                    day = newCalendar.get(Calendar.DAY_OF_MONTH);
                }
                break;
            case 1:
                String birthday = mEtBirthday.getText().toString();
                if (!birthday.isEmpty()) {
                    year = Integer.parseInt(birthday.split("/")[2]);
                    month = Integer.parseInt(birthday.split("/")[1]) - 1;
                    day = Integer.parseInt(birthday.split("/")[0]);
                } else {
                    year = newCalendar.get(Calendar.YEAR);
                    month = newCalendar.get(Calendar.MONTH);
                    day = newCalendar.get(Calendar.DAY_OF_MONTH);
                }
                break;
            default:
                break;
        }

        // The callback shadows the outer year, month and day with the values the user picked. The
        // time of day on newDate comes from the current clock, because only the date parts are
        // set.
        mDialogDate = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                switch (flag) {
                    case 0:
                        mEtCmtDate.setText(mDateFormatter.format(newDate.getTime()));
                        // The millisecond value is stored next to the display text. For the
                        // birthday, that stored value is what the age check in isValidate uses.
                        mCmtDate = newDate.getTime().getTime();
                        break;
                    case 1:
                        mEtBirthday.setText(mDateFormatter.format(newDate.getTime()));
                        mBirthday = newDate.getTime().getTime();
                        break;
                    default:
                        break;
                }

            }
        }, year, month, day);

        mDialogDate.show();
    }

    /**
     * Only runs when validation passes, because it reads the fields that isValidate just filled.
     * The progress dialog is shown before getSalt starts the request.
     */
    private void onRegister() {
        if (isValidate()) {
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            VegaIDSaltLogin doRegister = new VegaIDSaltLogin(mAct);
            doRegister.setScreen(1);
            doRegister.setUsername(username);
            // The username is sent as both username and account.
            doRegister.setAccount(username);
            doRegister.setPass(password);
            doRegister.setMailOrPhone(email);
            // Birthday and identity data are added only when present. Setting the code also sets
            // the date and address, which the all-or-none check keeps consistent.
            if (!birthday.isEmpty()) {
                doRegister.setBirthday(birthday);
            }
            if (!cmtCode.isEmpty()) {
                doRegister.setCmtCode(cmtCode);
                doRegister.setCmtDate(cmtDate);
                doRegister.setCmtAddress(cmtAddress);
            }
            doRegister.setPlatform("0");
            doRegister.setVersion("0");
            doRegister.setChannelId("0");
            doRegister.setCampaignId("0");
            doRegister.getSalt();

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The focus list is rebuilt on every resume, so the activity points at this screen's views
        // again whenever the screen returns to the front.
        ArrayList<View> arrId = new ArrayList<View>();
        arrId.add(mRIconPass);
        arrId.add(mRIconRePass);
        arrId.add(mRIconUser);
        arrId.add(mBtnRegister);
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
            arrId.add(mRCmtCode);
            arrId.add(mRCmtDate);
            arrId.add(mRCmtAddress);
            arrId.add(mRBirthday);
        }
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);

        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The navigation back button shows only when the register screen was not opened directly.
        if (NativeVegaID.getInstance().isShowRegister == false) {
            mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        } else {
            mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
        }

        /*
         * Reset visibility button clear text
         */
        if (mBtnClearTextMailPhone != null) {
            mBtnClearTextMailPhone.setVisibility(View.GONE);
        }
        // The clear buttons are hidden on resume, and the username field takes focus so typing
        // starts there.
        if (mBtnClearTextUsername != null) {
            mBtnClearTextUsername.setVisibility(View.GONE);
        }
        if (mEtUsername != null) {
            mEtUsername.requestFocus();
        }
    }
}
