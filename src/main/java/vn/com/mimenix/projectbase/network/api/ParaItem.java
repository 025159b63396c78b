/*
 * Holds one key and value pair, built through the static buildItem factory.
 */
package vn.com.mimenix.projectbase.network.api;

public class ParaItem {
	public String key, value;

	public static ParaItem buildItem(String key, String value) {
		ParaItem item = new ParaItem();
		item.key = key;
		item.value = value;
		return item;
	}
}
