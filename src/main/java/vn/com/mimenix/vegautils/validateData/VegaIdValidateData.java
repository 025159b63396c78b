/*
 * One validation check, with a hook the shown implementations call on failure.
 */
package vn.com.mimenix.vegautils.validateData;

public interface VegaIdValidateData {
    public boolean isPassValidate();
    public void onValidateFail();
}
