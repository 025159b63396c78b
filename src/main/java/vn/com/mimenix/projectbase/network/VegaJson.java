/*
 * Holds one parsed response envelope from the service. The JSONObject parent keeps the full text,
 * and the public fields are filled in afterwards by whoever parses the response. to converts the
 * data text with Gson into one object. toList reads the data text as a JSON array, either through
 * a JsonParser set beforehand or item by item with Gson.
 */
package vn.com.mimenix.projectbase.network;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service's JSON envelope: VegaRequest fills error, message, count and data (the data field's
 * JSON text), which converts to a typed object or list.
 */
public class VegaJson extends JSONObject {
    /**
     * Compared with ErrorCode.SUCCESS by isSuccess. This class never reads it from the JSON, so it
     * stays 0 until a caller sets it.
     */
    public int error;
    public int count;
    public String message;
    public String data;
    private JsonParser parser;

    public VegaJson(String json) throws JSONException {
        super(json);
    }

    public boolean isSuccess() {
        return error == ErrorCode.SUCCESS;
    }

    public String getErrorMessage() {
        return message;
    }

    public void setJsonParser(JsonParser parser) {
        this.parser = parser;
    }

    public <T> T to(Class<T> cls) {
        return new Gson().fromJson(data, cls);
    }

    /**
     * Uses the parser when one is set; otherwise each array item is read as cls. An item that does
     * not parse is left out, and the message tells why.
     */
    public <T> ArrayList<T> toList(Class<T> cls) {
        ArrayList<T> list = new ArrayList<T>();
        try {
            JSONArray array = new JSONArray(data);
            if (parser != null) {
                return parser.parseList(array);
            }
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                try {
                    // getString gives each item's JSON text, which Gson then parses again as cls.
                    list.add(gson.fromJson(array.getString(i), cls));
                } catch (Exception e) {
                    message = e.getMessage();
                }
            }
        } catch (Exception e) {
            message = e.getMessage();
        }
        return list;
    }
}
