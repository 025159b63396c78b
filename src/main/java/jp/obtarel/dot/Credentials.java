/*
 * Gives one of two fixed username/password string pairs, chosen by the static isHanoi flag
 * (default false).
 */
package jp.obtarel.dot;

public class Credentials {
    public static Boolean isHanoi = false;

    public static String getUsername() {
        return isHanoi ? "USERNAME_VN" : "USERNAME";
    }

    public static String getPassword() {
        return isHanoi ? "PASSWORD_VN" : "PASSWORD";
    }
}
