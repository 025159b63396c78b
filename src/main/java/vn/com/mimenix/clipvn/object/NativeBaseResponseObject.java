/*
 * Wraps a server JSON reply as a JSONObject and pulls out its code, message and data fields for
 * later decoding with Gson. Only the String constructor fills these fields; the others leave code
 * at 0, so isSuccesss returns false for them. to and toList parse the data string and record a
 * failure by storing the error text in message, and element or object failures also set code to
 * SC_PARSE_ERROR, so check code and message after calling them.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import vn.com.mimenix.clipvn.util.NativeHttpStatus;

@SuppressWarnings("deprecation")
public class NativeBaseResponseObject extends JSONObject {
    public int code;
    public String message;
    public String data;
    public String content;

    public NativeBaseResponseObject() {
    }

    public NativeBaseResponseObject(JSONObject copyFrom, String[] names) throws JSONException {
        super(copyFrom, names);
    }

    public NativeBaseResponseObject(JSONTokener readFrom) throws JSONException {
        super(readFrom);
    }

    public NativeBaseResponseObject(Map copyFrom) {
        super(copyFrom);
    }

    /**
     * Each key is read in its own try, so a missing or mistyped key leaves only that field at its
     * default; a reply with just code 200 gives code 200, with message and data left null.
     */
    public NativeBaseResponseObject(String json) throws JSONException {
        super(json);

        this.content = json;

        try {
            this.code = getInt("code");
        } catch (Exception e) {
        }
        try {
            this.message = getString("message");
        } catch (Exception e) {
        }
        try {
            // getString also turns a nested object or array into its JSON text, which to and
            // toList later parse.
            this.data = getString("data");
        } catch (Exception e) {
        }
    }

    public boolean isSuccesss() {
        // Success means exactly 200; any other code, including 0 when code was never read, counts
        // as failure.
        return code == 200;
    }

    /**
     * Returns null and sets code to SC_PARSE_ERROR when data does not parse as cls.
     */
    public Object to(Class cls) {
        Object obj = null;
        Gson g = new Gson();
        try {
            obj = g.fromJson(data, cls);
        } catch (Exception e) {
            code = NativeHttpStatus.SC_PARSE_ERROR;
            message = e.getMessage();
        }
        return obj;
    }

    public ArrayList<NativeBaseObject> toList(Class<NativeBaseObject> cls) {
        ArrayList<NativeBaseObject> listData = new ArrayList<NativeBaseObject>();

        JSONArray jarrVery = null;
        try {
            // If data does not parse as a JSON array, message is set and an empty list returned,
            // but code is left as it was.
            jarrVery = new JSONArray(data);
        } catch (Exception e1) {
            message = e1.getMessage();

            return listData;
        }

        Gson g = new Gson();

        // A bad element is skipped and sets code to SC_PARSE_ERROR, while the others are still added.
        for (int j = 0; j < jarrVery.length(); j++) {

            try {
                // getString(j) yields each element's JSON text, which Gson then maps onto cls.
                NativeBaseObject item = g.fromJson(jarrVery.getString(j), cls);
                listData.add(item);
            } catch (JSONException e) {
                code = NativeHttpStatus.SC_PARSE_ERROR;
                message = e.getMessage();
            } catch (JsonSyntaxException e) {
                code = NativeHttpStatus.SC_PARSE_ERROR;
                message = e.getMessage();
                e.printStackTrace();
            } catch (Exception e) {
                code = NativeHttpStatus.SC_PARSE_ERROR;
                message = e.getMessage();
                e.printStackTrace();
            }

        }

        return listData;
    }
}
