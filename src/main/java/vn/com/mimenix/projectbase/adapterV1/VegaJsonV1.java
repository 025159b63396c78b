/*
 * Parsed response that is itself a JSONObject of the full text, with the envelope fields filled
 * separately. to and toList turn the data text into VegaObject instances through Gson, with a
 * JSONConverter giving the target class, the Gson setup and the view type. A JsonParserV1 set
 * through setJsonParser takes over list parsing entirely.
 */
package vn.com.mimenix.projectbase.adapterV1;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.projectbase.model.VegaMediaObject;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.ErrorCode;

/**
 * The service's JSON envelope: VegaRequestV1 fills error, message, count and data (the data
 * field's JSON text). A JSONConverter picks each object's class and view type.
 */
public class VegaJsonV1 extends JSONObject {
    public int error;
    public int count;
    public String message;
    public String data;
    private JsonParserV1 parser;

    public VegaJsonV1(String json) throws JSONException {
        super(json);
    }

    public boolean isSuccess() {
        return error == ErrorCode.SUCCESS;
    }

    public void setJsonParser(JsonParserV1 parser) {
        this.parser = parser;
    }

    public VegaObject to(JSONConverter converter) throws JSONException {
        // JSON errors propagate to the caller here, while toList swallows them instead.
        return convert(converter, new JSONObject(data));
    }

    /**
     * Uses the parser when one is set; otherwise each item of the data array is converted. An item
     * that does not convert is left out, and the message tells why.
     */
    public ArrayList<VegaObject> toList(JSONConverter converter) {
        ArrayList<VegaObject> list = new ArrayList<VegaObject>();
        try {
            if (parser != null) {
                // With a parser set, the converter is ignored and the parser's list is returned as
                // it is.
                return parser.parseResponseToList(this);
            }
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                try {
                    list.add(convert(converter, array.getJSONObject(i)));
                } catch (Exception e) {
                    // A failed item is skipped and its exception message overwrites message, so
                    // after several failures only the last reason remains.
                    message = e.getMessage();
                }
            }
        } catch (Exception e) {
            message = e.getMessage();
        }
        return list;
    }

    private VegaObject convert(JSONConverter converter, JSONObject item) {
        Gson gson = converter.getGsonBuilder().create();
        VegaObject object = (VegaObject) gson.fromJson(item.toString(), converter.getTypeClass(item));
        // A view type of 0 leaves the object's own value; other values are set only on media
        // objects.
        int viewType = converter.getViewType(object);
        if (viewType != 0 && object instanceof VegaMediaObject) {
            ((VegaMediaObject) object).setViewType(viewType);
        }
        return object;
    }
}
