/*
 * No-op load callbacks; onLoadFinish reports success, a total and the response.
 */
package vn.com.mimenix.projectbase.adapterV1;

public abstract class OnloadDataCallbackV1 {
    public void onStartLoad(){

    }

    public void onLoadFinish(boolean success, int total, VegaJsonV1 response){

    }
}
