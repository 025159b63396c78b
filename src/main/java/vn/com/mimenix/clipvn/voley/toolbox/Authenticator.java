/*
 * Supplies an auth token, which may throw AuthFailureError, and invalidates a given token.
 */
package vn.com.mimenix.clipvn.voley.toolbox;

import com.android.volley.AuthFailureError;

public interface Authenticator {

    public String getAuthToken() throws AuthFailureError;

    public void invalidateAuthToken(String authToken);
}
