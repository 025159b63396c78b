/*
 * No-op callbacks for raw requests; onFinish gets the success flag, server message and the
 * unconverted response.
 */
package vn.com.mimenix.projectbase.adapterV1;

import vn.com.mimenix.projectbase.network.api.BaseAPIRequestListener;

public abstract class XListenerV1 implements BaseAPIRequestListener {
    @Override
    public void onStartRequest() {

    }

    @Override
    public void onRequestError(String error) {

    }

    public void onFinish(boolean success, String message, VegaJsonV1 response) {

    }


}
