/*
 * Base activity that the app's screens extend. It ties screen lifecycle to shared networking, push
 * registration, update checks, the security provider and soft-keyboard tracking. onCreate sets up
 * GCM, the update check and, on the home screen in release config, an asynchronous provider
 * install. onResume registers this activity as VegaRequest's session-timeout handler and onPause
 * clears it, so only the resumed activity handles timeouts. onDestroy undoes the setup: it removes
 * the keyboard listener, cancels GCM registration and pending requests, and finishes the app when
 * the home screen goes away. Subclasses must override handlAppForceKilled to return true, and they
 * supply auto-login, the content view id and the Gcm helper.
 */
package vn.com.mimenix.projectbase;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import vn.com.mimenix.projectbase.adapterV1.VegaRequestV1;
import vn.com.mimenix.projectbase.checkupdate.CheckUpdateApi;
import vn.com.mimenix.projectbase.gcm.Gcm;
import vn.com.mimenix.projectbase.homescreen.BaseNavigationController;
import vn.com.mimenix.projectbase.mainMenu.MainMenuStack;
import vn.com.mimenix.projectbase.network.AutoValidateListener;
import vn.com.mimenix.projectbase.network.VegaRequest;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.AddRequestUtil;
import vn.com.mimenix.projectbase.util.ApplicationState;
import vn.com.mimenix.projectbase.util.ConstantBase;
import vn.com.mimenix.projectbase.util.VLog;
import vn.com.mimenix.projectbase.util.VolleyUtil;
import vn.com.mimenix.projectbase.volleyextend.OnSessionTimeout;

