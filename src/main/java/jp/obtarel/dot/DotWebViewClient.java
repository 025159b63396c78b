/*
 * Connects a game page running in an Android WebView to native code. The page sends
 * newline-separated commands, each a name followed by a JSON object. dispatchNativeFunctions
 * routes each command to video, login, purchase, notification, social, ad, analytics or
 * game-service helpers, or hands it to native code on the GL thread. Replies are queued by
 * registerCallback as "callCallback(id, args);" statements, and a renderer timer calls
 * callCallback about 30 times a second to flush them into the page as one javascript: URL.
 * Purchases chain createTransaction, continueTransaction and closeTransaction through shared
 * client, dialog and HTTP-method fields, and end in notifyComplete. A separate timer polls native
 * download counters to report precache progress.
 */
package jp.obtarel.dot;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralnevan.android.sphybrid.AppConfig;
import com.ralnevan.android.sphybrid.GameViewController;
import com.ralnevan.android.sphybrid.WGFError;
import com.ralnevan.android.sphybrid.utils.ClientInfo;
import com.ralnevan.android.sphybrid.utils.Log;
import com.ralnevan.android.sphybrid.widgets.WGFViewRect;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.obtarel.platform.PlatformDashboardListener;
import jp.obtarel.platform.PlatformError;
import jp.obtarel.platform.PlatformProxy;
import jp.obtarel.platform.PlatformSuccessCallback;
import jp.obtarel.platform.PlatformTransaction;
import jp.obtarel.platform.PlatformUser;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * WebViewClient that dispatches native commands sent from the game web view
 */
public class DotWebViewClient extends WebViewClient {
    private static final String TAG = "DotWebViewClient";

    /**
     * Rate of callback queue flushes. 1000.0 / 30.0 = 33.33 ms, which the cast in the constructor
     * truncates to 33 ms between renderer callbacks.
     */
    private final static double TIMER_FRAME_RATE = 30.0;

    // special reference, for route data broadcasts
    public static DotWebViewClient sharedDotWebViewClient = null;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this client, so
     * every dispatched batch runs on that thread, one batch after another in post order.
     */
    private Handler mHandler = new Handler();

    private Dot appController = null;
    private GameViewController mGameViewController = null;
    private WebView mWebView = null;
    /**
     * These codes are sent to the page as errorCode by notifyComplete: 10002 for any failure along
     * the purchase chain, 10003 when the user cancels. 10003 is also handed to the platform's
     * cancel call.
     */
    public static int ERROR_CODE_PURCHASING_CANCELED = 10003;
    public static int ERROR_CODE_PURCHASING_FAILED = 10002;
    /**
     * Shared purchase progress dialog. purchaseItem or closeTransaction creates it lazily.
     * continueTransaction and notifyComplete dismiss it without a null check, so those steps rely
     * on a purchase having already created it.
     */
    private ProgressDialog mDialog = null;
    /**
     * Replaced by each purchaseItem command. The same instance then carries both the create
     * request and the close request of that purchase, so both share its basic-auth setup and
     * timeout.
     */
    private AsyncHttpClient client = null;
    /**
     * Written by the latest purchaseItem and read by both createTransaction and closeTransaction.
     * Anything other than exactly "POST" falls back to GET.
     */
    private String mRequestHttpMethod = "GET";
    private VideoViewController videoViewController = null;

    // start of javascript functions queue
    private ArrayList<String> commandQueue = new ArrayList<String>();

    /**
     * Social and game-service bridges are handed in by the activity and used only from dispatched
     * commands. The game-service bridge is initialized in the constructor.
     */
    private FacebookBridge facebookBridge;
    private TwitterBridge twitterBridge;
    private GPGSDKBridge googleGameBridge;

    /**
     * Passed to both Facebook session-open commands. It stays null until setApplicationId is
     * called.
     */
    private String applicationId;
    /**
     * Receives the full JSON argument object of every "websocket" command.
     */
    private WebSocketJSBridge wsBridge = new WebSocketJSBridge();

    /**
     * GL view whose queueEvent runs native calls on its render thread. Native animation and
     * command handling is always reached through it here.
     */
    private TranslucentGLSurfaceView mGLView;

    /**
     * At most one progress poller exists. reportProgressDownload replaces it, and the poller
     * cancels and nulls it itself once native reports end or failure.
     */
    private Timer downloadTimer;
    /**
     * Native download counters. The total doubles as a status: -1 ends polling with a null result,
     * -2 and -3 end it with an error message, as read by reportProgressDownload.
     */
    private static native int getCProxyDownloadTotal();
    private static native int getCProxyDownloadDone();
    /**
     * Both counters are reset to zero before each new poll, so figures left from an earlier
     * download are not reported.
     */
    private static native int updateCProxyDownload(int total, int done);
    public static native String getCachedFilePath(String url);
    private static native boolean getUpdatedCProxyCache();
    private static native boolean setUpdatedCProxyCache(boolean updated);
    /**
     * Takes a whole command line, name plus JSON, and returns a breadcrumb string that may be null
     * or empty. Here it is only ever called from runnables queued on the GL thread.
     */
    private static native String callFromJavaScript(String command);

    /**
     * constructor
     *
     * @param activity view controller
     * @param gameViewController
     * @param webView
     *            WebView instance
     * @param videoViewController
     */
    public DotWebViewClient(Dot activity, GameViewController gameViewController, WebView webView, TranslucentGLSurfaceView glView, VideoViewController videoViewController, FacebookBridge inFacebookBridge, TwitterBridge inTwitterBridge, GPGSDKBridge ingpgBridge) {
        // Set before the renderer callback is installed, because that callback reaches this object
        // only through the static field. Constructing a second client redirects all later ticks to
        // the newer instance.
        sharedDotWebViewClient = this;

        appController = activity;
        mGameViewController = gameViewController;
        mWebView = webView;
        mGLView = glView;
        this.videoViewController = videoViewController;
        this.facebookBridge = inFacebookBridge;
        this.twitterBridge = inTwitterBridge;
        this.googleGameBridge = ingpgBridge;
        // Initialized with the activity here so the sign-in and achievement commands find the
        // bridge ready.
        this.googleGameBridge.initialize(activity);

        // (long)(1000.0 / 30.0) = 33, so the renderer fires the callback roughly every 33 ms.
        Cocos2dxRenderer.setWebViewInterval((long) (1000.0/TIMER_FRAME_RATE));
        Cocos2dxRenderer.setWebViewCallback(new Cocos2dxRenderer.OnTimerCallback()
        {
            @Override
            public void onTimeOut()
            {
                // Goes through the static reference rather than a captured this, so callCallback
                // always flushes the queue of the latest constructed client.
                DotWebViewClient.sharedDotWebViewClient.callCallback();
            }
        });
    }

    /**
     * Callback id for the final result of a precache, stored by the registerProgressDownload
     * command. -1 means nobody is waiting. It is reset to -1 after one result, so each
     * registration hears at most one outcome.
     */
    private int reportProgressResult = -1;

