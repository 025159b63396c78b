/*
 * Hosts the VegaID SDK billing screens. onCreate wires the navigation bar buttons, picks a title
 * logo from NativeVegaID's service type and requests the balance. The balance callback calls
 * showView, which reads the intent's "flag" extra into the public type field and shows the
 * matching payment fragment. onBackPressed and onBackNavigationClick use that same type to return
 * to the flow's first fragment, or close the activity when the back stack is empty. Fragments can
 * take over back handling through setNextFragment(false) with setOnBackPress, and can register
 * views that keep keyboard focus through setViewIdFocus, while state reaches the rest of the SDK
 * through the NativeVegaID singleton's fields and listeners.
 */
package vn.com.mimenix.clipvn.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.SDKRecharseCoinObject;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentRechargeVxu;
import vn.com.mimenix.clipvn.screen.VegaIDPayPackageFragment;
import vn.com.mimenix.clipvn.screen.VegaIDPaymentGaba;
import vn.com.mimenix.clipvn.screen.VegaIDRechargeCoinFragment;
import vn.com.mimenix.clipvn.screen.VegaIDRechaseZenIDFragment;
import vn.com.mimenix.clipvn.util.TaskVegaID;
import vn.com.mimenix.clipvn.util.TransportData;

public class VegaIDActivityBilling extends NativeActivityBase {
	/**
	 * When true, back actions use the type-based fragment reset; when false they go to onBackPress
	 * instead.
	 */
	private boolean isNextFragment = true;
	private FragmentManager mFragment;
	public boolean isShown = false;
	private Intent intent;
	/**
	 * Must be set through setOnBackPress before setNextFragment(false), since both back paths call
	 * it without a null check.
	 */
	OnBackPressNavigationButtonClick onBackPress;

	public void setNextFragment(boolean isNext) {
		this.isNextFragment = isNext;
	}

	private View.OnClickListener mOnCloseNavigationBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The -102 case first sends a sticky LOGIN_DIFFERENT_DEVICE broadcast, reports
			// onClose(true) and resets isError. The listener therefore gets onClose(true) followed
			// by onClose(false) on the same click.
			if (isError == -102) {
				Intent intent = new Intent("com.action.LOGIN_DIFFERENT_DEVICE");
				sendStickyBroadcast(intent);
				if (NativeVegaID.getInstance().mOnCloseSDKListener != null) {
					NativeVegaID.getInstance().mOnCloseSDKListener.onClose(true);
				}
				isError = 0;
			}
			if (NativeVegaID.getInstance().mOnCloseSDKListener != null) {
				NativeVegaID.getInstance().mOnCloseSDKListener.onClose(false);
			}
			
