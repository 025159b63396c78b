/*
 * Holds screen names, info-page URLs and labels, keyboard event keys, and mutable static values
 * for request headers, grid column counts and request codes.
 */
package vn.com.mimenix.clipvn.util;

public class ConstantBase {
    public static final String HOME_SCREEN = "Home_Screen";
    public static final String URL_INTRO = "http://company.example";
    public static final String INTRO = "Giới thiệu";
    public static final String URL_HELP = "http://company.example";
    public static final String HELP = "Trợ giúp";
    public static final String URL_RULE = "http://company.example";
    public static final String RULE = "Điều khoản";
    public static final String URL_PAYMENT = "http://company.example";

    public static final String ON_KEYBOARD_SHOW = "keyboard_show";
    public static final String ON_KEYBOARD_HIDE = "keyboard_hide";
    public static final String ON_KEYBOARD_HEIGHT = "keyboard_height";
    public static final String APP_IS_KILLED = "is_app_killed";

    /*HeaderVega*/
    public static String VALUE_HEADER_CONTENT_TYPE;
    /**
     * The header fields have no initializer, so they stay null until some code assigns them;
     * ConstantHeader declares its own fields with the same names, and setting one class does not
     * change the other.
     */
    public static String VALUE_HEADER_CLIENT_SECRET;
    public static String VALUE_HEADER_CLIENT_ID;
    public static String VALUE_HEADER_ACCEPT_LANGUAGE;
    public static int NUM_COL_BANK = 2;
    public static int NUM_COL_WALLET = 1;
    public static int CAMERA = 100;
    public static int RESULT_LOAD_IMAGE = 200;
}
