/*
 * Callback for scroll changes on an ObservableScrollView, given the new and old x and y offsets.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.base.ObservableScrollView;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);
}
