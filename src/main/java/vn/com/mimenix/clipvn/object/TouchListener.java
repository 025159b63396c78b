package vn.com.mimenix.clipvn.object;

import android.view.MotionEvent;

/**
 * Receives raw touch events forwarded from a view.
 */
public interface TouchListener {
    void onTouch(MotionEvent event);
}
