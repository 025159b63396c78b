/*
 * Single-method callback that passes a raw MotionEvent to its implementer.
 */
package vn.com.mimenix.clipvn.customview;

import android.view.MotionEvent;

public interface OnScrollRecyclerViewListener {
    void onScroll(MotionEvent event);
}
