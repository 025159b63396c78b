/*
 * Abstract Volley request that adds a per-request session-timeout flag and one OnSessionTimeout
 * callback shared by all requests.
 */
package vn.com.mimenix.projectbase.volleyextend;

import com.android.volley.Request;
import com.android.volley.Response;

public abstract class VegaRequest<T> extends Request<T>{

	/**
	 * Defaults to true until setListenTimeout changes it.
	 */
	private boolean isNeedListenSessionTimeout = true;

	public VegaRequest(int method, String url, Response.ErrorListener listener) {
		super(method, url, listener);
	}


	public boolean isNeedListenTimeout() {
		return isNeedListenSessionTimeout;
	}

	public void setListenTimeout(boolean isNeedListenSessionTimeout) {
		this.isNeedListenSessionTimeout = isNeedListenSessionTimeout;
	}
	
	/**
	 * Static, so one assignment serves every request and a later assignment replaces it.
	 */
	public static OnSessionTimeout onSessionTimeout;
}
