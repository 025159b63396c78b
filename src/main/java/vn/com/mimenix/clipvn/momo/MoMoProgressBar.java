/*
 * Owns at most one blocking progress dialog plus a main-looper handler; showing a new dialog first
 * closes the old one, and a timed close can be scheduled.
 */
package vn.com.mimenix.clipvn.momo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Progress dialog shown while the MoMo app is being called; it can be closed after a delay in case
 * no answer comes back.
 */
public class MoMoProgressBar {
	private ProgressDialog mDialog;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mDismiss = new Runnable() {
		@Override
		public void run() {
			dimissProgessDialog();
		}
	};

	public MoMoProgressBar() {
	}

	public void showProgessDialog(Context context, String message) {
		// Closes any previous dialog and cancels a pending timed close, so mDialog never points at
		// two dialogs at once.
		dimissProgessDialog();
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(message);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	public void forceDimissProgessDialog(long delayMillis) {
		// Any earlier timer is removed first, so the last delay requested wins.
		mHandler.removeCallbacks(mDismiss);
		mHandler.postDelayed(mDismiss, delayMillis);
	}

	public void dimissProgessDialog() {
		mHandler.removeCallbacks(mDismiss);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
