/*
 * Hosts the account SDK's screens in one activity. onCreate reads the "screen show" extra, picks
 * the header logo from the singleton's service type, and hands off to showHomeScreen. That method
 * copies the caller's callback objects from TransportData into the NativeVegaID singleton's
 * listener fields and then shows a fragment, runs a profile fetch, or logs out. The back and close
 * buttons pop the fragment back stack or finish, and closing reports to the singleton's close
 * listener. Activity results go to the fragment in the container and to doGetToken, and touches
 * outside registered views hide the soft keyboard.
 */
package vn.com.mimenix.clipvn.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.List;

import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDGetProfile;
import vn.com.mimenix.clipvn.api.VegaIDLogout;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.object.OnLogoutListener;
import vn.com.mimenix.clipvn.object.OnVegaIDGetAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIDLoginGameListener;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIdLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.OnVegaIdVerifyListener;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentInappProduct;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentLogin;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentRegister;
import vn.com.mimenix.clipvn.screen.VegaIDHistoryGaba;
import vn.com.mimenix.clipvn.screen.VegaIDUpdateEmailOrPhoneFragment;
import vn.com.mimenix.clipvn.screen.VegaIDUpdateNickNameFragment;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.TransportData;
import vn.com.mimenix.vegagoogle.GooglePlusGetToken;

