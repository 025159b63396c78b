/*
 * Gson deserializer for VegaMediaObject that turns JSON null into null and binds everything else
 * with a plain Gson instance.
 */
package vn.com.mimenix.projectbase.util.gson;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.model.VegaMediaObject;

public class VegaDeserializer implements JsonDeserializer<VegaMediaObject> {
    private JSONConverter jsonConverter;

    public VegaDeserializer(JSONConverter convertor)
    {
        jsonConverter = convertor;
    }

    @Override
    public VegaMediaObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonNull()) {
            return null;
        }

        if (json.isJsonObject() == false) {
        }

        // A fresh Gson is used instead of the context so that this deserializer is not registered
        // for the call, which stops it from calling itself for the same type.
        VegaMediaObject mediaObject = new Gson().fromJson(json, typeOfT);
        return mediaObject;
    }
}
