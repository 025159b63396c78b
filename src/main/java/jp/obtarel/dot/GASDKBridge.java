/*
 * Holds category, action and label strings for analytics events, plus static entry points whose
 * bodies here do nothing. canUseGaTracker returns false, so callers that check it before tracking
 * skip the tracking path.
 */
package jp.obtarel.dot;

import android.net.Uri;

public class GASDKBridge {

    /**
     * Values of the kind sendCreateEvent takes as its category, action and label.
     */
    public static final String ACTION_COMPLETE = "complete";
    public static final String ACTION_ERROR = "error";
    public static final String ACTION_REQUIRED = "required";
    public static final String CATEGORY_RALNEVAN_LOGIN = "ralnevan_login";
    public static final String CATEGORY_GAME_SESSION = "game_session";
    public static final String LABEL_HOME = "home";
    public static final String LABEL_START = "start";

    public static void initializeGa(Dot dot) {
    }

    public static void setSampleRate(float sampleRate) {
    }

    public static void activityStart(Dot dot) {
    }

    public static void activityStop(Dot dot) {
    }

    public static void sendScreenName(String screentName) {
    }

    public static boolean canUseGaTracker() {
        return false;
    }

    public static void sendCreateEvent(String category, String action, String label, long value) {
    }

    public static void sendReferrerMapFromUri(Uri data) {
    }

    public static void sendCreateTiming() {
    }

    public static void sendCreateTransaction(Dot dot) {
    }
}
