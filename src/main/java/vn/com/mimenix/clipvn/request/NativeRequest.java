/*
 * Volley request that sends JSON to the API and turns every reply, success or failure, into a
 * NativeBaseResponseObject handed to a single listener. parseNetworkResponse builds the object on
 * success and deliverResponse passes it on. deliverError builds a fallback object with a code and
 * a message, so callers tell outcomes apart by the object's code rather than by a separate error
 * callback. buildRequestTag derives a cached identifier from the URL and the headers.
 */
package vn.com.mimenix.clipvn.request;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import vn.com.mimenix.clipvn.object.NativeBaseResponseObject;
import vn.com.mimenix.clipvn.util.ConstantBase;
import vn.com.mimenix.clipvn.util.SDKUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

public class NativeRequest extends Request<NativeBaseResponseObject> {
	private String requestTag;
	private final Response.Listener<NativeBaseResponseObject> listener;
	private String url ="";

	public NativeRequest(int method, String url, Response.Listener<NativeBaseResponseObject> listener) {
        super(method, "https://www.api-service.example/api/v1/" + url, null);
        this.url = "https://www.api-service.example/api/v1/" + url;
        this.listener = listener;
    }
    
    /**
     * Uses urlFull unchanged, with no base prefix.
     */
    public NativeRequest(String urlFull, int method, Response.Listener<NativeBaseResponseObject> listener) {
        super(method, urlFull, null);
        this.url = urlFull;
        this.listener = listener;
    }
	
    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + getParamsEncoding();
    }
    
    // function get header
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
    	Map<String, String> mapHeader = super.getHeaders();
    	// Volley's default headers are an immutable empty map, so it is replaced before the puts
    	// below; a non-empty map from the superclass is changed in place.
    	if (mapHeader == null || mapHeader.equals(Collections.emptyMap())) {
    		mapHeader = new HashMap<String, String>();
        }
        mapHeader.put("Content-Type", ConstantBase.VALUE_HEADER_CONTENT_TYPE);
        mapHeader.put("X-Client-Id", ConstantBase.VALUE_HEADER_CLIENT_ID);
        mapHeader.put("X-Client-Secret", ConstantBase.VALUE_HEADER_CLIENT_SECRET);
		mapHeader.put("Accept-Language", ConstantBase.VALUE_HEADER_ACCEPT_LANGUAGE);
        return mapHeader;
    }
    
    public byte[] getBody() throws AuthFailureError {
        return super.getBody();
    }
    
    @Override
    protected Response<NativeBaseResponseObject> parseNetworkResponse(NetworkResponse response) {
        try {
        	NativeBaseResponseObject jsonObject = new NativeBaseResponseObject();
        	// HTTP 204 has no body, so it is reported as success with code 200 instead of being
        	// parsed.
        	if (response.statusCode == 204) {
                jsonObject.code = 200;
			} else {
	        	if (response.data != null && response.data.length > 0) {
		            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		            jsonObject = new NativeBaseResponseObject(jsonString);
	        	} else {
	        		// if don't have data in response network
	        		jsonObject.code = response.statusCode;
	        	}
			}
        	
            return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Any failure while decoding or building the object becomes a ParseError, which Volley
            // then hands to deliverError.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
	        return Response.error(new ParseError(e));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return volleyError;
    }

    @Override
    protected void deliverResponse(NativeBaseResponseObject response) {
    	listener.onResponse(response);
    }
    
    @Override
    public void deliverError(VolleyError error) {
    	NativeBaseResponseObject errResponse = new NativeBaseResponseObject();
		// -1 marks that no code is known yet; it stays when there is no network response at all,
		// as on a timeout or a lost connection.
		errResponse.code = -1;
    	if (error.networkResponse != null) {
    		// has network response
    		
    		// check data in network response
    		if (error.networkResponse.data != null) {
    			// The body is decoded with the platform default charset, not the header charset
    			// used in parseNetworkResponse.
    			String errData = new String(error.networkResponse.data);
        		// If parsing throws, the exception is printed and errResponse stays the default
        		// object with code -1.
        		try {
    				errResponse = new NativeBaseResponseObject(errData);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		
    		// check error code
    		if (errResponse.code == -1) {
    			// Falls back to the HTTP status, e.g. a 404 whose body fails to parse ends with
    			// code 404.
    			errResponse.code = error.networkResponse.statusCode;
    		}
    	}
    	
    	// The fixed fallback message is set only when the body gave no message and the code is not
    	// 200, e.g. a 500 with no body.
    	if (TextUtils.isEmpty(errResponse.message) && errResponse.code != 200) {
			errResponse.message = "C\u00f3 l\u1ed7i x\u1ea3y ra!";
		}
        if (listener != null) {
            listener.onResponse(errResponse);
        }
    }
    
    public String buildRequestTag() {
    	// A tag set by setRequestTag, or one built earlier, is returned as it is.
    	if (!TextUtils.isEmpty(requestTag)) {
			return requestTag;
		} else {
			// The tag is SDKUtils.md5 over the URL followed by each header name and value, so
			// requests with the same URL and headers get the same tag.
			StringBuilder builder = new StringBuilder(url);
			try {
				Map<String, String> headers = getHeaders();
				Set<String> keys = headers.keySet();
				Iterator<String> keysIterator = keys.iterator();
	            while(keysIterator.hasNext()){
	                String key = keysIterator.next();
	                String value = headers.get(key);
	                builder.append(key + value);
	            }
			} catch (AuthFailureError e) {
				// If the headers cannot be read, the tag is built from the URL alone.
				e.printStackTrace();
			}
			requestTag = SDKUtils.md5(builder.toString());
			return requestTag;
		}
    }
    
    public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}
}
