/*
 * Boots the game: it sets Credentials.isHanoi from the server prefix, starts cproxy, initializes
 * Ralnevan once per process and builds the game view stack once. It then loads the start page
 * either through a Ralnevan login or directly. The view stack is a GameViewController holding a
 * WebView, with a translucent Cocos2d-x GL surface and a video view placed over the same autofit
 * rect, which scales the 320x480 design area to fit the screen and centers it. All state is in
 * static fields shared by the process. The GL view, video controller and bridges are created
 * together in setupGameViewIfNeeded and stay null until then, which is why the lifecycle hooks
 * check mGLView first.
 */
package jp.obtarel.dot;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralnevan.android.sphybrid.AppConfig;
import com.ralnevan.android.sphybrid.GameViewController;
import com.ralnevan.android.sphybrid.utils.ClientInfo;
import com.ralnevan.android.sphybrid.utils.Log;
import com.ralnevan.android.sphybrid.utils.ScreenUtils;
import com.ralnevan.android.sphybrid.widgets.WGFAbsoluteLayout;
import com.ralnevan.android.sphybrid.widgets.WGFWebView;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import jp.obtarel.cproxy.CProxyManager;
import jp.obtarel.platform.PlatformNotification;
import jp.obtarel.platform.PlatformNotificationCenterCallback;
import jp.obtarel.platform.PlatformProxy;
import jp.obtarel.platform.ServerType;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * ゲームのboot関係(Ralnevan、cproxy)の管理をするクラスです。
 */
public class DotBootController {
    // ゲーム画像の設計時ビューポートサイズ
    public static final int DESIGN_WIDTH = 320;
    public static final int DESIGN_HEIGHT = 480;
 
    private static final String TAG = "DotBootController";
    
    /**
     * Set only by setupGameViewIfNeeded; while it is null, the lifecycle hooks skip every
     * Cocos2dxHelper call.
     */
    private static TranslucentGLSurfaceView mGLView;
    /**
     * Created over the game frame view with the same autofit layout params as the GL view.
     */
    private static VideoViewController videoViewController;
    /**
     * These three bridges are created once and passed to the DotWebViewClient constructor; their
     * getters return null before setup.
     */
    private static FacebookBridge facebookBridge;
    private static TwitterBridge twitterBridge;
    private static GPGSDKBridge googleGameBridge;
    
    /**
     * 二重起動防止のためのフラグ
     */
    public static boolean dualBootProtectionFlag = false;
    
    /**
     * このプロセスのID
     */
    public static int dotProcessID = 0;
    
    /**
     * The GL surface and Cocos2d-x pause only when the GL view exists; video pauses on its own
     * null check.
     */
    public static void onPause() {
        if (mGLView != null) {
            mGLView.onPause();
            Cocos2dxHelper.onPause();
        }
        if (videoViewController != null)
        	videoViewController.pause();
    }

    /**
     * Pairs with onPause. onResume only reloads effects, so the GL surface, Cocos2d-x and video
     * restart only when this method is called.
     */
    protected static void resumeCocos2dx() {
        if (mGLView != null) {
            mGLView.onResume();
            Cocos2dxHelper.onResume();
        }
        if (videoViewController != null)
        	videoViewController.replay();
    }

    public static void onResume() {
        if (mGLView != null) {
        	Cocos2dxHelper.reloadEffects();
        }
    }
    
    /**
     * Cocos2d-x is ended only if the GL view was created; the static fields are left as they are.
     */
    public static void onDestroy() {
        if (mGLView != null) {
            Cocos2dxHelper.end();
        }
    }

