/*
 * Picks a GLES 2 context and an EGL config for a GLSurfaceView. It has to be called before the
 * view's renderer is set, because GLSurfaceView takes these settings only before setRenderer.
 */
package jp.obtarel.dot;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * Sets up the surface of a GLES 2 view as in the GL2JNIView sample: an RGBA8888 config with an
 * alpha channel on a translucent surface, else RGB565 on an opaque one.
 */
public class GL2JNIViewUtils {

    public static void setSurfaceFormat(GLSurfaceView view, boolean translucent, int depth, int stencil) {
        view.setEGLContextClientVersion(2);
        if (translucent) {
            view.setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
            view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        } else {
            // Zero alpha bits; the opaque surface keeps its default format.
            view.setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
        }
    }
}
