/*
 * Volley request that calls one server method and parses the reply into a VegaJsonV1. The URL is
 * the base address plus the method name, with the parameters as a query string except for POST,
 * where getParams sends them in the body. getHeaders adds the session cookie and any custom
 * headers. Parsing reads the error code, message, total and data under names held in static fields
 * and turns some codes into success. On a session expiry it cancels the queue, requeues copies of
 * retryable requests and calls onSessionTimeout until the flag is cleared. Requeues and failure
 * records both use the copy constructor.
 */
package vn.com.mimenix.projectbase.adapterV1;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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
import vn.com.mimenix.projectbase.network.ErrorCode;
import vn.com.mimenix.projectbase.network.JsonUtil;
import vn.com.mimenix.projectbase.network.KeepSession;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.NewApiBase;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaRequestV1 extends vn.com.mimenix.projectbase.volleyextend.VegaRequest<VegaJsonV1> {



    /**
     * Appended to the base URL. It also names the method in error messages and decides the expiry
     * rewrite and the retry after a session timeout.
     */
    private String methodName = "";

    /**
     * Field names are shared by all requests. initBaseField replaces them from string resources,
     * and setDataName overrides the data field name for one request only.
     */
    public static String error = "error";
    public static String message = "error_message";
    public static String total = "total";
    public static String data = "data";

    /**
     * Copied from the static data at construction, so a later initBaseField call does not change
     * requests already built.
     */
    private String dataField = data;
    /**
     * The base genGetUrl uses instead of ApplicationBase.baseUrl while it is not empty. setBaseUrl
     * sets it only while it builds its request's URL again.
     */
    private static String baseUrl = "";

    /**
     * Forms the query string for non-POST requests and the body for POST. It is also passed to
     * isNeedFakeSuccessForTimeOut.
     */
    private Map<String, String> paras;

    /**
     * With DefaultRetryPolicy, a timed-out first attempt of 20000 ms is retried once, and the
     * timeout grows by 20000 × 1.0 to 40000 ms.
     */
    private int initialTimeoutMs = 20000;

    private int maxNumRetries = 1;
    private float backoffMultiplier = 1.0f;

    /**
     * deliverResponse calls this without a null check. Constructors that take no listener need
     * setResponseListener before a response arrives.
     */
    private Listener<VegaJsonV1> _responseListener;
    private Map<String, String> header;

    private Response.ErrorListener errorListener;

    /**
     * Held weakly so the request does not keep the tag owner alive; the getter returns null once
     * it has been collected.
     */
    private WeakReference<AddRequestTag> addRequestTagRfc;

    /**
     * Set while a session expiry is being handled, so other expired responses do not repeat it.
     * ActivitiBase clears it when the relogin finishes.
     */
    public static boolean isAlreadyHandleSessionExpired = false;


    /**
     * Always GET (method 0), with the parameters in the URL.
     */
    public VegaRequestV1(String methodName, String dataname, Map<String, String> para,
                       boolean shouldCache, Listener<VegaJsonV1> responseListener,
                       ErrorListener errorListener) {
        super(0, genGetUrl(methodName, para), errorListener);
        setMethodName(methodName).setDataName(dataname).setPara(para).setNeedCache(shouldCache).setResponseListener(responseListener).setErrorListener(errorListener);
        init();
    }

    public VegaRequestV1(int requestType, String methodname, Map<String, String> param,
                       ErrorListener errorListener) {
        // For POST the URL carries only the method name.
        super(requestType, requestType == Method.POST ? genGetUrl(methodname, null) : genGetUrl(methodname, param), errorListener);
        setMethodName(methodname).setPara(param).setErrorListener(errorListener);

        init();
    }



    /**
     * GET without a response listener; setResponseListener must be called before the request is
     * delivered.
     */
    public VegaRequestV1(String methodname, Map<String, String> param, ErrorListener errorListener) {
        super(0, genGetUrl(methodname, param), errorListener);
        setMethodName(methodname).setPara(param).setErrorListener(errorListener);

        init();
    }

    public VegaRequestV1(int requestMethod, String methodname, String dataName, Map<String, String> param, boolean shouldCache,  Listener<VegaJsonV1> responseListener,
                       ErrorListener errorListener) {
        super(requestMethod, requestMethod == Method.POST ? genGetUrl(methodname, null) : genGetUrl(methodname, param), errorListener);
        setMethodName(methodname).setDataName(dataName).setPara(param).setNeedCache(shouldCache).setResponseListener(responseListener).setErrorListener(errorListener);

        init();
    }

    /**
     * Copy used for requeueing. It keeps the original method and headers; for POST the parameters
     * stay in the body.
     */
    public VegaRequestV1(VegaRequestV1 temp) {
        super(temp.getMethod(), temp.getMethod() == Method.POST ? genGetUrl(temp.methodName, null) : genGetUrl(temp.methodName, temp.paras), temp.errorListener);

        this._responseListener = temp._responseListener;
        this.methodName = temp.methodName;
        this.dataField = temp.dataField;
        this.header = temp.header;

        this.paras = temp.paras;
        this.errorListener = temp.errorListener;
        setTag(temp.getTag());
        setShouldCache(temp.shouldCache());
        setRetryPolicy(new DefaultRetryPolicy(initialTimeoutMs,
                maxNumRetries, backoffMultiplier));
    }

    /**
     * Replaces only error, message and data; total keeps its default. error and message are read
     * at parse time, so they apply at once, while data applies only to requests built afterward.
     */
    public static void initBaseField(Context ctx){
        VegaRequestV1.error = ctx.getString(R.string.field_error_code);
        VegaRequestV1.message = ctx.getString(R.string.field_error_message);
        VegaRequestV1.data = ctx.getString(R.string.field_data);
    }

    public VegaRequestV1 setResponseListener(Listener<VegaJsonV1> responseListener) {
        this._responseListener = responseListener;
        return this;
    }
    /**
     * Sends this request, and only this one, to the server at url.
     */
    public VegaRequestV1 setBaseUrl(String url) {
        baseUrl = url;
        // Rebuilds this request's URL the same way the constructors do, so POST still leaves the
        // parameters out of it.
        setRedirectUrl(getMethod() == Method.POST ? genGetUrl(methodName, null) : genGetUrl(methodName, paras));
        baseUrl = "";
        return this;
    }


    public VegaRequestV1 setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public VegaRequestV1 setMethodName(String methodName) {
        this.methodName = methodName;
        return this;
    }

    public VegaRequestV1 setDataName(String dataname) {
        this.dataField = dataname;
        return this;
    }

    public VegaRequestV1 setPara(Map<String, String> para) {
        this.paras = para;
        return this;
    }

    public VegaRequestV1 setHeader(Map<String, String> para){
        this.header = para;
        return this;
    }

    public VegaRequestV1 setNeedCache(boolean needCache) {
        setShouldCache(needCache);
        return this;
    }

    private void init() {
        // Each constructor has built its URL on the base in effect; clearing the override here
        // keeps it from reaching the next request.
        baseUrl = "";
        setRetryPolicy(new DefaultRetryPolicy(initialTimeoutMs,
                maxNumRetries, backoffMultiplier));
    }

    /**
     * Keys are appended raw and values are URL-encoded as UTF-8, and the last '&' is dropped. For
     * example, "news/list" with {page=1, q="a b"} gives base + "news/list?page=1&q=a+b". Null or
     * empty para adds no '?'.
     */
    public static String genGetUrl(String methodName, Map<String, String> para) {
        StringBuilder getParaBuilder = new StringBuilder();
        if (para != null && para.size() > 0) {
            getParaBuilder.append("?");
            Set<String> listKey = para.keySet();
            for (String key : listKey) {
                try {
                    getParaBuilder.append(key + "="
                            + URLEncoder.encode(para.get(key), "UTF-8"));
                    getParaBuilder.append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            if (getParaBuilder.length() > 0) {
                getParaBuilder.deleteCharAt(getParaBuilder.length() - 1);
            }
        }
        String baseUrl;
        if (VegaRequestV1.baseUrl.isEmpty()){
            baseUrl = ApplicationBase.baseUrl;
        }
        else{
            baseUrl = VegaRequestV1.baseUrl;
        }

        Log.e("url", baseUrl + methodName + getParaBuilder.toString());
        return baseUrl + methodName + getParaBuilder.toString();
    }

    /**
     * Defers to the application's check on method and parameters, and answers false when there is
     * no application instance.
     */
    protected boolean isNeedFakeSuccessForTimeOut(String method, Map<String, String> para) {
        boolean value;
        ApplicationBase app = ApplicationBase.getApplicationInstant();
        if (app != null) {
            value = app.isMethod401And0isSame(method, para);
        } else {
            return false;
        }
        return value;
    }

    @Override
    protected Response<VegaJsonV1> parseNetworkResponse(NetworkResponse response) {
        VegaJsonV1 vegaJsonV1 = null;
        // Checks the session cookie in the headers before parsing, so a cookie arriving with an
        // unparsable body is still seen.
        KeepSession.get().checkSessionCookie(response.headers);
        try {
            // strip a UTF-8 byte order mark decoded as Latin-1
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers)).replaceAll("\u00ef\u00bb\u00bf", "");
            vegaJsonV1 = new VegaJsonV1(json);
            // A JSONException from reading these fields ends the parse in the catch below,
            // returned as a ParseError.
            vegaJsonV1.error = vegaJsonV1.getInt(error);
            vegaJsonV1.message = vegaJsonV1.getString(message);
            if (vegaJsonV1.error == ErrorCode.SESSION_EXPIRED) {
                // When the application says this method and these parameters qualify, an expiry is
                // rewritten as success, which keeps the expiry handling below from running for it.
                if (vegaJsonV1 != null && isNeedFakeSuccessForTimeOut(methodName, paras)) {
                    vegaJsonV1.error = ErrorCode.SUCCESS;
                    vegaJsonV1.message = "Success";
                }
            }
            // The codes ErrorCode marks are turned into success, but the server message is kept.
            if (ErrorCode.isNeedFakeSuccess(vegaJsonV1.error)) {
                vegaJsonV1.error = ErrorCode.SUCCESS;
            }
            // Tries total as a string first and parses it, so "25" gives 25. An empty result falls
            // back to reading it as an int with default 0.
            String totalStr = JsonUtil.getString(vegaJsonV1, "total", false, "");
            if (!TextUtils.isEmpty(totalStr)) {
                vegaJsonV1.count = Integer.valueOf(totalStr);
            } else {
                vegaJsonV1.count = JsonUtil.getInt(vegaJsonV1, "total", false, 0);
            }
            // A reply without the data field still succeeds, leaving data unset.
            try {
                vegaJsonV1.data = vegaJsonV1.getString(dataField);
            } catch (org.json.JSONException ex) {

            }

            // Runs only while the flag is clear and a timeout callback is set. The flag is set
            // first, so later expired replies skip this block until it is cleared.
            if (vegaJsonV1.error == ErrorCode.SESSION_EXPIRED
                    && isNeedListenTimeout() && !isAlreadyHandleSessionExpired && onSessionTimeout != null) {
                isAlreadyHandleSessionExpired = true;
                Set<Request<?>> cancel = RequestUtil.getInstant().cancelAllRequest();
                for (Request request : cancel) {
                    if (request instanceof VegaRequestV1
                            && NewApiBase.isNeedRetryWhenTimeOut(((VegaRequestV1) request).methodName))
                        RequestUtil.getInstant().addRequestCancelNeedReload(
                                new VegaRequestV1((VegaRequestV1) request));
                }
                onSessionTimeout.onSessionTimeout();
            }

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }

        // Even an expired reply is returned as a success. Cache headers come from the response, so
        // caching follows the server's headers when shouldCache is on.
        return Response.success(vegaJsonV1, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(VegaJsonV1 response) {
        _responseListener.onResponse(response);
    }

    /**
     * Builds a new error whose message is the server body plus the method, e.g. "Bad in getNews",
     * or "Network error in getNews" with no body. The body is decoded with the platform default
     * charset. Every error also records a copy with RequestUtil.
     */
    @Override
    protected VolleyError parseNetworkError(final VolleyError volleyError) {
        VolleyError error;
        if (volleyError.networkResponse != null
                && volleyError.networkResponse.data != null) {
            String errorStr = new String(volleyError.networkResponse.data);
            errorStr = errorStr + " in " + methodName;
            error = new VolleyError(errorStr);
        } else {
            String errorStr = "Network error in ";
            errorStr = errorStr + methodName;
            error = new VolleyError(errorStr);
        }
        RequestUtil.getInstant().addRequestFail(new VegaRequestV1(this));

        return error;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Volley's base headers can be an immutable empty map, so a new HashMap is made before
        // anything is put.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        KeepSession.get().addSessionCookie(headers);
        // Custom headers go in after the session cookie, so a custom entry with the same key
        // replaces it.
        if (header != null){
            Set<String> keySet = header.keySet();
            for(String key : keySet){
                headers.put(key, header.get(key));
            }
        }

        return headers;
    }

    public void setAddRequestTag(AddRequestTag addRequestTag) {
        // A null argument is ignored and keeps any earlier reference.
        if (addRequestTag != null) {
            addRequestTagRfc = new WeakReference<AddRequestTag>(addRequestTag);
        }
    }

    public AddRequestTag getAddRequestTag() {
        return addRequestTagRfc != null ? addRequestTagRfc.get() : null;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        if (paras == null)
            return params;
        Set<String> keySet = paras.keySet();
        for (String key : keySet) {
            params.put(key, paras.get(key));
        }
        return params;
    }

}
