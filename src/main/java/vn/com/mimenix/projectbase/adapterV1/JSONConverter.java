/*
 * Default hooks for turning response JSON into objects: every object maps to VegaObject with view
 * type 0, built with a plain GsonBuilder.
 */
package vn.com.mimenix.projectbase.adapterV1;

import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import vn.com.mimenix.projectbase.model.VegaObject;

public class JSONConverter {
    public Class getTypeClass(JSONObject jsonObject) {
        return VegaObject.class;
    }

    public int getViewType(VegaObject vegaObject) {
        return 0;
    }

    public GsonBuilder getGsonBuilder(){
        return new GsonBuilder();
    }


}
