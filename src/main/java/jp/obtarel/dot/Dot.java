/*
 * Main game activity: a static initialiser loads the native libraries, and onCreate refuses to
 * start a second instance in the same process, checks for OpenGL ES 2.0, sets up the window,
 * cookies and a splash screen, starts trackers and then boots the game through DotBootController.
 * Lifecycle callbacks forward to PlatformProxyUtil, PlatformTrackingReceiver, CProxyManager and
 * DotBootController, and tell the page in the game WebView about background/foreground moves
 * through safeInvokeJS. State is shared with other classes through statics: gameViewController,
 * appController (the live instance) and urlschemeInfo. Other classes call back into the public
 * methods for URLs, sharing, package checks, exit and splash control, and several of them answer
 * into the WebView through PlatformProxyUtil.callCallbackWebView.
 */
package jp.obtarel.dot;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.ralnevan.android.sphybrid.AppConfig;
import com.ralnevan.android.sphybrid.GameSplashScreen;
import com.ralnevan.android.sphybrid.GameViewController;
import com.ralnevan.android.sphybrid.utils.Log;
import com.ralnevan.android.sphybrid.utils.ScreenUtils;
import com.ralnevan.android.sphybrid.widgets.WGFViewRect;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Locale;

import jp.obtarel.cproxy.CProxyManager;
import jp.obtarel.platform.PlatformProxy;
import jp.obtarel.platform.PlatformTrackingReceiver;

import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxHelper;

@TargetApi(11)
@SuppressLint({"SetJavaScriptEnabled", "InlinedApi"})
public class Dot extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener {

	public static final Boolean VEGA_BUILD = false;

    public static final boolean FABRIC_ENABLED = true;

	public static final boolean INTERNAL_BUILD = false;
	public static final boolean WARNING_180_MINS_ENABLED = false;

    public static final int TITLE_VIEW_TIME = 3000;

	static {
		// Runs once, when the class is initialised, so both libraries are present before any
		// native method here (setContentPath, showGL, purgeCachedData) can be called; the
		// PlatformProxy library is loaded before "game".
		PlatformProxy.loadLibrary();
		System.loadLibrary("game");
	}

	// Request codes let onActivityResult tell the web browser and boot mode selector results apart
	// from results of other sources.
	private static final int WEB_BROWSER_REQUEST_CODE = 8008;

	private static final String TAG = "Dot";
	// Preference key in the private "boot" SharedPreferences file.
	private static final String USEHARDWAREACCELERATION_STORAGE_KEY = "currentHardwarePrefKey";
	private static final boolean DEFAULT_HARDWAREPREF = true;
	private static final String SHOWING_SETTINGS_KEY = "Showing settings";
	private static final int BOOT_MODE_SELECTOR_REQUEST_CODE = 8007;

	// Static, so it outlives this instance and is shared with other classes; it is null until set
	// elsewhere, and every use here checks for null first.
	public static GameViewController gameViewController = null;

    // Created lazily by handleIntentFromProxyActivity and kept across activity instances because
    // it is static.
    private static UrlschemeInfo urlschemeInfo = null;

	// Set at the start of onCreate; getAppController and the hardware acceleration preference
	// methods read it.
	private static Dot appController = null;

	public ViewGroup rootView = null;
	public GameSplashScreen gameSplash = null;

	// Registered in onResume only while the screen is locked; it unregisters itself on the first
	// USER_PRESENT broadcast.
	private UnLockReceiver receiver = new UnLockReceiver();

	private final Handler handler = new Handler();
	
	// Makes sure the launch intent is passed to handleIntent at most once per instance.
	private boolean started = false;
	private Cocos2dxHandler mHandler = null;
	private boolean isPaused = false;
	// Decides whether a notification intent is reported as "background" or "notrunning".
	private boolean wasSentToOS = false;
    private RemoteNotificationInfo notificationInfo = null;

    // True only after the phone reports an idle call state; onPause resets it to false.
    private boolean callState = false;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		
		if (Log.isShowDebugLog()) {
			Log.i(TAG, "onCreate called");
		}

		super.onCreate(savedInstanceState);

