// Stand-in for the cocos2d-x helper: keeps the listener and the background-music player and pauses, resumes and ends the music with the activity; there is no native engine to drive.
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {

    public interface Cocos2dxHelperListener {
        void showDialog(String pTitle, String pMessage);

        void showEditTextDialog(String pTitle, String pMessage, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength);

        void runOnGLThread(Runnable pRunnable);
    }

    private static Cocos2dxMusic sCocos2dMusic = null;
    private static Cocos2dxHelperListener sCocos2dxHelperListener = null;

    public static void init(Context pContext, Cocos2dxHelperListener pListener) {
        sCocos2dxHelperListener = pListener;
        // Only the music player is made; cocos2d-x's init also sets up sound effects, the asset
        // manager and the native side.
        sCocos2dMusic = new Cocos2dxMusic(pContext);
    }

    public static void onPause() {
        if (sCocos2dMusic != null) {
            sCocos2dMusic.pauseBackgroundMusic();
        }
    }

    public static void onResume() {
        if (sCocos2dMusic != null) {
            sCocos2dMusic.resumeBackgroundMusic();
        }
    }

    /** The stand-in has no sound effects loaded, so there is nothing to reload. */
    public static void reloadEffects() {
    }

    public static void end() {
        if (sCocos2dMusic != null) {
            sCocos2dMusic.end();
        }
    }
}
