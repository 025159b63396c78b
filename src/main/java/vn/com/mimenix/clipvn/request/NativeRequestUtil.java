/*
 * Process-wide singleton that owns one Volley request queue and two sets of requests that callers
 * mark as cancelled or failed, all guarded by the NativeRequestUtil class lock. addRequestQueue
 * creates the queue on first use, tags each request and can record the tag in the caller's
 * NativeAddRequestUtil. The cancel methods remove queued requests by tag or all at once and return
 * them. clearInstant stops the queue and drops the singleton, so the next getInstant starts with
 * no queue and empty sets.
 */
package vn.com.mimenix.clipvn.request;

import android.content.Context;
import android.text.TextUtils;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import khandroid.ext.apache.http.conn.ClientConnectionManager;
import khandroid.ext.apache.http.conn.scheme.Scheme;
import khandroid.ext.apache.http.conn.scheme.SchemeRegistry;
import khandroid.ext.apache.http.conn.ssl.SSLSocketFactory;
import khandroid.ext.apache.http.conn.ssl.TrustStrategy;
import khandroid.ext.apache.http.impl.client.DefaultHttpClient;
import khandroid.ext.apache.http.impl.conn.PoolingClientConnectionManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class NativeRequestUtil {
	/** CONSTANT. */
	public enum MapRequest {
		Cancel, Fail
	}
	
	private static NativeRequestUtil instant;
	/**
	 * Both sets are only stored and handed back here; this class never re-sends their requests.
	 * Each set is null until its first add and is set back to null by its clear method.
	 */
	private Set<Request<?>> mapSetRequestCanceled; 
	private Set<Request<?>> mapSetRequestFail;
	private RequestQueue requestQueue;

	private NativeRequestUtil() {
	}
	
	public static NativeRequestUtil getInstant() {
		if (instant == null) {
			synchronized (NativeRequestUtil.class) {
				if (instant == null) {
					instant = new NativeRequestUtil();
				}
			}
		}
		return instant;
	}
	
	public static void clearInstant() {
		synchronized (NativeRequestUtil.class) {
			if (instant != null) {
				instant.clearRequestCancel();
				instant.clearRequestFail();
				if (instant.requestQueue != null) {
					// Stopping the queue halts its dispatcher threads before the instance is
					// dropped.
					instant.requestQueue.stop();
					instant.requestQueue = null;
				}
				instant = null;
			}
		}
	}
	// add list muti cancel
	public void addRequestCancelNeedReload(Request<?> request) {
		synchronized (NativeRequestUtil.class) {
			if (mapSetRequestCanceled == null) {
				mapSetRequestCanceled = new HashSet<Request<?>>();
			}
			mapSetRequestCanceled.add(request);
		}
	}
	
	// get list muti cancel
	public Set<Request<?>> getListRequestCancel(boolean clearAfaterReturn) {
		synchronized (NativeRequestUtil.class) {
			// Returns a copy, so callers can iterate it while others keep adding. With
			// clearAfaterReturn, the stored set is emptied in the same locked step, so no request
			// is lost between the copy and the clear.
			Set<Request<?>> listCancel = new HashSet<Request<?>>();
			if (mapSetRequestCanceled != null) {
				listCancel.addAll(mapSetRequestCanceled);
			}
			
			if (clearAfaterReturn) {
				clearRequestCancel();
			}
			return listCancel;
		}
	}
	
	// clear list muti cancel
	public void clearRequestCancel() {
		synchronized (NativeRequestUtil.class) {
			if (mapSetRequestCanceled != null) {
				mapSetRequestCanceled.clear();
				mapSetRequestCanceled = null;
			}
			
		}
	}
	
	// add list request on fail newwork/nodata
	public void addRequestFail(Request<?> request) {
		synchronized (NativeRequestUtil.class) {
			if (mapSetRequestFail == null) {
				mapSetRequestFail = new HashSet<Request<?>>();
			}
			mapSetRequestFail.add(request);			
		}
	}
	
	// get list request on fail newwork/nodata
	public Set<Request<?>> getListRequestFail(boolean clearAfaterReturn) {
		synchronized (NativeRequestUtil.class) {
			// Uses the same copy-then-optionally-clear steps as getListRequestCancel.
			Set<Request<?>> listFail = new HashSet<Request<?>>();
			if (mapSetRequestFail != null) {
				listFail.addAll(mapSetRequestFail);
			}

			if (clearAfaterReturn) {
				clearRequestFail();
			}
			
			return listFail;
		}
	}
	
	// clear list request on fail newwork/nodata
	public void clearRequestFail() {
		synchronized (NativeRequestUtil.class) {
			if (mapSetRequestFail != null) {
				mapSetRequestFail.clear();
				mapSetRequestFail = null;
			}
		}
	}
	
	public void addRequestQueue(Request<?> request, Context context, String tag) {
		addRequestQueue(request, context, tag, null);
	}
	
	public void addRequestQueue(Request<?> request, Context context, String tag, NativeAddRequestTag callback) {
		synchronized (NativeRequestUtil.class) {
			// Only the first call's context is used, through its application context; contexts
			// passed in later calls are ignored.
			if (requestQueue == null) {
				// protect mem RequestQueue
				requestQueue = getQueue(context);
			}

			// The tag passed here replaces any tag already on the request, and cancelRequest
			// matches on it.
			request.setTag(tag);
			
			// Recording the tag lets the owner's NativeAddRequestUtil.cancelAllRequest cancel this
			// request later.
			if (callback != null && callback.getAddRequestTag() != null) {
				callback.getAddRequestTag().addRequestTag(tag);
			}
			requestQueue.add(request);
			
		}
	}
	
	private RequestQueue getQueue(Context context) {
		RequestQueue queue = null;
		// The literal base address starts with https, so this branch is taken and requests go
		// through an Apache HTTP client with an https scheme on port 443.
		if ("https://www.api-service.example/api/v1/".startsWith("https")) {
			try {
				// a null trust strategy keeps the platform's default certificate checks
				SSLSocketFactory sf = new SSLSocketFactory((TrustStrategy) null,
						SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("https", 443, sf));

				// The pooling manager lets the client reuse connections across the queue's worker
				// threads.
				ClientConnectionManager ccm = new PoolingClientConnectionManager(registry);
				DefaultHttpClient httpClient = new DefaultHttpClient(ccm);
				queue = Volley.newRequestQueue(context.getApplicationContext(), new HttpClientStack(
						httpClient));
			} catch (KeyManagementException e) {
				// Each of these exceptions is printed, and the method then returns null.
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}

		} else {
			queue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
		}
		return queue;
	}
	
	/**
	 * using to cancel all request
	 */
	public Set<Request<?>> cancelAllRequest() {
		synchronized (NativeRequestUtil.class) {
			// Returns null when no queue exists yet; otherwise it returns the set of requests that
			// were queued.
			if (requestQueue != null) {
				// The filter accepts every request, so everything queued is cancelled; it also
				// collects them, since the queue's cancelAll returns nothing.
				final Set<Request<?>> cancelled = new HashSet<Request<?>>();
				requestQueue.cancelAll(new RequestQueue.RequestFilter() {
					
					@Override
					public boolean apply(Request<?> request) {
						cancelled.add(request);
						return true;
					}
				});
				return cancelled;
			}
		}
		return null;
	}
	
	/**
	 * using to cancel a request with tag
	 * 
	 * @param tag
	 */
	public Set<Request<?>> cancelRequest(String tag) {
		synchronized (NativeRequestUtil.class) {
			// A null or empty tag, or no queue yet, cancels nothing and returns null; otherwise
			// the returned set holds only requests whose tag equals this one.
			if (requestQueue != null && !TextUtils.isEmpty(tag)) {
				final Set<Request<?>> cancelled = new HashSet<Request<?>>();
				requestQueue.cancelAll(new RequestQueue.RequestFilter() {

					@Override
					public boolean apply(Request<?> request) {
						// Calling tag.equals means a request with a null tag simply does not
						// match.
						boolean match = tag.equals(request.getTag());
						if (match) {
							cancelled.add(request);
						}
						return match;
					}
				});
				return cancelled;
			}			
		}

		return null;
	}
	
	public static LinkedHashMap<String, String> buildPara(NativeParaItem... params) {
		// Parameters keep their argument order; a repeated key keeps its first position but takes
		// the last value, e.g. a=1, b=2, a=3 gives {a=3, b=2}. A null item throws
		// NullPointerException.
		LinkedHashMap<String, String> maps = new LinkedHashMap<String, String>();
		for (NativeParaItem nativeParaItem : params) {
			maps.put(nativeParaItem.key, nativeParaItem.value);
		}
		return maps;
	}

}
