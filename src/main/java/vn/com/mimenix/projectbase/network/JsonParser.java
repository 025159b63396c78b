/*
 * Contract for turning a JSON array into a typed list. Parsing failures are passed to the caller.
 */
package vn.com.mimenix.projectbase.network;

import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public interface JsonParser<T> {
	public ArrayList<T> parseList(JSONArray jsonArray) throws JSONException, JsonSyntaxException, Exception;
}
