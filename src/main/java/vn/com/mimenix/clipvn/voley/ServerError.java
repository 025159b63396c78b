/*
 * VolleyError subtype that either wraps the NetworkResponse it came from or carries nothing.
 */
package vn.com.mimenix.clipvn.voley;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

@SuppressWarnings("serial")
public class ServerError extends VolleyError {

    public ServerError(NetworkResponse response) {
        super(response);
    }

    public ServerError() {
        super();
    }

}
