/*
 * Turns a JSON array into a typed list; implementations may throw JSON, Gson or any other
 * exception.
 */
package vn.com.mimenix.clipvn.request;

import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public interface NativeJsonParser<T> {
	public ArrayList<T> parseList(JSONArray json) throws JSONException, JsonSyntaxException, Exception;
}
