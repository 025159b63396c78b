/*
 * Passes when a string, captured at construction, is neither null nor empty. Otherwise it sends
 * the message to the listener. The text is not trimmed, so a string of spaces passes.
 */
package vn.com.mimenix.vegautils.validateData;

public class VegaIdValidateStringEmpty implements VegaIdValidateData {

    private String validateFailMessage;
    private ValidatedFailListener act;
    private String target;

    public VegaIdValidateStringEmpty(String emailNeedCheck, String messageFail, ValidatedFailListener act) {
        this.validateFailMessage = messageFail;
        this.act = act;
        this.target = emailNeedCheck;
    }

    @Override
    public boolean isPassValidate() {
        boolean result = false;

        if (ValidateDataUtil.isStringEmpty(this.target)) {
            result = false;
            this.onValidateFail();
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onValidateFail() {
        // The listener is called without a null check, so it must be non-null if the check can
        // fail.
        this.act.onValidateFail(validateFailMessage);
    }
}
