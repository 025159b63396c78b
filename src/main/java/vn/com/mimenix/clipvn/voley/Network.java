package vn.com.mimenix.clipvn.voley;

/**
 * Performs one request and returns its response; failures surface as VolleyError.
 */
public interface Network {
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
