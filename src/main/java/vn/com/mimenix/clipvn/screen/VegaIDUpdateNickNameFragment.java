/*
 * Collects a new nickname, checks it, and submits it through VegaIDUpdateNickname together with
 * the flag passed in the fragment arguments under "type login". initViewObject reads that flag
 * before building the views and attaching the click listener. The complete button validates the
 * trimmed text into mNickName, and only then shows a progress dialog and starts the update.
 */
package vn.com.mimenix.clipvn.screen;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDUpdateNickname;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;

public class VegaIDUpdateNickNameFragment extends NativeFragmentBaseCheckNetwork {
	private TextView mBtnComplete;
	private EditText mEtNickName;
	private ImageView mImgClearNickName;
	private RelativeLayout mRNickName;
	private String mNickName;
	private String mFlag;

	@Override
	protected int getLayoutId() {
		return R.layout.sdk_update_nickname;
	}

	@Override
	protected void initViewObject() {
		// The fragment must be created with arguments; without them getArguments() returns null
		// and this line throws.
		mFlag = getArguments().getString("type login");
		initView();
		listener();
	}

	private void listener() {
		mBtnComplete.setOnClickListener(mOnUpdateNicknameListener);
	}

	private void initView() {
		// Unlike the email/phone screen, the back button is hidden here, with no null check on it
		// or on mAct.
		mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
		mEtNickName = (EditText) mRoot.findViewById(R.id.et_nickname);
		mImgClearNickName = (ImageView) mRoot.findViewById(R.id.clear_text_nickname);
		mRNickName = (RelativeLayout) mRoot.findViewById(R.id.relative_nickname);
		mBtnComplete = (TextView) mRoot.findViewById(R.id.btn_login);
		mAct.setVisibility(mEtNickName, mImgClearNickName);
		mRNickName.postDelayed(new Runnable() {

			@Override
			public void run() {
				mEtNickName.requestFocus();
				mAct.showKeyBoard(mEtNickName);
			}
		}, 300);
	}

	private View.OnClickListener mOnUpdateNicknameListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isValidate()) {
				mAct.showProgressDialog(getString(R.string.loading_please), null);
				VegaIDUpdateNickname doUpdate = new VegaIDUpdateNickname(mAct);
				doUpdate.setFlag(mFlag);
				doUpdate.setNickname(mNickName);
				doUpdate.doUpdate();
			}

		}
	};

	/**
	 * Checks run in order, so an empty string never reaches charAt. Length is counted after
	 * trimming: "ab" fails the 4–16 range, "john doe" fails the pattern because of the space,
	 * "john." fails on its trailing dot, and "john_doe" passes.
	 */
	private boolean isValidate() {
		boolean valid = false;
		mNickName = mEtNickName.getText().toString().trim();
		if (mNickName.isEmpty()) {
			mAct.showToast(getString(R.string.nickname_empty));
			mRNickName.postDelayed(new Runnable() {

				@Override
				public void run() {
					mEtNickName.requestFocus();
					mAct.showKeyBoard(mEtNickName);
				}
			}, 300);
		} else if (mNickName.length() < 4 || mNickName.length() > 16) {
			mAct.showToast(getString(R.string.length_4_16_nickname));
			mRNickName.postDelayed(new Runnable() {

				@Override
				public void run() {
					mEtNickName.requestFocus();
					mAct.showKeyBoard(mEtNickName);
				}
			}, 300);
		} else if (!mNickName.matches("[a-zA-Z0-9._]*") || (mNickName.charAt(mNickName.length() - 1) == '_') || (mNickName.charAt(mNickName.length() - 1) == '.')) {
			mAct.showToast(getString(R.string.special_char_nickname));
			mRNickName.postDelayed(new Runnable() {

				@Override
				public void run() {
					mEtNickName.requestFocus();
					mAct.showKeyBoard(mEtNickName);
				}
			}, 300);
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Swaps the activity's focus list for the nickname row and complete button; unlike the
		// email/phone screen, resuming does not refocus the field or reopen the keyboard.
		ArrayList<View> arrId = new ArrayList<>();
		arrId.add(mRNickName);
		arrId.add(mBtnComplete);
		((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
		((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
	}

	@Override
	protected String titleActionBar() {
		return null;
	}

}
