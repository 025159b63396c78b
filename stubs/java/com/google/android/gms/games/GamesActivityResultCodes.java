// Stand-in for Google Play Games' result codes of its UI activities.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    /** The player signed out inside a Games UI; the client must connect again. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
