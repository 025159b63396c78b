/*
 * No-op callbacks for list loads. onFinshRequestListObject receives the success flag, the server
 * message, the parsed list (null on failure) and the raw response.
 */
package vn.com.mimenix.projectbase.adapterV1;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.BaseAPIRequestListener;

public abstract class ListObjectRequestListenerV1 implements BaseAPIRequestListener {
    @Override
    public void onStartRequest() {

    }

    @Override
    public void onRequestError(String error) {

    }

    public void onFinshRequestListObject(boolean success, String message, ArrayList<VegaObject> listObject, VegaJsonV1 response) {

    }


}
