/*
 * NetworkError subtype that can be built with a causing Throwable or with no cause.
 */
package vn.com.mimenix.clipvn.voley;

import com.android.volley.NetworkError;

@SuppressWarnings("serial")
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
