/*
 * Validates the trimmed text of an EditText, read each time isPassValidate runs. The chained
 * setters configure it first. The checks run in order: allowed-empty, non-empty, minimum length,
 * maximum length, then nested checks run through ValidateDataUtil.validateForm. Its own failures
 * send the message to the listener and move focus to the field, while nested checks report through
 * their own listeners.
 */
package vn.com.mimenix.vegautils.validateData;

import android.text.TextUtils;
import android.widget.EditText;

public class VegaIdValidateEditext implements VegaIdValidateData {

    private EditText target;
    private String validateFailMessage;
    private ValidatedFailListener act;

    /**
     * Zero turns a bound off: with minLeng 3, "ab" fails, and with both bounds at 0 any non-empty
     * text passes the length checks.
     */
    private int minLeng = 0;
    private int maxLeng = 0;
    private boolean allowEmpty = false;

    private VegaIdValidateData[] otherValidateWhenNotEmpty;

    public VegaIdValidateEditext(EditText edt, String messageFail, ValidatedFailListener act) {
        target = edt;
        validateFailMessage = messageFail;
        this.act = act;
    }

    public VegaIdValidateEditext setMinLeng(int minLeng) {
        this.minLeng = minLeng;
        return this;
    }

    public VegaIdValidateEditext setMaxLeng(int maxLeng) {
        this.maxLeng = maxLeng;
        return this;
    }

    public VegaIdValidateEditext setAllowEmpty(boolean canEmpty) {
        this.allowEmpty = canEmpty;
        return this;
    }

    public VegaIdValidateEditext setOtherValidate(VegaIdValidateData...otherValidate) {
        this.otherValidateWhenNotEmpty = otherValidate;
        return this;
    }

    @Override
    public boolean isPassValidate() {
        boolean result = true;
        String current = target.getText().toString().trim();

        // Empty text with allowEmpty set returns true before the length and nested checks, so
        // those run only on non-empty text.
        if (allowEmpty && TextUtils.isEmpty(current)) {
            result = true;
            return result;
        }

        if (TextUtils.isEmpty(current)) {
            result = false;
            this.onValidateFail();
            return result;
        }

        if (minLeng != 0 && current.length() < minLeng) {
            result = false;
            this.onValidateFail();
            return result;
        }

        if (maxLeng != 0 && current.length() > maxLeng) {
            result = false;
            this.onValidateFail();
            return result;
        }

        // The loop body breaks after its first pass, so validateForm runs once over the whole
        // array and its result becomes this check's result.
        if (!TextUtils.isEmpty(current) && otherValidateWhenNotEmpty != null && otherValidateWhenNotEmpty.length > 0) {
            for (int i = 0; i < otherValidateWhenNotEmpty.length; i++) {
                result = ValidateDataUtil.validateForm(otherValidateWhenNotEmpty);
                break;
            }
        }

        return result;
    }

    @Override
    public void onValidateFail() {
        // Focus is requested even when no listener was given.
        if (act != null) {
            this.act.onValidateFail(validateFailMessage);
        }
        this.target.requestFocus();
    }
}
