/*
 * Records request tags, filled in by NativeRequestUtil.addRequestQueue, so an owner can cancel all
 * of its requests at once by tag.
 */
package vn.com.mimenix.clipvn.request;

import java.util.ArrayList;

public class NativeAddRequestUtil {
	protected ArrayList<String> listRequestTag;
	public NativeAddRequestUtil() {
	}
	
	public void addRequestTag(String tag) {
		if (listRequestTag == null) {
			synchronized (NativeAddRequestUtil.class) {
				if (listRequestTag == null) {
					listRequestTag = new ArrayList<String>();
				}
			}
		}
		listRequestTag.add(tag);
	}
	
	public void cancelAllRequest() {
		if (listRequestTag != null) {
			// The list is kept after cancelling, so a later call cancels the same tags again.
			for (String reTag : listRequestTag) {
				NativeRequestUtil.getInstant().cancelRequest(reTag);
			}
		}
	}
}
