/*
 * Callbacks shared by every request listener: the request started, or it failed with a message.
 */
package vn.com.mimenix.projectbase.network.api;

public abstract interface BaseAPIRequestListener {
	public void onStartRequest();

	public void onRequestError(String error);
}
