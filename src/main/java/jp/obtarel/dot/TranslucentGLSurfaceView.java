/*
 * A Cocos2d-x GL surface with an alpha-capable format that is drawn above other views and ignores
 * touches until setIsEnableTouchEvent(true) is called.
 */
package jp.obtarel.dot;

import android.content.Context;
import android.view.MotionEvent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class TranslucentGLSurfaceView extends Cocos2dxGLSurfaceView {

    private boolean _isEnableTouchEvent;

    public TranslucentGLSurfaceView(Context context) {
        super(context);

        _isEnableTouchEvent = false;

        // Turn on alpha
        GL2JNIViewUtils.setSurfaceFormat(this, true, 16, 0);
        this.setZOrderOnTop(true);
    }

    public void setIsEnableTouchEvent(boolean isEnableTouchEvent) {
        _isEnableTouchEvent = isEnableTouchEvent;
    }

    public boolean isEnableTouchEvent() {
        return _isEnableTouchEvent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unhandled, so the parent can pass it to views beneath.
        return _isEnableTouchEvent ? super.dispatchTouchEvent(event) : false;
    }
}
