/*
 * Bare VolleyError subtype with only the implicit no-argument constructor.
 */
package vn.com.mimenix.clipvn.voley;

import com.android.volley.VolleyError;

public class TimeoutError extends VolleyError {
}
