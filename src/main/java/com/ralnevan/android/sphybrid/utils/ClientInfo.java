/*
 * Builds string maps describing the installed app and the device, read from PackageManager,
 * android.os.Build and the IdentifierUtil and OpenUDID2 helpers. getClientInfo returns entries
 * with keys prefixed ci_, and getClientVersion returns only versionCode and versionName. Neither
 * method throws when the package lookup fails; the affected values stay empty strings.
 */
package com.ralnevan.android.sphybrid.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.obtarel.dot.IdentifierUtil;
import jp.obtarel.dot.OpenUDID2;

public class ClientInfo {

    /**
     * isAppInternal and isVegaBuild are unboxed by the ternaries below, so both must be non-null.
     * Only the app name, device model and install referrer are URL-encoded; every other value goes
     * in as returned.
     */
    public static Map<String, String> getClientInfo(Context context, Boolean isAppInternal, Boolean isVegaBuild) {
        Map<String, String> info = new HashMap<String, String>();
        String appName = "", appVersion = "";

        // If a lookup fails, the stack trace is printed and the app name, the version or both stay
        // empty. The name is set before the version, so a failure in getPackageInfo keeps the
        // label.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) pm.getApplicationLabel(ai);
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Uses versionCode, not versionName, so an app with code 42 reports ci_appversion 42.
            appVersion = String.valueOf(pi.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        info.put("ci_appname", URLEncoder.encode(appName));
        info.put("ci_appversion", appVersion);
        info.put("ci_appinternal", isAppInternal ? "1" : "0");

        info.put("ci_device", URLEncoder.encode(Build.MODEL));
        info.put("ci_udid", OpenUDID2.getOpenUDID(context));
        info.put("ci_odin1", IdentifierUtil.odin1(context));
        info.put("ci_sha1_mac_address", IdentifierUtil.sha1MacAddress(context));
        info.put("ci_android_id", IdentifierUtil.androidId(context));
        info.put("ci_tm_device_id", IdentifierUtil.tmDeviceId(context));
        info.put("ci_tm_sim_serial_number", IdentifierUtil.tmSimSerialNumber(context));
        info.put("ci_tm_subscriber_id", IdentifierUtil.tmSubscriberId(context));
        info.put("ci_install_referrer", URLEncoder.encode(IdentifierUtil.installReferrer(context)));

        info.put("ci_systemname", "Android");
        info.put("ci_systemversion", String.valueOf(Build.VERSION.SDK_INT));

        // Always 480, whatever the device's actual height.
        info.put("ci_logical_screen_height", "480");

        info.put("ci_vega_build", isVegaBuild ? "1" : "0");

        return info;
    }

    
    
    public static Map<String, String> getClientVersion(Context context) {
        Map<String, String> ver = new HashMap<String, String>();
        String appVersionName = "", appVersionCode = "";

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            appVersionCode = String.valueOf(pi.versionCode);
            // String.valueOf turns a null versionName into the text null rather than an empty
            // string.
            appVersionName = String.valueOf(pi.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ver.put("versionCode", appVersionCode);
        ver.put("versionName", appVersionName);

        return ver;
    }
}
