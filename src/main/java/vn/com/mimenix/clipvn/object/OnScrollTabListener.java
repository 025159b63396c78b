package vn.com.mimenix.clipvn.object;

/**
 * Tab scroll callback with a refresh flag; HistoryObject can hold one.
 */
public interface OnScrollTabListener {
    void onScroll(boolean isRefresh);
}
