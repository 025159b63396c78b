/*
 * Confirms the one-time code sent to an email during registration. initViewObject reads the
 * address from the arguments, then calls init to bind views and show the address, and only then
 * calls listener to attach handlers. That order matters because listener uses the views found in
 * init. Pressing the complete button or the keyboard's Done key validates the code and sends a
 * confirm request. The shared listener handles the response: on success it loads the profile,
 * otherwise it shows an error. The resend link requests a new code for the same address.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.util.Log;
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
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDConfirmOTP;
import vn.com.mimenix.clipvn.api.VegaIDGetProfile;
import vn.com.mimenix.clipvn.api.VegaIDSendOTP;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDConfirmEmailRegister extends NativeFragmentBaseCheckNetwork {
	private ImageView mBtnClearTextOtp;
	private TextView mBtnBackLogin, mTvResendOtp;
	private TextView mBtnCompleteConfirm, mTvTitle, mTvEmail, mTvMessage;
	private RelativeLayout mROtp;
	private EditText mEtConfirmCode;
	private String mEmail, mCode;
	/**
	 * Hides the progress dialog first on every path. On success it fetches the profile with type 0
	 * and normal login. Errors -102 and -103 both set mAct.isError to -102. Any other error shows
	 * the "message" field from the response JSON; if that field cannot be read, the error is
	 * printed and no toast appears.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
		@Override
		public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 json) {
			Log.e("confirm", json.toString());
			mAct.hideProgressDialog();
			if (isSuccess) {
				SDKUtils.hideSoftKeyboard(mAct);
				VegaIDGetProfile doGetInfo = new VegaIDGetProfile(mAct,
						null);
				doGetInfo.setType(0);
				doGetInfo
						.setTypeLogin(SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
				doGetInfo.getProfile();
			} else if (json.error == -102
					|| json.error == -103) {
				// Access token rejected
				mAct.showToastError(json.error,
						mAct.getString(R.string.accesstoken_error));
				mAct.isError = -102;
			} else {
				try {
					mAct.showToastError(json.error, new JSONObject(json
							.toString()).getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onRequestError(String message) {
			// Transport failures are reported under the fixed code -404.
			mAct.showToastError(-404, message);
			mAct.hideProgressDialog();
		};
	};

	private OnClickListener mOnResendListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses the same type "2" and remove "0" as the confirm request, but with a resend flag
			// and the card hidden.
			VegaIDSendOTP doSendOtp = new VegaIDSendOTP(mAct);
			doSendOtp.setMailPhone(mEmail);
			doSendOtp.setFlag("resend otp email");
			doSendOtp.setRemove("0");
			doSendOtp.setType("2");
			doSendOtp.isShowCard(false);
			doSendOtp.sendOTP();
			mAct.showProgressDialog(getString(R.string.loading_please), null);
		}
	};
	private OnClickListener mOnFocusOtp = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mEtConfirmCode.requestFocus();
			mAct.showKeyBoard(mEtConfirmCode);
		}
	};
	private OnEditorActionListener mOnEnterListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Fires on the IME Done action or on a hardware Enter key-down. Returning true
			// consumes every editor action, including invalid attempts.
			if (actionId == EditorInfo.IME_ACTION_DONE || 
					(event != null && event.getAction() == KeyEvent.ACTION_DOWN && 
					   event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				if (isValidate()) {
					// Validation runs here and again inside the click handler. Both passes re-read
					// the field, so mCode stays current.
					mBtnCompleteConfirm.performClick();
				}
			}
			return true;
		}
	};
	private OnClickListener mOnBackLogin = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Replaces the content with a new login fragment rather than popping the back stack.
			mAct.backHomeScreenContent(new VegaIDFragmentLogin(), null);
		}
	};
	private OnClickListener mOnCompleteConfirm = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// isValidate also stores the trimmed text in mCode, which setCode below depends on.
			if (isValidate()) {
				mAct.showProgressDialog(getString(R.string.loading_please),
						null);
				VegaIDConfirmOTP confirmOTP = new VegaIDConfirmOTP(mAct);
				confirmOTP.setType("2");
				confirmOTP.setRemove("0");
				confirmOTP.setFlag("register normal");
				confirmOTP.setMailPhone(mEmail);
				confirmOTP.setShowCard(false);
				confirmOTP.setCode(mCode);
				confirmOTP.setVerifyType("1");
				confirmOTP.setListener(listener);
				confirmOTP.ConfirmOTP();
			}
		}
	};

	@Override
	protected String setTagAddRequestUtil() {
		return "authorize/verifyotp";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.confirm_email_register_fragment;
	}

	@Override
	protected void initViewObject() {
		mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
		mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// Read before init, because init displays this address.
		mEmail = getArguments().getString("send email or phone number");
		init();
		listener();
	}

	private void listener() {
		// Registers the OTP container and the complete button as the activity's focus views.
		// onResume later replaces this list with the edit text and the button.
		ArrayList<View> arrView = new ArrayList<View>();
		arrView.add(mROtp);
		arrView.add(mBtnCompleteConfirm);
		((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
		((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);

		mBtnCompleteConfirm.setOnClickListener(mOnCompleteConfirm);
		mROtp.setOnClickListener(mOnFocusOtp);
		mTvResendOtp.setOnClickListener(mOnResendListener);
		mBtnBackLogin.setOnClickListener(mOnBackLogin);

	}

	private void init() {
		mBtnBackLogin = (TextView) mRoot.findViewById(R.id.btn_back_login);
		mROtp = (RelativeLayout) mRoot.findViewById(R.id.relative_otp);
		mBtnClearTextOtp = (ImageView) mRoot
				.findViewById(R.id.clear_register_username);
		mTvResendOtp = (TextView) mRoot.findViewById(R.id.btn_resendotp);
		mTvTitle = (TextView) mRoot.findViewById(R.id.confirm_title);
		mTvMessage = (TextView) mRoot.findViewById(R.id.message);
		mTvEmail = (TextView) mRoot.findViewById(R.id.tv_email);
		mBtnCompleteConfirm = (TextView) mRoot.findViewById(R.id.btn_complete);
		mEtConfirmCode = (EditText) mRoot.findViewById(R.id.et_otp);
		mTvEmail.setText(Utils.showEmail(mEmail));
		mTvTitle.setText(getString(R.string.confirm_register_email_title));
		mTvMessage.setText(getString(R.string.confirm_register_email_message));

		mEtConfirmCode.setOnEditorActionListener(mOnEnterListener);

		mAct.setVisibility(mEtConfirmCode, mBtnClearTextOtp);
		ScrollView mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);
		// The scroll view takes focus before its children. Touching it pulls focus off the code
		// field, and returning false still lets the scroll handle the touch.
		mScrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
		mScrollView.setFocusable(true);
		mScrollView.setFocusableInTouchMode(true);
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				return false;
			}
		});
		// The 300 ms delay opens the keyboard after layout. The null check skips the call once the
		// fragment is detached.
		mROtp.postDelayed(new Runnable() {
			public void run() {
				if (getActivity() == null) return;
				mEtConfirmCode.requestFocusFromTouch();
				InputMethodManager lManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				lManager.showSoftInput(mEtConfirmCode, 0);
			}

		}, 300);
	}

	/**
	 * Trims the input and saves it in mCode. Empty input shows code_empty, and a length outside 4
	 * to 10 shows otp_length_4_10: for example, "123" (3 characters) and an 11-character code both
	 * fail, while "1234" passes. Both failures refocus the field after 300 ms and return false.
	 * Only a 4 to 10 character code returns true.
	 */
	public boolean isValidate() {
		mCode = mEtConfirmCode.getText().toString().trim();
		if (mCode.isEmpty()) {
			mROtp.postDelayed(new Runnable() {
				public void run() {
					if (getActivity() == null) return;
					mEtConfirmCode.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtConfirmCode, 0);
				}

			}, 300);
			mAct.showToast(getString(R.string.code_empty));
		} else if (mCode.length() < 4 || mCode.length() > 10) {
			mROtp.postDelayed(new Runnable() {
				public void run() {
					if (getActivity() == null) return;
					mEtConfirmCode.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtConfirmCode, 0);
				}

			}, 300);
			mAct.showToast(getString(R.string.otp_length_4_10));
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the focus list on every resume, hides the clear button whatever the field holds,
		// and gives focus back to the code field.
		ArrayList<View> arrView = new ArrayList<View>();
		arrView.add(mEtConfirmCode);
		arrView.add(mBtnCompleteConfirm);
		((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
		((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);
		mBtnClearTextOtp.setVisibility(View.GONE);
		mEtConfirmCode.requestFocus();

	}

	@Override
	protected String titleActionBar() {
		return getString(R.string.register_notice1);
	}
}
