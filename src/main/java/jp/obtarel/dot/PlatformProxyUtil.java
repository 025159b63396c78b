/*
 * Wraps the platform SDK's lifecycle, login, logout, user upgrade and current-user calls, and
 * routes their results either to the page or to the native login flow. tryPlatformLogin starts a
 * five minute timer, installs the shared callback through setRalnevanPlatformListener, starts the
 * SDK login and saves the URL to return to. The callback then finishes login, answers a waiting
 * page callback, or shows an alert whose button retries. All callers share the static state: the
 * login flags, the pending page callback id and the timeout flag. mWebViewClient must be set
 * before any path that replies to the page.
 */
package jp.obtarel.dot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.WindowManager;

import com.ralnevan.android.sphybrid.AppConfig;

import java.util.Locale;

import jp.obtarel.platform.PlatformError;
import jp.obtarel.platform.PlatformProxy;
import jp.obtarel.platform.PlatformSuccessCallback;
import jp.obtarel.platform.PlatformTrackingReceiver;
import jp.obtarel.platform.PlatformUser;

public class PlatformProxyUtil {
    private static final String TAG = "PlatformProxyUtil";
    /**
     * Paired with mPlatformProxyActivity, the activity whose methods and resources the callback's
     * closures use.
     */
    static PlatformSuccessCallback mPlatformProxy;
    private static Dot mPlatformProxyActivity;
    /**
     * When above 0, the JP success path and the JP_IGR cancel path reply to this page callback
     * with a status JSON and reset it to 0; 0 means no page is waiting.
     */
    public static int LoginCallbackId = 0;
    /**
     * Set by the first non-JP success. After that, further non-JP successes do nothing and errors
     * show no alert; clearLoginFlags resets it.
     */
    public static boolean loginSuccess = false;
    /**
     * Set true by every success and false by a JP_IGR cancel.
     */
    public static boolean Logined = false;
    /**
     * When set, a JP success with no waiting page goes to the start page instead of the saved
     * login URL, and the flag is cleared.
     */
    public static boolean EasyLogin = false;

    /**
     * A no-argument Handler binds to the looper of the thread that runs this class's static
     * initializer; the timeout alert is posted through it.
     */
    private static final Handler handler = new Handler();
    /**
     * True while a login attempt is pending; cleared by success, error, a cancel reported to the
     * page or the timeout alert's button, and checked when the five minute timer fires.
     */
    private static boolean timeout = false;

    public static void start(Dot activity) {
        PlatformProxy.start(activity);
    }

    public static void pause(Dot activity) {
        PlatformProxy.pause(activity);
    }

    public static void resume(Dot activity) {
        PlatformProxy.resume(activity);
    }

    public static void stop(Dot activity) {
        PlatformProxy.stop(activity);
    }

    public static void restart(Dot activity) {
        PlatformProxy.restart(activity);
        // Registers the callback with the SDK again after a restart, rebuilding it if
        // appController is a different activity.
        setRalnevanPlatformListener(activity);
    }

    public static void destroy(Dot activity) {
        PlatformProxy.destroy(activity);
    }

    /**
     * timeout is not touched, so a running five minute timer can still show its alert after this.
     */
    public static void clearLoginFlags() {
        LoginCallbackId = 0;
        loginSuccess = false;
        Logined = false;
        EasyLogin = false;
    }

    /**
     * Only notifies the tracking receiver and starts the SDK; unlike tryPlatformLogin it installs
     * no callback and starts no timer.
     */
    public static void excutePlatformLogin(final Dot appController) {
        PlatformTrackingReceiver.onStart(appController);
        PlatformProxy.start(appController);
    }

