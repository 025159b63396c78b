/*
 * Callback fired when a validation step finishes.
 */
package vn.com.mimenix.projectbase.network;

public interface AutoValidateListener {
    public void onValidateFinish();
}
