package vn.com.mimenix.clipvn.object;

/**
 * Reports with one boolean whether a Google payment completed.
 */
public interface OnPayGoogleResultListener {
    void onResult(boolean isPayComplete);
}