    private static void setRalnevanPlatformListener(final Dot appController) {
        // The callback is built again for each new activity, so results and alerts reach the running one.
        if (mPlatformProxy == null || mPlatformProxyActivity != appController) {
            mPlatformProxyActivity = appController;
            mPlatformProxy = new PlatformSuccessCallback() {
                @Override
                public void onSuccess(PlatformUser platformUser) {
                    DotCrittercism.Log.i(TAG, "platformLogin() onSuccess " + loginSuccess);

                    // Clearing timeout stops the five minute timer from showing its alert when it
                    // fires.
                    timeout = false;

                    Logined = true;

                    // In JP, a waiting page gets LoginComplete. Otherwise native login completes
                    // with the start page for an easy login, or else with the URL that
                    // tryPlatformLogin saved.
                    if (PlatformProxy.isJP()) {
                        if (LoginCallbackId > 0) {
                            final String opts = "{\"status\":\"LoginComplete\"}";
                            mWebViewClient.registerCallback(LoginCallbackId, opts);
                            LoginCallbackId = 0;
                        } else {
                            DotLoginSession.onLoginComplete(appController,
                                    EasyLogin ? AppConfig.getStartPageURL() : DotLoginSession.getTryLoginURL(),
                                    platformUser
                            );
                            EasyLogin = false;
                        }
                    } else {
                        // Outside JP, login completes only once; later successes are ignored until
                        // loginSuccess is reset.
                        if (!loginSuccess) {
                            loginSuccess = true;
                            // The drawable named title is looked up at run time; getIdentifier
                            // returns 0 when it is absent, which takes the plain branch below
                            // without a splash.
                            final int gameSplashId = appController.getResources()
                                    .getIdentifier("title", "drawable", appController.getPackageName());

                            if ((gameSplashId > 0) && (appController.gameSplash != null)) {
                                DotCrittercism.Log.i(TAG, "platformLogin() gameSplash");

                                appController.gameSplash.loadBackground(gameSplashId);
                                appController.gameSplash.showProgressView();
                                appController.showGameSplash();

                                // Login completes while the splash and its progress view cover the
                                // page.
                                DotLoginSession.onLoginComplete(appController,
                                        DotLoginSession.getTryLoginURL(),
                                        platformUser
                                );

                                // UI will hide after 3 sec
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DotCrittercism.Log.i(TAG, "platformLogin() url");
                                        appController.hideAndUnloadGameSplash();
                                    }
                                }, 3000);
                            } else {
                                DotLoginSession.onLoginComplete(appController,
                                        DotLoginSession.getTryLoginURL(),
                                        platformUser
                                );
                            }
                        }
                    }
                    // The analytics event is sent after every success, including repeats that
                    // changed nothing, whenever the tracker is usable.
                    if (GASDKBridge.canUseGaTracker()) {
                        GASDKBridge.sendCreateEvent("ralnevan_login", "complete", "", 0);
                    }
                }

                @Override
                public void onError(PlatformError error) {
                    // An error ends the timer's claim. The retry alert appears only if no non-JP
                    // success has happened, and its button calls tryLogin with the saved URL.
                    timeout = false;
                    if (!loginSuccess) {
                        showLoginErrorAlert(appController, DotLoginSession.getTryLoginURL());
                    }
                    if (GASDKBridge.canUseGaTracker()) {
                        GASDKBridge.sendCreateEvent("ralnevan_login", "error", error.toString(), 0);
                    }
                }