public class VegaIDActivityHome extends NativeActivityBase implements
		Constant {
	private TextView mBtnIntro, mBtnRule, mBtnHelp;
	/**
	 * Holds the "screen show" extra; getStringExtra can overwrite the empty default with null, and
	 * showHomeScreen then finishes the activity.
	 */
	private String mAction = "";
	private boolean mStatusPlayFast = true;
	/**
	 * Set to R.drawable.logo in onCreate and replaced through setIcon.
	 */
	private int mLogo = 0;
	private boolean isEnableRegisterWithPhoneMail = true;
	public boolean isFocusPassword;
	private OnVegaIdLoginListener mListener;
	/**
	 * onRequestPermissionsResult matches the literal 10393 instead of this field, so both must
	 * change together.
	 */
	public int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 10393;
	public CallbackManager mCallBackManager;
	private FragmentManager mFragment;
	public GooglePlusGetToken doGetToken;
	/**
	 * Captured in onCreate; the screen size getters fail if called before that.
	 */
	private Display display;
	/**
	 * Views whose on-screen area counts as "inside" for dispatchTouchEvent; while the list is
	 * empty, no tap hides the keyboard.
	 */
	private ArrayList<View> mArrViewIdFocus;

	public VegaIDActivityHome() {
		isFocusPassword = false;
	}

	/**
	 * When the inherited isError equals -102, this sends a sticky broadcast and reports
	 * onClose(true), then resets the code. It then falls through to onClose(false), so in that
	 * case the close listener is called twice, first with true.
	 */
	private View.OnClickListener mOnCloseNavigationBarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if (isError == -102) {
				Intent intent = new Intent("com.action.LOGIN_DIFFERENT_DEVICE");
				sendStickyBroadcast(intent);
				if(NativeVegaID.getInstance().mOnCloseSDKListener != null) {
					NativeVegaID.getInstance().mOnCloseSDKListener.onClose(true);
				}
				isError = 0;
			}
			if(NativeVegaID.getInstance().mOnCloseSDKListener != null) {
				NativeVegaID.getInstance().mOnCloseSDKListener.onClose(false);
			}
			finish();
		}
	};

	private View.OnClickListener mOnBackNavigationBarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackNavigationClick();
		}
	};

	private void onListener() {

	}

	/**
	 * super.onBackPressed() already pops one back stack entry, or finishes on the root screen;
	 * only then is the SDK reported closed.
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed() already pops one back stack entry, or finishes on the root screen;
		// only then is the SDK reported closed.
		super.onBackPressed();
		mFragment = getSupportFragmentManager();
		if (mFragment.getBackStackEntryCount() == 0) {
			// With a single back stack entry, the pop leaves a count of 0, so the activity also
			// closes; finish is posted to run after this call returns.
			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (NativeVegaID.getInstance().mOnCloseSDKListener != null) {
						NativeVegaID.getInstance().mOnCloseSDKListener.onClose(false);
					}
					finish();
				}
			});
		}
	}

	/**
	 * Binds the footer views; onCreate runs this after showHomeScreen.
	 */
	private void init() {
		mBtnIntro = (TextView) findViewById(R.id.btn_intro);
		mBtnRule = (TextView) findViewById(R.id.btn_rules);
		mBtnHelp = (TextView) findViewById(R.id.btn_help);
		mRlFooter = (RelativeLayout) findViewById(R.id.footer);
	}

	public int getScreenWidth() {
		return display.getWidth();

	}

	public int getScreenHeight() {
		return display.getHeight();
	}

	/**
	 * toolbar is inherited, and its height is 0 until it has been laid out.
	 */
	public int getToolbarHeight() {
		return toolbar.getHeight();
	}

	/**
	 * Runtime permission requests exist only from API 23, so older devices skip this.
	 * READ_PHONE_STATE is requested only when not yet granted, and the answer arrives in
	 * onRequestPermissionsResult.
	 */
	private void checkPhonePermission() {
		if (Build.VERSION.SDK_INT >= 23) {
			int hasCallPhonePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			List<String> permissions = new ArrayList<String>();
			if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_PHONE_STATE);
			}
			if (!permissions.isEmpty()) {
				requestPermissions(permissions.toArray(new String[permissions.size()]),
						REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
			}
		}
	}

	/**
	 * For this activity's request code, grants are only logged and denials do nothing; other codes
	 * go to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 10393: {
				for(int i = 0; i < permissions.length; i++) {
					if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						Log.e("open permission", permissions[i].toString());
					} else if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
					}
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the application's callback manager rather than creating one.
		mCallBackManager = ApplicationBaseVegaID.mCallBackManager;
		mArrViewIdFocus = new ArrayList<View>();
		display = getWindowManager().getDefaultDisplay();
		mLogo = R.drawable.logo;
		Intent intent = getIntent();
		if (intent != null) {
			mAction = intent.getStringExtra("screen show");
		}
		// isDestroyed comes from the base class; when it is set, no screen is chosen and no
		// listeners are bound.
		if (!isDestroyed) {
			checkPhonePermission();
			doGetToken = new GooglePlusGetToken(VegaIDActivityHome.this);
			// Service types not listed here keep whatever title image the layout set.
			if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAID) {
				mTvTitle.setImageResource(R.drawable.vegaid);
			} else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
				mTvTitle.setImageResource(R.drawable.logo_game);
			} else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
				mTvTitle.setImageResource(R.drawable.logo_gamexid);
			} else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.GABAID) {
				mTvTitle.setImageResource(R.drawable.gaba);
			}
			mBtnBackNavigationBar
					.setOnClickListener(mOnBackNavigationBarListener);
			mBtnCloseNativegationBar
					.setOnClickListener(mOnCloseNavigationBarListener);
			// May already call finish, as with the logout action, before init runs.
			showHomeScreen();
			init();
			onListener();
		}
	}

	public void setIcon(int icon) {
		mLogo = icon;
	}

	public int getIcon() {
		return mLogo;
	}

	public boolean enablePlayFast() {
		return NativeVegaID.getInstance().isQuickLogin;
	}

	public void setStatusPlayFast(boolean status) {
		mStatusPlayFast = status;
	}

	/**
	 * Each case casts the object stored under "put callback interface" to its own listener type,
	 * so the caller must have stored a matching type or the cast throws ClassCastException. A null
	 * or empty action finishes the activity; an unknown one shows nothing.
	 */
	private void showHomeScreen() {
		if (mAction != null && (mAction == null || !mAction.isEmpty())) {
			switch (mAction) {
				case "show login game":
					NativeVegaID.getInstance().mLoginGameListener = (OnVegaIDLoginGameListener) TransportData
							.getInstant().getObject("put callback interface");
					showHomeScreenContent(new VegaIDFragmentLogin(), null);
					break;
				case "show login":
					NativeVegaID.getInstance().mLoginListener = (OnVegaIdLoginListener) TransportData
							.getInstant().getObject("put callback interface");
					showHomeScreenContent(new VegaIDFragmentLogin(), null);
					break;

				case "show account information":
					NativeVegaID.getInstance().mShowAccountListener = (OnVegaIDShowAccountInfoListener) TransportData
							.getInstant().getObject("put callback interface");
					NativeVegaID.getInstance().mPaymentListener = (OnVegaIdPaymentListener) TransportData
							.getInstant().getObject("passing callback payment");
					showHomeScreenContent(new VegaIDFragmentAccountController(),
							null);
					break;

				// Shows no fragment; the result is delivered through the get-account listener set
				// just above.
				case "get account information":
					NativeVegaID.getInstance().mGetAccountLisnter = (OnVegaIDGetAccountInfoListener) TransportData
							.getInstant().getObject("put callback interface");
					VegaIDGetProfile getProfile = new VegaIDGetProfile(
							this, null, "");
					getProfile
							.setType(2);
					getProfile.getProfile();
					break;

				case "verify":
					// Without a signed-in account, nothing is shown and the activity stays open,
					// empty.
					if (NativeVegaID.getInstance().mAccount != null) {
						NativeVegaID.getInstance().mVerifyListener = (OnVegaIdVerifyListener) TransportData
								.getInstant().getObject("put callback interface");
						showHomeScreenContent(new VegaIDUpdateEmailOrPhoneFragment(), null);
					}
					break;
				// Clears the in-memory account and the remembered token before telling the caller,
				// then closes without showing a screen.
				case "Action logout by Intent":
					NativeVegaID.getInstance().mAccount = null;
					PreferenceUtil.removeRememberToken(this);
					OnLogoutListener listener = (OnLogoutListener) TransportData
							.getInstant().getObject("put callback interface");
					listener.onResult(getString(R.string.logout_success));
					this.finish();
					break;
				case "gaba show history":
					showHomeScreenContent(new VegaIDHistoryGaba(), null);
					break;

				case "show register screen":
					NativeVegaID.getInstance().mLoginListener = (OnVegaIdLoginListener) TransportData
							.getInstant().getObject("put callback interface");
					showHomeScreenContent(new VegaIDFragmentRegister(), null);
					break;

				case "show update nickname":
					Bundle bundle = new Bundle();
					bundle.putString("type login", "auto login");
					showHomeScreenContent(new VegaIDUpdateNickNameFragment(),
							bundle);
					break;
				// Same wiring and screen as "show account information".
				case "show history":
					NativeVegaID.getInstance().mShowAccountListener = (OnVegaIDShowAccountInfoListener) TransportData
							.getInstant().getObject("put callback interface");
					NativeVegaID.getInstance().mPaymentListener = (OnVegaIdPaymentListener) TransportData
							.getInstant().getObject("passing callback payment");
					showHomeScreenContent(new VegaIDFragmentAccountController(),
							null);
					break;
			}
		} else {
			finish();
		}
	}

	/**
	 * Unlike onBackPressed, finishing here does not call the close listener.
	 */
	private void onBackNavigationClick() {

		mFragment = getSupportFragmentManager();
		if (mFragment.getBackStackEntryCount() > 0) {
			mFragment.popBackStack();
		} else {
			finish();
		}

	}

	@Override
	protected void onMainScreenChangeListener(Fragment currentFragment) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only when resultCode is not 0 (RESULT_CANCELED) and data is
		// present.
		if (resultCode != 0) {
			if(data != null) {
				Fragment fmt = getSupportFragmentManager().findFragmentById(R.id.container);
				if(fmt instanceof VegaIDFragmentAccountController) {
					fmt.onActivityResult(requestCode, resultCode, data);
				}
				else if(fmt instanceof NativeFragmentBaseCheckNetwork) {
					fmt.onActivityResult(requestCode, resultCode, data);
				}
				if(fmt instanceof VegaIDFragmentInappProduct) {
					fmt.onActivityResult(requestCode, resultCode, data);
				}
				// If doGetToken is null, a fresh GooglePlusGetToken is built and receives the same
				// result.
				try {
					doGetToken.onActivityResult(requestCode, resultCode, data);
				} catch (NullPointerException e) {
					doGetToken = new GooglePlusGetToken(this);
					doGetToken.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Forwards every touch to the account controller's mTouch, with failures only logged, before
	 * doing keyboard handling.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Fragment fmt = getSupportFragmentManager().findFragmentById(R.id.container);
		if (fmt instanceof VegaIDFragmentAccountController) {
			try {
				((VegaIDFragmentAccountController) fmt).mTouch.onTouch(event);
			} catch (Exception e) {
				Log.e("ex", e.toString());
			}
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = this.getCurrentFocus();
			// Example: one registered field at screen (0,100) measuring 300x50; a tap at (150,400)
			// lies outside it, so focus is cleared and the keyboard is hidden. The event always
			// continues to super.
			if (!mArrViewIdFocus.isEmpty()) {
				int i = 0;
				for (; i < mArrViewIdFocus.size(); i++) {
					if (isViewContains(mArrViewIdFocus.get(i), (int) event.getRawX(), (int) event.getRawY())) {
						break;
					}
				}
				if (i == mArrViewIdFocus.size() && v != null) {
					v.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/*
	 * Add edit text focus
	 */
	public void setViewIdFocus(ArrayList<View> arrViewIdFocus) {
		// Keeps the caller's list by reference, not a copy; the list must be non-null because
		// dispatchTouchEvent calls isEmpty on it.
		mArrViewIdFocus = arrViewIdFocus;
	}

	/*
	 * remove all views is added focus
	 */
	public void clearArrViewIdFocus() {
		// Clears the same list object passed to setViewIdFocus, so the caller's list is emptied
		// too.
		if (mArrViewIdFocus.size() != 0) {
			mArrViewIdFocus.clear();
		}
	}

	/*
	 * check point is in view
	 */
	private boolean isViewContains(View view, int rx, int ry) {
		try {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			int w = view.getWidth();
			int h = view.getHeight();
			if (rx < x || rx > x + w || ry < y || ry > y + h) {
				return false;
			}
		} catch (Exception e) {
			Log.e("exception", e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Tells the show-account listener with the LOGOUT type before destroyData resets the
	 * singleton, then asks the server to log out and closes.
	 */
	public void logoutApp() {
		if (NativeVegaID.getInstance().mShowAccountListener != null) {
			NativeVegaID.getInstance().mShowAccountListener.onChanged(
					"Đăng xuất thành công", null, SDKHelper.VegaIDUpdateAccountType.LOGOUT);
		}
		NativeVegaID.getInstance().destroyData();
		VegaIDLogout logout = new VegaIDLogout(this, null);
		logout.doLogout();
		finish();
	}

	public void enableRegisterWithPhoneMail(boolean isShowMailPhone) {
		isEnableRegisterWithPhoneMail = isShowMailPhone;
	}

	public boolean checkEnableRegisterWithPhoneMail() {
			// Reads the singleton's isVerifyMailPhone flag rather than the field set by
			// enableRegisterWithPhoneMail.
			return NativeVegaID.getInstance().isVerifyMailPhone;
	}

	public void showLoginScreen() {
		showHomeScreenContent(new VegaIDFragmentLogin(), null);
	}

	@Override
	protected Intent getIntentStartSplash() {
		// Used by the base activity as the target for its splash restart.
		return new Intent(this, VegaIDActivityHome.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A one-shot flag: it is reset before finishing, so setting isCloseSDK makes the next
		// resume close this activity once.
		if(NativeVegaID.getInstance().isCloseSDK) {
			NativeVegaID.getInstance().isCloseSDK = false;
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
