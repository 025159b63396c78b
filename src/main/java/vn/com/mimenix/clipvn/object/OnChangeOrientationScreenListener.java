package vn.com.mimenix.clipvn.object;

/**
 * Callback that passes one flag, mIsScreenLarge, when the screen changes.
 */
public interface OnChangeOrientationScreenListener {
    void onChanged(boolean mIsScreenLarge);
}
