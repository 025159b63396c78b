/*
 * Shows one input field for a new phone number or email. The title, logo and hint come from the
 * verify type held by NativeVegaID, and the field is prefilled from the current account.
 * initViewObject builds the views first and then attaches the listeners, and pressing Done or
 * Enter in the field just clicks the continue button. The click handler runs isValidate, which
 * stores the trimmed input in mEmailOrPhone, then starts a mobile change or an email change
 * depending on which format that value matches. If no account is loaded, the screen is replaced by
 * the login fragment.
 */
package vn.com.mimenix.clipvn.screen;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class VegaIDUpdateEmailOrPhoneFragment extends NativeFragmentBaseCheckNetwork {
	private TextView mTvTitle;
	private ImageView mImgLogo;
	private TextView mBtnContinue;
	private EditText mEtEmailOrPhone;
	/**
	 * Trimmed input written by isValidate; the click handler reads it right after, so validation
	 * must run before it is used.
	 */
	private String mEmailOrPhone;
	private ImageView mBtnClearText;
	private RelativeLayout mREmailOrPhone;

	@Override
	protected int getLayoutId() {
		return R.layout.vegaid_update_email_or_phone_fragment;
	}

	@Override
	protected void initViewObject() {
		initView();
		// listener() must follow initView because it attaches to views looked up there; if
		// initView returned early those fields are still null here.
		listener();
	}

	private void listener() {
		mEtEmailOrPhone.setOnEditorActionListener(mOnEnterListener);
		mBtnContinue.setOnClickListener(mOnUpdateListener);
	}

	private void initView() {
		// Returning here leaves every view field null, so later code that touches them without a
		// check would fail.
		if (!isAdded() || mAct == null) {
			return;
		}
		if (mAct.getSupportActionBar() != null) {
			mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
		if (mAct.mBtnBackNavigationBar != null) {
			mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
		}
		mTvTitle = (TextView) mRoot.findViewById(R.id.update_title);
		mBtnClearText = (ImageView) mRoot.findViewById(R.id.clear_phone_number);
		mImgLogo = (ImageView) mRoot.findViewById(R.id.update_logo);
		mBtnContinue = (TextView) mRoot.findViewById(R.id.btn_complete);
		mEtEmailOrPhone = (EditText) mRoot.findViewById(R.id.et_phone_number);
		mREmailOrPhone = (RelativeLayout) mRoot.findViewById(R.id.relative_phone);
		((VegaIDActivityHome) getActivity()).setVisibility(mEtEmailOrPhone, mBtnClearText);
		if (NativeVegaID.getInstance().mAccount != null) {

			String email = NativeVegaID.getInstance().mAccount.mEmail;
			String phone = NativeVegaID.getInstance().mAccount.mMobile;
			SDKHelper.VegaIDVerifyType type = NativeVegaID.getInstance().mVerifyType;
			if (type == SDKHelper.VegaIDVerifyType.PHONE) {
				mTvTitle.setText(getString(R.string.confirm_update_phone_title));
				mImgLogo.setImageResource(R.drawable.ic_phone_edittext);
				mEtEmailOrPhone.setHint(getString(R.string.input_phone_hint));
				if (!phone.isEmpty()) {
					mEtEmailOrPhone.setText(phone);
				}
			} else if (type == SDKHelper.VegaIDVerifyType.EMAIL) {
				mTvTitle.setText(getString(R.string.confirm_update_mail_title));
				mImgLogo.setImageResource(R.drawable.email_logo);
				mEtEmailOrPhone.setHint(R.string.input_email_hint);
				if (!email.isEmpty()) {
					mEtEmailOrPhone.setText(email);
				}
			} else if (type == SDKHelper.VegaIDVerifyType.EMAIL_OR_PHONE) {
				mTvTitle.setText(getString(R.string.update_phone_or_mail_title));
				mImgLogo.setImageResource(R.drawable.email_logo);
				mEtEmailOrPhone.setHint(R.string.input_phone_or_email_hint);
				if (!phone.isEmpty()) {
					mEtEmailOrPhone.setText(phone);
					mImgLogo.setImageResource(R.drawable.ic_phone_edittext);
				} else if (!email.isEmpty()) {
					mEtEmailOrPhone.setText(email);
					mImgLogo.setImageResource(R.drawable.email_logo);
				} else {
					mImgLogo.setImageResource(R.drawable.email_logo);
				}
			}
		} else {
			// Even on this path the delayed focus below is still posted.
			mAct.backHomeScreenContent(new VegaIDFragmentLogin(), null);
		}

		// Focus and keyboard are requested 300 ms later on the row's message queue, not at once;
		// every failed check in isValidate repeats this.
		mREmailOrPhone.postDelayed(new Runnable() {

			@Override
			public void run() {
				mEtEmailOrPhone.requestFocus();
				mAct.showKeyBoard(mEtEmailOrPhone);
			}
		}, 300);
	}

	private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Both the IME Done action and a hardware Enter key-down submit; event is null for
			// plain IME actions such as Next.
			if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				mBtnContinue.performClick();
			}
			// Returns true for every action, so the editor's default handling (such as Next moving
			// focus) is consumed even when nothing is submitted.
			return true;
		}
	};

	private View.OnClickListener mOnUpdateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isValidate()) {
				// The phone test runs first, so input that matches both formats is sent as a
				// mobile change. If validation passed with no verify type set and the input
				// matches neither format, no request is sent and no progress dialog appears.
				if (VegaUtil.isPhone(mEmailOrPhone)) {
					mAct.showProgressDialog(getString(R.string.loading_please), null);
					VegaIDChangeMobile doChange = new VegaIDChangeMobile(mAct);
					doChange.setMobile(mEmailOrPhone);
					doChange.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
					doChange.setFlag();
					doChange.setResendStatus(false);
					doChange.doChangePhone();
				} else if (VegaUtil.isEmail(mEmailOrPhone)) {
					mAct.showProgressDialog(getString(R.string.loading_please), null);
					VegaIDChangeEmail doChange = new VegaIDChangeEmail(mAct);
					doChange.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
					doChange.setFlag();
					doChange.setNewMail(mEmailOrPhone);
					doChange.setResendStatus(false);
					doChange.doChangeMail();
				}
			}
		}
	};

	/**
	 * Returns true only when the trimmed input suits the current verify type; each failure shows
	 * its own toast and refocuses the field after 300 ms. For example, type PHONE with input "  "
	 * trims to "", shows phone_empty and returns false.
	 */
	private boolean isValidate() {
		boolean valid = false;
		mEmailOrPhone = mEtEmailOrPhone.getText().toString().trim();
		SDKHelper.VegaIDVerifyType type = NativeVegaID.getInstance().mVerifyType;
		if (type == SDKHelper.VegaIDVerifyType.PHONE) {
			if (mEmailOrPhone.isEmpty()) {
				mAct.showToast(getString(R.string.phone_empty));
				mREmailOrPhone.postDelayed(new Runnable() {

					@Override
					public void run() {
						mEtEmailOrPhone.requestFocus();
						mAct.showKeyBoard(mEtEmailOrPhone);
					}
				}, 300);
			} else if (!VegaUtil.isPhone(mEmailOrPhone)) {
				mAct.showToast(getString(R.string.error_phone_format));
				mREmailOrPhone.postDelayed(new Runnable() {

					@Override
					public void run() {
						mEtEmailOrPhone.requestFocus();
						mAct.showKeyBoard(mEtEmailOrPhone);
					}
				}, 300);
			} else {
				valid = true;
			}
		} else if (type == SDKHelper.VegaIDVerifyType.EMAIL) {
			if (mEmailOrPhone.isEmpty()) {
				mAct.showToast(getString(R.string.email_empty));
				mREmailOrPhone.postDelayed(new Runnable() {

					@Override
					public void run() {
						mEtEmailOrPhone.requestFocus();
						mAct.showKeyBoard(mEtEmailOrPhone);
					}
				}, 300);
			} else if (!VegaUtil.isEmail(mEmailOrPhone)) {
				mAct.showToast(getString(R.string.error_mail_format));
				mREmailOrPhone.postDelayed(new Runnable() {

					@Override
					public void run() {
						mEtEmailOrPhone.requestFocus();
						mAct.showKeyBoard(mEtEmailOrPhone);
					}
				}, 300);
			} else {
				valid = true;
			}
		} else if (type == SDKHelper.VegaIDVerifyType.EMAIL_OR_PHONE) {
			if (mEmailOrPhone.isEmpty()) {
				mAct.showToast(getString(R.string.email_phone_empty));
				mREmailOrPhone.postDelayed(new Runnable() {

					@Override
					public void run() {
						mEtEmailOrPhone.requestFocus();
						mAct.showKeyBoard(mEtEmailOrPhone);
					}
				}, 300);
			} else if (!VegaUtil.isPhone(mEmailOrPhone) && !VegaUtil.isEmail(mEmailOrPhone)) {
				mAct.showToast(getString(R.string.mail_phone_format_error));
				mREmailOrPhone.postDelayed(new Runnable() {

					@Override
					public void run() {
						mEtEmailOrPhone.requestFocus();
						mAct.showKeyBoard(mEtEmailOrPhone);
					}
				}, 300);
			} else {
				valid = true;
			}
		} else {
			// no verify type set: nothing to check
			valid = true;
		}

		return valid;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Replaces the activity's focus list with this screen's input row and continue button on
		// each resume.
		ArrayList<View> arrId = new ArrayList<>();
		arrId.add(mREmailOrPhone);
		arrId.add(mBtnContinue);
		((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
		((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
		// Guards the case where initView returned early and the field was never looked up.
		if (mEtEmailOrPhone != null && mAct != null) {
			mEtEmailOrPhone.requestFocus();
			mAct.showKeyBoard(mEtEmailOrPhone);
		}
	}

	@Override
	protected String titleActionBar() {
		return null;
	}

}
