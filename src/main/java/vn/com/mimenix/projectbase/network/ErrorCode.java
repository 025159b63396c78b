/*
 * Mutable static codes read by the response classes; initErrorCode resets them to 0 and 401.
 */
package vn.com.mimenix.projectbase.network;

import android.content.Context;

/**
 * Error codes of the service's JSON envelope.
 */
public class ErrorCode {
    public static int SUCCESS = 0;
    /**
     * The server answers 401 when the session cookie is no longer valid.
     */
    public static int SESSION_EXPIRED = 401;

    /**
     * The context is unused; calling this undoes any other values assigned to the public fields.
     */
    public static void initErrorCode(Context ctx) {
        SUCCESS = 0;
        SESSION_EXPIRED = 401;
    }

    /**
     * No other code is reported as success.
     */
    public static boolean isNeedFakeSuccess(int error) {
        return false;
    }
}
