/*
 * One-method callback for session timeouts, stored statically by VegaRequest.
 */
package vn.com.mimenix.projectbase.volleyextend;

public interface OnSessionTimeout {
	public void onSessionTimeout();
}
