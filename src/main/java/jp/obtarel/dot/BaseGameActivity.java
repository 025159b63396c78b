/*
 * Keeps one process-wide GameHelper in a static field, created lazily by getGameHelper from the
 * first Dot passed in and reused after that. The static bridge methods forward activity start and
 * stop to it, and the instance methods forward sign-in, sign-out and queries. While no helper
 * exists, each of them does nothing or returns false or null. initHelper registers the subclass as
 * the listener, so the sign-in outcome reaches it as GameHelperListener callbacks.
 */
package jp.obtarel.dot;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The Google Play Games part the bridges build on: one GameHelper for the app, driven by the
 * activity's start and stop, and the sign-in outcome handed to the subclass.
 */
public abstract class BaseGameActivity implements GameHelper.GameHelperListener {
    /**
     * Shared by every instance; once it exists, later Dot arguments to getGameHelper are ignored.
     */
    private static GameHelper sGameHelper = null;

    public static void onStartBridge(Activity activity) {
        if (sGameHelper != null) {
            sGameHelper.onStart(activity);
        }
    }

    public static void onStopBridge() {
        if (sGameHelper != null) {
            sGameHelper.onStop();
        }
    }

    public static boolean havingGameHelper() {
        return sGameHelper != null;
    }

    public static GameHelper getGameHelper(Dot dot) {
        if (sGameHelper == null) {
            sGameHelper = new GameHelper(dot);
        }
        return sGameHelper;
    }

    public void initHelper(Dot dot) {
        getGameHelper(dot).setup(this);
    }

    public void beginUserInitiatedSignIn(Dot dot) {
        // A helper made through getGameHelper alone has no client until setup runs, so this check
        // covers that case too; initHelper builds the client and makes this instance the listener.
        if (sGameHelper == null || sGameHelper.getApiClient() == null) {
            initHelper(dot);
        }
        sGameHelper.beginUserInitiatedSignIn();
    }

    public void signOut() {
        if (sGameHelper != null) {
            sGameHelper.signOut();
        }
    }

    public void disconnect() {
        if (sGameHelper != null) {
            sGameHelper.disconnect();
        }
    }

    public boolean isSignedIn() {
        return sGameHelper != null && sGameHelper.isSignedIn();
    }

    public GoogleApiClient getApiClient() {
        return (sGameHelper != null) ? sGameHelper.getApiClient() : null;
    }

    public GameHelper.SignInFailureReason getSignInError() {
        return (sGameHelper != null) ? sGameHelper.getSignInError() : null;
    }
}
