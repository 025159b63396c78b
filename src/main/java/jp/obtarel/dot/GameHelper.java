/*
 * Wraps one GoogleApiClient for the Games API, built by setup and reported to a single
 * GameHelperListener. onConnected means the player is signed in, and a connection failure records
 * its error code before the listener hears of the failure. The mConnectOnStart flag ties the
 * lifecycle together: onStart reconnects only while it is set, signOut clears it, and
 * beginUserInitiatedSignIn sets it again. Signed in simply means the client is connected. setup
 * must run before beginUserInitiatedSignIn, which uses the client and the listener directly.
 */
package jp.obtarel.dot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Google Play Games through a GoogleApiClient and tells its listener the
 * outcome. Once set up it connects again on each start, until the player signs out.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /** Why the last sign-in failed: an activity result code. */
    public static class SignInFailureReason {
        /**
         * Holds the error code that onConnectionFailed takes from ConnectionResult; only toString
         * reads it.
         */
        private final int mActivityResultCode;

        public SignInFailureReason(int activityResultCode) {
            mActivityResultCode = activityResultCode;
        }

        @Override
        public String toString() {
            return "SignInFailureReason(activityResultCode:" + mActivityResultCode + ")";
        }
    }

    private final Activity mActivity;
    private GoogleApiClient mGoogleApiClient = null;
    private GameHelperListener mListener = null;
    private SignInFailureReason mSignInFailureReason = null;
    /**
     * Starts true, so the first onStart after setup connects. signOut sets it false, so later
     * starts stay disconnected until a user-initiated sign-in.
     */
    private boolean mConnectOnStart = true;

    public GameHelper(Activity activity) {
        mActivity = activity;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        // Recorded before the listener is told, so getSignInError already returns
                        // it inside onSignInFailed.
                        mSignInFailureReason = new SignInFailureReason(result.getErrorCode());
                        mListener.onSignInFailed();
                    }
                })
                .addApi(Games.API)
                .build();
    }

    public void onStart(Activity activity) {
        // Does nothing before setup, after signOut, or while already connected; the activity
        // argument is not used.
        if (mGoogleApiClient != null && mConnectOnStart && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Disconnects on every stop, whatever mConnectOnStart says; the next onStart brings the
     * connection back only if sign-in is still wanted.
     */
    public void onStop() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    public void beginUserInitiatedSignIn() {
        // Clearing the old reason makes getSignInError reflect only this attempt.
        mSignInFailureReason = null;
        mConnectOnStart = true;
        // When the client is already connected, no onConnected callback would follow, so success
        // is reported at once.
        if (mGoogleApiClient.isConnected()) {
            mListener.onSignInSucceeded();
        } else {
            mGoogleApiClient.connect();
        }
    }

    public void signOut() {
        mConnectOnStart = false;
        // disconnect alone leaves mConnectOnStart set, so the next start would reconnect; clearing
        // the flag first stops that.
        disconnect();
    }

    public void disconnect() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public SignInFailureReason getSignInError() {
        return mSignInFailureReason;
    }

    /**
     * Dot's activity results come here; the helper starts no activity of its own, so it takes none.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects right away, whatever the cause.
        mGoogleApiClient.connect();
    }
}
