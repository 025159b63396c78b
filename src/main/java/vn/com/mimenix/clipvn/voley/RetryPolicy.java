/*
 * Retry contract: it exposes the current timeout and retry count, and retry may throw a
 * VolleyError.
 */
package vn.com.mimenix.clipvn.voley;

import com.android.volley.VolleyError;

public interface RetryPolicy {

    public int getCurrentTimeout();

    public int getCurrentRetryCount();

    public void retry(VolleyError error) throws VolleyError;
}
