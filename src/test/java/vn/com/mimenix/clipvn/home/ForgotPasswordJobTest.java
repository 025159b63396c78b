package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static vn.com.mimenix.clipvn.home.SdkJobs.click;
import static vn.com.mimenix.clipvn.home.SdkJobs.screen;
import static vn.com.mimenix.clipvn.home.SdkJobs.type;
import static vn.com.mimenix.clipvn.home.SdkJobs.waitFor;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentGetPasswordByPhone;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentLogin;

/** Job 6: forgot password: user name (forgotpwd), OTP (resent) and new password (pwd_reset), back to login with the name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class ForgotPasswordJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void resetPasswordWithTheMailedOtpThenLogin() throws Exception {
        standIn.server.createAccount("forgetful", "oldpass1", "forgetful@mail.example");
        final SdkJobs jobs = new SdkJobs();
        final VegaIDActivityHome home = jobs.login();
        click(home, R.id.btn_forgot_password);
        type(home, R.id.et_username, "nobody99");
        click(home, R.id.btn_forgot_continue);
        waitFor(() -> "Tài khoản không tồn tại".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Tài khoản không tồn tại", ShadowToast.getTextOfLatestToast());

        // The same field is typed again: the refused name leaves the user on the forgot-password
        // screen.
        type(home, R.id.et_username, "forgetful");
        // The keyboard's "next" key has no key event; the field must not fail on it.
        ((EditText) screen(home).getView().findViewById(R.id.et_username)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        click(home, R.id.btn_forgot_continue);
        waitFor(() -> screen(home) instanceof VegaIDFragmentGetPasswordByPhone);
        // The first OTP is captured before the resend, so the assertion can prove that the resend
        // issued a different code.
        final String first = standIn.server.otpFor("forgetful@mail.example");
        click(home, R.id.resend_otp);
        waitFor(() -> home.getString(R.string.otp_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(first, standIn.server.otpFor("forgetful@mail.example"));

        // The OTP is read again here, so the code from the resend is the one entered.
        type(home, R.id.et_otp, standIn.server.otpFor("forgetful@mail.example"));
        type(home, R.id.et_pass, "newpass2");
        type(home, R.id.et_repass, "newpass2");
        click(home, R.id.btn_complete_get_pass);
        waitFor(() -> screen(home) instanceof VegaIDFragmentLogin);
        assertTrue(screen(home) instanceof VegaIDFragmentLogin);
        // Returning to login must prefill the user name whose password was just reset.
        assertEquals("forgetful", ((TextView) screen(home).getView().findViewById(R.id.et_username)).getText().toString());

        type(home, R.id.et_password, "newpass2");
        click(home, R.id.btn_login);
        // jobs.accounts fills only when the login is reported, so its first entry is the account
        // signed in with the new password.
        waitFor(() -> !jobs.accounts.isEmpty());
        assertEquals("forgetful", jobs.accounts.get(0).mName);
    }
}
