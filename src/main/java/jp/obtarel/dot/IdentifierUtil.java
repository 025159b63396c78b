/*
 * Collects device identifiers as strings. Each one falls back to "" when the system gives null or
 * refuses access, so callers never handle null. ANDROID_ID and the Wi-Fi MAC address are passed
 * through sha1, which returns 40 lowercase hex digits of the UTF-8 bytes; the telephony values are
 * returned raw. An empty input is returned as "" without hashing.
 */
package jp.obtarel.dot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device identifiers sent to the game server. Each gives "" where the device does not tell it
 * (no permission, no SIM, no Wi-Fi), never null.
 */
public class IdentifierUtil {

    /** ODIN-1: the SHA-1 of ANDROID_ID. */
    public static String odin1(Context context) {
        String androidId = androidId(context);
        return androidId.isEmpty() ? "" : sha1(androidId);
    }

    /** The SHA-1 of the Wi-Fi MAC address. */
    @SuppressLint("HardwareIds")
    public static String sha1MacAddress(Context context) {
        String mac = null;
        try {
            // Uses the application context. A missing Wi-Fi service, connection info or address
            // leaves mac null, and so does a SecurityException.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = (wifi != null) ? wifi.getConnectionInfo() : null;
            mac = (info != null) ? info.getMacAddress() : null;
        } catch (SecurityException e) {
        }
        return (mac == null || mac.isEmpty()) ? "" : sha1(mac);
    }

    @SuppressLint("HardwareIds")
    public static String androidId(Context context) {
        return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String tmDeviceId(Context context) {
        try {
            // RuntimeException covers both a SecurityException when the phone permission is
            // missing and a null TelephonyManager on a device without telephony.
            return orEmpty(telephony(context).getDeviceId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String tmSimSerialNumber(Context context) {
        try {
            return orEmpty(telephony(context).getSimSerialNumber());
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String tmSubscriberId(Context context) {
        try {
            return orEmpty(telephony(context).getSubscriberId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The install referrer: this build has no source that reports one. */
    public static String installReferrer(Context context) {
        // Always "" and ignores the context, so callers get the same value as for any absent
        // identifier.
        return "";
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String s) {
        return (s != null) ? s : "";
    }

    private static String sha1(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so %02x prints exactly two digits;
                // for example, byte -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Either failure gives "", the same as a missing identifier.
            return "";
        }
    }
}
