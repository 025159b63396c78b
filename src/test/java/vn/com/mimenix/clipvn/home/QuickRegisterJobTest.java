/*
 * Walks the phone registration path on the SDK's home screen. An email in the phone field is
 * refused, and a valid number moves to the OTP confirm screen. A resend replaces the OTP, after
 * which the old code is refused and the current one registers the account. OTPs are read back from
 * standIn.server, so the test never has to know them in advance.
 */
package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static vn.com.mimenix.clipvn.home.SdkJobs.click;
import static vn.com.mimenix.clipvn.home.SdkJobs.screen;
import static vn.com.mimenix.clipvn.home.SdkJobs.type;
import static vn.com.mimenix.clipvn.home.SdkJobs.waitFor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.screen.VegaIDConfirmRegisterByPhoneEmail;

/** Job 5: quick register by phone (otpregister), resend the OTP, confirm it (verifyotpregister). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class QuickRegisterJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void quickRegisterByPhoneWithResentOtp() throws Exception {
        final SdkJobs jobs = new SdkJobs();
        final VegaIDActivityHome home = jobs.login();
        click(home, R.id.btn_register);
        click(home, R.id.btn_register_phone);
        type(home, R.id.et_register_phone, "someone@mail.example");
        click(home, R.id.btn_register_phone);
        // The toast is checked right after the click with no wait, so the format check must run on
        // the main thread when the button is tapped.
        assertEquals(home.getString(R.string.error_phone_format), ShadowToast.getTextOfLatestToast());

        type(home, R.id.et_register_phone, "0912345678");
        click(home, R.id.btn_register_phone);
        waitFor(() -> screen(home) instanceof VegaIDConfirmRegisterByPhoneEmail);
        // Kept to prove that the resend changes the code. The same number keys both lookups.
        final String first = standIn.server.otpFor("0912345678");

        click(home, R.id.btn_resendotp);
        waitFor(() -> home.getString(R.string.resend_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(first, standIn.server.otpFor("0912345678"));
        // Typing the code from before the resend checks that only the latest OTP is accepted.
        type(home, R.id.et_otp, first);
        click(home, R.id.btn_complete);
        // The refusal comes back through Volley, so its toast is waited for before it is asserted.
        waitFor(() -> "Mã OTP không đúng".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Mã OTP không đúng", ShadowToast.getTextOfLatestToast());

        type(home, R.id.et_otp, standIn.server.otpFor("0912345678"));
        click(home, R.id.btn_complete);
        // A good verify reports a REGISTER result whose mMobile is the typed number, and it
        // finishes the home screen.
        waitFor(() -> !jobs.accounts.isEmpty());
        assertEquals("0912345678", jobs.accounts.get(0).mMobile);
        assertEquals(SDKHelper.VegaIDLoginType.REGISTER, jobs.types.get(0));
        assertTrue(home.isFinishing());
    }
}