    /**
     * execute progress download function
     *
     * @param callbackId
     *            identification value of callback
     */
    private void reportProgressDownload(final int callbackId) {
        // Zeroes the native counters first so the first ticks cannot report totals from a previous
        // download.
        updateCProxyDownload(0, 0);

        // Cancels any earlier poller so only one timer reports progress to the page.
        if (downloadTimer != null) {
            downloadTimer.cancel();
        }

        downloadTimer = new Timer();
        // Runs on the Timer's own background thread, first after 120 ms and then every 370 ms.
        // This is why registerCallback has to lock the queue.
        downloadTimer.schedule(new TimerTask() {
            // Starts at 2 so that, for a large download, the very first tick with progress reports
            // at once instead of waiting a cycle.
            private int timerLoopCnt = 2;
            @Override
            public void run() {
                int tsize = 0;
                int dsize = 0;

                // While a video is not stopped, dsize stays 0, so no progress callbacks go out
                // during playback. The total is still read, so the end and error codes still stop
                // polling.
                if (videoViewController.getVideoState() == VideoViewController.State.STOPPED) {
                    tsize = getCProxyDownloadTotal();
                    dsize = getCProxyDownloadDone();
                } else {
                    tsize = getCProxyDownloadTotal();
                }

                // -1 ends polling. The waiting result callback is called with a null argument,
                // which the queue renders as "callCallback(id, null);".
                if (tsize == -1) {
                    if (downloadTimer != null) {
                        downloadTimer.cancel();
                        downloadTimer = null;
                    }
                    if (reportProgressResult >= 0) {
                        registerCallback(reportProgressResult, null);
                        reportProgressResult = -1;
                    }
                } else if (dsize > 0) {
                    // Throttle. Totals under 7 MiB (7,340,032 bytes) report on every 370 ms tick.
                    // Larger totals report only when the count is above 1. The count starts at 2,
                    // so tick 1 reports and resets to 0, then rises to 1. Tick 2 only raises it to
                    // 2. Tick 3 reports again, which is every other tick, about 740 ms.
                    if (tsize < (1024 * 1024 * 7) || (tsize >= (1024 * 1024 * 7) && getTimerLoopCnt() > 1)) {
                        // Example: total 8000000 and done 4000 give {"total_size":8000000,
                        // "downloaded_size":4000}, sent to the progress callback rather than the
                        // result callback.
                        String args = String.format(Locale.US, "{\"total_size\":%d, \"downloaded_size\":%d}", tsize,
                                dsize);
                        registerCallback(callbackId, args);
                        setTimerLoopCnt(0);
                    }
                    // Also runs right after a report, so after reporting the count is 1, not 0.
                    // That is what makes the large-file case skip exactly one tick.
                    setTimerLoopCnt(getTimerLoopCnt() + 1);
                } else if (tsize == -2) { // Error Code: download failed
                    if (downloadTimer != null) {
                        downloadTimer.cancel();
                        downloadTimer = null;
                    }
                    if (reportProgressResult >= 0) {
                        String args = String.format(Locale.US, "CProxy: multi_precache failed::Download failed");
                        // JSONObject.quote wraps the message as a JS string literal, so the result
                        // callback receives a string instead of null. That is how the page tells
                        // failure from the -1 success case.
                        registerCallback(reportProgressResult, JSONObject.quote(args));
                        reportProgressResult = -1;
                    }
                } else if (tsize == -3) { // Error Code: extract bundle failed
                    if (downloadTimer != null) {
                        downloadTimer.cancel();
                        downloadTimer = null;
                    }
                    if (reportProgressResult >= 0) {
                        String args = String.format(Locale.US,
                                "CProxy: multi_precache failed::Extract bundle failed");
                        registerCallback(reportProgressResult, JSONObject.quote(args));
                        reportProgressResult = -1;
                    }
                }
            }

            public int getTimerLoopCnt() {
                return timerLoopCnt;
            }

            public void setTimerLoopCnt(int timerLoopCnt) {
                this.timerLoopCnt = timerLoopCnt;
            }
        }, 120L, 370L);
    }

