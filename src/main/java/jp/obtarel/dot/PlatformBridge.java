/*
 * Forwards callback expressions to the shared web view client and manages a flat storage folder
 * under the app's cache directory; context must be set before any storage call.
 */
package jp.obtarel.dot;

import android.content.Context;

import java.io.File;

public class PlatformBridge {

  public static Context context = null;

  public static void callCallback(String expr) {
    DotWebViewClient.sharedDotWebViewClient.callCallbackFromNative(expr);
  }

  public static void createStorageDirIfNeeded() {
    try {
      File d = new File(getStorageDir());
      if (!d.exists()) {
        d.mkdirs();
      }
    } catch (Exception e) {
    }
  }

  public static String toRealPath(String path) {
    // "/" is escaped as %2F, so "a/b" becomes storage/a%2Fb, a single flat file that storageClear
    // can delete.
    return getStorageDir() + "/" + path.replace("/", "%2F");
  }

  public static void storageClear() {
    try {
      File d = new File(getStorageDir());
      if (d.exists()) {
        for (File f : d.listFiles()) {
          f.delete();
        }
        d.delete();
      }
    } catch (Exception e) {
    }
  }

  private static String getStorageDir() {
    return context.getCacheDir().getAbsolutePath() + "/storage";
  }

}
