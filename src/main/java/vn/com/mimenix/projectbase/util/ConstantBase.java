/*
 * Holds shared string keys: a main-menu change action, keys for keyboard shown, hidden and height,
 * a home screen name, and the key for an app-killed flag.
 */
package vn.com.mimenix.projectbase.util;

public class ConstantBase {

    public static final String ACTION_MAIN_MENU_CHANGE = "base_main_menu_change_1205";

    public static final String ON_KEYBOARD_SHOW = "keyboard_visible";

    public static final String ON_KEYBOARD_HIDE = "keyboard_hide";

    public static final String ON_KEYBOARD_HEIGHT = "keyboard_height";

    public static final String HOME_SCREEN = "Home_screen";
    /**
     * boolean, true if the app was killed
     **/
    public static String APP_IS_KILLED = "is_app_killed";
}
