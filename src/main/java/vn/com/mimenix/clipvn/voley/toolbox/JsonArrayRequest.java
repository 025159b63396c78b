/*
 * Defines a GET request whose response body is parsed into a JSONArray. The raw bytes are decoded
 * with the charset taken from the response headers and then parsed, and cache metadata is derived
 * from the same response. Decoding failures and JSON failures both become ParseError responses, so
 * they reach the error listener and are never thrown.
 */
package vn.com.mimenix.clipvn.voley.toolbox;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

public class JsonArrayRequest extends JsonRequest<JSONArray> {

    /**
     * The request always uses GET and passes a null body to JsonRequest.
     */
    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> result = null;
        try {
            // The charset comes from the response's Content-Type headers as read by
            // HttpHeaderParser.
            String jsonString =
                new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // parseCacheHeaders builds the cache entry from the response headers, so the parsed
            // array can be cached under the server's rules.
            result = Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both catch branches wrap the cause in ParseError, so no exception escapes to the
            // caller.
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }
}
