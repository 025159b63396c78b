/*
 * Contract for handing a request's parsed response or its VolleyError back to the caller; one
 * postResponse overload also accepts a Runnable.
 */
package vn.com.mimenix.clipvn.voley;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public interface ResponseDelivery {
    public void postResponse(Request<?> request, Response<?> response);

    public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    public void postError(Request<?> request, VolleyError error);
}
