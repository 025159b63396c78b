/*
 * A ScrollView that forwards every scroll change to one optional ScrollViewListener and can ignore
 * touch input.
 */
package vn.com.mimenix.clipvn.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import vn.com.mimenix.clipvn.object.ScrollViewListener;

/**
 * ScrollView that reports its scroll offsets to a listener and whose scrolling can be switched off.
 */
public class ObservableScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener;
    /**
     * True by default. When false, both touch methods return false, so the view neither takes a
     * gesture from its children nor scrolls by dragging, while scrolling from code still works.
     */
    private boolean isScrollingEnabled = true;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setScrollingEnabled(boolean enabled) {
        isScrollingEnabled = enabled;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // super runs first, so the view's own state is updated before the listener sees the new x
        // and y.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is disabled, the short-circuit means super is never called, so the base
        // class does not track the gesture at all.
        return isScrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isScrollingEnabled && super.onTouchEvent(ev);
    }
}
