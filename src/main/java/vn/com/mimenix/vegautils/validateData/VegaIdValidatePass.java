/*
 * Checks a string, captured at construction, with ValidateDataUtil.validatePass. On failure it
 * sends the message to the listener. Later edits to the string's source are not seen.
 */
package vn.com.mimenix.vegautils.validateData;

public class VegaIdValidatePass implements VegaIdValidateData {

    private String validateFailMessage;
    private ValidatedFailListener act;
    private String target;

    public VegaIdValidatePass(String passneedcheck, String messageFail, ValidatedFailListener act) {
        this.validateFailMessage = messageFail;
        this.act = act;
        this.target = passneedcheck;
    }

    @Override
    public boolean isPassValidate() {
        boolean result = false;

        if (ValidateDataUtil.validatePass(this.target)) {
            result = true;
        } else {
            result = false;
            this.onValidateFail();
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
