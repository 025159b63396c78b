/*
 * Single-method callback that is notified when a session times out.
 */
package vn.com.mimenix.clipvn.voley;

public interface OnSessionTimeout {
	void onSessionTimeout();
}