			// Posting defers finish until the click handler has returned.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
			
		}
	};

	private View.OnClickListener mOnBackNavigationBarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackNavigationClick();
		}
	};

	@Override
	protected Intent getIntentStartSplash() {
		return null;
	}

	@Override
	protected void onMainScreenChangeListener(Fragment fragment) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first, so the back stack count below is read after the
		// framework's default back handling.
		super.onBackPressed();

		if (isNextFragment == false) {
			hideKeyBoard();
			onBackPress.onClick();
		} else {
			mFragment = getSupportFragmentManager();
			if (mFragment.getBackStackEntryCount() > 0) {
				// With one entry left, the up arrow is hidden.
				if (mFragment.getBackStackEntryCount() == 1) {
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				}
				// The type string set by showView picks which first fragment to rebuild; a type
				// matching none of the five leaves the screen as it is.
				if (type.equals("thanh to\u00e1n g\u00f3i c\u01b0\u1edbc")) {
					showHomeScreenClearBackStack(new VegaIDPayPackageFragment(), null);
				} else if (type.equals("thanh to\u00e1n g\u00f3i c\u01b0\u1edbc game")) {
					showHomeScreenClearBackStack(new VegaIDRechargeCoinFragment(), null);
				} else if (type.equals("n\u1ea1p vxu v\u00e0o t\u00e0i kho\u1ea3n vegaid")) {
					showHomeScreenClearBackStack(new VegaIDFragmentRechargeVxu(), null);
				}  else if (type.equals("thanh to\u00e1n cho gaba")) {
					showHomeScreenClearBackStack(new VegaIDPaymentGaba(),null);
				} else if (type.equals("recharge zen")) {
					showHomeScreenClearBackStack(new VegaIDRechaseZenIDFragment(),null);
				}

			} else {
				// An empty back stack closes the SDK: the close listener gets onClose(false), then
				// finish runs on the next message.
				new Handler().post(new Runnable() {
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

	}

	/**
	 * Makes the same decision as onBackPressed but without the framework's default handling, and
	 * it also hides the bar's back button when one entry remains.
	 */
	public void onBackNavigationClick() {
		if (isNextFragment == false) {
			hideKeyBoard();
			onBackPress.onClick();
		} else {
			mFragment = getSupportFragmentManager();
			if (mFragment.getBackStackEntryCount() > 0) {
				if (mFragment.getBackStackEntryCount() == 1) {
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					mBtnBackNavigationBar.setVisibility(View.GONE);
				}
				if (type.equals("thanh to\u00e1n g\u00f3i c\u01b0\u1edbc")) {
					showHomeScreenClearBackStack(new VegaIDPayPackageFragment(), null);
				} else if (type.equals("thanh to\u00e1n g\u00f3i c\u01b0\u1edbc game")) {
					showHomeScreenClearBackStack(new VegaIDRechargeCoinFragment(), null);
				} else if (type.equals("n\u1ea1p vxu v\u00e0o t\u00e0i kho\u1ea3n vegaid")) {
					showHomeScreenClearBackStack(new VegaIDFragmentRechargeVxu(), null);
				} else if (type.equals("thanh to\u00e1n cho gaba")) {
					showHomeScreenClearBackStack(new VegaIDPaymentGaba(),null);
				} else if (type.equals("recharge zen")) {
					showHomeScreenClearBackStack(new VegaIDRechaseZenIDFragment(),null);
				}
			} else {
				new Handler().post(new Runnable() {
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

	}

	
	public void setOnBackPress(OnBackPressNavigationButtonClick onback) {
		this.onBackPress = onback;
	}

	/**
	 * Holds the intent's "flag" extra; stays null until showView runs after the balance request
	 * answers.
	 */
	public String type;

	/**
	 * Each flag value maps to one fragment. Payment flows first copy their extras into
	 * NativeVegaID fields, and two of them also copy a callback from TransportData.
	 * mRechaseCoinObject is assigned before mExtGame because mExtGame is read from it. Without
	 * extras nothing is shown.
	 */
	private void showView() {

		if (intent.getExtras() != null) {
			type = intent.getExtras().getString("flag");
			if (type.equals("thanh to\u00e1n g\u00f3i c\u01b0\u1edbc")) {
				NativeVegaID.getInstance().mPackageMoney = intent.getExtras().getString("package amount");
				NativeVegaID.getInstance().mProductObject = (SDKProductObject) intent.getExtras().getSerializable("amount");

				showHomeScreenContent(new VegaIDPayPackageFragment(), null);
			} else if (type.equals("thanh to\u00e1n g\u00f3i c\u01b0\u1edbc game")) {

				NativeVegaID.getInstance().mPaymentListener = (OnVegaIdPaymentListener) TransportData.getInstant().getObject("put callback interface");
				NativeVegaID.getInstance().mRechaseCoinObject = (SDKRecharseCoinObject) intent.getExtras().getSerializable("amount");
				NativeVegaID.getInstance().mExtGame = NativeVegaID.getInstance().mRechaseCoinObject.getExtGame();

				showHomeScreenContent(new VegaIDRechargeCoinFragment(), null);
			} else if (type.equals("n\u1ea1p vxu v\u00e0o t\u00e0i kho\u1ea3n vegaid")) {
				showHomeScreenContent(new VegaIDFragmentRechargeVxu(), null);
			} else if (type.equals("thanh to\u00e1n cho gaba")) {
				NativeVegaID.getInstance().mPaymentListener = (OnVegaIdPaymentListener) TransportData.getInstant().getObject("put callback interface");
				showHomeScreenContent(new VegaIDPaymentGaba(), null);
			} else if (type.equals("recharge zen")) {
				showHomeScreenContent(new VegaIDRechaseZenIDFragment(), null);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The list is created before super.onCreate so dispatchTouchEvent never finds it null,
		// even before a fragment registers views.
		mArrViewIdFocus = new ArrayList<View>();
		super.onCreate(savedInstanceState);
		// A failed conversion report is only logged, so it cannot stop the billing screen from
		// opening.
		try {
			AdWordsConversionReporter.reportWithConversionId(this.getApplicationContext(), getString(R.string.conversion_id_payment),
					getString(R.string.conversion_name_payment), this.getClass().getSimpleName(), true);
		} catch (Exception e) {
			Log.e("error payment", e.toString());
		}
		intent = getIntent();

		mBtnBackNavigationBar.setOnClickListener(mOnBackNavigationBarListener);
		mBtnCloseNativegationBar.setOnClickListener(mOnCloseNavigationBarListener);
		// The back button starts hidden because the first fragment has nothing to go back to.
		mBtnBackNavigationBar.setVisibility(View.GONE);

		// SET TITLE
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAID) {
			mTvTitle.setImageResource(R.drawable.vegaid);
		} else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
			mTvTitle.setImageResource(R.drawable.logo_game);
		} else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			mTvTitle.setImageResource(R.drawable.logo_gamexid);
		} else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.GABAID) {
			mTvTitle.setImageResource(R.drawable.gaba);
		}

		// showView runs whether or not the balance request succeeded; the result flag is ignored.
		TaskVegaID.getBalace(this, new TaskVegaID.getBalanceListener() {
			@Override
			public void onResult(boolean isSuccess) {
				showView();
			}
		});
	}

	@Override
	protected void onPause() {
		hideProgressDialog();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideProgressDialog();
		Log.e("VEGA", "FLAG BILLING:" + NativeVegaID.getInstance().isCloseSDK);
		// isCloseSDK is a one-shot request from elsewhere in the SDK. It is reset here so the next
		// resume does not close again, and finish is posted to run after onResume returns.
		if (NativeVegaID.getInstance().isCloseSDK == true) {
			Log.e("VEGA", "CLOSE SDK BILLING");
			NativeVegaID.getInstance().isCloseSDK = false;
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					finish();

				}
			});
		}
	}

	/**
	 * Views inside which a tap keeps the current focus and keyboard; setViewIdFocus replaces the
	 * list.
	 */
	private ArrayList<View> mArrViewIdFocus;

	// Drops focus and hides the keyboard when a touch lands outside every registered view
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (mArrViewIdFocus.isEmpty() == false) {

				int i;
				for (i = 0; i < mArrViewIdFocus.size(); i++) {
					if (isViewContains(mArrViewIdFocus.get(i), (int) ev.getRawX(), (int) ev.getRawY()))
						break;
				}

				// i reaches the list size only when no registered view contained the tap.
				if (i == mArrViewIdFocus.size() && v != null) {
					v.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setViewIdFocus(ArrayList<View> arr) {
		// Keeps the caller's list itself rather than a copy, so clearArrViewIdFocus later empties
		// that same list.
		mArrViewIdFocus = arr;
	}

	public void clearArrViewIdFocus() {
		if (mArrViewIdFocus.size() != 0)
			mArrViewIdFocus.clear();

	}

	/**
	 * Edges are inclusive: a view at (100, 200) sized 50 by 40 contains (150, 240) but not (151,
	 * 240). Coordinates are screen-absolute, matching getRawX and getRawY.
	 */
	private boolean isViewContains(View view, int rx, int ry) {
		int[] l = new int[2];
		view.getLocationOnScreen(l);
		int x = l[0];
		int y = l[1];
		int w = view.getWidth();
		int h = view.getHeight();

		if (rx < x || rx > x + w || ry < y || ry > y + h) {
			return false;
		}
		return true;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a fragment of these four types in R.id.container gets the result; any other
		// fragment there gets nothing from here.
		Fragment monFragment = getSupportFragmentManager().findFragmentById(R.id.container);
		
		if(monFragment instanceof VegaIDPayPackageFragment){
			monFragment.onActivityResult(requestCode, resultCode, data);
		}
		
		if(monFragment instanceof VegaIDFragmentRechargeVxu){
			monFragment.onActivityResult(requestCode, resultCode, data);	
		}
		
		if(monFragment instanceof VegaIDRechargeCoinFragment){
			monFragment.onActivityResult(requestCode, resultCode, data);	
		}
		
		if(monFragment instanceof VegaIDRechaseZenIDFragment){
			monFragment.onActivityResult(requestCode, resultCode, data);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