    /**
     * Mobageのブートを開始
     * 
     */
    public static void bootGame(Dot appController) {
        DotCrittercism.enterFunction();
        
        // Credentials の接続先フラグを設定
        if ((AppConfig.getGameServer()).startsWith("tk.dev.game-server.example")) {
  	        // The prefix check on the game server sets Credentials.isHanoi. It must run before
  	        // cproxy and Ralnevan start, since they may read it.
  	        Credentials.isHanoi = true;
  	    }else{
  	        Credentials.isHanoi = false;
  	    }
        
        boolean bindsLocalhost = true; // trueの場合cproxyはlocalhostのアドレスでlistenする
        String altRemoteAccessToken = "";

        // AppConfig
        String cdnRoot = AppConfig.getCDNRoot();
        // A non-empty CDN root gets a trailing slash (root "abc" gives "abc/"), and an empty root
        // stays empty instead of becoming "/". The static-content path is appended to the game
        // server base built from an empty path.
        String remoteBaseUrl   = AppConfig.makeGameServerURL("");
        String cdnRemoteBase   = (cdnRoot.isEmpty()) ? "" : cdnRoot + "/";
        String wwwRemoteBase   = remoteBaseUrl + AppConfig.getServerStaticContentUrl();
        // cproxy is initialized and started before the game view is built, because the user agent
        // set in setupGameViewIfNeeded records CProxyManager.isRunning().
        CProxyManager.initialize(
            appController.getApplicationContext(),
            AppConfig.getClientContentDirectoryPath(),
            wwwRemoteBase,
            bindsLocalhost,
            remoteBaseUrl,
            cdnRemoteBase,
            altRemoteAccessToken,
            AppConfig.getApiEndpoint(),
            AppConfig.getCdnEndpoint()
        );
        
        //cproxyを起動
        CProxyManager.start();
        Dot.setContentDirectoryPath();
        
        //Mobageをまだ初期化していなかったら、初期化
        initializeRalnevanIfNotYet(appController);
        
        // GameViewControllerをまだ初期化していなかったら、初期化
        setupGameViewIfNeeded(appController);
        
        //GameViewを表示して、ゲームを起動
        if(AppConfig.canStartLoginFromClient()){
            // Clients that may start login always go through Ralnevan. Otherwise a finished tutorial
            // decides the path, and players who have not finished it boot without logging in.
            DotBootController.bootGameWithRalnevan(appController);
        }else{
            if (isTutorialDone()){
                //チュートリアルが終了していたら、Mobageログインしてから起動
                DotBootController.bootGameWithRalnevan(appController);
            }else{
                //チュートリアルが終了していなかったら（未ログイン）、ゲームを起動
                DotBootController.bootGameWithoutRalnevan(appController);
            }
        }
    }
    
    // Boot Mode が変更されていたら
    // クライアント側のストレージをクリアします.
    private static void clearStorageIfBootModeChanged(Dot appController) {
        DotCrittercism.enterFunction();
        SharedPreferences pref = appController.getSharedPreferences("boot", Context.MODE_PRIVATE);
        // Null on the first run, so any non-null boot mode counts as a change and storage is
        // cleared once.
        String lastBootMode = pref.getString("lastBootMode", null);
        
        String bootMode = AppConfig.getBootMode();
        // With no boot mode configured, nothing is cleared and the stored value is kept.
        if (bootMode != null) {
            if (!bootMode.equals(lastBootMode)) {
                PlatformBridge.storageClear();
            }
            
            // The current mode is saved on every run that has one, so storage is cleared only on
            // the run where the mode changes; commit writes synchronously.
            SharedPreferences.Editor e = pref.edit();
            e.putString("lastBootMode", bootMode);
            e.commit();
        }
    }

    /**
     * チュートリアルが終了しているかを返します.
     */
    public static boolean isTutorialDone() {
        DotCrittercism.enterFunction();
        String flag = PersistentCookie.getValueInOurDomain(
                AppConfig.getCookieNameOfTutorialEnd());
        // Only the exact value "1" counts; a missing cookie or any other value means the tutorial
        // is not done.
        return (flag != null && flag.equals("1"));
    }

