// Stand-in for the cocos2d-x GL view: there is no GL context here, so events queued for the GL thread run on a thread of the view's own, and the renderer's timer runs while the view is resumed.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private Cocos2dxRenderer mRenderer = null;
    private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "GLThread");
            thread.setDaemon(true);
            return thread;
        }
    });

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        mRenderer = renderer;
        // Starts the renderer's timer instead of calling setRenderer as cocos2d-x does, so
        // GLSurfaceView starts no render thread.
        mRenderer.onResume();
    }

    @Override
    public void queueEvent(Runnable r) {
        mGLThread.execute(r);
    }

    @Override
    public void onResume() {
        // GLSurfaceView.onResume is not called, unlike in cocos2d-x.
        if (mRenderer != null) {
            mRenderer.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mRenderer != null) {
            mRenderer.onPause();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
