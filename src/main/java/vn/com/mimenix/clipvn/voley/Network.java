/*
 * Contract for running a request and returning its raw NetworkResponse, or throwing a VolleyError.
 */
package vn.com.mimenix.clipvn.voley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

public interface Network {
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
