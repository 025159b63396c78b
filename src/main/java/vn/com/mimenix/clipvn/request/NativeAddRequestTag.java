/*
 * Lets an object expose the NativeAddRequestUtil that records the tags of its queued requests.
 */
package vn.com.mimenix.clipvn.request;

public interface NativeAddRequestTag {
	public NativeAddRequestUtil getAddRequestTag();
}
