package vn.com.mimenix.clipvn.object;

/**
 * Scroll callback that passes one flag named isWindowCloseButton.
 */
public interface OnDisableScrollListener {
    void onScroll(boolean isWindowCloseButton);
}
