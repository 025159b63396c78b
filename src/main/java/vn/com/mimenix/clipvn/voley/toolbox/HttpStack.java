/*
 * Single-method HTTP transport contract. It sends a Volley Request together with a map of
 * additional headers and returns an Apache HttpResponse, or throws IOException or
 * AuthFailureError.
 */
package vn.com.mimenix.clipvn.voley.toolbox;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

public interface HttpStack {
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;

}
