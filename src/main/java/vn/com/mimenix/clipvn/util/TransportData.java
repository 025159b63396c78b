/*
 * Lazily created singleton map for handing objects between components. getObject removes the entry
 * as it returns it, so each stored value can be read only once.
 */
package vn.com.mimenix.clipvn.util;

import java.util.HashMap;

public class TransportData {
	private static TransportData instant;
	private HashMap<String, Object> objectTransport;

	private TransportData() {

		objectTransport = new HashMap<String, Object>();
	}

	public static TransportData getInstant() {
		if (instant == null) {
			synchronized (TransportData.class) {
				if (instant == null) {
					instant = new TransportData();
				}
			}
		}
		return instant;
	}

	public void putObject(String key, Object value) {
		objectTransport.put(key, value);
	}

	public Object getObject(String key) {
		return objectTransport.remove(key);
	}
}
