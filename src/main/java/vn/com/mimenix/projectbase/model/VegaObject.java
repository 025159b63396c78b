/*
 * Deep-copies an object by serializing it to JSON with Gson and reading it back as the same
 * runtime class.
 */
package vn.com.mimenix.projectbase.model;

import com.google.gson.Gson;

public class VegaObject {
	/**
	 * Only fields that Gson serializes survive the copy.
	 */
	public VegaObject clone() {
		Gson gson = new Gson();
		String jsonString = gson.toJson(this);

		return gson.fromJson(jsonString, this.getClass());
	}
}
