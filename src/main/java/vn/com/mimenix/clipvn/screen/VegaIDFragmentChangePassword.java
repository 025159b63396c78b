/*
 * Builds a change-password screen inside the home activity: it finds three masked password fields
 * with their clear icons and registers the row containers and update button as the activity's
 * focus views, both at setup and on each resume. The update button or the keyboard action on the
 * confirm field starts a submit, which logs a start event and checks the trimmed inputs in a fixed
 * order. The first failed check shows a toast and focuses a field after a short delay. When every
 * check passes, a progress dialog opens and the old and new passwords go to a request object,
 * whose listener hides the dialog and either returns to the account screen or reports the error.
 */
package vn.com.mimenix.clipvn.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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
import vn.com.mimenix.clipvn.api.VegaIDChangePassword;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDFragmentChangePassword extends NativeFragmentBaseCheckNetwork {
	private EditText mEtOldPassword;
	private EditText mEtNewPassword;
	private EditText mEtReNewPassword;
	private TextView mBtnUpdate;
	
	// dùng cho event focus
	private RelativeLayout mROldPass;
	private RelativeLayout mRNewPass;
	private RelativeLayout mRRePass;
	private ScrollView mScrollView;
	
	private ImageView mBtnClearTextOldPass;
	private ImageView mBtnClearTextNewPass;
	private ImageView mBtnClearTextRePass;
	
	/**
	 * Set by isValidate on every submit; onChange reads them only after the checks pass, so they
	 * always hold the trimmed text from the latest check.
	 */
	private String mOldPassword;
	private String mNewPassword;
	private String mReNewPassword;


	@Override
	protected String setTagAddRequestUtil() {
		// Request tag this screen returns through the base-class hook.
		return "changepwd";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.native_fragment_change_password;
	}



	@Override
	protected void initViewObject() {
		// Order matters: listener dereferences the views that init looks up, so calling it first
		// would throw a NullPointerException.
		init();
		listener();
	}

	

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onResume() {
		super.onResume();
		// Rebuilds the same focus list that listener registers, after clearing the old one, so the
		// activity's focus views belong to this screen again when it resumes. Casting getActivity
		// requires the host to be VegaIDActivityHome, otherwise a ClassCastException is thrown.
		ArrayList<View> arrView=new ArrayList<View>();
		arrView.add(mRNewPass);
		arrView.add(mROldPass);
		arrView.add(mRRePass);
		arrView.add(mBtnUpdate);
		((VegaIDActivityHome)getActivity()).clearArrViewIdFocus();
		((VegaIDActivityHome)getActivity()).setViewIdFocus(arrView);
	}
	private void listener() {
		ArrayList<View> arrView=new ArrayList<View>();
		arrView.add(mRNewPass);
		arrView.add(mROldPass);
		arrView.add(mRRePass);
		arrView.add(mBtnUpdate);
		((VegaIDActivityHome)getActivity()).clearArrViewIdFocus();
		((VegaIDActivityHome)getActivity()).setViewIdFocus(arrView);
		
		// The update button and the confirm field's keyboard action both log the same start event
		// and both go through onChange.
		mBtnUpdate.setOnClickListener(mOnUpdateListener);
		mEtReNewPassword.setOnEditorActionListener(mOnEnterListener);
		
		mROldPass.setOnClickListener(mOnFocus(mEtOldPassword));
		mRNewPass.setOnClickListener(mOnFocus(mEtNewPassword));
		mRRePass.setOnClickListener(mOnFocus(mEtReNewPassword));
		
		// Each field gets the default typeface plus a password transformation, so typed characters
		// show masked in the regular font.
		mEtNewPassword.setTypeface(Typeface.DEFAULT);
		mEtNewPassword.setTransformationMethod(new PasswordTransformationMethod());
		mEtOldPassword.setTypeface(Typeface.DEFAULT);
		mEtOldPassword.setTransformationMethod(new PasswordTransformationMethod());
		mEtReNewPassword.setTypeface(Typeface.DEFAULT);
		mEtReNewPassword.setTransformationMethod(new PasswordTransformationMethod());
		
		
		// Pairs each field with its own clear icon; keep the pairs matched if views are renamed.
		mAct.setStatusPassword(mEtNewPassword,mBtnClearTextNewPass);
		mAct.setStatusPassword(mEtOldPassword,mBtnClearTextOldPass);
		mAct.setStatusPassword(mEtReNewPassword,mBtnClearTextRePass);
		
		//phong to ban phim len tren maN HINH
		mEtOldPassword.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The task runs 300 ms later, when the fragment may already be detached, so it
				// returns early if there is no activity.
				if (getActivity() == null) return;
				mEtOldPassword.requestFocusFromTouch();
				InputMethodManager lManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				lManager.showSoftInput(mEtOldPassword, 0);
			}
		}, 300);
	}
	
	/**
	 * Returns a listener bound to one field, so tapping anywhere on a row's container focuses that
	 * row's field and opens the keyboard.
	 */
	private OnClickListener mOnFocus(final EditText et) {
		OnClickListener onFocus = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et.requestFocus();
				mAct.showKeyBoard(et);
				
			}
		};
		return onFocus;
	}

	private OnClickListener mOnUpdateListener = new OnClickListener() {
		public void onClick(View v) {
			GaUtil.getInstant(mAct).sendEvent(
					"UPDATE_PASS", "START", "");
			onChange();
		}
	};

	private OnEditorActionListener mOnEnterListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Accepts the IME search or done action, or a raw Enter key-down. The event can be
			// null for IME actions, so it is checked before use. Returns true in every case, which
			// consumes the action even when no submit happens.
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (event
							.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
				GaUtil.getInstant(mAct).sendEvent(
						"UPDATE_PASS", "START", "");
				onChange();
			}
			return true;
		}
	};

	private void onChange() {
		// When validation fails, no request is sent. The progress dialog opened here is closed in
		// both listener callbacks.
		if (isValidate()) {
			mAct.showProgressDialog(
					getString(R.string.loading_please), null);
			VegaIDChangePassword doChangePass = new VegaIDChangePassword(mAct);
			doChangePass.setNewPass(mNewPassword);
			doChangePass.setOldPass(mOldPassword);
			doChangePass.setListener(changePasswordListener);
			doChangePass.doChangePassword();
		}
	}
	/**
	 * Checks run in order: old empty, new empty, new length, space in new, new equals old, confirm
	 * empty, confirm differs. Only the first failure is reported. Values are trimmed first, so
	 * leading and trailing spaces never count.
	 */
	private boolean isValidate() {
		mOldPassword = mEtOldPassword.getText().toString().trim();
		mNewPassword = mEtNewPassword.getText().toString().trim();
		mReNewPassword = mEtReNewPassword.getText().toString().trim();
		if (mOldPassword.equals("")) {
			mEtOldPassword.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null) return;
					mEtOldPassword.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtOldPassword, 0);
				}
			}, 300);
			mAct.showToast(getString(R.string.old_password_empty));
			return false;
		} 
		else if (mNewPassword.equals("")) {
			mEtNewPassword.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null) return;
					mEtNewPassword.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtNewPassword, 0);
				}
			}, 300);
			mAct.showToast(getString(R.string.new_password_empty));
			return false;
		} 
		else if (mNewPassword.length()<6 || mNewPassword.length()>50) {
			mEtNewPassword.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null) return;
					mEtNewPassword.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtNewPassword, 0);
				}
			}, 300);
			mAct.showToast(getString(R.string.pass_6_to_16));
			return false;
		}else if (mNewPassword.split(" ").length>1) {
			mEtNewPassword.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null) return;
					mEtNewPassword.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtNewPassword, 0);
				}
			}, 300);
			mAct.showToast(getString(R.string.pass_has_space));
			return false;
		} else if (mNewPassword.equals(mOldPassword)) {
			mEtNewPassword.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null) return;
					mEtNewPassword.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtNewPassword, 0);
				}
			}, 300);
			mAct.showToast(getString(R.string.old_same_new_pass));
			return false;
		}  else if (mReNewPassword.equals("")) {
			mEtReNewPassword.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null) return;
					mEtReNewPassword.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtReNewPassword, 0);
				}
			}, 300);
			mAct.showToast(getString(R.string.renew_password_empty));
			return false;
		} else if (!mReNewPassword.equals(mNewPassword)) {
			// On a mismatch, focus goes back to the new password field, not the confirm field.
			mEtNewPassword.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null) return;
					mEtNewPassword.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtNewPassword, 0);
				}
			}, 300);
			mAct.showToast(getString(R.string.password_not_same));
			return false;
		} else {
			return true;
		}
	}
	private void init() {
		
		// Shows the activity's own back button and turns off the action bar's home-as-up arrow
		// while this screen is shown.
		mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
		mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		mROldPass = (RelativeLayout) mRoot.findViewById(R.id.relative_old_pass);
		mRNewPass = (RelativeLayout) mRoot.findViewById(R.id.relative_new_pass);
		mRRePass = (RelativeLayout) mRoot.findViewById(R.id.relative_re_pass);
		mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);
		mEtOldPassword = (EditText) mRoot.findViewById(R.id.et_old_password);
		mEtNewPassword = (EditText) mRoot.findViewById(R.id.et_new_password);
		mEtReNewPassword = (EditText) mRoot.findViewById(R.id.et_re_new_password);
		mBtnUpdate = (TextView) mRoot.findViewById(R.id.btn_update_password);
		
		mBtnClearTextNewPass=(ImageView) mRoot.findViewById(R.id.clear_text_new_pass);
		mBtnClearTextOldPass=(ImageView) mRoot.findViewById(R.id.clear_text_old_pass);
		mBtnClearTextRePass=(ImageView) mRoot.findViewById(R.id.clear_text_repass_new);
		
		// The scroll view takes focus ahead of its children and grabs focus on any touch.
		// Returning false still lets it scroll, so tapping an empty area moves focus off the text
		// fields.
		mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		mScrollView.setFocusable(true);
		mScrollView.setFocusableInTouchMode(true);
		mScrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				return false;
			}
		});
	}

	private LoadObjectListenerV1 changePasswordListener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String message) {
			mAct.hideProgressDialog();
			// A transport-level error is shown with code -404 and the raw message, then logged as
			// an error event.
			mAct.showToastError(-404, message);
			GaUtil.getInstant(mAct).sendEvent(
					"UPDATE_PASS", "ERROR", message);
		}

		@Override
		public void onFinish(boolean isSuccess, VegaObject object,
				VegaJsonV1 response) {
			mAct.hideProgressDialog();
			Log.e("change password", response.toString());
			if (isSuccess) {
				SDKUtils.hideSoftKeyboard(mAct);
				GaUtil.getInstant(mAct).sendEvent(
						"UPDATE_PASS", "SUCCESS",
						response.message);
				// The toast text comes from parsing the response string as JSON and reading the
				// key stored in a string resource. If parsing fails, the exception is only
				// printed, no toast appears, and navigation to the account screen still happens.
				try {
					mAct.showToast(new JSONObject(response.toString())
							.getString(getString(R.string.response_message)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
				
				
			} else {
				GaUtil.getInstant(mAct).sendEvent(
						"UPDATE_PASS", "ERROR",
						response.message);
				// Codes -102 and -103 each show their own message, and both store -102 in the
				// activity's isError.
				if(response.error==-102){
					mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
					mAct.isError=-102;
				}else if(response.error==-103){
					mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
					mAct.isError=-102;
				}else{
					try {
						// For any other error, a response code of -53 focuses the old password
						// field and opens the keyboard with no toast. Otherwise the error code is
						// shown with the response message. A JSON parse failure here shows
						// nothing.
						if(new JSONObject(response.toString()).getInt(
								getString(R.string.response_code)) == -53){
							mEtOldPassword.requestFocus();
							mAct.showKeyBoard(mEtOldPassword);
						}else{
							mAct.showToastError(response.error, new JSONObject(
									response.toString())
							.getString(getString(R.string.response_message)));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}	
		}
	};

	@Override
	protected String titleActionBar() {
		// The action bar title comes from a string resource.
		return getString(R.string.change_password);
	}
	
}
