/*
 * Connects the game to Google Play Games through the sign-in machinery inherited from
 * BaseGameActivity and exposes achievements and leaderboards. Whether the player was signed in is
 * remembered as a flag in private SharedPreferences: a successful sign-in stores it, a failed
 * sign-in or an explicit sign-out clears it, and initialize sets up the helper at startup only
 * when the flag is present. Achievement and leaderboard calls do nothing unless signed in, and the
 * screens they open use RC_UNUSED, so their results come back through onActivityResultGPG.
 */
package jp.obtarel.dot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import jp.obtarel.platform.PlatformSuccessCallback;

public class GPGSDKBridge extends BaseGameActivity {
    private final static String PREF_KEY = "google_game_service_bridge_pref_key";
    private final static String CONNECT_FLAG_KEY = "google_game_service_bridge_connect_flag_key";

    public static void onStartGPG(Activity dot) {
        onStartBridge(dot);
    }

    public static void onStopGPG() {
        onStopBridge();
    }

    public static void onActivityResultGPG(Dot dot, int requestCode, int responseCode, Intent intent) {
        // When a Games screen closes with the reconnect-required code, the bridge disconnects and
        // forgets the flag, so the next start does not reconnect automatically.
        if (requestCode == RC_UNUSED && responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            GPGSDKBridge gpgsdkBridge = DotBootController.getGpgsdkBridge();
            if (gpgsdkBridge != null) {
                gpgsdkBridge.disconnect();
                gpgsdkBridge.clearConnectFlag();
            }
        }
        // The result then goes to the helper whenever one exists, including in the case handled
        // above.
        if (GPGSDKBridge.havingGameHelper())
            GPGSDKBridge.getGameHelper(dot).onActivityResult(requestCode, responseCode, intent);
    }

    static final int RC_RESOLVE = 5000;
    static final int RC_UNUSED = 5001;
    /**
     * Static, and replaced by each signIn call; only the latest callback hears the outcome.
     */
    private static PlatformSuccessCallback signInListener = null;
    /**
     * Set to true on success; nothing in this class sets it back to false.
     */
    static boolean isGooglePlayServicesConnected = false;
    private Dot mAppController = null;

    public void initialize(Dot dot) {
        mAppController = dot;
        // Without a stored flag no helper is created, so a player who never signed in gets no
        // automatic sign-in at launch.
        if (hasConnectFlag())
            initHelper(mAppController);
    }

    public void signIn(Dot dot, PlatformSuccessCallback successCallback) {
        signInListener = successCallback;
        beginUserInitiatedSignIn(dot);
    }

    public void signOutFromGPG() {
        signOut();
        clearConnectFlag();
    }

    public boolean isConnected() {
        return isSignedIn();
    }

    public void openAchievementUI(Dot dot) {
        // Does nothing when not signed in; the screen's result returns with RC_UNUSED.
        if (isSignedIn())
            dot.startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), RC_UNUSED);
    }

    public void unlockAchievement(Dot dot, String achievementId) {
        if (isSignedIn())
            Games.Achievements.unlock(getApiClient(), achievementId);
    }

    public void incrementAchievement(Dot dot, String achievementId, int numSteps) {
        if (isSignedIn())
            Games.Achievements.increment(getApiClient(), achievementId, numSteps);
    }

    public void openAllLeaderboardsUI(Dot dot) {
        if (isSignedIn())
            dot.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RC_UNUSED);
    }

    public void openLeaderboardUI(Dot dot, String leaderBoardId) {
        if (isSignedIn())
            dot.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderBoardId), RC_UNUSED);
    }

    public void submitScore(String leaderBoardId, long numScore) {
        if (isSignedIn())
            Games.Leaderboards.submitScore(getApiClient(), leaderBoardId, numScore);
    }

    @Override
    public void onSignInFailed() {
        if (signInListener != null) {
            GameHelper.SignInFailureReason reason = getSignInError();
            if (reason != null) {
                Log.e("GooglePlayService", "signIn failed:" + reason.toString());
            }
            // Failure is reported through onSuccess with false; the flag is cleared whether or not
            // a listener is set.
            signInListener.onSuccess(false);
        }
        clearConnectFlag();
    }

    @Override
    public void onSignInSucceeded() {
        isGooglePlayServicesConnected = true;
        if (signInListener != null)
            signInListener.onSuccess(true);
        // Stored after the listener is notified, so the next initialize creates the helper again.
        storeConnectFlag(true);
    }

    public void storeConnectFlag(boolean state) {
        if (mAppController != null) {
            SharedPreferences pref = mAppController.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(CONNECT_FLAG_KEY, state);
            editor.commit();
        }
    }

    public void clearConnectFlag() {
        if (mAppController != null) {
            SharedPreferences pref = mAppController.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // Clears every key in this preferences file; in this class that file only ever holds
            // the connect flag.
            editor.clear();
            editor.commit();
        }
    }

    public boolean hasConnectFlag() {
        return loadConnectFlag();
    }

    public boolean loadConnectFlag() {
        // Stays false until initialize has set mAppController, and also when the key was never
        // written.
        Boolean result = false;
        if (mAppController != null) {
            SharedPreferences pref = mAppController.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
            result = pref.getBoolean(CONNECT_FLAG_KEY, false);
        }
        return result;
    }
}