                @Override
                public void onCancel() {
                    // In JP_IGR a cancel ends the attempt without an alert and tells any waiting
                    // page LoginCancel. Other regions show a need-login alert whose button
                    // retries, and they leave timeout set, so the timer can still fire.
                    if (PlatformProxy.isJP_IGR()) {
                        timeout = false;
                        Logined = false;
                        if (LoginCallbackId > 0) {
                            final String opts = "{\"status\":\"LoginCancel\"}";
                            mWebViewClient.registerCallback(LoginCallbackId, opts);
                            LoginCallbackId = 0;
                        }
                    } else {
                        showNeedLoginAlert(appController, DotLoginSession.getTryLoginURL());
                    }
                    if (GASDKBridge.canUseGaTracker()) {
                        GASDKBridge.sendCreateEvent("ralnevan_login", "error", "User canceled", 0);
                    }
                }
            };
        }
        PlatformProxy.setPlatformProxyListener(appController, mPlatformProxy);
    }

    public static void tryPlatformLogin(final Dot appController, final String url) {
        // Only one timer is armed at a time: a call made while timeout is set, or any call in VN,
        // arms none, but the login below still restarts.
        if (!timeout && !PlatformProxy.isVN()) {
            timeout = true;

            // This new Handler uses the calling thread's looper; when the 300000 ms elapse, the
            // alert is posted through the static handler.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (timeout) {
                        handler.post(new Runnable() {
                            public void run() {
                                showLoginSessionErrorAlert(appController, url);
                            }
                        });
                    }
                }
            }, 300000); // 5 minutes
        }

        // Must come before platformLogin, which receives mPlatformProxy; that field is null until
        // this builds it.
        setRalnevanPlatformListener(appController);
        PlatformProxy.checkLoginStatus();
        PlatformProxy.platformLogin(appController, mPlatformProxy);

        // The callbacks and alerts read this URL back through getTryLoginURL to finish or retry
        // login.
        DotLoginSession.setTryLoginURL(url);

        if (GASDKBridge.canUseGaTracker()) {
            GASDKBridge.sendCreateEvent("ralnevan_login", "required", "start", 0);
        }
    }

    /**
     * On success the native session is logged out. On error a network alert offers a retry, and
     * its button starts DotLoginSession.tryLogout again.
     */
    public static void tryPlatformLogout(final Dot appController) {
        PlatformProxy.platformLogout(appController, new PlatformSuccessCallback() {
            public void onSuccess() {
                DotCrittercism.Log.i(TAG, "executeLogout success");
                DotLoginSession.didLogout(appController);
            }

            public void onError(PlatformError error) {
                DotCrittercism.Log.i(TAG, "executeLogout error: " + error.getDescription());
                PlatformProxyUtil.showNetworkErrorAlert(appController, new Runnable() {
                    @Override
                    public void run() {
                        DotLoginSession.tryLogout(appController);
                    }
                });
            }
        });
    }

    public static void executeUserUpgrade(Dot appController, final int callbackId) {
        DotCrittercism.enterFunction();

        PlatformProxy.userUpgrade(appController, new PlatformSuccessCallback() {
            public void onSuccess() {
                call(true);
            }

            public void onError(PlatformError error) {
                call(false);
            }

            private void call(boolean status) {
                // %b prints true or false, so the page gets {success:true} or {success:false},
                // with the key unquoted.
                String args = String.format(Locale.US, "{success:%b}", status);
                mWebViewClient.registerCallback(callbackId, args);
            }
        });
    }

    public static void peopleGetCurrentUser(Dot appController, final int callbackId) {
        DotCrittercism.enterFunction();

        PlatformProxy.getCurrentUser(new PlatformSuccessCallback() {
            // The no-argument success is left empty; in this method only the overload that
            // receives a user answers the page.
            public void onSuccess() {
            }

            public void onSuccess(PlatformUser platformUser) {
                // Id and nickname go inside quotes, with quotes and backslashes in them escaped.
                String args = String.format(Locale.US, "{success:true, id:\"%s\", nickname:\"%s\", grade:%d}",
                        IntentProxyActivity.escapeJson(platformUser.getId()),
                        IntentProxyActivity.escapeJson(platformUser.getNickname()),
                        platformUser.getGrade());
                mWebViewClient.registerCallback(callbackId, args);

            }

            public void onError(PlatformError error) {
                String args = "{success:false}";
                mWebViewClient.registerCallback(callbackId, args);
            }
        });
    }

    /**
     * The retry runs DotLoginSession.tryLogin with the given URL.
     */
    public static void showLoginErrorAlert(final Dot appController, final String url) {
        DotCrittercism.enterFunction();

        showNetworkErrorAlert(appController, new Runnable() {
            @Override
            public void run() {
                DotLoginSession.tryLogin(appController, url);
            }
        });
    }

    private static void showNeedLoginAlert(final Dot appController, final String url) {
        DotCrittercism.enterFunction();

        // Texts are resolved by resource name at run time. A missing name gives id 0, and
        // getString then throws Resources.NotFoundException before any dialog appears.
        final String need_login_title =
                appController
                        .getResources()
                        .getString(
                                appController
                                        .getResources()
                                        .getIdentifier("need_login_title", "string", appController.getPackageName()));
        final String ok_button =
                appController
                        .getResources()
                        .getString(
                                appController
                                        .getResources()
                                        .getIdentifier("ok_button", "string", appController.getPackageName()));
        final String need_login_message =
                appController
                        .getResources()
                        .getString(
                                appController
                                        .getResources()
                                        .getIdentifier(
                                                "need_login_message", "string", appController.getPackageName()));

        // The dialog cannot be cancelled, so its button is the only way out. A BadTokenException,
        // thrown when the activity's window is gone, is printed and no dialog is shown.
        try {
                    new AlertDialog.Builder(appController)
                            .setTitle(need_login_title)
                            .setMessage(need_login_message)
                            .setCancelable(false)
                            .setPositiveButton(
                                    ok_button,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            DotLoginSession.tryLogin(appController, url);
                                        }
                                    })
                            .show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the login error path and by logout; the caller's Runnable decides what the button
     * retries.
     */
    public static void showNetworkErrorAlert(final Dot appController, final Runnable retry) {
        DotCrittercism.enterFunction();

        final String network_error_title =
                appController
                        .getResources()
                        .getString(
                                appController
                                        .getResources()
                                        .getIdentifier("network_error_title", "string", appController.getPackageName()));

        final String ok_button =
                appController
                        .getResources()
                        .getString(
                                appController
                                        .getResources()
                                        .getIdentifier("ok_button", "string", appController.getPackageName()));

        final String network_error_message =
                appController
                        .getResources()
                        .getString(
                                appController
                                        .getResources()
                                        .getIdentifier(
                                                "network_error_message", "string", appController.getPackageName()));

        try {
                    new AlertDialog.Builder(appController)
                            .setTitle(network_error_title)
                            .setMessage(network_error_message)
                            .setCancelable(false)
                            .setPositiveButton(
                                    ok_button,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            retry.run();
                                        }
                                    })
                            .show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when the five minute timer fires with timeout still set. Its button is the only alert
     * button here that clears timeout before retrying, so the next tryPlatformLogin can arm a new
     * timer.
     */
    private static void showLoginSessionErrorAlert(final Dot appController, final String url) {
        DotCrittercism.enterFunction();

        final String timeout_title =
                appController
                        .getResources()
                        .getString(
                                appController
                                        .getResources()
                                        .getIdentifier("login_to_title", "string", appController.getPackageName()));

        final String ok_button =
                appController
                        .getResources()
                        .getString(
                                appController
                                        .getResources()
                                        .getIdentifier("ok_button", "string", appController.getPackageName()));

        final String timeout_message =
                appController
                        .getResources()
                        .getString(
                                appController
                                        .getResources()
                                        .getIdentifier("login_to_message", "string", appController.getPackageName()));

        try {
                    new AlertDialog.Builder(appController)
                            .setTitle(timeout_title)
                            .setMessage(timeout_message)
                            .setCancelable(false)
                            .setPositiveButton(
                                    ok_button,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            timeout = false;
                                            DotLoginSession.tryLogin(appController, url);
                                        }
                                    })
                            .show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built like the login alerts but with the session_to_ strings; it is not tied to the login
     * timer and leaves timeout as it is.
     */
    public static void showGameSessionErrorAlert(final Dot appController, final String url) {
        DotCrittercism.enterFunction();

        final String timeout_title =
                appController
                        .getResources()
                        .getString(
                                appController
                                        .getResources()
                                        .getIdentifier("session_to_title", "string", appController.getPackageName()));

        final String ok_button =
                appController
                        .getResources()
                        .getString(
                                appController
                                        .getResources()
                                        .getIdentifier("ok_button", "string", appController.getPackageName()));

        final String timeout_message =
                appController
                        .getResources()
                        .getString(
                                appController
                                        .getResources()
                                        .getIdentifier("session_to_message", "string", appController.getPackageName()));

        try {
                    new AlertDialog.Builder(appController)
                            .setTitle(timeout_title)
                            .setMessage(timeout_message)
                            .setCancelable(false)
                            .setPositiveButton(
                                    ok_button,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            DotLoginSession.tryLogin(appController, url);
                                        }
                                    })
                            .show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

  /**
   * requestURL is passed as the argument string for callbackId.
   */
  public static void callCallbackWebView(String requestURL, int callbackId) {
    mWebViewClient.registerCallback(callbackId, requestURL);
  }

    /**
     * Every reply to the page in this class goes through registerCallback on this client, so it
     * must be set before any login, upgrade or user request.
     */
    public static DotWebViewClient mWebViewClient = null;
}
