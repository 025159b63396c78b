/*
 * Static request helpers with no state: a 3DES encryptor with an MD5-derived key, a hex MD5, the
 * epoch-second clock, a scan of the network interfaces for an IPv4 address and a JPEG-to-Base64
 * encoder; the device-id and validation methods only delegate.
 */
package vn.com.mimenix.clipvn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import vn.com.mimenix.vegautils.validateData.ValidateDataUtil;

/**
 * Request helpers of the SDK calls: the 3DES "data" field, the MD5 "sign", request time and IP.
 * The server decodes "data" with the same key rule as tripleDesEncrypt.
 */
public final class VegaUtil {

    private VegaUtil() {
    }

    /**
     * DESede/ECB/PKCS5Padding; the 24-byte key is MD5(key) followed by its first 8 bytes. The
     * result is Base64 without line breaks.
     */
    public static String tripleDesEncrypt(String key, String plain) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // MD5 yields 16 bytes and DESede needs 24, so bytes 0-15 are copied and bytes 0-7 are
            // then repeated, which makes the first and third DES keys equal.
            byte[] keyBytes = new byte[24];
            System.arraycopy(md5, 0, keyBytes, 0, 16);
            System.arraycopy(md5, 0, keyBytes, 16, 8);
            // PKCS5 padding fills to the 8-byte block, so e.g. 10 bytes of UTF-8 encrypt to 16
            // bytes, which Base64 turns into 24 characters.
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes.
     */
    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF maps negative bytes to 0-255 and %02x pads to two digits, so
                // byte -1 becomes "ff" and 10 becomes "0a"; the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Epoch seconds.
     */
    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * The first non-loopback IPv4 address of the interfaces, else "127.0.0.1".
     */
    public static String getLocalIpAddress() {
        try {
            // Order follows the interface enumeration, so with several interfaces up the result is
            // whichever IPv4 address is listed first.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are skipped even when they are the only ones, which ends in
                    // the loopback fallback.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }

    public static String getDeviceId(Context context) {
        return SDKUtils.getDeviceId(context);
    }

    public static boolean isEmail(String target) {
        return ValidateDataUtil.isValidEmail(target);
    }

    public static boolean isPhone(String target) {
        return ValidateDataUtil.isValidPhone(target);
    }

    /**
     * Base64 (no line breaks) of the bitmap compressed as JPEG.
     */
    public static String convertBitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail, so the string is large: Base64 adds about a third to
        // the JPEG bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
