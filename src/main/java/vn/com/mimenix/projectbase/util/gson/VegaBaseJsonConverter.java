/*
 * JSONConverter that maps every JSON object to VegaObject and gives Gson a custom deserializer for
 * VegaMediaObject values.
 */
package vn.com.mimenix.projectbase.util.gson;

import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.model.VegaMediaObject;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaBaseJsonConverter extends JSONConverter {
    @Override
    public Class getTypeClass(JSONObject jsonObj) {
        // The JSON content is ignored; every object gets the same class.
        return VegaObject.class;
    }

    @Override
    public GsonBuilder getGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(VegaMediaObject.class, new VegaDeserializer(this));

        return gsonBuilder;
    }
}
