/*
 * Builds one multipart POST from an image file: getHeaders adds the session cookie, and getBody
 * frames the file bytes between boundary lines. parseNetworkResponse stores any new session
 * cookie, then reads error, message and data into a VegaJson. Success and failure both end at the
 * same listener, failure as null, so the listener must check for null.
 */
package vn.com.mimenix.projectbase.uploadavatar;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.projectbase.network.JsonUtil;
import vn.com.mimenix.projectbase.network.KeepSession;
import vn.com.mimenix.projectbase.network.VegaJson;
import vn.com.mimenix.projectbase.network.VegaRequest;

/**
 * Posts one image file as multipart/form-data (field "avatar") with the session cookie and reads
 * the answer envelope. A failed upload is delivered to the listener as a null response.
 */
public class PhotoMultipartRequest extends Request<VegaJson> {
	/**
	 * Fixed when the class loads, so every request in the process uses the same boundary;
	 * getBodyContentType and getBody must agree on it.
	 */
	private static final String BOUNDARY = "----VegaAvatarBoundary" + System.currentTimeMillis();
	private final Response.Listener<VegaJson> listener;
	private final File file;

	public PhotoMultipartRequest(Context context, String url, Response.Listener<VegaJson> listener, File file) {
		super(Method.POST, url, null);
		this.listener = listener;
		this.file = file;
		setShouldCache(false);
		// Sets a 60000 ms timeout, no retries and a backoff multiplier of 1, so a slow upload
		// fails after one try rather than sending the file again.
		setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		KeepSession.get().addSessionCookie(headers);
		return headers;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"avatar\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			// Copies in 8192-byte chunks until read returns -1; a 20000-byte file is written as
			// 8192, 8192 and 3616 bytes.
			for (int read; (read = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// Volley lets getBody throw only AuthFailureError, so a file read error is passed on
			// in that type.
			throw new AuthFailureError(e.getMessage());
		}
		return out.toByteArray();
	}

	@Override
	protected Response<VegaJson> parseNetworkResponse(NetworkResponse response) {
		KeepSession.get().checkSessionCookie(response.headers);
		try {
			VegaJson json = new VegaJson(new String(response.data, HttpHeaderParser.parseCharset(response.headers)));
			// getInt throws when the error key is missing or not a number, and that ends in the
			// ParseError below.
			json.error = json.getInt(VegaRequest.error);
			json.message = JsonUtil.getString(json, VegaRequest.message, false, "");
			// When the envelope has no data key, data defaults to null rather than to empty text.
			json.data = JsonUtil.getString(json, VegaRequest.data, false, null);
			return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(VegaJson response) {
		listener.onResponse(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		listener.onResponse(null);
	}
}
