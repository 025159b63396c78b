/*
 * Records the tags of requests queued by one owner so that cancelAllRequest can cancel each of
 * them through RequestUtil; if no tag was ever added, cancelAllRequest does nothing.
 */
package vn.com.mimenix.projectbase.network.api;

import java.util.ArrayList;

public class AddRequestUtil {

	protected ArrayList<String> listRequestTag;

	public void addRequestTag(String requestTag) {
		if (listRequestTag == null) {
			synchronized (AddRequestUtil.class) {
				if (listRequestTag == null) {
					listRequestTag = new ArrayList<>();
				}
			}
		}
		listRequestTag.add(requestTag);
	}

	public void cancelAllRequest() {
		if (listRequestTag != null) {
			for (String requestTag : listRequestTag) {
				RequestUtil.getInstant().cancelRequest(requestTag);
			}
		}
	}
}
