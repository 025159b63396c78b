// Stand-in for the cocos2d-x renderer: nothing is drawn; it keeps the frame timer that calls the web-view callback every interval on the main looper while the GL view is resumed.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxRenderer {

    public interface OnTimerCallback {
        void onTimeOut();
    }

    private static double sAnimationInterval = 1.0 / 60;
    private static long sWebViewInterval = 33;
    private static OnTimerCallback sWebViewCallback = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mRunning = false;

    private final Runnable mWebViewTimer = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            OnTimerCallback callback = sWebViewCallback;
            if (callback != null) {
                callback.onTimeOut();
            }
            mHandler.postDelayed(this, sWebViewInterval);
        }
    };

    /**
     * pShowFPS is ignored and no GLSurfaceView.Renderer is implemented, so nothing is drawn.
     */
    public Cocos2dxRenderer(boolean pShowFPS) {
    }

    public static void setAnimationInterval(double pAnimationInterval) {
        // Only stored; cocos2d-x's renderer paces onDrawFrame by this interval.
        sAnimationInterval = pAnimationInterval;
    }

    public static void setWebViewInterval(long pMilliseconds) {
        sWebViewInterval = pMilliseconds;
    }

    public static void setWebViewCallback(OnTimerCallback pCallback) {
        sWebViewCallback = pCallback;
    }

    void onResume() {
        if (!mRunning) {
            mRunning = true;
            mHandler.postDelayed(mWebViewTimer, sWebViewInterval);
        }
    }

    void onPause() {
        mRunning = false;
        mHandler.removeCallbacks(mWebViewTimer);
    }
}
