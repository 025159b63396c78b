/*
 * Asks for an account name, sends it through VegaIDForgotPasswordNewFlow and, on success, opens
 * VegaIDFragmentGetPasswordByPhone with the server's data and the entered name. The continue
 * button, or Search, Done or Enter in the field, reads and trims the name. An empty name only
 * shows a toast and refocuses the field; otherwise a progress dialog opens and the request starts.
 * Both callbacks of mOnGetPasswordListener close that dialog and route the result by success flag
 * and error code. The host must be a VegaIDActivityHome.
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
import vn.com.mimenix.clipvn.api.VegaIDForgotPasswordNewFlow;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDFragmentForgotPasswordNewFlow extends NativeFragmentBaseCheckNetwork {
    private EditText mEtUsername;
    private ImageView mBtnClearTextEmail;
    private TextView mBtnContinue;
    private RelativeLayout mRUsername;
    private String mUserName;
    /**
     * Returns true for every action, so none reaches the field's default handling; only Search,
     * Done or an Enter key-down trigger the continue button.
     */
    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // event is null for plain IME actions (search, done, next), so it is checked before it
            // is read.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                mBtnContinue.performClick();
            }
            return true;
        }
    };

    /**
     * Receives the forgot-password result; both callbacks hide the progress dialog that
     * mOnContinue opened.
     */
    private LoadObjectListenerV1 mOnGetPasswordListener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 obj) {
            Log.e("forgot password", obj.toString());
            mAct.hideProgressDialog();
            // On success the keyboard is hidden and the next screen gets obj.data and the trimmed
            // name under the two bundle keys, which it must read back with the same strings.
            if (isSuccess) {
                SDKUtils.hideSoftKeyboard(mAct);
                Bundle bundle = new Bundle();
                bundle.putString("data after finish request forgot pass", obj.data);
                bundle.putString("username momo", mUserName);
                mAct.showDetailScreen(new VegaIDFragmentGetPasswordByPhone(), bundle);
            } else if (obj.error == -102) {
                mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                mAct.isError = -102;
            } else if (obj.error == -103) {
                mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                mAct.isError = -102;
            } else {
                // Any other failure shows the response's message field with its error code; if
                // that text is not JSON or has no message, the exception is only printed and no
                // toast appears.
                try {
                    mAct.showToastError(obj.error, new JSONObject(obj.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_input_mail_forgot_pass;
    }

    @Override
    protected void initViewObject() {
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        init();
        listener();
    }

    /**
     * Registers the row and the button as the activity's focus list again each time the screen
     * resumes, for example on return from the next screen; the null checks let this run before the
     * views are bound, in which case an empty list is passed.
     */
    @Override
    public void onResume() {
        super.onResume();

        ArrayList<View> arrView = new ArrayList<>();
        if (mRUsername != null)
            arrView.add(mRUsername);
        if (mBtnContinue != null)
            arrView.add(mBtnContinue);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);

        if (mEtUsername != null) {
            mEtUsername.requestFocus();

        }
    }

    /**
     * Must run after init, because it uses the views init binds; it also registers the focus list,
     * which onResume registers again.
     */
    private void listener() {

        ArrayList<View> arrView = new ArrayList<>();
        arrView.add(mRUsername);
        arrView.add(mBtnContinue);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);

        mBtnContinue.setOnClickListener(mOnContinue);
        mAct.setVisibility(mEtUsername, mBtnClearTextEmail);
        mEtUsername.setOnEditorActionListener(mOnEnterListener);
        mRUsername.setOnClickListener(onFocus);
    }

    private void init() {
        mRUsername = (RelativeLayout) mRoot.findViewById(R.id.relative_username);
        mEtUsername = (EditText) mRoot.findViewById(R.id.et_username);
        mBtnContinue = (TextView) mRoot.findViewById(R.id.btn_forgot_continue);
        mBtnClearTextEmail = (ImageView) mRoot.findViewById(R.id.clear_text_email);


        // The scroll view can hold focus itself, so a touch on it takes focus off the field;
        // returning false keeps normal scrolling.
        ScrollView mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);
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

        // Focus and keyboard are requested 300 ms after setup; the null check skips this if the
        // fragment has been detached by then, since getActivity would return null.
        mEtUsername.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() == null) return;
                mEtUsername.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(mEtUsername, 0);
            }
        }, 300);
    }

    private View.OnClickListener onFocus = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtUsername.requestFocus();
            mAct.showKeyBoard(mEtUsername);
        }
    };

    private View.OnClickListener mOnContinue = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The name is trimmed before both the empty check and the request, and mUserName keeps
            // it for the success bundle.
            mUserName = mEtUsername.getText().toString().trim();
            if (mUserName.isEmpty()) {
                mRUsername.postDelayed(new Runnable() {
                    public void run() {
                        if (getActivity() == null) return;
                        mEtUsername.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(mEtUsername, 0);
                    }
                }, 300);
                mAct.showToast(getString(R.string.username_empty));

            } else {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                // Marks "forgotpwd" as the current request in the inherited mCheckRequestCurrent
                // field; the request is also tagged with this fragment before doGetPass starts it.
                mCheckRequestCurrent = "forgotpwd";
                VegaIDForgotPasswordNewFlow doGetPass = new VegaIDForgotPasswordNewFlow(mAct);
                doGetPass.setAccountName(mUserName);
                doGetPass.setLoadObject(mOnGetPasswordListener);
                doGetPass.setAddRequestTag(VegaIDFragmentForgotPasswordNewFlow.this);
                doGetPass.doGetPass();
            }
        }
    };

    @Override
    protected String titleActionBar() {
        return getString(R.string.forgot_password_title_upcase);
    }
}
