package vn.com.mimenix.clipvn.object;

/**
 * Logout callback that receives a single result string.
 */
public interface OnLogoutListener {
    void onResult(String result);
}
