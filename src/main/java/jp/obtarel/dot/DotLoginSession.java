/*
 * Handles game-session login and logout around the Ralnevan platform login. tryLogin checks the
 * network and either shows a login error alert or starts the platform login. onLoginComplete
 * either reuses a long-lived session or creates one through LoginSessionHandler under a
 * three-minute timeout alert, then syncs cookies into the WebView and loads the URL. State is
 * static and process-wide: hasLongLivedSession and sessionCookieStore last until
 * clearLongLivedSession, which didLogout calls.
 */
package jp.obtarel.dot;

import android.os.Handler;

import com.ralnevan.android.sphybrid.AppConfig;
import com.ralnevan.android.sphybrid.LoginSessionHandler;
import com.ralnevan.android.sphybrid.WGFError;

import jp.obtarel.platform.PlatformProxy;
import jp.obtarel.platform.PlatformUser;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * ヴェガ用のMobageログイン/ログアウトをするクラスです。
 * 
 */
public class DotLoginSession {
    private static final String TAG = "DotLoginSession";
    private static LoginSessionHandler loginSessionHandler = null;
    private static boolean hasLongLivedSession = false;
    /**
     * clearLongLivedSession replaces this store rather than emptying it, so a caller still holding
     * the old one from getSessionCookieStore keeps its cookies.
     */
    private static BasicCookieStore sessionCookieStore = new BasicCookieStore();
    private static String _tryLoginURL = null;
    
    /**
     * Either session callback clears it, and the delayed check shows the session error alert only
     * if it is still true. Because it is shared, a newer onLoginComplete sets it back to true for
     * any older pending check.
     */
    static boolean timeout = true;
    
    /**
     * Mobageログインをするのに、パラメータのURLに飛ばすために、ここに URLを一時的に保持しておきます.
     * @param url - nullもOK
     */
    public static void setTryLoginURL(String url) {
        _tryLoginURL = url;
    }
    
    /**
     * Mobageログインをするのに飛ばすべきURLを返します.
     * _tryLoginURLが無ければ、AppConfig.getStartPageURL()を返します.
     */
    public static String getTryLoginURL() {
        return (_tryLoginURL != null) ? _tryLoginURL : AppConfig.getStartPageURL();
    }
    
    /**
     * ログインしてStartPageへ遷移
     * 
     */
    public static void tryLogin(final Dot appController, final String url) {
        DotCrittercism.Log.i(TAG, "tryLogin() called");

        final Dot self = appController;
        // ネットワークがOffline
        if (NetworkUtil.isNetworkConnectedOrConnecting(self) == false) {
            PlatformProxyUtil.showLoginErrorAlert(self, url);
            if (GASDKBridge.canUseGaTracker()) {
                GASDKBridge.sendCreateEvent("game_session", "required",
                        "Couldn't start a game, network unstable.", 0);
            }
        } else {
            // Mobageログイン
            PlatformProxyUtil.tryPlatformLogin(self, url);
        }
    }
    
