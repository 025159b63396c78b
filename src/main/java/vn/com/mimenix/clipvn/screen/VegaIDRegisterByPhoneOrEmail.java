/*
 * Shows a registration step where the user enters a phone number, an email, or either one, chosen
 * by the quick-register type held by the NativeVegaID singleton, and starts a salt request once
 * the input passes validation. When the view objects are set up, init binds the widgets and adapts
 * the logo, hint and cancel text to that type. Then listener shows a progress dialog, asks
 * VegaIDGetConfig for images of other apps and wires the input and the buttons. The config
 * callback fills up to three icons, each opening an info screen with its own URL, and hides the
 * dialog on both success and error. The Enter key and the continue button share one path through
 * isValidate, which stores the trimmed input in mEmailPhone just before the register listener
 * reads it.
 */
package vn.com.mimenix.clipvn.screen;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDGetConfig;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper.VegaIDQuickRegisterType;
import vn.com.mimenix.clipvn.home.SDKHelper.VegaIDRegisterWayFirst;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.InfoAnotherAppObject;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.util.ImageLoaderUtil;

public class VegaIDRegisterByPhoneOrEmail extends
        NativeFragmentBaseCheckNetwork {
    private TextView mBtnCancel, mBtnContinue;
    private EditText mEtPhoneOrEmail;
    /**
     * The three icon views are filled by the config callback, either from the server response or
     * with the bundled fallback images.
     */
    private ImageView mImgLogo, mImgIcon1, mImgIcon2, mImgIcon3, mBtnClearText;
    /**
     * Trimmed input, rewritten by isValidate on each continue attempt and read right after it by
     * the register listener for both the account and the mail-or-phone value.
     */
    private String mEmailPhone;
    /**
     * Container whose message queue runs the delayed refocus after a failed validation, and which
     * onResume adds as a focus target.
     */
    private RelativeLayout mRPhoneOrEmail;
    /**
     * Copied from the singleton in initViewObject; it decides whether cancel opens the full
     * register screen or just pops the back stack.
     */
    private VegaIDRegisterWayFirst typeScreen;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_register_by_phone;
    }

    @Override
    protected void initViewObject() {
        typeScreen = NativeVegaID.getInstance().mTypeFirstRegister;
        // init must run before listener, because listener and the callbacks it starts use the
        // views that init looks up.
        init();
        listener();
    }

    @Override
    protected String titleActionBar() {
        return null;
    }

    private void listener() {
        // The dialog shown here is hidden only by the config callback, in onFinish and in
        // onRequestError, so both paths must keep calling hideProgressDialog.
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        VegaIDGetConfig doGetConfig = new VegaIDGetConfig(mAct);
        doGetConfig.setListener(mLoadImageListener);
        doGetConfig.doGetImage();
        mEtPhoneOrEmail.setOnEditorActionListener(mOnEnterListener);
        mBtnCancel.setOnClickListener(mOnCancelRegisterByPhoneListener);
        mBtnContinue.setOnClickListener(mOnRegisterListener);
    }

    private void init() {
        // The activity's own back button is shown and the action bar's home-as-up arrow is turned
        // off while this screen is active.
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mImgLogo = (ImageView) mRoot.findViewById(R.id.logo_edt);
        mEtPhoneOrEmail = (EditText) mRoot.findViewById(R.id.et_register_phone);
        mBtnContinue = (TextView) mRoot.findViewById(R.id.btn_register_phone);
        mBtnCancel = (TextView) mRoot
                .findViewById(R.id.btn_register_no_phone);
        mRPhoneOrEmail = (RelativeLayout) mRoot
                .findViewById(R.id.show_email_or_phone);
        mImgIcon1 = (ImageView) mRoot.findViewById(R.id.icon1);
        mImgIcon2 = (ImageView) mRoot.findViewById(R.id.icon2);
        mImgIcon3 = (ImageView) mRoot.findViewById(R.id.icon3);
        mBtnClearText = (ImageView) mRoot
                .findViewById(R.id.clear_text_phone);
        ((VegaIDActivityHome) getActivity()).setVisibility(mEtPhoneOrEmail,
                mBtnClearText);
        VegaIDQuickRegisterType type = NativeVegaID
                .getInstance().mQuickRegisterType;
        // Email and either-type both use the email logo; a type outside these three leaves the
        // layout's default logo, hint and cancel text.
        if (type == VegaIDQuickRegisterType.EMAIL_REGISTER) {
            mImgLogo.setImageResource(R.drawable.email_logo);
            mEtPhoneOrEmail.setHint(R.string.register_by_email_hint);
            mBtnCancel.setText(getString(R.string.not_need_email));
        } else if (type == VegaIDQuickRegisterType.PHONE_REGISTER) {
            mImgLogo.setImageResource(R.drawable.ic_phone_edittext);
            mEtPhoneOrEmail.setHint(R.string.register_by_phone_hint);
            mBtnCancel.setText(getString(R.string.not_need_phone));
        } else if (type == VegaIDQuickRegisterType.PHONEORMAIL_REGISTER) {
            mImgLogo.setImageResource(R.drawable.email_logo);
            mEtPhoneOrEmail
                    .setHint(R.string.register_by_email_or_phone_hint);
            mBtnCancel.setText(getString(R.string.not_need_phone_or_email));
        }
    }

    /**
     * Treats the keyboard's Done action or a hardware Enter key-down as a press of continue, so
     * validation and registration run from one place. It returns true in every case, so it
     * consumes all editor actions, including those that do not trigger continue.
     */
    private OnEditorActionListener mOnEnterListener = new OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // event is null for many soft-keyboard actions, so it is checked before its action and
            // key code are read.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
                    .getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                mBtnContinue.performClick();
            }
            return true;
        }
    };
    private OnClickListener mOnCancelRegisterByPhoneListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // In quick-register mode cancel opens the full register screen; in any other mode it
            // returns to the previous screen on the back stack.
            if (typeScreen == VegaIDRegisterWayFirst.QUICK_REGISTER) {
                mAct.showDetailScreen(new VegaIDFragmentRegister(), null);
            } else {
                getActivity().getSupportFragmentManager()
                        .popBackStack();
            }
        }
    };
    private LoadObjectListenerV1 mLoadImageListener = new LoadObjectListenerV1() {

        @Override
        public void onFinish(boolean isSuccess, VegaObject object,
                             VegaJsonV1 response) {
            Log.e("get icon another app", response.toString());
            if (isSuccess) {
                try {
                    // response.data is parsed as a JSON array of objects with Name, PathIcon and
                    // URL. A missing key or malformed data throws JSONException, which stops the
                    // loop and leaves the later icons unset, while the dialog is still hidden
                    // below.
                    JSONArray js = new JSONArray(response.data);
                    if (js.length() > 0) {
                        for (int i = 0; i < js.length(); i++) {
                            JSONObject jsOb = js.getJSONObject(i);
                            InfoAnotherAppObject infoAnotherApp = new InfoAnotherAppObject();
                            infoAnotherApp.mName = jsOb.getString("Name");
                            infoAnotherApp.mPathIcon = jsOb
                                    .getString("PathIcon");
                            infoAnotherApp.mUrl = jsOb.getString("URL");
                            ImageLoader imageLoader = ImageLoader
                                    .getInstance();
                            // Both ImageLoader caches are cleared for each entry before its image
                            // loads, so every icon is fetched again instead of served from cache.
                            imageLoader.clearDiskCache();
                            imageLoader.clearMemoryCache();
                            Log.e("url", infoAnotherApp.mPathIcon);
                            // Only indexes 0 to 2 map to icon views. With five entries, entries 3
                            // and 4 are parsed but shown nowhere; with one entry, only the first
                            // icon gets an image and a click handler.
                            switch (i) {
                                case 0:
                                    imageLoader.displayImage(infoAnotherApp
                                                    .mPathIcon, mImgIcon1,
                                            ImageLoaderUtil
                                                    .genDisplayImageOptions(0,
                                                            getActivity()));
                                    mImgIcon1
                                            .setOnClickListener(onClickIcon(infoAnotherApp
                                                    .mUrl));
                                    break;
                                case 1:
                                    imageLoader.displayImage(infoAnotherApp
                                                    .mPathIcon, mImgIcon2,
                                            ImageLoaderUtil
                                                    .genDisplayImageOptions(0,
                                                            getActivity()));
                                    mImgIcon2
                                            .setOnClickListener(onClickIcon(infoAnotherApp
                                                    .mUrl));
                                    break;
                                case 2:
                                    imageLoader.displayImage(infoAnotherApp
                                                    .mPathIcon, mImgIcon3,
                                            ImageLoaderUtil
                                                    .genDisplayImageOptions(0,
                                                            getActivity()));
                                    mImgIcon3
                                            .setOnClickListener(onClickIcon(infoAnotherApp
                                                    .mUrl));
                                    break;
                            }
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            // Runs after success, after a failed result and after a JSON error, so the dialog from
            // listener is always closed once a result arrives.
            mAct.hideProgressDialog();
        }

        @Override
        public void onRequestError(String message) {
            // Fall back to the bundled icons when the config request fails
            mImgIcon1.setImageResource(R.drawable.iconclip);
            mImgIcon1
                    .setOnClickListener(onClickIcon("https://app-one.example"));
            mImgIcon2.setImageResource(R.drawable.iconwaka);
            mImgIcon2
                    .setOnClickListener(onClickIcon("https://app-two.example"));
            mImgIcon3.setImageResource(R.drawable.iconnhacvn);
            mImgIcon3
                    .setOnClickListener(onClickIcon("https://app-three.example"));
            // Hidden here as well, so a failed config request does not leave the dialog on screen.
            mAct.hideProgressDialog();
        }
    };

    /**
     * Builds a new listener per call that captures url as final, so each icon keeps the URL it was
     * given even when later calls pass others. The target fragment receives the URL in its bundle
     * under the key "url payment".
     */
    private OnClickListener onClickIcon(
            final String url) {
        OnClickListener mOnClickIcon = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url payment", url);
                mAct.showDetailScreen(
                        new VegaIDFragmentShowInfoAnotherApps(),
                        bundle);
            }
        };
        return mOnClickIcon;
    }

    private OnClickListener mOnRegisterListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Nothing is sent and no dialog appears until isValidate passes; isValidate also fills
            // mEmailPhone, which the setters below read.
            if (isValidate()) {
                mAct.showProgressDialog(
                        getString(R.string.loading_please), null);
                // The same trimmed text is passed as both account and mail-or-phone, with resend
                // status false; no listener is set on this request here, and getSalt starts it.
                VegaIDSaltLogin doRegister = new VegaIDSaltLogin(
                        mAct);
                doRegister.setScreen(2);
                doRegister.setAccount(mEmailPhone);
                doRegister.setMailOrPhone(mEmailPhone);
                doRegister.setResendStatus(false);
                doRegister.getSalt();
            }
        }
    };

    /**
     * Trims the input into mEmailPhone, then checks it against the current quick-register type.
     * Empty input gives an empty-field toast and badly formed input gives a format toast; both
     * return false and schedule a refocus with the keyboard 300 ms later.
     */
    private boolean isValidate() {
        mEmailPhone = mEtPhoneOrEmail.getText().toString().trim();
        // The type is read from the singleton again on each call rather than taken from a field,
        // so it reflects the singleton's current value.
        VegaIDQuickRegisterType type = NativeVegaID.getInstance().mQuickRegisterType;
        if (type == VegaIDQuickRegisterType.EMAIL_REGISTER) {
            if (mEmailPhone.isEmpty()) {
                mAct.showToast(getString(R.string.email_empty));
                mRPhoneOrEmail.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mEtPhoneOrEmail.requestFocus();
                        mAct.showKeyBoard(mEtPhoneOrEmail);
                    }
                }, 300);
                return false;
            } else if (!VegaUtil.isEmail(mEmailPhone)) {
                mAct.showToast(getString(R.string.error_mail_format));
                mRPhoneOrEmail.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mEtPhoneOrEmail.requestFocus();
                        mAct.showKeyBoard(mEtPhoneOrEmail);
                    }
                }, 300);
                return false;
            } else
                return true;
        } else if (type == VegaIDQuickRegisterType.PHONE_REGISTER) {
            if (mEmailPhone.isEmpty()) {
                mAct.showToast(getString(R.string.phone_empty));
                mRPhoneOrEmail.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mEtPhoneOrEmail.requestFocus();
                        mAct.showKeyBoard(mEtPhoneOrEmail);
                    }
                }, 300);
                return false;
            } else if (!VegaUtil.isPhone(mEmailPhone)) {
                mAct.showToast(getString(R.string.error_phone_format));
                mRPhoneOrEmail.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mEtPhoneOrEmail.requestFocus();
                        mAct.showKeyBoard(mEtPhoneOrEmail);
                    }
                }, 300);
                return false;
            } else
                return true;
        } else if (type == VegaIDQuickRegisterType.PHONEORMAIL_REGISTER) {
            if (mEmailPhone.isEmpty()) {
                mAct.showToast(getString(R.string.email_phone_empty));
                mRPhoneOrEmail.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mEtPhoneOrEmail.requestFocus();
                        mAct.showKeyBoard(mEtPhoneOrEmail);
                    }
                }, 300);
                return false;
            } else if (!VegaUtil.isEmail(mEmailPhone)
                    && !VegaUtil.isPhone(mEmailPhone)) {
                mAct.showToast(getString(R.string.mail_phone_format_error));
                mRPhoneOrEmail.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mEtPhoneOrEmail.requestFocus();
                        mAct.showKeyBoard(mEtPhoneOrEmail);
                    }
                }, 300);
                return false;
            } else
                return true;
        }
        // Reached for a type outside the three handled ones, including null, so such input passes
        // without any check, even when empty.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<View> arrId = new ArrayList<View>();
        arrId.add(mRPhoneOrEmail);
        arrId.add(mBtnContinue);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
    }
}
