/*
 * Moves cookies between the web view's CookieManager for the game server domain, local storage and
 * one shared Apache HttpClient. saveCookies writes cookies whose names start with persistent_ to a
 * private JSON file and to a SharedPreferences file. loadCookies reads both back into the
 * CookieManager, reading the preferences second so that their values win for keys found in both.
 * getSessionId copies the http_session_sid cookie into the shared client's store, and
 * syncCookiesWithWebview copies a store's cookies back. The static context must be set before
 * saving or loading.
 */
package jp.obtarel.dot;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ralnevan.android.sphybrid.AppConfig;
import com.ralnevan.android.sphybrid.utils.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PersistentCookie {
  /**
   * Shared client whose cookie store getSessionId adds to, deleteCookies clears and
   * getHttpClientCookiesStore returns.
   */
  public static DefaultHttpClient httpClient = new DefaultHttpClient();
  
  /**
   * Must be assigned before saveCookies or loadCookies, which use it to open the file and the
   * preferences.
   */
  public static Context context;
  
  /**
   * Name and value parsed from the CookieManager header string; cookiesInOurDomain never leaves
   * value null and uses "" when there is no "=".
   */
  public static class Cookie {
    public String key;
    public String value;
  }
  
  public static void saveCookies() {
    saveCookiesToFile();
    saveCookiesToSharedPreferences();
  }
  
  private static void saveCookiesToSharedPreferences() {
    SharedPreferences p = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
    SharedPreferences.Editor e = p.edit();
    
    // Only persistent_ names are stored; each save adds or overwrites keys but never removes keys
    // stored by earlier saves.
    for (Cookie cookie : cookiesInOurDomain()) {
      if (cookie.key.startsWith("persistent_")) {
        e.putString(cookie.key, cookie.value);
      }
    }
    
    // commit writes synchronously before returning.
    e.commit();
  }
  
  private static void saveCookiesToFile() {
  	JSONObject keyValues = new JSONObject();
  	
  	for (Cookie cookie : cookiesInOurDomain()) {
        // The debug log only reports that the session cookie exists, never its value.
        if(Log.isShowDebugLog()) {
          if(cookie.key.contains("http_session_sid"))
            Log.i("PersistentCookie", "http_session_sid present");
        }
        if (cookie.key.startsWith("persistent_")) {
      		try {
  				keyValues.put(cookie.key, cookie.value);
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
      	}
  	}
  	
  	// Write
  	try {
  		// MODE_PRIVATE truncates any earlier cookies.json, so the file holds only this save's
  		// persistent_ cookies, or {} when there are none.
  		OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput("cookies.json", Context.MODE_PRIVATE), "UTF-8");
  		writer.write(keyValues.toString());
      writer.flush();
  		writer.close();
  	} catch (FileNotFoundException e) {
  		e.printStackTrace();
  	} catch (IOException e) {
  		e.printStackTrace();
  	}
  }
  
  public static void loadCookies() {
  	// File values are set first, so a key present in both sources ends up with the preferences
  	// value.
  	loadCookiesFromFile();
  	loadCookiesFromSharedPreferences();
  }
  
  private static void loadCookiesFromSharedPreferences() {
  	SharedPreferences p = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
    Map<String, ?> keyValues = p.getAll();
    
    for (Map.Entry<String, ?> kv : keyValues.entrySet()) {
    	// The cast holds for entries written by saveCookiesToSharedPreferences, which stores only
    	// strings.
    	setCookie(kv.getKey(), (String)kv.getValue());
    }
  }

  private static void loadCookiesFromFile() {
  	try {
  		try {
  			FileInputStream stream = context.openFileInput("cookies.json");
  			// The \A delimiter makes next() return the whole file as one token; an empty file
  			// gives no token and nothing is loaded.
  			Scanner scanner = new Scanner(stream, "UTF-8").useDelimiter("\\A");
  			
  			if (scanner.hasNext()) {
  				String keyValuesString = scanner.next();
            
  				Object obj = new JSONTokener(keyValuesString).nextValue();
  				// Anything but a JSON object is ignored. A missing file is skipped silently by the
  				// inner catch, while malformed JSON is printed by the outer one and stops the
  				// load.
  				if (obj instanceof JSONObject) {
  					JSONObject cookies = (JSONObject)obj;
  					Iterator<?> it = cookies.keys();
  					while (it.hasNext()) {
    						String key = (String)it.next();
            				String value = cookies.getString(key);
            				setCookie(key, value);
  					}
  				}
  			}
  		} catch (FileNotFoundException e) {}
  	} catch (JSONException e) {
  		e.printStackTrace();
  	}
  }
  
  /**
   * Returns the value of the first cookie whose name matches exactly, or null when none matches or
   * the domain has no cookies.
   */
  public static String getValueInOurDomain(String name) {
    for (Cookie cookie : cookiesInOurDomain()) {
        if(Log.isShowDebugLog()) {
            if (cookie.key.contains("http_session_sid"))
                Log.i("PersistentCookie", "http_session_sid present");
        }

        if (cookie.key.equals(name)) {
        return cookie.value;
      }
    }
    return null;
  }
  
  public static void deleteCookies() {
    // Clears the web view's cookies for all domains and the shared client's store; the file and
    // the preferences written by saveCookies are kept.
    CookieManager.getInstance().removeAllCookie();
    httpClient.getCookieStore().clear();
  }
  
  /**
   * Splits the header on ";" then at the first "=", so "a=1; b=x=y" gives a="1" and b="x=y"; a
   * name without "=" gets "".
   */
  public static Collection<Cookie> cookiesInOurDomain() {
    ArrayList<Cookie> ret = new ArrayList<Cookie>();
    
    // getCookie gives null when the domain has no cookies, which yields an empty list.
    String cookiesString = CookieManager.getInstance().getCookie(AppConfig.getGameServerDomain());
    if (cookiesString != null) {
      String[] keyValueSets = cookiesString.split(";");
      for (String cookieString : keyValueSets) {
        String[] keyValue = cookieString.trim().split("=", 2);
        Cookie cookie = new Cookie();
        cookie.key = keyValue[0];
        cookie.value = "";
        
        if (1 < keyValue.length) {
          cookie.value = keyValue[1];
        }
        
        ret.add(cookie);
      }
    }
    
    return ret;
  }
  
  public static void setCookie(String key, String value) {
    // Key and value are trimmed, so (" a ", "1 ") is set as "a=1; path=/;" on the game server
    // domain.
    String cookieString = String.format(Locale.US, "%s=%s; path=/;", key.trim(), value.trim());
    CookieManager.getInstance().setCookie(AppConfig.getGameServerDomain(), cookieString);
  }
  
  //get sessionId from webview cookie store
  public static CookieStore getSessionId() {
    String cookiesString = CookieManager.getInstance().getCookie(AppConfig.getGameServerDomain());
    CookieStore store = null;
    if (cookiesString == null) {
      return store;
    }
    // The test runs on the whole "name=value" text, and the loop breaks after the first match, so
    // only one session cookie is copied.
    for (String namAndVal : cookiesString.split(";")) {
      if(namAndVal.contains("http_session_sid")) {
        if(Log.isShowDebugLog())
          Log.i("PersistentCookie", "http_session_sid found");
        String[] cookieSet = namAndVal.trim().split("=", 2);
        BasicClientCookie bCookie = new BasicClientCookie(cookieSet[0].trim(), cookieSet[1].trim());
        bCookie.setDomain(AppConfig.getGameServerDomain());
        bCookie.setPath("/");
        // store stays null unless a match is found, so callers get null rather than an empty
        // store. A match is added to the shared client's store, which keeps any cookies it already
        // holds.
        store = httpClient.getCookieStore();
        store.addCookie(bCookie);
        break;
      }
    }
    return store;
  }
  
  public static CookieStore getHttpClientCookiesStore() {
    return httpClient.getCookieStore();
  }
  
  public static void syncCookiesWithWebview(CookieStore cookieStore, String url) {
    List<org.apache.http.cookie.Cookie> cookies = cookieStore.getCookies();
    // Each cookie is written under the game server domain by its trimmed name and value, with a
    // sync after each one; an empty store changes nothing.
    if (!cookies.isEmpty()) {
      for (int i = 0; i < cookies.size(); i++) {

        org.apache.http.cookie.Cookie cookie = cookies.get(i);
        setCookie(cookie.getName().trim(), cookie.getValue().trim());
        CookieSyncManager.getInstance().sync();

      }
    }        
  }
  
  public static void syncInternalCookiesStore(String url) {
    String cookie = CookieManager.getInstance().getCookie(AppConfig.getGameServerDomain());
    // Copies each of the game domain's cookies onto url so a page on another host sees the same
    // cookies; skipped when either is null.
    if (cookie != null && url != null) {
      for (String pair : cookie.split(";")) {
        CookieManager.getInstance().setCookie(url, pair.trim());
      }
      CookieSyncManager.getInstance().sync();
    }
  }
}
