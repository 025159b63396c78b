package vn.com.mimenix.clipvn.object;

/**
 * Called with an int count once loading finishes; HistoryObject can store one.
 */
public interface OnLoadFinishedRecyclerViewListener {
    void onFinish(int numberObject);
}
