/*
 * Checks a string, captured at construction, with ValidateDataUtil.isValidEmail. On failure it
 * passes the message to the listener. Later edits to the field the string came from are not seen.
 */
package vn.com.mimenix.vegautils.validateData;

public class VegaIdValidateEmail implements VegaIdValidateData {

    private String validateFailMessage;
    private ValidatedFailListener act;
    private String target;

    public VegaIdValidateEmail(String emailNeedCheck, String messageFail, ValidatedFailListener act) {
        this.validateFailMessage = messageFail;
        this.act = act;
        this.target = emailNeedCheck;
    }

    @Override
    public boolean isPassValidate() {
        boolean result = false;

        if (ValidateDataUtil.isValidEmail(this.target)) {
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
