/*
 * Keeps one process-wide RequestUtil that creates the Volley queue on the first add and tags each
 * request, so requests can later be cancelled by tag or all at once. Two sets collect cancelled
 * and failed requests; each is created on its first add and dropped to null when cleared.
 * clearInstant stops the queue and drops the instance, so the next getInstant starts over with
 * empty state.
 */
package vn.com.mimenix.projectbase.network.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Singleton owning the shared request queue and the sets of cancelled and failed requests kept for
 * reload. All state changes lock on the class object.
 */
public class RequestUtil {
	private static RequestUtil instant;
	private Set<Request<?>> mapSetRequestCanceled;
	private Set<Request<?>> mapSetRequestFail;
	private RequestQueue requestQueue;

	private RequestUtil() {
	}

	/**
	 * Double-checked: the outer test skips the lock once the instance exists, and the inner one
	 * stops two threads that both saw null from making two instances.
	 */
	public static RequestUtil getInstant() {
		if (instant == null) {
			synchronized (RequestUtil.class) {
				if (instant == null) {
					instant = new RequestUtil();
				}
			}
		}
		return instant;
	}

	public static void clearInstant() {
		synchronized (RequestUtil.class) {
			if (instant != null) {
				instant.clearRequestCancel();
				instant.clearRequestFail();
				if (instant.requestQueue != null) {
					// Stopping ends the queue's dispatching; the next instance builds a fresh
					// queue on its first addRequestQueue.
					instant.requestQueue.stop();
					instant.requestQueue = null;
				}
				instant = null;
			}
		}
	}

	public void addRequestCancelNeedReload(Request<?> request) {
		synchronized (RequestUtil.class) {
			if (mapSetRequestCanceled == null) {
				mapSetRequestCanceled = new HashSet<Request<?>>();
			}
			mapSetRequestCanceled.add(request);
		}
	}

	public void clearRequestCancel() {
		synchronized (RequestUtil.class) {
			mapSetRequestCanceled = null;
		}
	}

	public void addRequestFail(Request<?> request) {
		synchronized (RequestUtil.class) {
			if (mapSetRequestFail == null) {
				mapSetRequestFail = new HashSet<Request<?>>();
			}
			mapSetRequestFail.add(request);
		}
	}

	public void clearRequestFail() {
		synchronized (RequestUtil.class) {
			mapSetRequestFail = null;
		}
	}

	public void addRequestQueue(Request<?> request, Context context, String tag) {
		addRequestQueue(request, context, tag, null);
	}

	public void addRequestQueue(Request<?> request, Context context, String tag, AddRequestTag callback) {
		synchronized (RequestUtil.class) {
			if (requestQueue == null) {
				// Built from the application context, so the shared queue does not hold on to the
				// Activity that sent the first request.
				requestQueue = Volley.newRequestQueue(context.getApplicationContext());
			}
			request.setTag(tag);
			// The callback hears the tag only when it supplies an AddRequestTag target; a null
			// callback skips this step.
			if (callback != null && callback.getAddRequestTag() != null) {
				callback.getAddRequestTag().addRequestTag(tag);
			}
			requestQueue.add(request);
		}
	}

	/**
	 * Cancels every queued request and returns them; null when no queue exists yet.
	 */
	public Set<Request<?>> cancelAllRequest() {
		return cancel(null);
	}

	/**
	 * Cancels the requests with this tag; an empty tag cancels nothing and returns null.
	 */
	public Set<Request<?>> cancelRequest(String tag) {
		return TextUtils.isEmpty(tag) ? null : cancel(tag);
	}

	// RequestQueue.cancelAll returns nothing, so the filter collects what it cancels.
	private Set<Request<?>> cancel(final String tag) {
		synchronized (RequestUtil.class) {
			if (requestQueue == null) {
				return null;
			}
			final Set<Request<?>> cancelled = new HashSet<Request<?>>();
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					// A null tag matches every request. Otherwise tags compare by equals, so a
					// request tagged null is never matched by a named cancel.
					if (tag == null || tag.equals(request.getTag())) {
						cancelled.add(request);
						return true;
					}
					return false;
				}
			});
			return cancelled;
		}
	}

	/**
	 * Keeps the order of the given items. A repeated key keeps the later value in the first key's
	 * position.
	 */
	public static LinkedHashMap<String, String> buildPara(ParaItem... params) {
		LinkedHashMap<String, String> maps = new LinkedHashMap<String, String>();
		for (ParaItem paraItem : params) {
			maps.put(paraItem.key, paraItem.value);
		}
		return maps;
	}
}
