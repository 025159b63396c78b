package vn.com.mimenix.clipvn.object;

/**
 * Close callback that passes whether the close came from the soft key.
 */
public interface OnVegaIDCloseSDKListener {
    public void onClick(boolean isOnSoftKey);
}
