/*
 * No-op callbacks for single-object loads. onFinish gets the success flag, the converted object or
 * null, and the raw response.
 */
package vn.com.mimenix.projectbase.adapterV1;

import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.BaseAPIRequestListener;

public abstract class LoadObjectListenerV1 implements BaseAPIRequestListener {
    @Override
    public void onStartRequest() {

    }

    @Override
    public void onRequestError(String error) {

    }

    public void onFinish(boolean success, VegaObject object, VegaJsonV1 response) {

    }


}
