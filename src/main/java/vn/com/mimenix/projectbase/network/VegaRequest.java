/*
 * Volley request that calls ApplicationBase.baseUrl plus a method path, with the parameters always
 * in the URL query. Responses are parsed into VegaJson using configurable key names for the error
 * code, message and data. KeepSession reads session cookies from responses and adds them to
 * outgoing headers. On a session-expired code, the first such response cancels every queued
 * request through RequestUtil, re-queues copies of those NewApiBase marks for retry, and fires
 * onSessionTimeout. Failed requests are copied and handed to RequestUtil, and the copy constructor
 * produces the request that gets re-sent.
 */
package vn.com.mimenix.projectbase.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.NewApiBase;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaRequest extends vn.com.mimenix.projectbase.volleyextend.VegaRequest<VegaJson> {
    public static String error;
    public static String message;
    public static String total;
    public static String data;
    /**
     * Static, so once a session expiry has been handled, later expired responses in the process
     * skip the handling while this stays true.
     */
    public static boolean isAlreadyHandleSessionExpired = false;

    static {
        error = "error";
        message = "error_message";
        total = "total";
        data = "data";
    }

    private String methodName = "";
    /**
     * Takes the value of data when the request is created, so a later initBaseField call does not
     * change requests that already exist.
     */
    private String dataName = data;
    private Response.Listener<VegaJson> _responseListener;
    private WeakReference<AddRequestTag> addRequestTagRfc;
    private Map<String, String> paras;
    private Response.ErrorListener errorListener;
    /**
     * With Volley's DefaultRetryPolicy, a 20000 ms timeout, one retry and a multiplier of 1 let
     * the retry wait 20000 + 20000 × 1 = 40000 ms.
     */
    private int initialTimeoutMs = 20000;
    private int maxNumRetries = 1;
    private float backoffMultiplier = 1;

    public VegaRequest(int method, String url, String dataname, Map<String, String> para, boolean needcache, Response.Listener<VegaJson> responseListener,
                       Response.ErrorListener errorListener) {
        // The full URL has to be built before the fields are set because super() must come first.
        // methodName keeps only the relative path, which is used in error text and retry checks.
        super(method, genGetUrl(url, para), errorListener);
        setMethodName(url).setDataName(dataname)
                .setPara(para)
                .setNeedCache(needcache)
                .setResponseListener(responseListener)
                .setErrorListener(errorListener);
        init();
    }

    public VegaRequest(int requestType, String methodname, Map<String, String> param, Response.ErrorListener errorListener) {
        super(requestType, genGetUrl(methodname, param), errorListener);
        setMethodName(methodname).setPara(param).setErrorListener(errorListener);
        init();
    }

    // get method
    public VegaRequest(String url, String dataname, Map<String, String> para, boolean needcache, Response.Listener<VegaJson> responseListener,
                       Response.ErrorListener errorListener) {
        // Method 0 is Volley's GET.
        super(0, genGetUrl(url, para), errorListener);
        setMethodName(url).setDataName(dataname)
                .setPara(para)
                .setNeedCache(needcache)
                .setResponseListener(responseListener)
                .setErrorListener(errorListener);
        init();
    }

    // get method
    public VegaRequest(String methodname, Map<String, String> param, Response.ErrorListener errorListener) {
        super(0, genGetUrl(methodname, param), errorListener);
        setMethodName(methodname).setPara(param).setErrorListener(errorListener);
        init();
    }

    /**
     * Copy used for re-sending: it keeps the method, listener, params, tag and caching.
     * The data key of this request is copied as well.
     */
    public VegaRequest(VegaRequest temp) {
        // Rebuilds the URL from the stored path and params, so the copy uses the current
        // ApplicationBase.baseUrl. Field initializers have already run here, so the retry policy
        // below uses the default values.
        super(temp.getMethod(), genGetUrl(temp.methodName, temp.paras), temp.errorListener);
        this._responseListener = temp._responseListener;
        this.methodName = temp.methodName;
        this.dataName = temp.dataName;
        this.paras = temp.paras;
        this.errorListener = temp.errorListener;
        this.setTag(temp.getTag());
        this.setShouldCache(temp.shouldCache());
        this.setRetryPolicy(new DefaultRetryPolicy(initialTimeoutMs, maxNumRetries, backoffMultiplier));
    }

    /**
     * Only the error, message and data keys come from resources. total keeps its default.
     */
    public static void initBaseField(Context ctx) {
        error = ctx.getString(R.string.field_error_code);
        message = ctx.getString(R.string.field_error_message);
        data = ctx.getString(R.string.field_data);
    }

    public VegaRequest setResponseListener(Response.Listener<VegaJson> listener) {
        _responseListener = listener;
        return this;
    }

    public VegaRequest setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public VegaRequest setMethodName(String methodnane) {
        this.methodName = methodnane;
        return this;
    }

    /**
     * Sets the data key this request uses when parsing its response.
     */
    public VegaRequest setDataName(String dataname) {
        this.dataName = dataname;
        return this;
    }

    public VegaRequest setPara(Map<String, String> para) {
        this.paras = para;
        return this;
    }

    public VegaRequest setNeedCache(boolean needCache) {
        setShouldCache(needCache);
        return this;
    }

    private void init() {
        this.setRetryPolicy(new DefaultRetryPolicy(initialTimeoutMs,
                maxNumRetries,
                backoffMultiplier));
    }

    /**
     * Keys are appended as they are, and values are URL-encoded as UTF-8 in the map's iteration
     * order. For example, path "list" with {id: "a b"} gives baseUrl + "list?id=a+b". With a null
     * or empty map the result is baseUrl + path.
     */
    public static String genGetUrl(String methodName, Map<String, String> para) {
        StringBuilder getParaBuilder = new StringBuilder();
        if (para != null && para.size() > 0) {
            getParaBuilder.append("?");
            Set<String> listKey = para.keySet();
            for (String key : listKey) {
                try {
                    getParaBuilder.append(key + "=" + URLEncoder.encode(para.get(key), "UTF-8"));
                    getParaBuilder.append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // Removes the trailing '&'. If every value failed to encode, it removes the lone '?'
            // instead.
            if (getParaBuilder.length() > 0) {
                getParaBuilder.deleteCharAt(getParaBuilder.length() - 1);
            }

        }
        // The full URL is logged at error level on each call.
        Log.e("url", ApplicationBase.baseUrl
                + methodName + getParaBuilder.toString());
        return ApplicationBase.baseUrl
                + methodName + getParaBuilder.toString();
    }

    /**
     * Lets the application decide whether a session-expired reply to this call counts as success.
     * Without an application instance it never does.
     */
    protected boolean isNeedFakeSuccessForTimeOut(String methodname, Map<String, String> param) {
        ApplicationBase app = ApplicationBase.getApplicationInstant();
        if (app != null) {
            return app.isMethod401And0isSame(methodname, param);
        }
        return false;
    }

    @Override
    protected Response<VegaJson> parseNetworkResponse(NetworkResponse response) {
        // The session cookie is refreshed from the headers before parsing, even when parsing later
        // fails.
        KeepSession.get().checkSessionCookie(response.headers);
        VegaJson vegaJson;
        try {
            // Decodes the body with the charset from the headers and removes a fixed
            // three-character sequence wherever it appears.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers)).replaceAll("\u00ef\u00bb\u00bf", "");
            vegaJson = new VegaJson(json);

            // If a lookup throws JSONException, the catch below turns it into a ParseError.
            vegaJson.error = vegaJson.getInt(error);
            vegaJson.message = vegaJson.getString(message);

            // A faked success also skips the session-timeout handling below, because that check
            // reads the updated error.
            if (vegaJson.error == ErrorCode.SESSION_EXPIRED && isNeedFakeSuccessForTimeOut(methodName, paras)) {
                vegaJson.error = ErrorCode.SUCCESS;
                vegaJson.message = "Success";
            }
            // The literal key "total" is read as a string first. If it is empty or absent, the
            // count falls back to the numeric lookup with a default of 0.
            String total = JsonUtil.getString(vegaJson, "total", false, "");
            if (!TextUtils.isEmpty(total)) {
                vegaJson.count = Integer.valueOf(total);
            } else {
                vegaJson.count = JsonUtil.getInt(vegaJson, "total", false, 0);
            }

            // A missing data key is tolerated and leaves data unset.
            try {
                vegaJson.data = vegaJson.getString(dataName);
            } catch (JSONException ignored) {
            }

            // Fires only for a still-expired code, when the superclass listens for timeouts and
            // has a handler, and the static flag has not been set yet.
            if (vegaJson.error == ErrorCode.SESSION_EXPIRED && isNeedListenTimeout()
                    && !isAlreadyHandleSessionExpired && onSessionTimeout != null) {
                isAlreadyHandleSessionExpired = true;
                // Every queued request is cancelled. Only VegaRequests whose path NewApiBase marks
                // for retry are copied for reload; the rest are dropped.
                Set<Request<?>> cancel = RequestUtil.getInstant().cancelAllRequest();
                for (Request requestCanced : cancel) {
                    if (requestCanced instanceof VegaRequest
                            && NewApiBase.isNeedRetryWhenTimeOut(((VegaRequest) requestCanced).methodName)) {
                        RequestUtil.getInstant().addRequestCancelNeedReload(new VegaRequest((VegaRequest) requestCanced));
                    }
                }
                onSessionTimeout.onSessionTimeout();
            }
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
        return Response.success(vegaJson,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(VegaJson response) {
        // Requests built by the constructors that take no response listener must have
        // setResponseListener called before a response is delivered.
        _responseListener.onResponse(response);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // The returned error carries only a message: the response body plus " in <path>", or
        // "Network error in <path>" when there is no body. The original networkResponse is not
        // kept.
        VolleyError v = null;
        if (volleyError.networkResponse != null
                && volleyError.networkResponse.data != null) {
            String errorStr = new String(volleyError.networkResponse.data);
            errorStr += " in " + methodName;
            v = new VolleyError(errorStr);
        } else {
            String errorStr = "Network error in ";
            errorStr += methodName;
            v = new VolleyError(errorStr);
        }

        // Every network error queues a fresh copy of this request with RequestUtil.
        RequestUtil.getInstant().addRequestFail(new VegaRequest(this));
        return v;
    }

    @Override
    public Map<String, String> getHeaders()
            throws AuthFailureError {

        Map<String, String> headers = super.getHeaders();

        // Any empty map from the superclass is replaced with a new HashMap so the cookie can be
        // written. Collections.emptyMap() cannot be modified.
        if (headers == null
                || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        KeepSession.get().addSessionCookie(headers);
        return headers;
    }

    /**
     * A weak reference does not keep the tag owner alive. A null argument leaves any earlier
     * reference in place.
     */
    public void setAddRequestTag(AddRequestTag addRequestTag) {
        if (addRequestTag != null) {
            this.addRequestTagRfc = new WeakReference<>(addRequestTag);
        }
    }

    public AddRequestTag getAddRequestTag(){
        // Returns null when no tag was set or its owner has been garbage-collected.
        return addRequestTagRfc != null ? addRequestTagRfc.get() : null;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The body params are copied into a new map in the iteration order of paras, so later
        // edits to the copy leave paras untouched.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        Set<String> keySet = paras.keySet();
        for (String key : keySet) {
            params.put(key, paras.get(key));
        }
        return params;
    }
}
