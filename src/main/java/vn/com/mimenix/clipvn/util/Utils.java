/*
 * Stateless static helpers: one delegates to VegaUtil.getDeviceId, one formats numbers with US
 * grouping, three mask text for display through a shared keep-both-ends rule, and one tests for
 * characters outside a whitelist.
 */
package vn.com.mimenix.clipvn.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Display helpers of the account screens: masked email, phone and date, and amounts as text.
 */
public class Utils {

    public static String getDeviceId(Context context) {
        return VegaUtil.getDeviceId(context);
    }

    /**
     * Whole number with "," between thousands, e.g. 5000.0 gives "5,000".
     */
    public static String doubleToStringNoDecimal(double d) {
        // US symbols fix the separator to a comma whatever the device locale; DecimalFormat rounds
        // half-even, so 2.5 gives "2" and 3.5 gives "4".
        DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(d);
    }

    /**
     * Keeps the first and the last {@code visible} characters and puts "*" in between, e.g.
     * ("0912345678", 3) gives "091****678". A short text keeps fewer, so at least one is masked.
     */
    public static String showPhoneNumber(String text, int visible) {
        if (TextUtils.isEmpty(text)) {
            return text == null ? "" : text;
        }
        // Capping keep at (length-1)/2 leaves at least one character masked; e.g. "abcd" with 3
        // keeps 1 and gives "a**d", and a one-character text keeps none and becomes "*".
        int keep = Math.min(visible, (text.length() - 1) / 2);
        StringBuilder masked = new StringBuilder(text.substring(0, keep));
        for (int i = keep; i < text.length() - keep; i++) {
            masked.append('*');
        }
        return masked.append(text.substring(text.length() - keep)).toString();
    }

    /**
     * Masks the name before "@" as showPhoneNumber does with 2; the domain stays readable, e.g.
     * "nguyenvana@gmail.com" gives "ng******na@gmail.com". Text without "@" is masked whole.
     */
    public static String showEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return email == null ? "" : email;
        }
        int at = email.indexOf('@');
        if (at < 0) {
            return showPhoneNumber(email, 2);
        }
        return showPhoneNumber(email.substring(0, at), 2) + email.substring(at);
    }

    /**
     * Shows only the year of a date: the date part (before a space) with every other digit
     * masked, e.g. "15-08-1990 00:00:00" gives "**-**-1990".
     */
    public static String showDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return date == null ? "" : date;
        }
        Matcher digits = Pattern.compile("\\d+").matcher(date.split(" ")[0]);
        StringBuffer masked = new StringBuffer();
        while (digits.find()) {
            String run = digits.group();
            digits.appendReplacement(masked, run.length() == 4 ? run : run.replaceAll("\\d", "*"));
        }
        digits.appendTail(masked);
        return masked.toString();
    }

    /**
     * True when the text holds a special character, i.e. one that is not a letter (accented ones
     * too), a digit, a space or one of . , / - as names and addresses use them.
     */
    public static boolean validatePass(String text) {
        // Empty text matches the whitelist and returns false, as does null.
        return text != null && !text.matches("[\\p{L}\\p{M}\\p{N}\\s.,/-]*");
    }
}
