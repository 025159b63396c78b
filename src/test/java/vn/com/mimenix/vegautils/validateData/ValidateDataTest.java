/*
 * Robolectric tests of the form validators. Each validator takes a value, a key and a
 * ValidatedFailListener, and passes its key to the listener when isPassValidate fails.
 * ValidateDataUtil.validateForm runs the validators in order.
 */
package vn.com.mimenix.vegautils.validateData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidateDataTest {

    private final List<String> failures = new ArrayList<>();
    /**
     * Collects failing keys in call order, so the lists below also check the order and that
     * passing validators report nothing.
     */
    private final ValidatedFailListener listener = failures::add;

    private EditText field(String text) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText(text);
        return editText;
    }

    @Test
    public void formChecksEmailPhonePasswordAndEmptyText() {
        assertTrue(ValidateDataUtil.validateForm(
                new VegaIdValidateEmail("user@example.com", "email", listener),
                new VegaIdValidatePhone("0912345678", "phone", listener),
                new VegaIdValidatePass("abc12", "pass", listener),
                new VegaIdValidateStringEmpty("x", "empty", listener)));
        assertTrue(failures.isEmpty());

        // Each failing check reports its key once; "abcd" fails the password rule that "abc12"
        // passed.
        assertFalse(new VegaIdValidateEmail("user@example", "email", listener).isPassValidate());
        assertFalse(new VegaIdValidatePhone("12ab", "phone", listener).isPassValidate());
        assertFalse(new VegaIdValidatePass("abcd", "pass", listener).isPassValidate());
        assertFalse(new VegaIdValidateStringEmpty("", "empty", listener).isPassValidate());
        assertEquals(List.of("email", "phone", "pass", "empty"), failures);
    }

    @Test
    public void formStopsAtFirstFailure() {
        // A null value counts as empty, and validateForm stops at the first failure, so "second"
        // never runs.
        assertFalse(ValidateDataUtil.validateForm(
                new VegaIdValidateStringEmpty(null, "first", listener),
                new VegaIdValidateEmail("bad", "second", listener)));
        assertEquals(List.of("first"), failures);
    }

    @Test
    public void editTextChecksLengthEmptinessAndChainedRules() {
        EditText name = field("  abc  ");
        // The text is trimmed before the length checks: "  abc  " counts as 3, so min 3 and max 3
        // pass while min 4 fails.
        assertTrue(new VegaIdValidateEditext(name, "len", listener).setMinLeng(3).setMaxLeng(3).isPassValidate());
        assertFalse(new VegaIdValidateEditext(name, "short", listener).setMinLeng(4).isPassValidate());
        assertFalse(new VegaIdValidateEditext(field("   "), "empty", listener).isPassValidate());
        // With empty text allowed, the chained email check is skipped, so "never" is not reported.
        assertTrue(new VegaIdValidateEditext(field(""), "skip", listener).setAllowEmpty(true)
                .setOtherValidate(new VegaIdValidateEmail("", "never", listener)).isPassValidate());
        // The field's own check passes, so only the chained validator's key is reported, not "ok".
        assertFalse(new VegaIdValidateEditext(field("mail"), "ok", listener)
                .setOtherValidate(new VegaIdValidateEmail("mail", "chained", listener)).isPassValidate());
        assertEquals(List.of("short", "empty", "chained"), failures);
    }
}
