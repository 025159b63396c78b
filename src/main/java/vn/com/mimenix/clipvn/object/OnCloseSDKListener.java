package vn.com.mimenix.clipvn.object;

/**
 * Close callback that carries one flag telling whether to reload.
 */
public interface OnCloseSDKListener {
    void onClose(boolean isReload);
}
