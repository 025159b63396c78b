package vn.com.mimenix.projectbase.network.api;

import vn.com.mimenix.projectbase.network.VegaJson;

/**
 * Callback for one parsed object per request.
 */
public interface LoadObjectListener<T> extends BaseAPIRequestListener {
	/**
	 * call the method after receiving a response from the server
	 * 
	 * @param success
	 *            flag to check to response is success or fail
	 * @param object
	 *            the object was parsed. If success flag is false Or parse not
	 *            complete, Returns null
	 * @param vegaJson
	 *            contain the response content
	 */
	void onFinish(boolean success, T object, VegaJson vegaJson);

}
