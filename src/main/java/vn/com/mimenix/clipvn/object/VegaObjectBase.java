/*
 * Gives each list item object a view type, plus layout and view-holder hooks that subclasses
 * override, since the base returns null and 0. getViewType returns the type set by setViewType.
 * While that is still 0, it returns the default from getTypeDefault, which is cached per class
 * name in a static map shared by all subclasses.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import java.util.HashMap;

import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;

public class VegaObjectBase {
	protected int mCode;
	protected String mMessage;
	
	private int viewType;
	protected static HashMap<String, Integer> mapDefaultType;
	
	public VegaObjectBase() {
	}
	
	/**
	 * must override function
	 */
	public VegaIDViewHolerBase<?> getViewItemViewHolder(int viewTypeaa, ViewGroup parent) {
		return null;
	}
	
	public int getItemLayoutId(int viewTypeaa) {
		return 0;
	}
	
	public int getViewType() {
		if (viewType == 0) {
			synchronized (getClass()) {
				if (viewType == 0) {
					viewType = getTypeDefault();
				}
			}
		}
		return viewType;
	}
	
	public int getTypeDefault() {
		if (mapDefaultType == null) {
			synchronized (VegaObjectBase.class) {
				if (mapDefaultType == null) {
					mapDefaultType = new HashMap<String, Integer>();
				}
			}
		}
		if (!mapDefaultType.containsKey(getClass().getName())) {
			synchronized (getClass()) {
				if (!mapDefaultType.containsKey(getClass().getName())) {
					String key = getClass().getName();
					int type = 0;
					// The default type is the sum of the class name's char codes, e.g. "a.B" gives
					// 97+46+66 = 209, so names made of the same characters share one type.
					for (int i = 0; i < key.length(); i++) {
						type += key.charAt(i);
					}
					mapDefaultType.put(getClass().getName(), type);
				}
			}
		}
		return mapDefaultType.get(getClass().getName());
	}
	
	public VegaObjectBase setViewType(int type) {
		viewType = type;
		return this;
	}
}
