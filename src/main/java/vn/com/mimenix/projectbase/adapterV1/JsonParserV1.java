/*
 * Turns a whole response object into a list of VegaObject; it may throw JSON, Gson syntax or any
 * other exception.
 */
package vn.com.mimenix.projectbase.adapterV1;

import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.projectbase.model.VegaObject;

public interface JsonParserV1 {
    public ArrayList<VegaObject> parseResponseToList(JSONObject jsonObject) throws JSONException, JsonSyntaxException, Exception;
}