    /**
     * Mobageのログイン完了イベント
     * 
     */
    public static void onLoginComplete(final Dot appController, final String url) {
        DotCrittercism.Log.i(TAG, "onLoginComplete");
        
        final Dot self = appController;
        // A session from an earlier success is reused: sessionCookieStore is synced into the
        // WebView and the URL loads with no server call.
        if (hasLongLivedSession) {
            // Keep session
            PersistentCookie.syncCookiesWithWebview(sessionCookieStore, url);
            DotBootController.loadURL(self, url);
        } else {
            // Require new session
            
            //time out to check
            timeout = true;
            // The check fires once after 1000*60*3 ms = 180 s. new Handler() binds to the calling
            // thread's looper, so this must run on a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(timeout){
                        new Handler().post(new Runnable() {
                            
                            @Override
                            public void run() {
                                PlatformProxyUtil.showGameSessionErrorAlert(appController, url);
                            }
                        });
                    }
                }
            }, 1000 * 60 * 3);
            
            // create new session.
            loginSessionHandler = new LoginSessionHandler(self);
            // Null is passed as the access token, unlike the PlatformUser overload, which sends
            // the user's token, id and nickname.
            loginSessionHandler.createSession(null, // アクセストークン不要
                new LoginSessionHandler.OnCreateSessionComplete() {
                    @Override
                    public void onSuccess() {
                        // With this flag set, later onLoginComplete calls skip session creation
                        // until clearLongLivedSession runs.
                        hasLongLivedSession = true;
                        timeout = false;
                        PersistentCookie.syncCookiesWithWebview(
                            PersistentCookie.getHttpClientCookiesStore(), url);
                        DotBootController.loadURL(self, url);
                        if (GASDKBridge.canUseGaTracker()) {
                            GASDKBridge.sendCreateEvent("game_session", "complete", "", 0);
                        }
                    }

                    @Override
                    public void onError(WGFError error) {
                        DotCrittercism.Log.e(TAG, "onLoginError " + error.getDescription());
                        // Clearing timeout stops the delayed check from adding a session error
                        // alert on top of the login error alert.
                        timeout = false;
                        PlatformProxyUtil.showLoginErrorAlert(self, url);
                        if (GASDKBridge.canUseGaTracker()) {
                            GASDKBridge.sendCreateEvent("game_session", "error",
                                    error.getDescription(), 0);
                        }
                    }
                });
        }
    }

    
    /**
     * Mobageのログイン完了イベント
     * 
     */
    public static void onLoginComplete(final Dot appController, final String url,final PlatformUser user) {
        DotCrittercism.Log.i(TAG, "onLoginComplete");
        
        final Dot self = appController;
        if (hasLongLivedSession) {
            // Keep session
            PersistentCookie.syncCookiesWithWebview(sessionCookieStore, url);
            DotBootController.loadURL(self, url);
        } else {
            // Require new session
            
            //time out to check
            timeout = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(timeout){
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                PlatformProxyUtil.showGameSessionErrorAlert(appController, url);
                            }
                        });
                    }
                }
            }, 1000 * 60 * 3);
            
            // create new session.
            loginSessionHandler = new LoginSessionHandler(self);
            // Same flow as the two-argument overload, but the session is built from the
            // PlatformUser's token, id and nickname, and on success it also registers for remote
            // notifications.
            loginSessionHandler.sendAccessToken(user.getAccessToken(), user.getId(), user.getNickname(),new LoginSessionHandler.OnCreateSessionComplete() {
                    @Override
                    public void onSuccess() {
                        hasLongLivedSession = true;
                        timeout = false;
                        PersistentCookie.syncCookiesWithWebview(
                            PersistentCookie.getHttpClientCookiesStore(), url);
                        DotBootController.loadURL(self, url);
                        if (GASDKBridge.canUseGaTracker()) {
                            GASDKBridge.sendCreateEvent("game_session", "complete", "", 0);
                        }
                        
                        // リモート通知を登録
                        PlatformProxy.registerForRemoteNotification();
                    }

                    @Override
                    public void onError(WGFError error) {
                        DotCrittercism.Log.e(TAG, "onLoginError " + (error != null ? error.getDescription() : "error is null"));
                        timeout = false;
                        
                        PlatformProxyUtil.showLoginErrorAlert(self, url);
                        if (GASDKBridge.canUseGaTracker()) {
                            GASDKBridge.sendCreateEvent("game_session", "error",
                                    error.getDescription(), 0);
                        }
                    }
                });
        }
    }

    /**
     * Mobageログアウト(明示的に呼ぶAPI)
     */
    public static void tryLogout(final Dot appController) {
        DotCrittercism.Log.i(TAG, "tryLogout() called");

        final Dot self = appController;
        // ネットワークがOffline
        if (NetworkUtil.isNetworkConnectedOrConnecting(self) == false) {
            PlatformProxyUtil.showNetworkErrorAlert(self, new Runnable() {
                @Override
                public void run() {
                    tryLogout(appController);
                }
            });
        } else {
            // Mobageログアウト
            PlatformProxyUtil.tryPlatformLogout(self);
        }
    }

    /**
     * Mobageのログアウト完了イベント
     * 
     */
    public static void didLogout(final Dot appController) {
        // The order matters: media and cached state are cleared, then the cookies and the session.
        // Cookies are then reloaded before the start page is loaded without Ralnevan.
        DotCrittercism.enterFunction();

        // 動画を停止
        if (DotBootController.getVideoViewController() != null) {
            DotBootController.getVideoViewController().stop();
        }
        
        // 全アニメーション消去
        if(PlatformProxyUtil.mWebViewClient != null){
            PlatformProxyUtil.mWebViewClient.destroyAllAnimation();
        }
        
        // キャッシュをwebviewからクリア
        if (appController.getGameViewController() != null) {
            // clearCache(true) removes the disk cache files as well as the in-memory cache.
            appController.getGameViewController().getWebView().clearCache(true);
        }

        // Cookieとセッションを削除
        PersistentCookie.deleteCookies();
        clearLongLivedSession();

        // 今までの状態をクリアして、
        // ゲームの最初の画面を読み込み
        PlatformProxyUtil.clearLoginFlags();
        DotBootController.syncPersistentCookies(appController);
        DotBootController.bootGameWithoutRalnevan(appController);
    }
    
    /**
     * セッションCookieを返します.
     * @return セッションCookieを保持しているCookieStore
     */
    public static CookieStore getSessionCookieStore() {
        return sessionCookieStore;
    }
    
    public static void clearLongLivedSession() {
        // Only the reuse state is reset, so the next onLoginComplete creates a new session;
        // timeout and loginSessionHandler are left as they are.
        hasLongLivedSession = false;
        sessionCookieStore = new BasicCookieStore();
    }
    
    public static void cancel() {
        // Does nothing if no session was ever requested; the handler reference is kept after its
        // requests are cancelled.
        if (loginSessionHandler != null) {
            loginSessionHandler.cancelRequests();
        }
    }
}
