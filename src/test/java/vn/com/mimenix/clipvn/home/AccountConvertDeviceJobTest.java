/*
 * Checks that a quick-play account can be turned into a named one from the account screen. The
 * quick-play login yields a name ending in _device, and the account screen must then show the
 * convert row. The convert form gets a username and matching passwords before it is submitted.
 * Afterwards the shared NativeVegaID account carries the new name, and the device password read
 * through PreferenceUtil is empty.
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

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentConvertAccount;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class AccountConvertDeviceJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void convertsQuickPlayAccountToNamedAccount() throws Exception {
        // Built directly rather than through loggedIn, so quickPlay can be used instead of a named
        // login.
        SdkJobs game = new SdkJobs();
        Activity host = game.host;
        // The _device suffix is how the test tells it really has a quick-play account before
        // converting.
        assertTrue(game.quickPlay().mName.endsWith("_device"));
        View detail = SdkJobs.openAccount(host, null).getView();
        final VegaIDActivityHome home = (VegaIDActivityHome) detail.getContext();
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // the convert row must really be on screen.
        assertTrue(detail.findViewById(R.id.relative_convert).isShown());

        detail.findViewById(R.id.user_detail_convert).performClick();
        SdkJobs.waitFor(() -> SdkJobs.screen(home) instanceof VegaIDFragmentConvertAccount);
        View form = SdkJobs.screen(home).getView();
        SdkJobs.type(form, R.id.et_username, "player02");
        SdkJobs.type(form, R.id.et_password, "secret2");
        SdkJobs.type(form, R.id.et_re_password, "secret2");
        // Moves on from the confirm field before the convert button is pressed, as a user
        // finishing the form would.
        SdkJobs.next(form, R.id.et_re_password);
        form.findViewById(R.id.btn_convert).performClick();
        SdkJobs.waitFor(() -> SdkJobs.screen(home) instanceof VegaIDFragmentAccountController);

        assertTrue(SdkJobs.screen(home) instanceof VegaIDFragmentAccountController);
        assertEquals("player02", NativeVegaID.getInstance().mAccount.mName);
        // An empty value shows that the stored device password no longer applies once the account
        // has a real name.
        assertEquals("", vn.com.mimenix.clipvn.util.PreferenceUtil.getPassDevice(home));
    }
}
