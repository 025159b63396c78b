/*
 * Holds request settings shared by every API class: a static set of method names that are not
 * retried after a timeout, and a Volley error listener that passes only the error's message on to
 * the caller's listener.
 */
package vn.com.mimenix.projectbase.network.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashSet;
import java.util.Set;

import vn.com.mimenix.projectbase.ApplicationBase;

/**
 * Shared parts of the request builders: the error listener that reports to the caller's listener,
 * and the methods that are not sent again after a session timeout.
 */
public abstract class ApiBase {
	protected static Set<String> methodNotRetry = new HashSet<String>();

	public static void initMethodNotListenTimeout(ApplicationBase app) {
		// Only empties the set, so after this call every method counts as needing a retry.
		methodNotRetry.clear();
	}

	public static boolean isNeedRetryWhenTimeOut(String method) {
		return !methodNotRetry.contains(method);
	}

	protected Response.ErrorListener getBaseErrorListener(final BaseAPIRequestListener listener, Context ctx) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onRequestError(error.getMessage());
				}
			}
		};
	}
}
