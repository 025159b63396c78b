package vn.com.mimenix.clipvn.voley.toolbox;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

import vn.com.mimenix.clipvn.voley.AuthFailureError;
import vn.com.mimenix.clipvn.voley.Request;

public interface HttpStack {
    /**
     * The additional headers are sent along with the request's own headers.
     */
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;

}
