package vn.com.mimenix.projectbase.network.api;

import vn.com.mimenix.projectbase.network.VegaJson;

/**
 * Listener for requests whose raw response is used without converting it to an object.
 */
public interface XListener extends BaseAPIRequestListener {
	/**
	 * 
	 * @param success
	 *            contain the status of the request. If the request was
	 *            successful the method will return true or not successfully
	 *            return false
	 * @param error
	 *            message of response
	 * @param vegaJson
	 *            the response after parsing
	 */
	void onFinish(boolean success, String error, VegaJson vegaJson);

}