    /**
     * call dispatcher of native functions
     *
     * @param commands
     *            native functions executed
     */
    public void dispatchNativeFunctions(final String commands) {
        // The whole batch is posted, so commands run later on the handler's thread, in the order
        // they appear, after this method has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // One command per line. Every line must contain '{'. A line without one, including
                // an empty line, makes substring(0, -1) throw StringIndexOutOfBoundsException,
                // which abandons the rest of the batch.
                String[] msgs = commands.split("\n");
                for (String nameAndArgs : msgs) {
                    int argsLocation = nameAndArgs.indexOf("{");
                    // The name is everything before the first '{', for example "redrawWebView{}"
                    // gives "redrawWebView". Unknown names fall through to the native branch at
                    // the end.
                    String name = nameAndArgs.substring(0, argsLocation);

                    if (name.equals("exitApplication")) {
                        // Arguments arrive as strings through getArgsAsMap. A missing key yields
                        // null, and calling equals or Integer.parseInt on it throws. That
                        // exception is not caught in this runnable, so it ends the remaining
                        // commands of the batch.
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        // Only the exact string "true" asks for confirmation. The false second
                        // argument is what separates this command from finishApplication, which
                        // passes true.
                        boolean doConfirm = argsMap.get("doConfirm").equals("true");
                        appController.exitApplication(doConfirm, false);
                    } else if (name.equals("progressDownloadInit")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        // Starts polling. Progress goes to this callback id, while the final
                        // result goes to the one stored by registerProgressDownload.
                        reportProgressDownload(Integer.parseInt(argsMap.get("callback")));
                    } else if (name.equals("registerProgressDownload")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        // Only records the id. The poller reads it when the native total reports
                        // end or failure.
                        reportProgressResult = Integer.parseInt(argsMap.get("callback"));
                    } else if (name.equals("forceLoadPath")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        String requestPath = argsMap.get("path");
                        String requestURL = AppConfig.makeGameServerURL(requestPath);
                        // clearCache(true) drops disk-cached files too, so the requested
                        // game-server page is fetched fresh.
                        mWebView.clearCache(true);
                        mWebView.loadUrl(requestURL);
                    } else if (name.equals("redrawWebView")) {
                        // Requests a redraw of the view without reloading the page.
                        mWebView.invalidate();
                    } else if (name.equals("setRalnevanButtonVisible")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        boolean visible = argsMap.get("visible").equals("true");
                        if (visible) {
                            // The button is always placed in the top-right corner. The page cannot
                            // choose the corner.
                            mGameViewController.showRalnevanButton(GameViewController.CornerType.TOP_RIGHT);
                        } else {
                            mGameViewController.hideRalnevanButton();
                        }

                    } else if (name.equals("hideBalanceButton")) {
                        mGameViewController.hideBalanceButton();
                    } else if (name.equals("playVideo")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        // The file argument becomes an asset-relative path, for example "intro"
                        // gives "Content/lang/video/intro.m4v".
                        String filePath = "Content/lang/video/" + argsMap.get("file") + ".m4v";
                        boolean useCache = false;

                        try {
                            // openFd is used only as an existence test. The descriptor is closed
                            // at once and playback gets the path, not the descriptor.
                            appController.getAssets().openFd(filePath).close();
                        } catch (IOException e1) {
                            // not in assets, look it up in the cache
                            filePath = getCachedFilePath("/" + filePath);
                            // Native returns an empty string when the file is not cached. For
                            // "intro" the lookup key is "/Content/lang/video/intro.m4v".
                            if (filePath.length() == 0) {
                                // no file
                                filePath = null;
                                // The page learns at once that there is nothing to play. No
                                // completion callback follows, because filePath is now null.
                                registerCallback(callbackId, "{\"fileNotExist\":true}");
                            } else {
                                useCache = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            filePath = null;
                        }

                        if (filePath != null) {
                            String volumeString = argsMap.get("volume");
                            // Volume is optional. When it is absent, setVolume is not called
                            // before playback.
                            if (volumeString != null) {
                                float volume = Float.parseFloat(volumeString);
                                videoViewController.setVolume(volume);
                            }

                            // The completion runnable answers the page with an empty object when
                            // the controller runs it. The useCache flag tells the controller
                            // whether the path is a cache file rather than an asset.
                            videoViewController.playFromWebView(filePath, useCache, 0, new Runnable() {
                                @Override
                                public void run() {
                                    registerCallback(callbackId, "{}");
                                }
                            });
                        }
                    } else if (name.equals("stopVideo")) {
                        videoViewController.stop();
                    } else if (name.equals("pauseVideo")) {
                        videoViewController.pauseFromWebview();
                    } else if (name.equals("resumeVideo")) {
                        videoViewController.replayFromWebview();
                    } else if (name.equals("canOpenExternalURL")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        String requestURL = argsMap.get("url");
                        int callbackId = Integer.parseInt(argsMap.get("callback"));
                        // The answer is sent later by the activity, which receives the callback id
                        // directly.
                        appController.canOpenExternalURL(requestURL, callbackId);
                    } else if (name.equals("openExternalURL")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        String requestURL = argsMap.get("url");
                        appController.openExternalURL(requestURL);
                    } else if (name.equals("syncPersistentCookie")) {
                        PersistentCookie.saveCookies();
                    } else if (name.equals("ralnevanLogin")) {
                        // Login flags are reset before a new attempt, so flags from an earlier
                        // login do not carry over.
                        PlatformProxyUtil.clearLoginFlags();
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        String requestURL = "";
                        String requestPath = argsMap.get("path");
                        // The path is optional. Without it tryLogin receives an empty URL string.
                        if (requestPath != null && !requestPath.isEmpty()) {
                            requestURL = AppConfig.makeGameServerURL(requestPath);
                        }

                        final String callback = argsMap.get("callback");
                        if (callback != null) {
                            // Stored in a static field rather than passed, so whichever code
                            // finishes the login can find the id later.
                            PlatformProxyUtil.LoginCallbackId = Integer.parseInt(callback);
                        }
                        // The long-lived session is cleared first, so tryLogin starts a fresh
                        // login instead of reusing it.
                        DotLoginSession.clearLongLivedSession();
                        DotLoginSession.tryLogin(appController, requestURL);
                    } else if (name.equals("ralnevanLogout")) {
                        DotLoginSession.tryLogout(appController);
                    } else if (name.equals("clearMemoryCache")) {
                        mWebView.clearCache(true);
                    } else if (name.equals("setPasteboard")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        String text = argsMap.get("text");
                        ClipboardManager cm = (ClipboardManager) appController
                                .getSystemService(appController.CLIPBOARD_SERVICE);
                        // Uses the text-only android.text ClipboardManager. setText replaces
                        // whatever the clipboard held.
                        cm.setText(text);
                    } else if (name.equals("checkInstalled")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final String packageName1 = argsMap.get("packageName1");
                        final String packageName2 = argsMap.get("packageName2");

                        final int callbackId = Integer.parseInt(argsMap.get("callback"));
                        // Both package names and the callback id go to the activity, which sends
                        // the answer itself.
                        appController.checkInstalled(packageName1, packageName2, callbackId);
                    } else if (name.equals("intentShare")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        String text = argsMap.get("text");
                        String packageName = argsMap.get("packageName");

                        appController.intentShare(text, packageName);
                    } else if (name.equals("executeUserUpgrade")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        PlatformProxyUtil.executeUserUpgrade(appController, callbackId);
                    } else if (name.equals("peopleGetCurrentUser")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        PlatformProxyUtil.peopleGetCurrentUser(appController, callbackId);

                    } else if (name.equals("callLocalNotification")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        String tickerText = argsMap.get("text");
                        String title = argsMap.get("title");
                        String message = argsMap.get("message");
                        int iconBadgeNumber = Integer.parseInt(argsMap.get("badgeNumber"));
                        int notificationId = Integer.parseInt(argsMap.get("id"));
                        // time is parsed as a double and truncated, for example "1500.9" becomes
                        // 1500.
                        long time = (long) Double.parseDouble(argsMap.get("time"));
                        // parseBoolean is true only for a case-insensitive "true". A missing flag
                        // reads as false.
                        boolean isRemoveNotify = Boolean.parseBoolean(argsMap.get("isRemoveNotify"));
                        boolean isRemoveAllNotify = Boolean.parseBoolean(argsMap.get("isRemoveAllNotify"));

                        LocalNotificationReceiver.callLocalNotification(appController, time, notificationId,
                                tickerText, title, message, iconBadgeNumber, isRemoveNotify, isRemoveAllNotify);
                    } else if (name.equals("cancelLocalNotification")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        int notificationId = Integer.parseInt(argsMap.get("id"));
                        LocalNotificationReceiver.cancelLocalNotification(appController, notificationId);
                    } else if (name.equals("setIconBadgeNumber")) {
                        // do nothing
                    } else if (name.equals("getRemoteNotificationsEnabled")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        // Replies {"success":true, "enabled":<status>}, or on error
                        // {"success":false, "enabled":false}. The no-argument onSuccess sends
                        // nothing.
                        PlatformProxy.getRemoteNotificationsEnabled(new PlatformSuccessCallback() {
                            @Override
                            public void onSuccess() { }

                            @Override
                            public void onSuccess(boolean status) {
                                call(true, status);
                            }

                            @Override
                            public void onError(PlatformError error) {
                                if (Log.isShowDebugLog()) {
                                    Log.w(TAG, "getRemoteNotificationsEnabled error" + error.getDescription());
                                }
                                call(false, false);
                            }

                            private void call(boolean success, boolean enabled) {
                                String args = String.format(Locale.US, "{\"success\":%b, \"enabled\":%b}", success, enabled);
                                registerCallback(callbackId, args);
                            }
                        });
                    } else if (name.equals("setRemoteNotificationsEnabled")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        // A missing or unrecognised "enabled" value parses as false, so it turns
                        // notifications off.
                        Boolean enabled = Boolean.parseBoolean(argsMap.get("enabled"));
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        // Replies only {"success":true} or {"success":false}, because the platform
                        // gives no resulting state back.
                        PlatformProxy.setRemoteNotificationsEnabled(enabled, new PlatformSuccessCallback() {
                            @Override
                            public void onSuccess() {
                                call(true);
                            }

                            @Override
                            public void onError(PlatformError error) {
                                if (Log.isShowDebugLog()) {
                                    Log.w(TAG, "setRemoteNotificationsEnabled error" + error.getDescription());
                                }
                                call(false);
                            }

                            private void call(boolean success) {
                                String args = String.format(Locale.US, "{\"success\":%b}", success);
                                registerCallback(callbackId, args);
                            }
                        });

                    } else if (name.equals("showBalanceButton")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);

                        if (Log.isShowDebugLog()) {
                            Log.i("ShowBalanceButton", "input" + argsMap.toString());
                        }

                        // A missing or non-integer rect value is logged and the command ignored.
                        try {
                            int left = Integer.parseInt(argsMap.get("left"));
                            int top = Integer.parseInt(argsMap.get("top"));
                            int width = Integer.parseInt(argsMap.get("width"));
                            int height = Integer.parseInt(argsMap.get("height"));

                            // Example: left 10, top 20, width 100, height 40 place the button in
                            // that rectangle, in whatever units the view controller uses.
                            mGameViewController.showBalanceButton(new WGFViewRect(left, top, width, height));
                        } catch (NumberFormatException e) {
                            Log.d("ShowBalanceButton", "invalid rect parameter: " + argsMap.toString());
                        }

                    } else if (name.equals("purchaseItem")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);

                        // A new client is built for every purchase and replaces the shared field,
                        // carrying the basic-auth settings NetworkUtil gives it.
                        client = NetworkUtil.createAsyncHttpClientWithBasicAuth(appController);
                        // Added before any network work. notifyComplete removes it on every
                        // outcome, success or error.
                        appController.getGameViewController().addMaskView();

                        // The dialog is created once and reused. setCancelable(false) keeps the
                        // back key from dismissing it while the purchase is in progress.
                        if (mDialog == null) {
                            mDialog = new ProgressDialog(appController);
                            mDialog.setCancelable(false);
                        }
                        mDialog.setMessage("Creating transaction...");
                        mDialog.show();

                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        if (!NetworkUtil.isNetworkConnectedOrConnecting(appController)) {
                            // Offline: notifyError dismisses the dialog, removes the mask and
                            // reports 10002 without sending any request.
                            notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, "network connection is unavailable"),
                                    callbackId);
                        } else {

                            // Both URLs are resolved now. The close URL is carried unchanged
                            // through continueTransaction to closeTransaction.
                            String createTransactionURL = AppConfig.makeGameServerURL(argsMap
                                    .get("create_transaction_path"));
                            String closeTransactionURL = AppConfig.makeGameServerURL(argsMap
                                    .get("close_transaction_path"));
                            // billing_params arrives URL-encoded and is decoded once with the
                            // platform default charset, for example "a%3D1" becomes "a=1". It is
                            // then sent as itemData in both requests.
                            String billingParams = URLDecoder.decode(argsMap.get("billing_params"));
                            String method = argsMap.get("method");

                            if (Log.isShowDebugLog()) {
                                Log.i("PurchaseItemCommand", "execute PurchaseItemCommand");
                            }

                            // Stored in the shared field, so the close request uses the same
                            // method as the create request.
                            mRequestHttpMethod = method.equals("POST") ? "POST" : "GET";

                            createTransaction(createTransactionURL, closeTransactionURL, billingParams, callbackId);
                        }
                    } else if (name.equals("getBalance")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        if (!NetworkUtil.isNetworkConnectedOrConnecting(appController)) {
                            // Offline replies carry success false and a fixed reason, and the
                            // platform is never asked.
                            String info = "{ \"success\":false,\"reason\":\"Couldn't start a game, network unstable.\"}";
                            registerCallback(callbackId, info);
                        } else {
                            PlatformProxy.getBalance(new PlatformSuccessCallback() {

                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onSuccess(int balance) {
                                    // The balance goes out as a JSON string, not a number, for
                                    // example 150 gives "balance":"150".
                                    String info = "{ \"success\":true,\"balance\":\"" + balance + "\"}";
                                    registerCallback(callbackId, info);
                                }

                                @Override
                                public void onError(PlatformError error) {
                                    String info = "{ \"success\":false,\"reason\":"
                                            + JSONObject.quote(String.valueOf(error.getDescription())) + "}";
                                    registerCallback(callbackId, info);
                                }
                            });
                        }

                    } else if (name.equals("showBalanceLabel")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);

                        if (Log.isShowDebugLog()) {
                            Log.i("ShowBalanceButton", "input" + argsMap.toString());
                        }

                        try {
                            int left = Integer.parseInt(argsMap.get("left"));
                            int top = Integer.parseInt(argsMap.get("top"));
                            int width = Integer.parseInt(argsMap.get("width"));
                            int height = Integer.parseInt(argsMap.get("height"));

                            int alpha = Integer.parseInt(argsMap.get("alpha"));
                            int red = Integer.parseInt(argsMap.get("red"));
                            int green = Integer.parseInt(argsMap.get("green"));
                            int blue = Integer.parseInt(argsMap.get("blue"));
                            // Colour channels must all parse as integers. align is passed through
                            // as given, and may be null.
                            String align = argsMap.get("align");

                            mGameViewController.showBalanceLabel(new WGFViewRect(left, top, width, height), alpha, red,
                                    green, blue, align);
                        } catch (NumberFormatException e) {
                            Log.d("ShowBalanceLabel", "invalid rect parameter: " + argsMap.toString());
                        }

                    } else if (name.equals("hideBalanceLabel")) {
                        mGameViewController.hideBalanceLabel();
                    } else if (name.equals("openBankDialog")) {
                        mGameViewController.openBankDialog();
                    } else if (name.equals("ralnevanContact")) {
                        PlatformProxy.platformContact();
                    } else if (name.equals("ralnevanLegal")) {
                        PlatformProxy.platformLegal();
                    } else if (name.equals("ralnevanProfile")) {
                        // open user profile
                        PlatformProxy.getCurrentUser(new PlatformSuccessCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onSuccess(PlatformUser user) {
                                // The profile opened is always the current user's own. The outcome
                                // of opening it is ignored.
                                PlatformProxy.openUserProfile(appController, user.getId(),
                                        new PlatformSuccessCallback() {

                                            @Override
                                            public void onSuccess() {

                                            }
                                        });
                            }
                        });
                    } else if (name.equals("showCommunity")) {
                        PlatformProxy.showCommunity(appController, new PlatformSuccessCallback() {

                            @Override
                            public void onSuccess() {
                            }
                        });
                    } else if (name.equals("clientInfo")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        Map<String, String> version = ClientInfo.getClientVersion(appController);
                        // Only "login" is written unquoted, as a raw boolean. The other values are
                        // wrapped in quotes, so a null version value becomes the text "null".
                        // isUse16_9 is fixed at false.
                        String info = new StringBuilder().append("{ \"marketCode\":\"").append(PlatformProxy.getMarketCode())
                                .append("\",\"login\":").append(PlatformProxyUtil.Logined).append(", \"isUse16_9\":false")
                                .append(", \"sdkVer\":\"").append(PlatformProxy.getSdkVersion()).append("\"")
                                .append(", \"verCode\":\"").append(version.get("versionCode")).append("\"")
                                .append(", \"verName\":\"").append(version.get("versionName")).append("\"}").toString();
                        registerCallback(callbackId, info);

                    } else if (name.equals("setIsEnableTouchEvent")) {

                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        Boolean enabled = Boolean.parseBoolean(argsMap.get("isEnable"));

                        // The view flag is set first on this thread. The same command line is then
                        // forwarded to native code on the GL thread, so both sides see the change.
                        mGLView.setIsEnableTouchEvent(enabled);

                        mGLView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                // nameAndArgs is the loop variable, effectively final, so each
                                // queued runnable keeps its own command line.
                                String breadcrumb = DotWebViewClient.callFromJavaScript(nameAndArgs);
                                if (breadcrumb != null && !breadcrumb.isEmpty()) {
                                    // add breadcrumb for crash log
                                    DotCrittercism.leaveBreadcrumb(breadcrumb);
                                }
                            }
                        });

                    } else if (name.equals("easylogin")) {

                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        String callback = argsMap.get("callback");

                        // The flag is set before either branch below runs, so it is set even when
                        // login completion happens immediately.
                        PlatformProxyUtil.EasyLogin = true;

                        final int callbackId;
                        if (callback != null) {
                            callbackId = Integer.parseInt(callback);
                        } else {
                            // With no callback given, replies still go out, addressed to id 0.
                            callbackId = 0;
                        }

                        String requestPath = argsMap.get("path");
                        if (requestPath != null && !requestPath.isEmpty()) {
                            String requestURL = AppConfig.makeGameServerURL(requestPath);
                            // With a path, login completion runs at once for that URL, and
                            // easyLoginInput and its callbacks are skipped.
                            DotLoginSession.onLoginComplete(appController, requestURL);
                        } else {
                            String nickname = argsMap.get("nickname");
                            String birthday = argsMap.get("birthday");
                            int gender = Integer.parseInt(argsMap.get("gender"));

                            PlatformProxy.easyLoginInput(nickname, birthday, gender, new PlatformSuccessCallback() {

                                @Override
                                public void onSuccess(String message) {
                                    // message is spliced into the object as raw text, so it must
                                    // already be member text. For example "\"k\":1" gives {
                                    // "success":true,"k":1}. A login with an empty URL follows.
                                    String info = "{ \"success\":true," + message + "}";
                                    registerCallback(callbackId, info);

                                    // login
                                    DotLoginSession.tryLogin(appController, "");
                                }

                                @Override
                                public void onSuccess() {
                                    String info = "{ \"success\":false}";
                                    registerCallback(callbackId, info);
                                }

                                @Override
                                public void onError(PlatformError error) {
                                    // The error description is spliced in raw, just like the
                                    // success message, so it must also be member text for the
                                    // reply to parse.
                                    String info = "{ \"success\":false," + error.getDescription() + "}";
                                    registerCallback(callbackId, info);
                                }
                            });
                        }

                    } else if (name.equals("facebookOpenSessionForRead")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final String callbackInfo = argsMap.get("callback");

                        // Uses whatever applicationId holds at this moment, which is null unless
                        // setApplicationId ran earlier.
                        facebookBridge.openSessionForRead(appController, getApplicationId(),
                                new FacebookBridge.stateListener() {
                                    @Override
                                    public void onSessionState(final boolean success) {
                                        // Without a callback argument the session still opens, but
                                        // the page is not told the outcome.
                                        if (callbackInfo != null) {
                                            int callbackId = Integer.parseInt(callbackInfo);
                                            String info;
                                            if (success) {
                                                info = "{ \"success\":true}";
                                            } else {
                                                info = "{ \"success\":false}";
                                            }
                                            registerCallback(callbackId, info);
                                        }
                                    }
                                });
                    } else if (name.equals("facebookOpenSessionForPublish")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final String callbackInfo = argsMap.get("callback");

                        facebookBridge.openSessionForPublish(appController, getApplicationId(),
                                new FacebookBridge.stateListener() {
                                    @Override
                                    public void onSessionState(final boolean success) {
                                        if (callbackInfo != null) {
                                            int callbackId = Integer.parseInt(callbackInfo);
                                            String info;
                                            if (success) {
                                                info = "{ \"success\":true}";
                                            } else {
                                                info = "{ \"success\":false}";
                                            }
                                            registerCallback(callbackId, info);
                                        }
                                    }
                                });
                    } else if (name.equals("facebookSessionIsOpened")) {
                        // These Facebook queries answer synchronously. The reply is queued at once
                        // and delivered on the next flush.
                        boolean info = facebookBridge.isSessionOpened();
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        int callbackId = Integer.parseInt(argsMap.get("callback"));
                        String args = String.format(Locale.US, "{\"success\":%b}", info);
                        registerCallback(callbackId, args);
                    } else if (name.equals("facebookGetAccessToken")) {
                        String result = facebookBridge.getAccessToken();
                        String info;
                        if (result == null) {
                            info = "{ \"success\":false}";
                        } else {
                            info = "{ \"success\":true,\"token\":" + JSONObject.quote(result) + "}";
                        }

                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        int callbackId = Integer.parseInt(argsMap.get("callback"));
                        registerCallback(callbackId, info);
                    } else if (name.equals("facebookGetPermissions")) {
                        List result = facebookBridge.getPermissions();
                        String info;
                        if (result == null) {
                            info = "{ \"success\":false}";
                        } else {
                            // The permission list is sent as its toString text inside a JSON
                            // string, for example "[email, public_profile]", not as a JSON array.
                            info = "{ \"success\":true,\"permission\":" + JSONObject.quote(result.toString()) + "}";
                        }

                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        int callbackId = Integer.parseInt(argsMap.get("callback"));
                        registerCallback(callbackId, info);
                    } else if (name.equals("facebookSetPermissions")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        String permissions = argsMap.get("permissions");
                        // Split on commas, for example "email,public_profile" gives two entries
                        // that replace the bridge's permissions.
                        List<String> ReadPermissions = separate(",", permissions);

                        facebookBridge.setPermissions(appController, ReadPermissions);
                    } else if (name.equals("facebookGetExpirationDate")) {
                        Date result = facebookBridge.getExpirationDate();
                        String info;
                        if (result == null) {
                            info = "{ \"success\":false}";
                        } else {
                            // The expiry goes out as Date.toString text wrapped as a JSON string,
                            // not as a timestamp.
                            info = "{ \"success\":true,\"date\":" + JSONObject.quote(result.toString()) + "}";
                        }

                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        int callbackId = Integer.parseInt(argsMap.get("callback"));
                        registerCallback(callbackId, info);
                    } else if (name.equals("facebookRequestDialog")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final String fb_title = argsMap.get("title");
                        final String fb_message = argsMap.get("message");
                        final String fb_link = argsMap.get("link");

                        facebookBridge.sendRequestDialog(appController, fb_title, fb_message, fb_link,
                                new FacebookBridge.requestDialogListener() {
                                    @Override
                                    public void onCompleted(final String resultURL) {
                                        // The callback id is re-read from the captured command
                                        // line only when the dialog completes. A missing id
                                        // therefore only fails at that point.
                                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                                        int callbackId = Integer.parseInt(argsMap.get("callback"));

                                        if (resultURL == null) {
                                            String info = "{ \"success\":false}";
                                            registerCallback(callbackId, info);
                                        } else {
                                            String info = "{ \"success\":true,\"result\":" + JSONObject.quote(resultURL) + "}";
                                            registerCallback(callbackId, info);
                                        }
                                    }
                                });
                    } else if (name.equals("facebookCloseSession")) {
                        facebookBridge.closeAndClearTokenInformation();
                    } else if (name.equals("showGameView")) {
                        appController.hideAndUnloadGameSplash();
                    } else if (name.equals("setRemoteDebugLog")) {
                        // Switches this process's Log output to remote printing for all later
                        // debug logging.
                        Log.setDebugLogFlag(Log.printLocation.printLog_Remote);
                    } else if (name.equals("sendAdCustomEvent")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final String eventID = argsMap.get("eventID");
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        PlatformProxy.sendAdCustomEvent(eventID, new PlatformSuccessCallback() {
                            @Override
                            public void onSuccess() {
                                call(true);
                            }

                            @Override
                            public void onError(PlatformError error) {
                                if (Log.isShowDebugLog()) {
                                    Log.w(TAG, "sendAdCustomEvent error:" + error.getDescription());
                                }
                                call(false);
                            }

                            private void call(boolean success) {
                                // String.valueOf makes a null eventID the text "null", so the
                                // reply stays valid JSON.
                                String args = String.format(Locale.US, "{\"success\":%b, \"eventID\":%s}", success,
                                        JSONObject.quote(String.valueOf(eventID)));
                                registerCallback(callbackId, args);
                            }
                        });

                    } else if (name.equals("showAdIconListView")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        int frameID = Integer.parseInt(argsMap.get("frameID"));
                        final String position = argsMap.get("position");
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        // The position string is passed through unchanged. Only success or failure
                        // comes back to the page.
                        PlatformProxy.showAdIconListView(appController, frameID, position, new PlatformSuccessCallback() {
                            @Override
                            public void onSuccess() {
                                call(true);
                            }

                            @Override
                            public void onError(PlatformError error) {
                                if (Log.isShowDebugLog()) {
                                    Log.w(TAG, "sendAdIconListView error:" + error.getDescription());
                                }
                                call(false);
                            }

                            private void call(boolean success) {
                                String args = String.format(Locale.US, "{\"success\":%b}", success);
                                registerCallback(callbackId, args);
                            }
                        });

                    } else if (name.equals("hideAdIconListView")) {
                        PlatformProxy.hideAdIconListView(appController);
                    } else if (name.equals("showAdPopupDialog")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        int frameID = Integer.parseInt(argsMap.get("frameID"));
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        PlatformProxy.showAdPopupDialog(appController, frameID, new PlatformSuccessCallback() {
                            @Override
                            public void onSuccess() {
                                call(true);
                            }

                            @Override
                            public void onError(PlatformError error) {
                                if (Log.isShowDebugLog()) {
                                    Log.w(TAG, "sendAdPopupDialog error:" + error.getDescription());
                                }
                                call(false);
                            }

                            private void call(boolean success) {
                                String args = String.format(Locale.US, "{\"success\":%b}", success);
                                registerCallback(callbackId, args);
                            }
                        });

                    } else if (name.equals("showAdOfferwall")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        int frameID = Integer.parseInt(argsMap.get("frameID"));
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));
                        String title = argsMap.get("title");
                        String networkErrorMessage = argsMap.get("networkError");
                        String defaultErrorMessage = argsMap.get("defaultError");

                        PlatformProxy.showAdOfferwall(appController, frameID, title, networkErrorMessage, defaultErrorMessage, new PlatformSuccessCallback() {
                            @Override
                            public void onSuccess() {
                                call(true);
                            }

                            @Override
                            public void onError(PlatformError error) {
                                if (Log.isShowDebugLog()) {
                                    Log.w(TAG, "sendAdOfferwall error:" + error.getDescription());
                                }
                                call(false);
                            }

                            private void call(boolean success) {
                                String args = String.format(Locale.US, "{\"success\":%b}", success);
                                registerCallback(callbackId, args);
                            }
                        });
                    } else if (name.equals("websocket")) {
                        try {
                            JSONObject json = getArgsAsJSON(nameAndArgs);
                            wsBridge.parse(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (name.equals("setRalnevanDashboardListener")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        // All three ids must parse before the listener is installed. Open and
                        // dismiss events then call their own ids for as long as the listener stays
                        // registered.
                        final int onOpenCallbackId = Integer.parseInt(argsMap.get("onOpenCallback"));
                        final int onDismissCallbackId = Integer.parseInt(argsMap.get("onDismissCallback"));
                        final int onErrorCallbackId = Integer.parseInt(argsMap.get("onErrorCallback"));

                        PlatformProxy.setPlatformDashboardListener(new PlatformDashboardListener(){
                            @Override
                            public void onReceiveDashboardOpen(){
                                registerCallback(onOpenCallbackId, "{}");
                            }
                            @Override
                            public void onReceiveDashboardDismiss(){
                                registerCallback(onDismissCallbackId, "{}");
                            }
                        }, new PlatformSuccessCallback(){
                            @Override
                            public void onSuccess(){
                                // The flag is inverted compared with other replies: registration
                                // success sends {"error":false} and failure sends {"error":true},
                                // both to onErrorCallback.
                                call(false);
                            }
                            @Override
                            public void onError(PlatformError error){
                                if (Log.isShowDebugLog()) {
                                    Log.w(TAG, "addPlatformDashboardListener: " + error.getDescription());
                                }
                                call(true);
                            }
                            private void call(boolean error){
                                String args = String.format(Locale.US, "{\"error\":%b}", error);
                                registerCallback(onErrorCallbackId, args);
                            }
                            }
                        );
                    } else if (name.equals("resetRalnevanDashboardListener")) {
                        PlatformProxy.resetPlatformDashboardListener();
                    } else if (name.equals("postToSocialService")) {
                        // @param service	only 'twitter' is handled
                        // @param text		text of the post
                        // @param url		URL of the post
                        // @param imageURL	URL of the image used in the post
                        // @param callback	callback function
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        String service = argsMap.get("service");
                        String text = argsMap.get("text");
                        final String url = argsMap.get("url");
                        String imageUrl = argsMap.get("imageURL");
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        // Only "twitter" is handled. Any other service sends no callback, and a
                        // missing service makes equals throw.
                        if(service.equals("twitter")){
                            TwitterBridge.showTweetDialog(appController, text, url, imageUrl, new TwitterBridge.DialogCallback(){

                                @Override
                                public void onSuccess() {
                                    call(true, 0);
                                }

                                @Override
                                public void onError() {
                                    call(false, 2);
                                }

                                @Override
                                public void onCanceled() {
                                    call(false, 1);
                                }

                                private void call(boolean success, int errorCode){
                                    String args;
                                    // Success omits errorCode: {"done":true}. Cancel gives
                                    // {"done":false, "errorCode":1}, and error gives errorCode 2.
                                    if (errorCode == 0){
                                        args = String.format(Locale.US, "{\"done\":%b}", success);
                                    } else {
                                        args = String.format(Locale.US, "{\"done\":%b, \"errorCode\":%d}", success, errorCode);
                                    }
                                    registerCallback(callbackId, args);
                                }
                            });
                        }
                    } else if (name.equals("storeTwitterAccessToken")){
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        // An existing token answers at once with success, without starting
                        // authorization.
                        if (twitterBridge.hasAccessToken() == true){
                            registerCallback(callbackId, "{\"success\":true}");
                        } else {
                            twitterBridge.authorize(new TwitterBridge.Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            call(true);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            call(false);
                                                        }

                                                        private void call(boolean success){
                                                            String args = String.format(Locale.US, "{\"success\":%b}", success);
                                                            registerCallback(callbackId, args);
                                                        }
                                                    }
                            );
                        }
                    } else if (name.equals("clearTwitterAccessToken")){
                        twitterBridge.clearAccessToken();
                    } else if (name.equals("hasTwitterAccessToken")){
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        String args = String.format(Locale.US, "{\"hasToken\":%b}", twitterBridge.hasAccessToken());
                        registerCallback(callbackId, args);
                    } else if (name.equals("getTwitterScreenName")){
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        twitterBridge.getAccountName(new TwitterBridge.CallbackWithArgs(){
                            @Override
                            public void onSuccess(Object... args){
                                // A first argument that is not a String sends no reply at all.
                                if (args[0] instanceof String) {
                                    String name = (String)args[0];
                                    call(true, name);
                                }
                            }
                            @Override
                            public void onError(Object... args){
                                // Failure still sends a name field, as an empty string.
                                call(false, "");
                            }

                            private void call(Boolean success, String name){
                                String args = String.format(Locale.US, "{\"success\":%b, \"name\":%s}", success,
                                        JSONObject.quote(String.valueOf(name)));
                                registerCallback(callbackId, args);
                            }
                        });
                    } else if (name.equals("signInGPGService")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        // Every outcome maps to isConnected. The boolean success reports the
                        // status it is given, the no-argument success counts as connected, and an
                        // error counts as not connected.
                        googleGameBridge.signIn(
                                appController,
                                new PlatformSuccessCallback() {

                                    @Override
                                    public void onSuccess(boolean status) {
                                        String info;
                                        if (status) {
                                            info = "{ \"isConnected\":true}";
                                        } else {
                                            info = "{ \"isConnected\":false}";
                                        }
                                        registerCallback(callbackId, info);
                                    }

                                    @Override
                                    public void onError(PlatformError error) {
                                        String info = "{ \"isConnected\":false}";
                                        registerCallback(callbackId, info);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        String info = "{ \"isConnected\":true}";
                                        registerCallback(callbackId, info);
                                    }

                                });
                    } else if (name.equals("signOutGPGService")) {

                        googleGameBridge.signOutFromGPG();

                    } else if (name.equals("isConnectedGPGService")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        String info;
                        if(googleGameBridge.isConnected()){
                            info = "{ \"isConnected\":true}";
                        }else{
                            info = "{ \"isConnected\":false}";
                        }
                        registerCallback(callbackId, info);

                    } else if (name.equals("openAchievementUIGPGService")) {

                        googleGameBridge.openAchievementUI(appController);

                    } else if (name.equals("unlockAchievementGPGService")) {

                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        String id = argsMap.get("id");

                        googleGameBridge.unlockAchievement(appController, id);

                    } else if (name.equals("incrementAchievementGPGService")) {

                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        String id = argsMap.get("id");
                        // numSteps must be an int. Fractional or out-of-range text throws
                        // NumberFormatException.
                        int numSteps = Integer.parseInt(argsMap.get("numSteps"));
                        googleGameBridge.incrementAchievement(appController, id, numSteps);

                    } else if (name.equals("openAllLeaderboardsUIGPGService")) {

                        googleGameBridge.openAllLeaderboardsUI(appController);

                    } else if (name.equals("openLeaderboardUIGPGService")) {

                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        String id = argsMap.get("id");
                        googleGameBridge.openLeaderboardUI(appController, id);
                    } else if (name.equals("submitScoreGPGService")) {

                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        String id = argsMap.get("id");
                        int score = Integer.parseInt(argsMap.get("score"));
                        googleGameBridge.submitScore(id, score);

                    } else if(name.equals("getRemoteNotificationLog")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));
                        String args = null;
                        // The stored info is read once and cleared after formatting, so each
                        // remote notification is reported only once. Later requests get
                        // "callCallback(id, null);" until new info arrives.
                        if (appController.getRemoteNotificationInfo() != null) {
                            String status = appController.getRemoteNotificationInfo().status;
                            String extras = appController.getRemoteNotificationInfo().extras;
                            args = String.format(Locale.US, "{\"status\":%s, \"extras\":%s}",
                                    JSONObject.quote(String.valueOf(status)), toJsonValue(extras));
                            appController.clearRemoteNotificationInfo();
                        }
                        registerCallback(callbackId, args);
                    } else if (name.equals("sendCreateEvent")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        String category = argsMap.get("category");
                        String action = argsMap.get("action");
                        String label = argsMap.get("label");
                        // The value is parsed as an int and then widened, so anything beyond the
                        // int range throws even though the event takes a long.
                        long val = Integer.parseInt(argsMap.get("value"));
                        GASDKBridge.sendCreateEvent(category, action, label, val);
                    } else if (name.equals("sendScreenName")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        GASDKBridge.sendScreenName(argsMap.get("name"));
                    } else if(name.equals("webViewInfo")){
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));
                        // progress is quoted, while callState is inserted raw, so it must already
                        // print as a JS value.
                        String info = "{ \"progress\":\"" + appController.getWebViewProgress() +"\",\"callState\":" + appController.getCallState() + "}";
                        registerCallback(callbackId, info);
                    } else if(name.equals("setSampleRate")){
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        GASDKBridge.setSampleRate(Float.parseFloat(argsMap.get("rate")));
                    } else if(name.equals("isNetworkEnable")){
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));
                        String info;
                        if(NetworkUtil.isNetworkConnectedOrConnecting(appController)){
                            info = "{ \"isConnected\":true}";
                        }else{
                            info = "{ \"isConnected\":false}";
                        }
                        registerCallback(callbackId, info);
                    } else if (name.equals("finishApplication")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        boolean doConfirm = argsMap.get("doConfirm").equals("true");
                        // Same as exitApplication except for the true second argument.
                        appController.exitApplication(doConfirm, true);
                    } else if (name.equals("openPlayerInviter")){
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final String message = argsMap.get("message");
                        final String imageUrl = argsMap.get("imageUrl");
                        final int onInviteSentCallbackId = Integer.parseInt(argsMap.get("onInvitedCallBack"));
                        final int onDismissCallbackId = Integer.parseInt(argsMap.get("onDismissCallback"));

                        PlatformProxy.openPlayerInviter(message, imageUrl, new PlatformSuccessCallback(){
                            @Override
                            public void onInviteSent(List<String> userIds){
                                // Ids are joined with "," between quotes and wrapped as ["..."].
                                // For example u1 and u2 give { "invitedIds":["u1","u2"]}, while an
                                // empty list gives [""], one empty string.
                                StringBuilder sb = new StringBuilder();
                                String separator = "\",\"";
                                Iterator<String> i = userIds.iterator();
                                while (i.hasNext()) {
                                    if (sb.length() > 0) {
                                        sb.append(separator);
                                    }
                                    sb.append(i.next());
                                }
                                String args = "{ \"invitedIds\":[\"" + sb.toString() + "\"]}";
                                registerCallback(onInviteSentCallbackId, args);
                            }
                            @Override
                            public void onDismiss(){
                                registerCallback(onDismissCallbackId, "{}");
                            }
                        });

                    } else if (name.equals("userInfo")){
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        // Handled exactly like peopleGetCurrentUser.
                        PlatformProxyUtil.peopleGetCurrentUser(appController, callbackId);
                    } else if (name.equals("openInternalWebBrowser")){
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final String url = argsMap.get("url");

                        appController.showWebBrowser(url);
                    } else if(name.equals("getUrlSchemeLog")){
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        final int callbackId = Integer.parseInt(argsMap.get("callback"));

                        String args = null;
                        Dot.UrlschemeInfo usinfo = appController.getUrlschemeInfo();
                        // A query is reported only when present and non-empty, and otherwise null.
                        // Unlike the notification log, the stored info is not cleared, so repeat
                        // calls return the same query.
                        if (usinfo != null && !TextUtils.isEmpty(usinfo.query)){
                            args = String.format(Locale.US,"{\"query\":%s}", toJsonValue(usinfo.query));
                        }
                        registerCallback(callbackId, args);
                    } else if (name.equals("getHardwareAccelerationSetting")) {
                        final int callbackId = Integer.parseInt(getArgsAsMap(nameAndArgs).get("callback"));
                        boolean hardwareAcceleration =  appController.getHardwareAccelerationSetting();
                        // The boolean concatenates as a bare true or false, giving {
                        // "isEnabled":true}.
                        String info = "{ \"isEnabled\":" + hardwareAcceleration + "}";
                        registerCallback(callbackId, info);
                    } else if (name.equals("setHardwareAccelerationSetting")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        Boolean isEnabled = Boolean.parseBoolean(argsMap.get("isEnabled"));
                        appController.setHardwareAccelerationSetting(isEnabled);
                    } else if(name.equals("foxSendLtv")) {
                        Map<String, String> argsMap	= getArgsAsMap(nameAndArgs);
                        Integer cvpointId		= Integer.parseInt(argsMap.get("cvpointId"));
                        String paramName 		= argsMap.get("paramName");
                        String paramValue 		= argsMap.get("paramValue");
                    } else if (name.equals("foxSendEvent")) {
                        Map<String, String> argsMap = getArgsAsMap(nameAndArgs);
                        String eventName 		= argsMap.get("eventName");
                        String action 			= argsMap.get("action");
                        String label 			= argsMap.get("label");
                        Integer value			= Integer.parseInt(argsMap.get("value"));
                    } else {
                        // Any command not named above goes to native code on the GL thread. A
                        // non-empty return value is left as a crash-log breadcrumb.
                        mGLView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                String breadcrumb = DotWebViewClient.callFromJavaScript(nameAndArgs);
                                if (breadcrumb != null && !breadcrumb.isEmpty()) {
                                    // add breadcrumb for crash log
                                    DotCrittercism.leaveBreadcrumb(breadcrumb);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public void setApplicationId(String id) {
        applicationId = id;
    }

    public String getApplicationId() {
        return applicationId;
    }

    /**
     * destroy all animation
     */

    public void destroyAllAnimation() {
        // Queued on the GL thread, where native rendering runs. The command destroys every layer,
        // since "*" is given as the layer.
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // remove all animation
                callFromJavaScript("processAnimation{\"stream\":[{\"exec\":\"destroyLayer\",\"layer\":\"*\"}]}");
            }
        });
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {

        // Every navigation, including reloads, clears native animations before the new page runs.
        destroyAllAnimation();

        // Only URLs beginning with the plain http server prefix keep the button. Any other scheme
        // or host hides it, and nothing here shows it again.
        String serverURL = "http://" + AppConfig.getGameServer();
        if (!url.startsWith(serverURL)) {
            mGameViewController.hideRalnevanButton();
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // HTTP auth challenges are answered by NetworkUtil.
        NetworkUtil.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onPageFinished(WebView webView, final String url){
        // Without configured screen URLs, no screen names are reported.
        final String[] urls = AppConfig.screenUrls;
        if (urls != null) {
            // Pattern compilation for each entry runs on a new thread, keeping it off the thread
            // that delivers onPageFinished.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // ロード完了したURLと一致するかを1ループ目から検査していく
                    for (int i = 0, n = urls.length; i < n; i++) {
                        // regexに変換
                        String regex = "^" + AppConfig.makeGameServerURL(urls[i]) + "$";
                        // Each entry's server URL is wrapped in ^ and $ and compiled as a regex.
                        // Metacharacters in the entry therefore act as pattern syntax, and the
                        // match must cover the whole loaded URL.
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(url);

                        // 正規表現でマッチングしなかったら次の要素を
                        if (!matcher.find()) {
                            continue;
                        }

                        // マッチングした場合はループを抜ける
                        String screenName = AppConfig.getScreenName(appController, i);
                        // The first matching entry wins. Its screen name is sent if one exists,
                        // and later entries are never tested.
                        if (screenName != null) {
                            GASDKBridge.sendScreenName(screenName);
                        }
                        break;
                    }
                }
            }).start();
        }
    }
    /**
     * Register callback of webview
     *
     * @param callbackId
     *            identification value of callback
     * @param info
     *            string value of info
     */
    public void registerCallback(int callbackId, String info) {
        // Locked because replies are added from the handler thread, the progress Timer thread and
        // asynchronous callbacks, while callCallback drains the queue from the renderer's timer
        // callback.
        synchronized (commandQueue) {
            // info is inserted raw, so it must be a JS expression, and null prints as null. For
            // example registerCallback(7, "{\"success\":true}") queues callCallback(7,
            // {"success":true});.
            commandQueue.add(String.format(Locale.US, "callCallback(%d, %s);", callbackId, info));
        }
    }

    /**
     * executed javascript
     */
    public void callCallback() {
        // Returning early on an empty queue avoids loading an empty javascript: URL 30 times a
        // second.
        if (commandQueue.size() == 0)
            return;
        StringBuilder sb = new StringBuilder();
        // The guard makes the whole batch do nothing when $ or $.nativefn is undefined, and the
        // statements have already left the queue by then. with() resolves callCallback as
        // $.nativefn.callCallback.
        sb.append("javascript:if(typeof $ !== 'undefined' && typeof $.nativefn !== 'undefined')with($.nativefn){");

        synchronized (commandQueue) {
            @SuppressWarnings("unchecked")
            ArrayList<String> queue = (ArrayList<String>) commandQueue.clone();
            commandQueue.clear();

            for (String command : queue) {
                sb.append(command);
            }
        }
        sb.append('}');
        // Example expression: javascript:if(...)with($.nativefn){callCallback(1,
        // {});callCallback(2, null);}.
        callCallbackFromNative(sb.toString());
    }

    /**
     * execute callback procedure
     *
     * @param expr
     */
    public void callCallbackFromNative(final String expr) {
        // loadUrl has to run on the WebView's UI thread, and this may be called from the renderer
        // callback, so the load is posted.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(expr);
            }
        });
    }

    /**
     * Turns stored text into a JS value. "{\"a\":1}" and "[1]" pass through as structure, "42"
     * gives 42, "true" gives true, "null" gives null, and null input also gives null.
     */
    private static String toJsonValue(String raw) {
        if (raw == null) {
            return "null";
        }
        try {
            // nextValue reads only the first value in the text, and anything after it is ignored.
            Object value = new JSONTokener(raw).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Number
                    || value instanceof Boolean || value == JSONObject.NULL) {
                return value.toString();
            }
        } catch (JSONException e) {
            // not a JSON value, passed on as a string
        }
        // Plain text, including text the tokener reads as a string, is quoted, for example hello
        // becomes "hello".
        return JSONObject.quote(raw);
    }

    private JSONObject getArgsAsJSON(String nameAndArgs) throws JSONException {
        // Everything from the first '{' to the end is parsed. The cast requires that text to be a
        // JSON object.
        int argsLocation = nameAndArgs.indexOf("{");
        String args = nameAndArgs.substring(argsLocation);
        return (JSONObject) new JSONTokener(args).nextValue();
    }
    /**
     * parse the JSON arguments following the command name
     *
     * @param nameAndArgs
     *            command name followed by a JSON object
     * @return map keyed by arg name, containing arg values
     *
     */
    private Map<String, String> getArgsAsMap(String nameAndArgs) {
        // Parse failures are printed, and a partial or empty map is returned instead of an
        // exception. Callers then see null for missing keys.
        HashMap<String, String> argsMap = new HashMap<String, String>();
        try {
            JSONObject args = getArgsAsJSON(nameAndArgs);
            Iterator<?> keyIt = args.keys();
            while (keyIt.hasNext()) {
                String name = (String) keyIt.next();
                // getString coerces every value to text: 5 becomes "5", true becomes "true", and a
                // nested object becomes its JSON text. Callers parse numbers back themselves.
                argsMap.put(name, args.getString(name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return argsMap;
    }

    /**
     * send the create transaction request
     *
     * @param createTransactionURL
     *            purchase request path
     * @param closeTransactionURL
     *            close transaction path
     * @param billingParams
     *            purchasing item parameters
     * @param callbackId
     *            callback function id
     */
    public void createTransaction(final String createTransactionURL, final String closeTransactionURL,
            final String billingParams, final int callbackId) {
        if (Log.isShowDebugLog()) {
            Log.i(TAG, "begin createTransaction");
        }

        HashMap<String, String> paramMap = new HashMap<String, String>();
        // itemData is the only parameter of the create request. It holds the decoded
        // billing_params.
        paramMap.put("itemData", billingParams);

        RequestParams params = new RequestParams();
        for (String key : paramMap.keySet()) {
            params.put(key, paramMap.get(key));
        }

        if (Log.isShowDebugLog()) {
            Log.i(TAG, "Url: " + createTransactionURL);
            Log.i(TAG, "params: " + params.toString());
        }

        // The response handler is called back by the HTTP library. Every failure path ends in
        // notifyError with 10002, which also dismisses the dialog and removes the mask.
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // optBoolean gives false for a missing or non-boolean field, so a response
                    // without "success" counts as failure.
                    boolean success = json.optBoolean("success");
                    if (!success) {
                        notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, "purchasing item failed"), callbackId);
                    } else {
                        // go to next step purchase transaction

                        String transactionID = json.optString("transactionId");
                        if (Log.isShowDebugLog()) {
                            Log.i(TAG, success + ":" + transactionID);
                        }
                        // isVN selects the overload that also passes the server's transactionData
                        // object. optJSONObject returns null when that field is absent.
                        if (PlatformProxy.isVN()) {
                            JSONObject transactionData = json.optJSONObject("transactionData");
                            if (Log.isShowDebugLog()) {
                                Log.i(TAG, success + ":" + transactionID + " | " + transactionData.toString());
                            }
                            continueTransaction(transactionID, transactionData, closeTransactionURL, billingParams,
                                    callbackId);
                        } else {
                            continueTransaction(transactionID, closeTransactionURL, billingParams, callbackId);
                        }
                    }
                } catch (JSONException e) {
                    // Unparseable responses go through this handler's own onFailure, so they
                    // report 10002 just like network errors.
                    onFailure(e, "");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String response) {
                if (Log.isShowDebugLog()) {
                    Log.e(TAG, throwable.toString());
                }
                notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, throwable.toString()), callbackId);
            }
        };

        //Set timeout 120sec
        client.setTimeout(120000);

        // The method was fixed by purchaseItem, and the close request will use the same one.
        if (mRequestHttpMethod.equals("POST")) {
            client.post(createTransactionURL, params, handler);
        } else {
            client.get(createTransactionURL, params, handler);
        }
    }

    /**
     * continue the transaction
     *
     * @param transactionID
     *            transaction identification
     * @param closeTransactionURL
     *            close transaction path
     * @param billingParams
     *            purchasing item parameters
     * @param callbackId
     *            callback function id
     */
    public void continueTransaction(final String transactionID, final JSONObject transactionData,
            final String closeTransactionURL, final String billingParams, final int callbackId) {

        // dismiss progress bar
        mDialog.dismiss();

        // The platform runs the payment step. Success closes with the platform transaction's id.
        // Error cancels with the platform error code and reports 10002. Cancel cancels with 10003
        // and reports 10003.
        PlatformProxy.continueTransaction(appController, transactionID, transactionData, new PlatformSuccessCallback() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onSuccess(PlatformTransaction transaction) {

                if (Log.isShowDebugLog()) {
                    Log.i(TAG, "continueTransaction Success:" + transaction.getId());
                }
                // The close request uses the id from the platform transaction object, not the
                // server id this method received.
                closeTransaction(transaction.getId(), closeTransactionURL, billingParams, callbackId);

            }

            @Override
            public void onError(PlatformError error) {
                if (Log.isShowDebugLog()) {
                    Log.i(TAG, "continueTransaction Error:" + error.toString());
                }
                // The platform's own error code goes to the cancellation, while the page only sees
                // the generic 10002.
                cancelTransaction(transactionID, error.getCode());
                notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, error.toString()), callbackId);
            }

            @Override
            public void onCancel() {
                if (Log.isShowDebugLog()) {
                    Log.i(TAG, "continueTransaction cancel");
                }
                cancelTransaction(transactionID, ERROR_CODE_PURCHASING_CANCELED);
                notifyError(new WGFError(ERROR_CODE_PURCHASING_CANCELED, "purchasing canceled"), callbackId);
            }
        });
    }

    /**
     * Same flow without transactionData. Error and cancel go through the static cancelTransaction,
     * which sends no code or activity.
     */
    public void continueTransaction(final String transactionID, final String closeTransactionURL,
            final String billingParams, final int callbackId) {

        // dismiss progress bar
        mDialog.dismiss();

        PlatformProxy.continueTransaction(appController, transactionID, new PlatformSuccessCallback() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onSuccess(PlatformTransaction transaction) {

                if (Log.isShowDebugLog()) {
                    Log.i(TAG, "continueTransaction Success:" + transaction.getId());
                }
                closeTransaction(transaction.getId(), closeTransactionURL, billingParams, callbackId);
            }

            @Override
            public void onError(PlatformError error) {
                if (Log.isShowDebugLog()) {
                    Log.i(TAG, "continueTransaction Error:" + error.toString());
                }
                cancelTransaction(transactionID);
                notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, error.toString()), callbackId);
            }

            @Override
            public void onCancel() {
                if (Log.isShowDebugLog()) {
                    Log.i(TAG, "continueTransaction cancel");
                }
                cancelTransaction(transactionID);
                notifyError(new WGFError(ERROR_CODE_PURCHASING_CANCELED, "purchasing canceled"), callbackId);
            }
        });
    }

    /**
     * close the transaction
     *
     * @param transactionID
     *            transaction identification
     * @param closeTransactionURL
     *            close transaction path
     * @param billingParams
     *            purchasing item parameters
     * @param callbackId
     *            callback function id
     */
    public void closeTransaction(final String transactionID, final String closeTransactionURL,
            final String billingParams, final int callbackId) {

        // send the request to server for close transaction
        if (mDialog == null) {
            // Created again if absent, so a close can show progress even though
            // continueTransaction dismissed the dialog.
            mDialog = new ProgressDialog(appController);
            mDialog.setCancelable(false);
        }
        mDialog.setMessage("Closing transaction...");
        mDialog.show();
        if (Log.isShowDebugLog()) {
            Log.i(TAG, "begin closeTransaction");
        }

        HashMap<String, String> paramMap = new HashMap<String, String>();
        // Sends the server's transactionId together with the same itemData as the create request.
        paramMap.put("transactionId", transactionID);
        paramMap.put("itemData", billingParams);

        RequestParams params = new RequestParams();
        for (String key : paramMap.keySet()) {
            params.put(key, paramMap.get(key));
        }

        if (Log.isShowDebugLog()) {
            Log.i(TAG, "Url: " + closeTransactionURL);
            Log.i(TAG, "Params: " + params.toString());
        }

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject resultJson = new JSONObject(response);
                    boolean success = resultJson.optBoolean("success");
                    if (!success) {
                        notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, "purchasing item failed"), callbackId);
                    } else {
                        if (Log.isShowDebugLog()) {
                            Log.i(TAG, "closeTransaction success: " + success + ":" + transactionID);
                        }
                        // The full server response, not just the success flag, goes to the page as
                        // resultString.
                        notifySuccess(response, callbackId);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(e, "");
                }
            }

            @Override
            public void onFailure(Throwable throwable, String response) {
                if (Log.isShowDebugLog()) {
                    Log.e(TAG, throwable.toString());
                }
                notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, throwable.toString()), callbackId);
            }
        };
        if (mRequestHttpMethod.equals("POST")) {
            client.post(closeTransactionURL, params, handler);
        } else {
            client.get(closeTransactionURL, params, handler);
        }
    }

    /**
     * notify the success value
     *
     * @param resultString
     *            string of result
     * @param callbackId
     *            callback function id
     */
    public void notifySuccess(String resultString, int callbackId) {
        // The literal "null" marks success. notifyComplete tests it with ==, which matches because
        // identical string literals are interned to one object. String.valueOf of an error code
        // yields a separate string, so errors never take the success branch.
        String errorCode = "null";
        String description = "null";
        notifyComplete(errorCode, description, resultString, callbackId);
    }

    /**
     * notify the error value
     *
     * @param error
     *            error of purchasing
     * @param callbackId
     *            callback function id
     */
    public void notifyError(WGFError error, int callbackId) {
        String resultString = "";
        notifyComplete(String.valueOf(error.getCode()), error.getDescription(), resultString, callbackId);
    }

    /**
     * @param errorCode
     *            error of purchasing
     * @param description
     * @param resultString
     *            string of result
     * @param callbackId
     *            callback function id
     */
    private void notifyComplete(String errorCode, String description, String resultString, int callbackId) {

        // Runs on every purchase outcome: the dialog closes, the mask added by purchaseItem is
        // removed and the balance button is refreshed.
        mDialog.dismiss();
        mGameViewController.removeMaskView();
        mGameViewController.updateBalanceButton();

        // resultString is always quoted, so an empty error result arrives as "".
        String escapedResultStrign2 = JSONObject.quote(resultString);
        String args;
        if (errorCode == "null") {
            args = String.format(Locale.US, "{\"err\":null, \"resultString\":%s}", escapedResultStrign2);
        } else {
            // The errorCode text is inserted unquoted as a number, for example
            // {"err":{"errorCode":10003}, "resultString":""}.
            args = String.format(Locale.US, "{\"err\":{\"errorCode\":%s}, \"resultString\":%s}",
                    errorCode, escapedResultStrign2);
        }
        registerCallback(callbackId, args);
    }

    private void cancelTransaction(String transactionId, int code) {
        // The outcome of the cancellation is only logged. The page has already been told by
        // notifyError.
        PlatformProxy.cancelTransaction(transactionId, code, appController, new PlatformSuccessCallback() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onSuccess(PlatformTransaction transaction) {
                if(Log.isShowDebugLog()){
                    Log.d(TAG, "canceled transation : " + transaction.getId());
                }

            }

            @Override
            public void onError(PlatformError error) {
                if(Log.isShowDebugLog()){
                    Log.w(TAG, "cancel transaction error");
                }
            }

        });
    }

    /**
     * Static variant that sends neither a code nor the activity to the platform. Its outcome is
     * only logged.
     */
    private static void cancelTransaction(String transactionId) {
        PlatformProxy.cancelTransaction(transactionId, new PlatformSuccessCallback() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onSuccess(PlatformTransaction transaction) {
                if(Log.isShowDebugLog()){
                    Log.e(TAG, "canceled transation : " + transaction.getId());
                }

            }

            @Override
            public void onError(PlatformError error) {
                if(Log.isShowDebugLog()){
                    Log.e(TAG, "cancel transaction error");
                }
            }

        });

    }
    /**
     * separate the string by separator into List
     *
     * @param separator
     *            the value separated by
     * @param tweet
     *            original string
     * @return List of the separated strings
     */
    private List separate(String separator, String tweet) {
        List<String> tweetList = new ArrayList<String>();
        // split treats the separator as a regex, and limit 0 drops trailing empty strings. For
        // example "a,,b," gives ["a", "", "b"]. Null input throws.
        String[] tweetArray = tweet.split(separator, 0);

        for (int i = 0; i < tweetArray.length; i++) {
            tweetList.add(tweetArray[i]);
        }
        return tweetList;
    }

    public static boolean getCacheStatus() {
        // Reads the native flag saying whether the native cache was updated.
        return DotWebViewClient.getUpdatedCProxyCache();
    }

    public static void setCacheStatus(boolean updated) {
        // Writes the same native flag, so the next getCacheStatus returns this value.
        DotWebViewClient.setUpdatedCProxyCache(updated);
    }
}
