/*
 * Static networking helpers: they build an async HTTP client that carries the app's session
 * cookies, refuse HTTP authentication challenges from the web view, and report whether an active
 * network exists.
 */
package jp.obtarel.dot;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.client.CookieStore;

public class NetworkUtil {
  public static AsyncHttpClient createAsyncHttpClientWithBasicAuth(Dot appController) {
      DotCrittercism.enterFunction();
      AsyncHttpClient client = new AsyncHttpClient();
      // The login session's store is set first and is replaced below only when the web view has an
      // http_session_sid cookie; the timeout of 60000 milliseconds is one minute.
      client.setCookieStore(DotLoginSession.getSessionCookieStore());
      client.setTimeout(60000);
      CookieStore cookiStore = PersistentCookie.getSessionId();
    // reuse the web view's session cookie when one is available
      if (cookiStore != null) 
          client.setCookieStore(cookiStore);
      return client;
  }

  public static void onReceivedHttpAuthRequest(
          WebView view, HttpAuthHandler handler, String host, String realm) {
      DotCrittercism.enterFunction();
      // Every challenge is cancelled, so no credentials are ever supplied.
      handler.cancel();
  }

  public static boolean isNetworkConnectedOrConnecting(Dot appController) {
      ConnectivityManager cm = (ConnectivityManager)appController.getApplicationContext()
                                  .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo ni = cm.getActiveNetworkInfo();
      // getActiveNetworkInfo returns null when no network is active, which gives false here.
      return ni != null && ni.isConnectedOrConnecting();
  }
}
