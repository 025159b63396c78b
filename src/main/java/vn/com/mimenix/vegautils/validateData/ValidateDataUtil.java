/*
 * Static checks on strings: whether one is empty, an email address, a phone number or a password
 * made of allowed characters. Each pattern check returns false for null or empty input, and
 * otherwise trims the text and matches the whole of it. validateForm runs a sequence of
 * VegaIdValidateData checks in order and stops at the first failure, so later checks are not run
 * and fire no failure callbacks.
 */
package vn.com.mimenix.vegautils.validateData;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateDataUtil {

    public static boolean isStringEmpty(String target) {
        return  TextUtils.isEmpty(target);
    }

    public static final boolean isValidEmail(String target) {
        boolean result = false;
        if (TextUtils.isEmpty(target)) {
            result = false;
        } else {
            String email = target.trim();
            String regex = "^[a-zA-Z0-9._%-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(email);
            result = matcher.matches();
        }
        return result;
    }

    public static final boolean isValidPhone(String target) {
        boolean result = false;
        if (TextUtils.isEmpty(target)) {
            result = false;
        } else {
            String phone = target.trim();
            // An optional plus, one or two optional digits from 1 to 9, then 9 to 12 digits:
            // "0912345678" matches through the last group alone, and "+84912345678" matches as
            // "84" plus nine digits.
            String regex = "^(\\+)?([1-9]{1,2})?([0-9]{9,12})$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(phone);
            result = matcher.matches();
        }
        return result;
    }

    public static boolean validatePass(String target) {
        boolean result = false;
        if (TextUtils.isEmpty(target)) {
            result = false;
        } else {
            String phone = target.trim();
            // From 5 to 15 letters, digits, underscores or hyphens after trimming, so an inner
            // space makes "ab cd1" fail.
            String regex = "^[a-zA-Z0-9_-]{5,15}$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(phone);
            result = matcher.matches();
        }
        return result;
    }

    /**
     * With no arguments the loop does not run and the form passes.
     */
    public static boolean validateForm(VegaIdValidateData...validateDatas) {
        boolean result = true;
        for (int i = 0; i < validateDatas.length; i++) {
            VegaIdValidateData current = validateDatas[i];
            if (!current.isPassValidate()) {
                result = false;
                break;
            }
        }
        return result;
    }
}