		if (FABRIC_ENABLED) {
			// Crash reporting is started before the rest of the setup so that failures later in
			// onCreate are caught.
			Fabric.with(this, new Crashlytics());
		}

        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(this.TELEPHONY_SERVICE);
        PhoneStateListener listener = new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // CALL_STATE_IDLE sets callState to true; ringing and off-hook both leave it
                // false.
                switch(state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        callState = true;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        callState = false;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        callState = false;
                    default:
                        break;
                }
            }
        };
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

		// Stored before anything that reaches getAppController, such as bootGame below and
		// getHardwareAccelerationSetting.
		appController = this;
		Log.setDebugLogFlag(Log.printLocation.printLog_None);

		// Initialize Crittercism
		if (DotCrittercism.useCrittercism) {
			DotCrittercism.enable(this.getApplicationContext(),
					MetaDataUtils.getAppMetaData(this).getString(
							"crittercismAppID"));
		}

		DotCrittercism.enterFunction();
		mHandler = new Cocos2dxHandler(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PlatformTrackingReceiver.onCreate(this);

        // When the local notification receiver handles the launch itself it returns true and this
        // activity simply finishes (else branch).
        if (LocalNotificationReceiver.fromOnCreate(this) == false) {
            handleIntentFromProxyActivity(getIntent());

            ActivityManager mActiviyManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = mActiviyManager
                    .getRunningAppProcesses();
            String packageName  = this.getPackageName();
            // Finds this app's own process. If its pid already matches the recorded
            // DotBootController.dotProcessID and this activity is not the task root, another
            // instance is running in the same process. In that case this one finishes and raises
            // dualBootProtectionFlag, so onDestroy skips tearing down the shared state. Otherwise
            // the pid is recorded for later launches.
            for( ActivityManager.RunningAppProcessInfo process : processList ){
                if(packageName.equals(process.processName)){
                    if(DotBootController.dotProcessID == process.pid && this.isTaskRoot() == false){
                        //すでに起動済
                        DotCrittercism.Log.i(TAG, "Don't create an activity, when it've already created.");
                        finish();
                        DotBootController.dualBootProtectionFlag = true;
                        return;
                    } else {
                        DotBootController.dotProcessID = process.pid;
                        break;
                    }
                }
            }

            // A fresh instance starts logged out, whatever an earlier instance in this process had
            // stored.
            PlatformProxyUtil.loginSuccess = false;
            PlatformProxyUtil.Logined      = false;
            PlatformProxyUtil.LoginCallbackId = 0;

            // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x00020000 means
            // 2.0; a 3.0 device (0x00030000) passes, 1.1 (0x00010001) does not.
            if (!detectOpenGLES20()) {
                DotCrittercism.Log.i("activity", "don't support gles2.0");
                finish();
                return;
            }

            // AppConfig is initialised before getHardwareAccelerationSetting, which reads
            // AppConfig.useHardwareAccelerated.
            AppConfig.init(this);
            if (getHardwareAccelerationSetting()) {
                // Window flags are set before setContentView so they apply to the content view.
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
            ScreenUtils.init(this);

            // Creates the CookieSyncManager singleton that onPause, onResume and onStop later
            // fetch with getInstance.
            CookieSyncManager.createInstance(this);

            // cookies
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().removeExpiredCookie();

            PlatformBridge.context = getApplicationContext();
            PersistentCookie.context = getApplicationContext();

            // A black FrameLayout is the root container; the splash view and other views are added
            // to it.
            this.rootView = new FrameLayout(this);
            rootView.setBackgroundColor(0xff000000);
            setContentView(this.rootView);

            this.gameSplash = new GameSplashScreen(this, DotBootController
                    .createAutofitLayoutParams(DotBootController.getAutofitFrame()));
            this.gameSplash.loadBackground("game_splash.png");
            this.gameSplash.showProgressView();
            // showGameSplash needs rootView and gameSplash, so it comes after both are created.
            showGameSplash();

            initTracker();

			// The boot mode is set before bootGame, which boots with the current AppConfig boot
			// mode.
			AppConfig.setBootMode("production_dot_aws");

			// start bootstrapping the game
			DotBootController.bootGame(Dot.getAppController());

            // The launch intent is handled only if registering this activity as remote
            // notification listener succeeds.
            if (started == false && PlatformProxy.setRemoteNotificationListener(this)) {
                handleIntent(getIntent());
                started = true;
            }
			FacebookBridge.initFacebookBridge(this, savedInstanceState);
			GASDKBridge.initializeGa(this);			

			// Paired with enterFunction above; the early returns leave through the finish() paths
			// instead.
			DotCrittercism.exitFunction();
        } else {
            DotCrittercism.Log.i(TAG, "Finish LocalNotificationReceiver.fromOnCreate");
            finish();
        }
	}

	// Init Trackers
	private void initTracker() {
        // Each tracker runs in its own try block, so an exception from one does not stop the
        // other; errors are only logged.
        try
        {
            AppsFlyerLib.getInstance().startTracking(this.getApplication(), AppConfig.getDevKeyAppsflyers());
        }
        catch(Exception e) {
            Log.e("Dot", e.toString());
        }

        try
        {
            AdWordsConversionReporter.reportWithConversionId(this.getApplicationContext(),
                    AppConfig.getConversionIdInstallPr(),
                    AppConfig.getConversionLabelInstallPr(),
                    "0.00",
                    false);
        }
        catch(Exception e) {
            Log.e("Dot", e.toString());
        }
	}

	// The result comes back to onActivityResult under BOOT_MODE_SELECTOR_REQUEST_CODE.
	private void showBootModeSelector() {
		DotCrittercism.enterFunction();
		Intent selector = new Intent(this, BootModeSelector.class);
		startActivityForResult(selector, BOOT_MODE_SELECTOR_REQUEST_CODE);
	}
	
	public void showWebBrowser(String url) {
		DotCrittercism.enterFunction();
		Intent selector = new Intent(this, WebBrowser.class);
		// The URL goes to WebBrowser under the extra key "requiredURL".
		selector.putExtra("requiredURL", url);
		startActivityForResult(selector, WEB_BROWSER_REQUEST_CODE);		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FacebookBridge.saveSession(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DotCrittercism.enterFunction();
		// PlatformProxy gets the result first; if it returns true, it has consumed the result and
		// nothing below runs.
		if (!PlatformProxy.handleActivityResult(requestCode, resultCode, data)) {
			switch (requestCode) {
			case BOOT_MODE_SELECTOR_REQUEST_CODE:
				// Any result other than RESULT_OK opens the selector again, so the game never
				// boots without a mode.
				if (resultCode != RESULT_OK) {
					showBootModeSelector();
					return;
				} else {
					
					// -1 stays when there is no data or no "bootMode" extra, and the range check
					// then rejects it. Example: with three modes, indexes 0 to 2 boot and 3 or -1
					// reopen the selector.
					int  choosedBootMode = -1;
					if (data != null) {
						choosedBootMode = data.getIntExtra("bootMode", -1);
					}
					
					int bootModesId = getResources().getIdentifier("bootModes", "array", getPackageName());
					final String[] bootModeArray = getResources().getStringArray(bootModesId);
					if (choosedBootMode < 0 || bootModeArray.length <= choosedBootMode) {
						showBootModeSelector();
						return;
					} else {						
						// The chosen position is turned into the mode name from the same array the
						// selector showed, then the game is booted with it.
						AppConfig.setBootMode(bootModeArray[choosedBootMode]);
						DotBootController.bootGame(this);					
					}		
				}
				break;
			// A cancelled browser returns here without reaching FacebookBridge; RESULT_OK breaks
			// out and is forwarded.
			case WEB_BROWSER_REQUEST_CODE:
				if (resultCode != RESULT_OK) {
					return;
				}
				break;
			// Unknown request codes go to the framework and to the Google Play Games bridge, then
			// to FacebookBridge as well.
			default:
				super.onActivityResult(requestCode, resultCode, data);
				GPGSDKBridge.onActivityResultGPG(this, requestCode,
					resultCode, data);
			}
			FacebookBridge.onActivityResult(this, requestCode,
					resultCode, data);			
		}
	}

	@Override
	protected void onPause() {
        DotCrittercism.Log.i(TAG, "onPause called");
		// Writes in-memory cookies to storage before the app may be killed in the background.
		CookieSyncManager.getInstance().sync();
		PlatformProxyUtil.pause(this);
		PlatformTrackingReceiver.onPause(this);
        DotLoginSession.cancel();
		
		if (gameSplash != null) {
			gameSplash.hideProgressView();
		}
		
		// Cookies are saved only once a game view exists.
		if (gameViewController != null) {
			PersistentCookie.saveCookies();			
		}


		callState = false;

		// The script does nothing if kickmotor is not defined or has no
		// androidApplicationBackground function.
		String stringBuilder = "if (typeof kickmotor !== 'undefined') { if(kickmotor.nativefn.androidApplicationBackground) kickmotor.nativefn.androidApplicationBackground(); }";
		safeInvokeJS(stringBuilder);
		DotBootController.onPause();
		super.onPause();
        // Set last, after the framework's onPause; isPaused() reports it to other classes.
        isPaused = true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // The local notification receiver sees the new intent before handleIntent stores it as
        // this activity's intent.
        LocalNotificationReceiver.fromOnNewIntent(this, intent);
        handleIntent(intent);
 	}

	public boolean getCallState() {
		return this.callState;
	}

    public int getWebViewProgress() {
        // Returns -1 until the platform is initialised and the game view exists; after that it is
        // the WebView's load progress, 0 to 100.
        int progress = -1;
        if (PlatformProxy.isInitialized() && Dot.gameViewController != null) {
            progress = Dot.gameViewController.getWebView().getProgress();
        }
        return progress;
    }

	@Override
	protected void onResume() {
		DotCrittercism.Log.i(TAG, "Dot.onResume called");
		super.onResume();
        CookieSyncManager.getInstance().startSync();
		PlatformTrackingReceiver.onResume(this);
		PlatformProxyUtil.resume(this);
		
		if (PlatformProxy.isInitialized()) {
			if (Dot.gameViewController != null) {
				Dot.gameViewController.updateBalanceButton();
			}
		}

        if (gameSplash != null) {
            gameSplash.showProgressView();
        }
        // Prefers kickmotor's foreground hook and falls back to $.nativefn.onApplicationForeground
        // when kickmotor has no such hook.
        String stringBuilder = "if (typeof kickmotor !== 'undefined') { "+
                "if(kickmotor.nativefn.androidApplicationForeground) kickmotor.nativefn.androidApplicationForeground(); else $.nativefn.onApplicationForeground(); }";
        safeInvokeJS(stringBuilder);

        KeyguardManager km = (KeyguardManager)getSystemService(this.KEYGUARD_SERVICE);
        // While the keyguard is up, resuming Cocos2d-x waits for USER_PRESENT (the unlock) through
        // UnLockReceiver; otherwise it resumes at once.
        if( km.inKeyguardRestrictedInputMode() == true ){
            DotCrittercism.Log.i(TAG, "Screen locked.");
        	String action =	"android.intent.action.USER_PRESENT";
        	IntentFilter	intentFilter = new IntentFilter(action);
        	registerReceiver(receiver, intentFilter);
        } else {
            DotBootController.resumeCocos2dx();
        }
        DotBootController.onResume();
        PlatformProxy.facebookPublishInstallAsync(getApplicationContext(), AppConfig.getFacebookAppId());
        // Screen URLs are loaded once, only when GA tracking is usable and they are not loaded
        // yet.
        if (GASDKBridge.canUseGaTracker() && AppConfig.screenUrls == null) {
			AppConfig.loadScreenUrls(appController);
		}
        isPaused = false;
	}

	@Override
	public void onStart() {
		DotCrittercism.Log.i(TAG, "onStart called");
		super.onStart();

		CProxyManager.start();
		PlatformProxyUtil.excutePlatformLogin(this);
		GASDKBridge.activityStart(this);
		GPGSDKBridge.onStartGPG(this);
	}

	@Override
	public void onStop() {
		DotCrittercism.Log.i(TAG, "onStop called");
		CookieSyncManager.getInstance().stopSync();
		PlatformProxyUtil.stop(this);
		PlatformTrackingReceiver.onStop(this);
		// onStop only lingers the proxy; the full CProxyManager.shutdown happens in onDestroy.
		CProxyManager.lingerStop();
		GASDKBridge.activityStop(this);
		GPGSDKBridge.onStopGPG();
		super.onStop();
	}

	@Override
	public void onRestart() {
		DotCrittercism.Log.i(TAG, "onRestart called");
		super.onRestart();
		PlatformTrackingReceiver.onRestart(this);

        // Platform restart runs only after the tutorial is done or when login may start from the
        // client.
        if (DotBootController.isTutorialDone() || AppConfig.canStartLoginFromClient()) {
            PlatformProxyUtil.restart(this);
        }
	}

	@Override
	protected void onDestroy() {
		DotCrittercism.Log.i(TAG, "onDestroy called");
		DotCrittercism.enterFunction();

        // A duplicate instance that finished in onCreate must not destroy the shared static state
        // of the running instance; it only clears the flag so the next destroy tears down
        // normally.
        if (DotBootController.dualBootProtectionFlag == false) {
            PlatformProxyUtil.loginSuccess  = false;

            if (gameViewController != null) {
                gameViewController.destroy();
                // Cleared because the field is static and would otherwise point at a destroyed
                // controller.
                gameViewController = null;
            }
            DotBootController.onDestroy();
            PlatformProxyUtil.destroy(this);

            PlatformTrackingReceiver.onDestroy(this);
            CProxyManager.shutdown();
        } else {
            DotBootController.dualBootProtectionFlag = false;
        }
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public void onLowMemory() {
		DotCrittercism.Log.i(TAG, "onLowMemory called");
		DotCrittercism.enterFunction();
		super.onLowMemory();
        purgeCachedData();
	}

	@Override
	public void onBackPressed() {
		DotCrittercism.enterFunction();
		// On a game server page the back key goes to the page's onBackKey handler; on other pages
		// it goes back in WebView history. super is never called, so back never closes the
		// activity here.
		if (gameViewController != null && gameViewController.getWebView() != null) {
			if (doesWebViewShowGamePage()) {
				safeInvokeJS("if ($ && $.nativefn && $.nativefn.onBackKey) { $.nativefn.onBackKey(); }");
			} else if (gameViewController.getWebView().canGoBack()) {
				gameViewController.getWebView().goBack();
			}
		}
	}

	@Override
	public void showDialog(String pTitle, String pMessage) {
		// TODO: display dialog
		DotCrittercism.Log.w(TAG, "Not supported: showDialog " + pTitle + " " + pMessage);
	}

	@Override
	public void showEditTextDialog(String pTitle, String pContent, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength) {
		Message msg = new Message();
		// Sent through mHandler so the edit box is handled by Cocos2dxHandler rather than in this
		// call.
		msg.what = 2;
		msg.obj = new Cocos2dxHandler.EditBoxMessage(pTitle, pContent, pInputMode, pInputFlag, pReturnType, pMaxLength);
		mHandler.sendMessage(msg);
	}
	
	@Override
	public void runOnGLThread(final Runnable pRunnable) {
		DotBootController.runOnGLThread(pRunnable);
	}

    public void exitApplication(boolean doConfirm, final boolean kill) {
        DotCrittercism.enterFunction();
        // With doConfirm the choice is deferred to a dialog built from string resources found by
        // name; "No" just closes it. Without doConfirm, kill finishes the activity at once and
        // otherwise the task moves to the background.
        if (doConfirm) {

            String exit_app_title = getResources().getString(getResources().getIdentifier("exit_app_title", "string", this.getPackageName()));
            String yes_button= getResources().getString(getResources().getIdentifier("yes_button", "string", this.getPackageName()));
            String no_button = getResources().getString(getResources().getIdentifier("no_button", "string", this.getPackageName()));
            String exit_app_message = getResources().getString(getResources().getIdentifier("exit_app_message", "string", this.getPackageName()));
            new AlertDialog.Builder(this)
                .setTitle(exit_app_title)
                .setMessage(exit_app_message)
                .setCancelable(false)
                .setPositiveButton(
                    yes_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (kill) {
                                Dot.this.finish();
                            } else {
                                Dot.this.moveTaskToBack(true);
                            }
                        }
                })
                .setNegativeButton(no_button, null)
                .show();
        } else if (kill) {
            this.finish();
        } else {
            this.moveTaskToBack(true);
        }
    }

	private boolean doesWebViewShowGamePage() {
		DotCrittercism.enterFunction();
		// The page counts as a game page when its URL starts with the game server base,
		// makeGameServerURL(""); a null URL counts as not a game page.
		final String url = gameViewController.getWebView().getUrl();
		return (url != null) ? url.startsWith(AppConfig.makeGameServerURL("")) : false;
	}

	// -----------------------------------------------------------------------
	// Native methods
	// -----------------------------------------------------------------------

	private static native void setContentPath(String clientPath, String serverURL);
	private static native void showGL(boolean show);
    private static native void purgeCachedData();

	// -----------------------------------------------------------------------

	private void safeInvokeJS(String js) {
		// Does nothing until the game WebView exists; the "javascript:" URL runs the code in the
		// current page.
		if (gameViewController != null && gameViewController.getWebView() != null) {
			gameViewController.getWebView().loadUrl("javascript:" + js);
		}
	}

	private boolean detectOpenGLES20() {
		DotCrittercism.enterFunction();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return (info.reqGlEsVersion >= 0x00020000);
	}

	/*
	 * for open external web view
	 */
	public void openExternalURL(String requestURL) {
		DotCrittercism.enterFunction();
		// No resolver check is made here; startActivity throws ActivityNotFoundException when no
		// app can handle the URL.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(requestURL));
		startActivity(i);
	}

	public void canOpenExternalURL(String requestURL, int callbackId) {
		DotCrittercism.enterFunction();
		boolean canOpen = false;
		try
		{
			PackageManager pm = getPackageManager();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestURL));
			// resolveActivity returns null when no activity can view the URL; that case and any
			// exception both leave canOpen false.
			ComponentName cn = intent.resolveActivity(pm);
			if(cn != null) {
				canOpen = true;
			}
		}
		catch(Exception e)
		{
			DotCrittercism.Log.d(TAG, e.toString());
		}

		// The result goes back to the WebView callback as an object literal, {canOpen:true} or
		// {canOpen:false}.
		String args = "";
		if (canOpen == true) {
			args = "{canOpen:true}";
		}
		else {
			args = "{canOpen:false}";
		}
		PlatformProxyUtil.callCallbackWebView(args, callbackId);
	}

	public void checkInstalled(String packageName1, String packageName2, int callbackId) {
		DotCrittercism.enterFunction();
		boolean packageName1Installed = checkInstalledOne(packageName1);
		boolean packageName2Installed = checkInstalledOne(packageName2);

		// Example: "a.b" installed and "c.d" missing gives {"a.b":true, "c.d":false}.
		String args = String.format(Locale.US, "{\"%s\":%b, \"%s\":%b}",
				packageName1, packageName1Installed,
				packageName2, packageName2Installed);
		PlatformProxyUtil.callCallbackWebView(args, callbackId);
	}

	private boolean checkInstalledOne(String packageName) {
		DotCrittercism.enterFunction();
		boolean installed = false;
		// A null or empty name and an unknown package (NameNotFoundException) both count as not
		// installed.
		if (packageName != null && !packageName.isEmpty()) {
			try {
				getPackageManager().getApplicationInfo(packageName, 0);
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return installed;
	}

	public void intentShare(String text, String packageName) {
		DotCrittercism.enterFunction();
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A package name limits the share to that app; without one, the chooser lists every app
		// that takes plain text.
		if (packageName != null && ! packageName.isEmpty()) {
			intent.setPackage(packageName);
		}
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, "Share with"));
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			// setIntent makes later getIntent calls return this intent.
			setIntent(intent);
			Bundle extras = intent.getExtras();
			if (extras == null) {
				if (Log.isShowDebugLog()) {
					Log.i(TAG, "Intent extras is empty");
				}
				return;
			}

			if (Log.isShowDebugLog()) {
				String message = extras.getString("message");
				Log.i(TAG, "message" + message);
			}

            // Each intent with extras replaces any earlier notification info. Status is
            // "background" when wasSentToOS is set and "notrunning" otherwise, and the payload is
            // the "extras" string.
            notificationInfo = new RemoteNotificationInfo();
            if (wasSentToOS)
            {
            	notificationInfo.status = "background";
            }
            else
            {
            	notificationInfo.status = "notrunning";
            }

            notificationInfo.extras = extras.getString("extras");
        }
    }

	private void handleIntentFromProxyActivity(Intent intent) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras == null) {
				if (Log.isShowDebugLog()) {
					Log.i(TAG, "Intent extras of Proxy Activity is empty");
				}
				return;
			}

			// The Twitter bridge sees the intent before its "getquery" extra is stored.
			TwitterBridge.receiveOAuthCallback(intent);

        	if(urlschemeInfo == null){
        		urlschemeInfo = new UrlschemeInfo();
        	}
			urlschemeInfo.query = extras.getString("getquery");
        }
    }

	public GameViewController getGameViewController() {
		return Dot.gameViewController;
	}

	public void showGLBrodge(boolean b) {
		showGL(b);
	}

	public void showGameSplash() {
		// GL drawing is hidden while the splash view covers the root.
		showGL(false);
		this.rootView.addView(this.gameSplash.getView());
	}

	public void hideAndUnloadGameSplash() {
		// Removes the splash view and frees its background, then sets the animation interval
		// before GL drawing is shown again.
		this.rootView.removeView(this.gameSplash.getView());
		this.gameSplash.unloadBackground();
		DotBootController.setAnimationInterval();
		showGL(true);
	}

	public boolean isPaused() {
		return this.isPaused;
	}

	public void setWasSentToOS(boolean newBool) {
		wasSentToOS = newBool;
	}

	public static Dot getAppController() {
		return appController;
	}

	public class UrlschemeInfo {
		static final String queryAccessKey = "getquery";
		String query = "";
	}

    public class RemoteNotificationInfo {
        String status = "";
        String extras = "";
    }

	// Frame rectangle and scale factor; DotBootController builds layout parameters from one for
	// the splash screen.
	public static class AutofitFrame {
		public WGFViewRect viewRect   = new WGFViewRect();
		public float       viewScale;
	}

	public static void setContentDirectoryPath() {
		String contentPath = AppConfig.getClientContentDirectoryPath();
		String contentUrl = AppConfig.getServerStaticContentUrl();
		// Hands the client content directory and the static content server URL from AppConfig to
		// native code.
		setContentPath(contentPath, contentUrl);
	}


	private class UnLockReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				// Unregistering is guarded so a receiver that is not registered any more does not
				// stop the resume below.
				unregisterReceiver(receiver);
			} catch (Exception e){}
	        DotBootController.resumeCocos2dx();
		}
	}

    public RemoteNotificationInfo getRemoteNotificationInfo() {
        return notificationInfo;
    }

    public UrlschemeInfo getUrlschemeInfo() {
    	return urlschemeInfo;
    }

    public void clearRemoteNotificationInfo() {
        notificationInfo = null;
    }

	public boolean getHardwareAccelerationSetting() {
		// Acceleration is on only if AppConfig allows it and the stored preference, which defaults
		// to true, is also true. It reads through appController, so it needs onCreate to have run.
		SharedPreferences pref = appController.getSharedPreferences("boot", MODE_PRIVATE);
		boolean currentSetting = pref.getBoolean(USEHARDWAREACCELERATION_STORAGE_KEY, DEFAULT_HARDWAREPREF);
		return AppConfig.useHardwareAccelerated() && currentSetting;
	}

	public void setHardwareAccelerationSetting(boolean newPref) {
		SharedPreferences pref = appController.getSharedPreferences("boot", MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putBoolean(USEHARDWAREACCELERATION_STORAGE_KEY, newPref);
		// commit writes synchronously, so the next launch's onCreate reads the new value.
		e.commit();
	}
		
}
