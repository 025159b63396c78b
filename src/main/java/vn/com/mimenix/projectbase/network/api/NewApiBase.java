/*
 * Builds and sends a Volley request for one API method, configured through chained setters, and
 * hands the result to the listener that fits the call. xRequest gives the raw VegaJson to an
 * XListener, loadObject converts the response into one object of the given class, and
 * loadListObject converts it into a list. Each call first tells its listener onStartRequest, then
 * queues the request through RequestUtil under the explicit tag or one built from the method name
 * and parameters. It returns that tag so callers can cancel the request.
 */
package vn.com.mimenix.projectbase.network.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import vn.com.mimenix.projectbase.network.JsonParser;
import vn.com.mimenix.projectbase.network.VegaJson;
import vn.com.mimenix.projectbase.network.VegaRequest;

public class NewApiBase<T> extends ApiBase {

	public int methodRequest;
	public String methodName;
	public LinkedHashMap<String, String> paras;
	public ListObjectRequestListener<T> listObjectRequestListener;
	public LoadObjectListener<T> loadObjectListener;
	public Class<T> _class;
	/**
	 * xRequest and loadListObject pass this name to VegaRequest; loadObject does not.
	 */
	public String dataName = VegaRequest.data;
	public Context ctx;
	public String requestTag;
	public XListener xListener;
	public AddRequestTag addRequestTag;
	public boolean needCache;
	public JsonParser<T> parser;

	/**
	 * Defaults are a GET request with caching on, but only loadListObject passes needCache:
	 * xRequest always turns caching off.
	 */
	public NewApiBase(String methodName, Class<T> _class, Context ctx,
			AddRequestTag addRequestTag) {
		super();
		this.needCache = true;
		this.methodRequest = Request.Method.GET;
		this.methodName = methodName;
		this._class = _class;
		this.ctx = ctx;
		this.addRequestTag = addRequestTag;
	}

	public NewApiBase<T> setRequestMethod(int methodRequest) {
		this.methodRequest = methodRequest;
		return this;
	}

	public NewApiBase<T> setMethod(String methodName) {
		this.methodName = methodName;
		return this;
	}

	public NewApiBase<T> setPara(LinkedHashMap<String, String> paras) {
		this.paras = paras;
		return this;
	}

	public NewApiBase<T> setListObjectRequestListener(
			ListObjectRequestListener<T> listObjectListener) {
		this.listObjectRequestListener = listObjectListener;
		return this;
	}

	public NewApiBase<T> setXListener(XListener xListener) {
		this.xListener = xListener;
		return this;
	}

	public NewApiBase<T> setAddRequestTag(AddRequestTag addRequestTag) {
		this.addRequestTag = addRequestTag;
		return this;
	}

	public NewApiBase<T> setClass(Class<T> objectClass) {
		this._class = objectClass;
		return this;
	}

	public NewApiBase<T> setDataName(String dataName) {
		this.dataName = dataName;
		return this;
	}

	public NewApiBase<T> setRequestTag(String requestTag) {
		this.requestTag = requestTag;
		return this;
	}

	public NewApiBase<T> setNeedCache(boolean needCache) {
		this.needCache = needCache;
		return this;
	}

	public NewApiBase<T> setJsonParser(JsonParser<T> jsonParser) {
		this.parser = jsonParser;
		return this;
	}

	/**
	 * Joins the method name with each key and value, with no separators, in the map's iteration
	 * order, which is insertion order for a LinkedHashMap. For example "getUser" with {id=5,
	 * page=2} gives "getUserid5page2", and null params give just "getUser". Different maps can
	 * give the same tag, as {a=bc} and {ab=c} do.
	 */
	public static String buildRequestTag(String methodName,
			HashMap<String, String> params) {
		StringBuilder tagBuilder = new StringBuilder(methodName);
		if (params != null) {
			Set<String> keys = params.keySet();
			for (String key : keys) {
				tagBuilder.append(key + params.get(key));
			}
		}
		return tagBuilder.toString();
	}

	/**
	 * Caching is off whatever needCache holds, and the response message is passed as the error
	 * argument even when the call succeeded.
	 */
	public String xRequest() {
		VegaRequest request = new VegaRequest(methodRequest, methodName,
				dataName, paras, true, new Response.Listener<VegaJson>() {

					@Override
					public void onResponse(VegaJson response) {
						if (xListener != null) {
							xListener.onFinish(response.isSuccess(),
									response.message, response);
						}
					}
				}, getBaseErrorListener(xListener, ctx));
		if (xListener != null) {
			xListener.onStartRequest();
		}
		String tag = getRequestTag();
		request.setNeedCache(false);
		RequestUtil.getInstant().addRequestQueue(request, ctx, tag,
				addRequestTag);
		return tag;

	}

	/**
	 * A null or empty explicit tag falls back to the built tag.
	 */
	public String getRequestTag() {
		return TextUtils.isEmpty(requestTag) ? buildRequestTag(methodName,
				paras) : requestTag;
	}

	public String loadObject() {
		VegaRequest request = new VegaRequest(methodRequest, methodName, paras,
				getBaseErrorListener(loadObjectListener, ctx));
		request.setResponseListener(new Response.Listener<VegaJson>() {

			@Override
			public void onResponse(VegaJson response) {
				if (loadObjectListener != null) {
					// If the conversion throws, the listener still gets success true but a null
					// object, so it must check for null even on success.
					if (response.isSuccess()) {
						try {
							T type = response.to(_class);
							loadObjectListener.onFinish(true, type, response);
						} catch (Exception e) {
							loadObjectListener.onFinish(true, null, response);
						}
					} else {
						loadObjectListener.onFinish(false, null, response);
					}
				}
			}
		});
		if (loadObjectListener != null) {
			loadObjectListener.onStartRequest();
		}
		String tag = getRequestTag();
		RequestUtil.getInstant().addRequestQueue(request, ctx, tag,
				addRequestTag);
		return tag;
	}

	public String loadListObject() {

		VegaRequest request = new VegaRequest(methodRequest, methodName,
				dataName, paras, needCache, new Response.Listener<VegaJson>() {

					@Override
					public void onResponse(VegaJson response) {
						ArrayList<T> types = null;

						if (listObjectRequestListener != null) {
							if (response.isSuccess()) {
								// Empty data gives an empty list rather than null; a failed
								// response leaves the list null.
								if (TextUtils.isEmpty(response.data)) {
									types = new ArrayList<>();
								} else {
									// The configured parser, which may be null, is given to the
									// response before toList converts the data.
									response.setJsonParser(parser);
									types = (ArrayList<T>) response
											.toList(_class);
								}
							}
							listObjectRequestListener
									.onFinshRequestListObject(response
											.isSuccess(), response.message,
											types, response);

						}

					}
				}, getBaseErrorListener(listObjectRequestListener, ctx));
		if (listObjectRequestListener != null) {
			listObjectRequestListener.onStartRequest();
		}
		String tag = getRequestTag();
		RequestUtil.getInstant().addRequestQueue(request, ctx, tag,
				addRequestTag);
		return tag;
	}

}
