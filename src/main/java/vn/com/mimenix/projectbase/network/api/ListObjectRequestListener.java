/*
 * Receives a list result: the success flag, the server message, the parsed list (null on failure)
 * and the raw response.
 */
package vn.com.mimenix.projectbase.network.api;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.network.VegaJson;

public interface ListObjectRequestListener<T> extends BaseAPIRequestListener {
	void onFinshRequestListObject(boolean success, String error,
			ArrayList<T> listObject, VegaJson response);

}
