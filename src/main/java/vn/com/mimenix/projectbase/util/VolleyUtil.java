/*
 * Resets network state on exit: drops the request helper instance, deletes the Volley disk cache
 * in the "volley" cache subfolder and empties the stored cookie string.
 */
package vn.com.mimenix.projectbase.util;

import android.content.Context;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

import vn.com.mimenix.projectbase.network.KeepSession;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VolleyUtil {
    public static void finishApp(Context ctx){
        // clear instant of volley
        RequestUtil.clearInstant();

        // clear all caches
        DiskBasedCache cache = new DiskBasedCache(new File(ctx.getCacheDir(), "volley"));
        cache.clear();

        // clear session key
        KeepSession.cookies = "";
    }
}