    /**
     * Mobageをまだ初期化していなければ初期化
     * 
     */
    private static void initializeRalnevanIfNotYet(Dot appController) {
        DotCrittercism.enterFunction();
        // Ralnevan is initialized at most once per process. Later boots, for example after logout,
        // skip both the initialization and the observer registration, so the logout observer is
        // not added twice.
        final boolean initialized = PlatformProxy.isInitialized();
        try {
            if (initialized == false) {
                ServerType type = (AppConfig.isRalnevanSandbox()) ? ServerType.SERVERTYPE_SANDBOX : ServerType.SERVERTYPE_PRODUCTION;
                String pkgName = appController.getPackageName();
                PackageInfo pkginfo = appController.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
                Bundle bundle = MetaDataUtils.getAppMetaData(appController);
                // getString returns null when the meta-data entry is an integer, so the integer is
                // read and turned into a string; a missing key yields "0".
                String appId = bundle.getString("appId");
                if (appId == null) {
                    appId = String.valueOf(bundle.getInt("appId"));
                }
                // The package versionCode is passed as a string; region is 0 when the meta-data
                // has no such key.
                PlatformProxy.platformInitialize(appController, bundle.getInt("region"), type, String.valueOf(pkginfo.versionCode), appId,
                        AppConfig.getConsumerKey(), AppConfig.getConsumerSecret(), false);
                PlatformProxy.addObserver_AuthNotifications_UserLogout(new PlatformNotificationCenterCallback() {
                    
                    // After logout the callback resets cookies and the session, then reloads the
                    // start page without Ralnevan.
                    @Override
                    public void onPlatformNotificationReceived(PlatformNotification arg0) {
                        // ログアウトが完了したら cookie やオーディオなどから
                        // 消す必要があるものを消して、ゲームの最初の画面を読み込みます.
                        DotLoginSession.didLogout(appController);
                    }
                });
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, Ralnevan stays uninitialized and the boot carries on.
            e.printStackTrace();
        }
    }

    /**
     * Mobageのブート処理
     * 
     */
    private static void bootGameWithRalnevan(Dot appController) {
        DotCrittercism.enterFunction();
        // DotLoginSession decides between the offline alert and the platform login, using the
        // start page as the target.
        DotLoginSession.tryLogin(appController, AppConfig.getStartPageURL());
    }

    /**
     * Mobage抜きブート
     * 
     */
    public static void bootGameWithoutRalnevan(Dot appController) {
        DotCrittercism.enterFunction();
        loadURL(appController, AppConfig.getStartPageURL());
    }
    
    /**
     * 指定したURLをロードします.
     */
    public static void loadURL(Dot appController, String url) {
        DotCrittercism.enterFunction();
        // Null or empty URLs are ignored, leaving the current page and its animations in place.
        if (url != null && !url.isEmpty()) {
            // mWebViewClient is set in setupGameViewIfNeeded, which bootGame runs before any page
            // load.
            PlatformProxyUtil.mWebViewClient.destroyAllAnimation();
            if (appController.getGameViewController() != null) {
                appController.getGameViewController().loadURL(url);
            }
        }
    }
    
    /**
     * gameWebView表示Frameを計算
     * 
     */
    public static Dot.AutofitFrame getAutofitFrame() {
        Dot.AutofitFrame autofit = new Dot.AutofitFrame();
        
        // デザインサイズ (pt)
        int designWidth = DESIGN_WIDTH;
        int designHeight = DESIGN_HEIGHT;

        // 画面サイズ (pixel)
        int screenWidth = ScreenUtils.getScreenWidth();
        // The status bar is subtracted from the height only, so the rect is centered in the area
        // below it.
        int screenHeight = ScreenUtils.getScreenHeight()
                - ScreenUtils.getStatusBarHeight();

        // 幅と高さのスケール
        float scaleW = (float) screenWidth / designWidth;
        float scaleH = (float) screenHeight / designHeight;

        // 幅と高さが画面内に収まるようにスケールを設定
        autofit.viewScale = Math.min(scaleW, scaleH);
        
        // 中央表示のための描画ゾーン矩形を設定
        autofit.viewRect.width  = (int) (designWidth * autofit.viewScale);
        autofit.viewRect.height = (int) (designHeight * autofit.viewScale);
        autofit.viewRect.left   = (screenWidth - autofit.viewRect.width) / 2;
        autofit.viewRect.top    = (screenHeight - autofit.viewRect.height) / 2;

        return autofit;
    }

    /**
     * gameWebView表示Frameを計算したresultから、WGL系が使用する Layout Paramsを作成
     * 
     */
    public static ViewGroup.LayoutParams createAutofitLayoutParams(
            Dot.AutofitFrame autofit) {
        // The GL view and the video view both get these params, so they cover the same rect.
        return new WGFAbsoluteLayout.LayoutParams(autofit.viewRect.left,
                autofit.viewRect.top, autofit.viewRect.width, autofit.viewRect.height);
    }
    
    /**
     * ClientInfoでとってきた今後ゲームで使われる情報をCookieにセットする
     * 
     */
    private static void setClientInfoToCookie(Dot appController) {
    	DotCrittercism.enterFunction();
        // Each ClientInfo entry becomes a persistent cookie with the same name and value.
        Map<String, String> clientInfo = ClientInfo.getClientInfo(
            appController, false, Dot.VEGA_BUILD);
        for (Map.Entry<String, String> e : clientInfo.entrySet()) {
            PersistentCookie.setCookie(e.getKey(), e.getValue());
        }
    }
    
    /**
     * 永続Cookieを読み込み、クライアント情報をCookieにセットします.
     */
    public static void syncPersistentCookies(Dot appController) {
        // Stored cookies are loaded first, and the client info is written on top of them.
        PersistentCookie.loadCookies();
        setClientInfoToCookie(appController); 
    }

    /**
     * GameViewControllerが無かったら、生成
     * 
     */
    private static void setupGameViewIfNeeded(Dot appController) {
        DotCrittercism.enterFunction();
    	// Runs only while the app has no GameViewController, so the view stack, bridges and web
    	// view client are built at most once per controller.
    	if (appController.getGameViewController() == null) {
            // webviewの表示サイズを計算
            Dot.AutofitFrame autofitFrame = getAutofitFrame();
            Dot.gameViewController = new GameViewController(appController, autofitFrame);
            
            mGLView = new TranslucentGLSurfaceView(appController);
            // setZOrderOnTop puts the GL surface window above the window that holds the web view,
            // so Cocos2d-x draws over the page.
            mGLView.setZOrderOnTop(true);
            videoViewController = new VideoViewController(appController, Dot.gameViewController.getFrameView(), createAutofitLayoutParams(autofitFrame), null);
            facebookBridge = new FacebookBridge();
            twitterBridge = new TwitterBridge(appController);
            googleGameBridge = new GPGSDKBridge();
            
            // WebView
            WGFWebView webView = appController.getGameViewController().getWebView();
            
            // WebViewClientを差し替え
            // 各BridgeはconstructorでWebViewClientに渡します
            PlatformProxyUtil.mWebViewClient = new DotWebViewClient(appController, appController.getGameViewController(), 
                    webView, mGLView, videoViewController, facebookBridge, twitterBridge, googleGameBridge);

            // FacebookのアプリケーションIDを設定
            try{
                // Looks up the string resource named facebookApplicationId by name. If it is
                // absent, getIdentifier returns 0 and getString throws. The exception is only
                // logged when debug logging is on, and no id is set.
                PlatformProxyUtil.mWebViewClient.setApplicationId(appController.getResources().getString(appController.getResources().getIdentifier("facebookApplicationId" , "string" , appController.getPackageName()))); 
            }catch (Exception e) {
                if(Log.isShowDebugLog()){
                    Log.e(TAG, e.toString());
                }
            }
            // The new client is installed as a decorator on the controller's own web view client,
            // whether or not the application id was set.
            appController.getGameViewController().getWebViewClient().setDecorator(PlatformProxyUtil.mWebViewClient);    
            
            // WebChromeClientを設定 (nativefn: メッセージをネイティブ処理へ振り分け)
            webView.setWebChromeClient(new WebChromeClient() {

                /**
                 * WebViewにメッセージが読み込まれたときに処理を振り分けます.
                 */
                private boolean dispatchIfPossible(String message) {
                    boolean dispatched = false;
                    // Only messages that start with nativefn: are routed, with the prefix
                    // stripped, so "nativefn:abc" dispatches "abc"; any other message returns
                    // false.
                    if (message != null && message.indexOf("nativefn:") == 0) {
                        PlatformProxyUtil.mWebViewClient.dispatchNativeFunctions(
                                message.substring("nativefn:".length()));
                        dispatched = true;
                    }

                    return dispatched;
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    // jsのデバッグ出力をLogに出力
                    if (dispatchIfPossible(cm.message()) == false) {
                        if (Log.isShowDebugLog()) {
                            Log.i(TAG, cm.message()
                                    + " line " + cm.lineNumber()
                                    + " of " + cm.sourceId());
                        }
                    }

                    return true; // 処理終わり
                }

                @Override
                public boolean onJsAlert(
                        WebView view, String url,
                        String message, JsResult result) {
                    // JSコードでalert()呼び出ししたとき
                    boolean dispatched = true;
                    // Returning true after result.cancel() suppresses the dialog for empty and
                    // nativefn: alerts; any other text returns false, so the WebView shows its
                    // normal alert.
                    if (message == null || message.isEmpty()) {
                        result.cancel(); // ダイアログを出さない
                    } else {
                        dispatched = dispatchIfPossible(message);
                        if (dispatched) {
                            result.cancel(); // ダイアログを出さない
                        }
                    }
                    return dispatched;
                }
            });
            
            // WebSettings
            WebSettings settings = webView.getSettings();
            // Example: on API 30 with scale 3.375 and cproxy running, the suffix is
            // _android={"version":30,"scale":3.37500,"cproxy":true}. Locale.US keeps the decimal
            // point a dot in every device locale.
            String userAgent = String.format(Locale.US,
                "%s _android={\"version\":%d,\"scale\":%.5f,\"cproxy\":%b}",
                settings.getUserAgentString(),
                Build.VERSION.SDK_INT,
                autofitFrame.viewScale,
                CProxyManager.isRunning());
            settings.setUserAgentString(userAgent);
            // Web storage database files go in the app-private localstorage directory.
            String databasePath = appController.getApplicationContext()
                    .getDir("localstorage", Context.MODE_PRIVATE)
                    .getPath();
            settings.setDatabasePath(databasePath);

            // 永続Cookieを読み込み、クライアント情報をCookieにセット
            PersistentCookie.loadCookies();
            setClientInfoToCookie(appController); 

            // WebViewの表示位置等
            WGFAbsoluteLayout frameView  = appController.getGameViewController().getFrameView();
            // The GL view gets the same autofit rect as the video view before it is added to the
            // frame.
            mGLView.setLayoutParams(createAutofitLayoutParams(autofitFrame));
            mGLView.setCocos2dxRenderer(new Cocos2dxRenderer(false));
            frameView.addView(mGLView);

            Cocos2dxHelper.init(appController, appController);
            
            // The hardware volume keys then control the music stream while this activity is in
            // front.
            appController.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            
            // Index 0 makes the frame the first child of rootView, so it is drawn behind any views
            // already there.
            appController.rootView.addView(appController.getGameViewController().getFrameView(), 0);
            appController.showGLBrodge(false);
        }
    }

    /**
     * VideoViewController を返します.
     */
    public static VideoViewController getVideoViewController() {
        return videoViewController;
    }
    
    /**
     * 指定したRunnableをGLスレッド上で実行します.
     * @param pRunnable
     */
    public static void runOnGLThread(final Runnable pRunnable) {
        // Queues the task on the GL renderer thread. It must not be called before
        // setupGameViewIfNeeded has set mGLView.
        mGLView.queueEvent(pRunnable);
    }
    
    /**
     * Get Animation Interval time by device info.
     * @return Interval time.
     */
	private static double getIntervalTime() {
		// A listed low-spec model gets 1/15 s before anything else. Otherwise, API 11 or newer, or
		// a model in exceptedModels, gets 1/60 s, and the rest get 1/30 s. Example: a listed
		// excepted model on API 10 gets 1/60, and the low-spec model gets 1/15 at any API level.
		String[] exceptedModels = { 
				"SC-02C", "ISW11SC", "SC-05D",
				"GT-I9100", "SGH-T989", "GT-N7000",
		};
		
		String[] LowSpecModels = {
			"F-05E"
		};
	
		double intervalTime = 0;
		String model = android.os.Build.MODEL;
		int apiLevel = android.os.Build.VERSION.SDK_INT;
	
		if (Arrays.asList(LowSpecModels).contains(model)) {
			// 低スペック端末 (15fps)
			intervalTime = (double)1/(double)15;
		}else if ((apiLevel >= 11) || Arrays.asList(exceptedModels).contains(model)) {
			// フレームレート60
			intervalTime = (double) 1 / (double) 60;
		} else {
			// フレームレート30
			intervalTime = (double) 1 / (double) 30;
		}
		return intervalTime;
	}
    
    public static void setAnimationInterval() {
		// Applies the per-device frame interval to the Cocos2d-x renderer.
		Cocos2dxRenderer.setAnimationInterval(getIntervalTime());
	}
	
	public static TwitterBridge geTwitterBridge() {
		return twitterBridge;
	}
    
    public static GPGSDKBridge getGpgsdkBridge() {
		return googleGameBridge;
	}
}
