/*
 * Mutable key/value pair that buildItem fills in one call; NativeRequestUtil.buildPara collects
 * these into an ordered map.
 */
package vn.com.mimenix.clipvn.request;

public class NativeParaItem {
	public String key;
	public String value;

	public NativeParaItem() {
	}
	
	public static NativeParaItem buildItem(String key, String value) {
		NativeParaItem para = new NativeParaItem();
		para.key = key;
		para.value = value;
		return para;
	}
}
