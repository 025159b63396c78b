/*
 * Callback for a request starting and for a failure that carries a message.
 */
package vn.com.mimenix.clipvn.request;

public interface NativeBaseAPIRequestListener {
	public void onStartRequest();
	
	public void onRequestError(String message);
}
