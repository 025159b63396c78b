/*
 * Shows the protected-OTP confirmation screen and fills in where the code goes, using the shared
 * account in NativeVegaID: the mobile number when present, otherwise the email, otherwise a single
 * dot.
 */
package vn.com.mimenix.clipvn.screen;

import android.widget.EditText;
import android.widget.TextView;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.Utils;

public class VegaIDConfirmProtectedOtpFragment extends
		NativeFragmentBaseCheckNetwork {

	private EditText mInput;
	private TextView mTypeTakeOtp;
	private TextView mPhone;
	private TextView mReload;
	private TextView mActive;

	@Override
	protected String setTagAddRequestUtil() {
		// Reports no request tag, and an empty action bar title below.
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.confirm_protected_otp_layout;
	}

	@Override
	protected void initViewObject() {

		mTypeTakeOtp = (TextView) mRoot
				.findViewById(R.id.protected_confirm_type_label);
		mPhone = (TextView) mRoot
				.findViewById(R.id.protected_confirm_phone_take_otp);

		mReload = (TextView) mRoot
				.findViewById(R.id.protected_confirm_reload_OTP);

		mActive = (TextView) mRoot
				.findViewById(R.id.protected_confirm_active);

		mInput = (EditText) mRoot.findViewById(R.id.protected_confirm_input_otp);
		
		VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;

		String inputPhone = "";
		boolean isPhone = false;

		// Mobile wins over email when both are non-empty. isPhone selects the phone formatter
		// (with 3) over the email formatter; "." appears only when both are null or empty.
		if (account.mMobile != null && account.mMobile.length() > 0) {
			isPhone = true;
			inputPhone = account.mMobile;
		} else {
			if (account.mEmail != null && account.mEmail.length() > 0) {
				inputPhone = account.mEmail;
			}
		}

		mPhone.setText(isPhone ? Utils.showPhoneNumber(inputPhone, 3)
				: inputPhone.length() > 0 ? Utils.showEmail(inputPhone)
						: ".");
		
	}

	@Override
	protected String titleActionBar() {
		return "";
	}

}
