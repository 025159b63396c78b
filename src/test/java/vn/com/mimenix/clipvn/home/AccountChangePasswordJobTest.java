/*
 * Drives the change-password flow end to end under Robolectric. A logged-in host opens the account
 * screen, and a click on the password row must bring up VegaIDFragmentChangePassword. The form is
 * filled with the login password and a matching new pair. Submitting must return to
 * VegaIDFragmentAccountController and raise the expected toast.
 */
package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentChangePassword;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class AccountChangePasswordJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void changesPasswordFromAccountScreen() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn, "player01", "secret1");
        View detail = SdkJobs.openAccount(host, null).getView();
        // The account view's context is the home activity; every later screen lookup goes through
        // it.
        final VegaIDActivityHome home = (VegaIDActivityHome) detail.getContext();

        detail.findViewById(R.id.relative_pass).performClick();
        SdkJobs.waitFor(() -> SdkJobs.screen(home) instanceof VegaIDFragmentChangePassword);
        View form = SdkJobs.screen(home).getView();
        // The old password repeats the one used at login, and both new fields carry the same
        // value, so the form is submitted with consistent input.
        SdkJobs.type(form, R.id.et_old_password, "secret1");
        SdkJobs.type(form, R.id.et_new_password, "secret2");
        SdkJobs.type(form, R.id.et_re_new_password, "secret2");
        form.findViewById(R.id.btn_update_password).performClick();
        // The flow only counts as done once the account screen is current again.
        SdkJobs.waitFor(() -> SdkJobs.screen(home) instanceof VegaIDFragmentAccountController);

        assertTrue(SdkJobs.screen(home) instanceof VegaIDFragmentAccountController);
        // The toast is read after the screen switch, so it is the one raised by the password
        // update.
        assertEquals("Đổi mật khẩu thành công", ShadowToast.getTextOfLatestToast());
    }
}
