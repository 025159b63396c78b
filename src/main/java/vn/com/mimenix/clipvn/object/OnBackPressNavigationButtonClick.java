package vn.com.mimenix.clipvn.object;

/**
 * Callback with no arguments for a navigation back button press.
 */
public interface OnBackPressNavigationButtonClick {
    void onClick();
}
