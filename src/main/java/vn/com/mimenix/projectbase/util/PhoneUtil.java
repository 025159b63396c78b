/*
 * Checks phone numbers by stripping non-digits and applying length limits, returning a localized
 * error string or null.
 */
package vn.com.mimenix.projectbase.util;

import android.content.Context;
import android.text.TextUtils;

import vn.com.mimenix.projectbase.R;

public class PhoneUtil {
    /**
     * @return null if the number is valid, otherwise an error message
     */
    public static String validatePhoneNumber(String phoneNumber, Context ctx) {
        String realPhone = extractPhoneNumber(phoneNumber);
        // Only the digit check uses the stripped value; the length limits apply to the raw input,
        // so "0912345678" (10 chars) passes while "012345678" (9 chars, leading 0) fails.
        if(TextUtils.isEmpty(realPhone)
                || (phoneNumber.length() == 9 && phoneNumber.startsWith("0"))
                || phoneNumber.length() < 9
                || phoneNumber.length() > 15) {
            return ctx.getString(R.string.phone_not_validate);
        }
        return null;
    }

    public static String extractPhoneNumber(String string) {
        // Returns null for null or empty input, otherwise digits only: "+84-912" gives "84912".
        return !TextUtils.isEmpty(string) ? string.replaceAll("\\D+", "") : null;
    }
}
