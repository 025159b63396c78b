/*
 * Callback that receives the message of a validation check that failed.
 */
package vn.com.mimenix.vegautils.validateData;

public interface ValidatedFailListener {
    public void onValidateFail(String message);
}