public abstract class ActivitiBase extends AppCompatActivity implements AddRequestTag,BaseNavigationController, ProviderInstaller.ProviderInstallListener, OnSessionTimeout {
    protected Toast toast;
    protected ProgressDialog progressDialog;
    /**
     * Holds the IDs of actions that currently want the action-bar spinner; the spinner stays
     * visible while the set is non-empty.
     */
    private Set<Long> mapProgressActionBar;
    protected ArrayList<BaseNavigationController> listNavigationController;
    private int keyboardHeight;
    /**
     * Starts true and turns false only in onCreate, so the action-bar setters do nothing before
     * creation and after destruction.
     */
    public boolean isDestroyed = true;
    /**
     * Set in onActivityResult after the Play Services error dialog returns, and consumed once in
     * onPostResume.
     */
    private boolean mRetryProviderInstall = false;
    private int ERROR_DIALOG_REQUEST_CODE = 1;
    /**
     * Records that the global layout listener was added, so attachKeyboardListeners adds it at
     * most once and onDestroy knows to remove it.
     */
    private boolean isAttackListenKeyboardShow = false;
    private boolean isKeyboradShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base implementation returns false, so any subclass that does not override
        // handlAppForceKilled to return true fails here at creation.
        if (!handlAppForceKilled()) {
            throw new RuntimeException("Tamdv You need handle activity force killed by sameple code below hehe");
        }
        mapProgressActionBar = new HashSet<>();
        isDestroyed = false;
        initGcm();
        doCheckUpdate();
        // The provider install runs only for the home screen when the dev_mode resource is false;
        // in every other case, including non-home screens, the log line below is written instead.
        if (isHomeScreen() && !getResources().getBoolean(R.bool.dev_mode)) {
            ProviderInstaller.installIfNeededAsync(this, this);
        } else {
            Log.e("mKid", "You in dev mode, please change when release config.xml");
        }
    }
    protected boolean handlAppForceKilled() {
        return false;
    }

    @Override
    public AddRequestUtil getAddRequestTag() {
        // The AddRequestUtil is created lazily under a lock on the class, then reused for this
        // activity's requests; onDestroy cancels everything it tracks.
        if (addRequestUtil == null) {
            synchronized (ActivitiBase.class) {
                if (addRequestUtil == null) {
                    addRequestUtil = new AddRequestUtil();
                }
            }
        }
        return addRequestUtil;
    }

    public AddRequestUtil addRequestUtil;
    private Gcm.RegisterBackground registerGcm;

    /**
     * Registration starts only when the subclass marks this screen for it, a GCM id resource is
     * set, and getGcmUtil returns non-null. The returned task is kept so onDestroy can cancel it.
     */
    protected void initGcm() {
        if (isCreenRegisterGcm() && isEnableGcm() && getGcmUtil() != null) {
            registerGcm = getGcmUtil().init();
        }
    }

    /**
     * Only the first active action turns the spinner on, and a repeated ID is stored once. For
     * example, show(1), show(2), hide(1) leaves it visible, and hide(2) hides it.
     */
    public void showActionbarProgress(long actionName) {
    	if (mapProgressActionBar.size() == 0) {
    		setSupportProgressBarIndeterminateVisibility(true);
    	}
    	mapProgressActionBar.add(actionName);
    }

	public void hideActionBarProgress(long actionName) {
        // Removing an ID that was never added changes nothing, but the spinner is still hidden if
        // the set is empty.
        mapProgressActionBar.remove(actionName);
		if (mapProgressActionBar.isEmpty()) {
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}

    protected boolean isCreenRegisterGcm() {
        return false;
    }

    protected boolean isHomeScreen() {
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        if (isAttackListenKeyboardShow) {
            View root = getWindow().getDecorView().findViewById(android.R.id.content);
            // API 16 added removeOnGlobalLayoutListener, and older versions only have the older
            // name for the same call.
            if (Build.VERSION.SDK_INT>=16) {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            }
            else {
                root.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
            }
        }
        if (registerGcm != null) {
            registerGcm.cancel(true);
        }
        if (addRequestUtil != null) {
            addRequestUtil.cancelAllRequest();
        }
        isDestroyed = true;
        // Only the home screen's destruction finishes the app through VolleyUtil; other screens
        // just log.
        if (isHomeScreen()) {
            VolleyUtil.finishApp(getApplication());
        } else {
            VLog.e("Please set this is home?");
        }
        super.onDestroy();
    }

    protected boolean isEnableGcm() {
        // GCM counts as enabled exactly when the gcm_id string resource is non-empty.
        return !TextUtils.isEmpty(getString(R.string.gcm_id));
    }

    public boolean isEnableCroton() {
    	return false;
    }

    public void showProgressDialog(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    	// One dialog per activity is created on first use and reused; the optional drawable from
    	// getProgressDialogDrawable is applied only at creation.
    	if (progressDialog == null) {
    		synchronized (getClass()) {
        		if (progressDialog == null) {
	        		progressDialog = new ProgressDialog(this);
	        		if (getProgressDialogDrawable() != null) {
						progressDialog.setIndeterminateDrawable(getProgressDialogDrawable());
					}
        		}
    		}
    	}

    	progressDialog.setMessage(message);
    	// The cancel listener and cancelable flag are replaced on every call, and canceling by
    	// touching outside is always off.
    	progressDialog.setOnCancelListener(cancelListener);
    	progressDialog.setCancelable(cancelable);
    	progressDialog.setCanceledOnTouchOutside(false);
    	progressDialog.show();
    }

    protected Drawable getProgressDialogDrawable() {
    	return null;
    }

    public void showProgressDialog(String message, DialogInterface.OnCancelListener cancelListener) {
    	// This overload always makes the dialog cancelable with the back key.
    	showProgressDialog(message, true, cancelListener);
    }

    public void hideProgressDialog() {
        // Calling this before any dialog was shown does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    public void showToast(String content) {
        // Null or empty text is ignored. A single LENGTH_LONG Toast is created on first use and
        // then reused, with its text replaced on each call.
        if (!TextUtils.isEmpty(content)) {
            if (toast == null) {
                synchronized (getClass()) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
                }
            }
            toast.setText(content);
            toast.show();
        }
    }
    public void showAlert(String message) {
        // Shows a plain message dialog with one close button that only dismisses it.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(message)
                .setPositiveButton(R.string.close_dialog_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alertBuilder.create().show();
    }

    @Override
    public void onSessionTimeout() {
        try {
            // The handler can be called off the main thread, so the auto-login is posted to the UI
            // thread; any exception while posting is swallowed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AutoValidateListener validateListener = new AutoValidateListener() {
                        @Override
                        public void onValidateFinish() {
                            // Clears both request layers' flags once validation finishes, so a
                            // later expiry is handled again.
                            VegaRequest.isAlreadyHandleSessionExpired = false;
                            VegaRequestV1.isAlreadyHandleSessionExpired = false;
                        }
                    };
                    autoLoginWhenSesstionTimeout(validateListener);
                }
            });
        } catch (Exception e) {
		}
    }

    /**
     * The two session-expired flags are cleared only when the implementation calls
     * onValidateFinish on the listener it receives.
     */
    public abstract void autoLoginWhenSesstionTimeout(AutoValidateListener validateListener);
    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as in the foreground and makes this activity the target of VegaRequest
        // session timeouts.
        ApplicationState.getInstant().isResume = true;
        VegaRequest.onSessionTimeout = this;
        // Attached on every resume, but the isAttackListenKeyboardShow guard keeps it to a single
        // registration.
        attachKeyboardListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the handler here means that while no activity is resumed, VegaRequest holds no
        // timeout handler.
        ApplicationState.getInstant().isResume = false;
        VegaRequest.onSessionTimeout = null;
    }

    public abstract int getMainContentViewId();

    /**
     * May return null, and initGcm then skips registration.
     */
    protected abstract Gcm getGcmUtil();

    @Override
    public void onBackPressed() {
        if (listNavigationController != null) {
            // Controllers are asked in the order they were registered, and the first that returns
            // true consumes the back press.
            for (BaseNavigationController item : listNavigationController) {
                if (item.onBackHardButtonPress()) {
                    return;
                }
            }
        }
        // When the main menu stack handles back, a local broadcast announces the menu change.
        // Otherwise the activity finishes only with one or no back-stack entry.
        // With more entries, super.onBackPressed pops the fragment back stack.
        if (MainMenuStack.getInstant().onbackPress()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("base_main_menu_change_1205"));
        } else if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }


    public void setActionBarTitle(@StringRes int title) {
        setActionBarTitle(getString(title));
    }

    public void setActionBarTitle(String title) {
        setActionBarTitle(title, false);
    }

    public void setActionBarTitle(String title, boolean isToUpperCase) {
        // The call is ignored after destruction, without an action bar, or for a null title;
        // otherwise it switches the bar from logo to title.
        if (!isDestroyed && getSupportActionBar() != null && title != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            if (isToUpperCase) {
                getSupportActionBar().setTitle(title.toUpperCase(Locale.getDefault()));
            } else {
                getSupportActionBar().setTitle(title);
            }
        }
    }

    public void setActionBarLogo(@DrawableRes int logoResId) {
        // This is the inverse of setActionBarTitle: it hides the title and shows the given logo.
        if (!isDestroyed && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setLogo(logoResId);
        }
    }

    @Override
    public boolean onNavigationClick() {
        // Both navigation hooks return false by default, so the activity itself never consumes
        // these events.
        return false;
    }

    @Override
    public boolean onBackHardButtonPress() {
        return false;
    }


    /**
     * Each call replaces the whole list; a null varargs array leaves an empty list, so no
     * controller sees back presses.
     */
    public synchronized void setNavigationController(BaseNavigationController... controller) {
        listNavigationController = new ArrayList<>();
        if (controller != null){
	        for (BaseNavigationController item : controller) {
	            listNavigationController.add(item);
	        }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Every saved state carries the APP_IS_KILLED flag, so a bundle restored later shows the
        // activity was torn down with saved state.
        outState.putBoolean(ConstantBase.APP_IS_KILLED, true);
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onProviderInstalled() {
        Log.e("SSL", "ProviderInstalled");
    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        Log.e("SSL", "ProviderInstallFailed");
        // If the failure can be recovered, Play Services shows its dialog with
        // ERROR_DIALOG_REQUEST_CODE, and canceling it counts as unavailable. Its result comes back
        // through onActivityResult.
        if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            GooglePlayServicesUtil.showErrorDialogFragment(
                    errorCode,
                    this,
                    ERROR_DIALOG_REQUEST_CODE,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onProviderInstallerNotAvailable();
                        }
                    });
        } else {
            onProviderInstallerNotAvailable();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the error dialog's request code schedules one more install attempt,
        // whatever the resultCode.
        if (requestCode == ERROR_DIALOG_REQUEST_CODE) {
            mRetryProviderInstall = true;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The retry runs here, after the activity has fully resumed. The flag is then reset so
        // each dialog result causes at most one retry.
        if (mRetryProviderInstall) {
            ProviderInstaller.installIfNeededAsync(this, this);
        }
        mRetryProviderInstall = false;
    }

    private void onProviderInstallerNotAvailable() {
        Log.e("SSL", "ProviderInstallerNotAvailable");
    }

   	public boolean isShowSoftKeyboard() {
   		return isKeyboradShow;
   	}

    public int getKeyboardHeight() {
   		return keyboardHeight;
   	}

    protected boolean needListenKeyboardShow() {
    	return false;
    }

    protected void attachKeyboardListeners() {
    	// Subclasses opt in through needListenKeyboardShow; without it, no keyboard state or
    	// broadcasts are produced.
    	if(isAttackListenKeyboardShow || !needListenKeyboardShow()){
    		return;
    	}
    	final View root = getWindow().getDecorView().findViewById(android.R.id.content);
    	root.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    	isAttackListenKeyboardShow = true;
    }
    private  ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            View root = getWindow().getDecorView().findViewById(android.R.id.content);

            // A large gap between the root view and the content view means the soft keyboard is shown
            int heightDiff = root.getRootView().getHeight() - root.getHeight();
            int contentViewTop = getWindow().findViewById(android.R.id.content).getTop();
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ActivitiBase.this);

            // Pixel gaps of 150 or less count as no keyboard. A broadcast is sent on every layout
            // pass, even when the state has not changed.
            if(heightDiff <= 150){
                Intent i = new Intent("keyboard_hide");
                localBroadcastManager.sendBroadcast(i);
                isKeyboradShow = false;
                keyboardHeight =0;
            }else {
                // This local shadows the field, which is written explicitly below. For example,
                // with a 1920-pixel root view, a 1200-pixel content view and a content top of 75,
                // the gap is 720 and the reported height is 645.
                int keyboardHeight =heightDiff-contentViewTop;
                Intent i = new Intent("keyboard_visible");
                i.putExtra("keyboard_height", keyboardHeight);
                localBroadcastManager.sendBroadcast(i);
                isKeyboradShow = true;
                ActivitiBase.this.keyboardHeight =keyboardHeight;
            }
        }
    };

    protected CheckUpdateApi getCheckUpdateApi(){
    	return null;
    }

    protected void doCheckUpdate(){
    	// With the default null API no update check runs. Otherwise the activity is passed as both
    	// arguments.
    	if (getCheckUpdateApi()!= null) {
    		getCheckUpdateApi().checkUpdate(this, this);
		}
    }
}
