/*
 * Tests the name-and-password registration form. One test fills in the ID card data and picks
 * birthdays on both sides of the 18-year limit, then checks the profile the server keeps. The
 * other checks that going back after an empty submit returns to the login screen. Dates are set
 * through the real DatePickerDialog by pickDate, and results are read from the SdkJobs listener
 * lists.
 */
package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.com.mimenix.clipvn.home.SdkJobs.click;
import static vn.com.mimenix.clipvn.home.SdkJobs.screen;
import static vn.com.mimenix.clipvn.home.SdkJobs.type;
import static vn.com.mimenix.clipvn.home.SdkJobs.waitFor;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.OnVegaIDGetAccountInfoListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentLogin;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentRegister;

/** Job 4: register from the login screen with name and password, and, for a game, birthday (18+) and ID card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class RegisterJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void registerWithBirthdayAndIdCard() throws Exception {
        final SdkJobs jobs = new SdkJobs();
        VegaIDActivityHome home = jobs.login();
        click(home, R.id.btn_register);
        assertTrue(screen(home) instanceof VegaIDFragmentRegister);
        type(home, R.id.et_register_username, "newplayer");
        type(home, R.id.et_register_password, "secret22");
        type(home, R.id.et_register_repassword, "secret22");
        type(home, R.id.et_cmt_code, "012345678");
        type(home, R.id.et_cmt_address, "Ha Noi");
        // 2015 is the card's issue date. A 2020 birthday is under 18, so the next tap must be
        // refused on the spot with not_enough_18_old, which is asserted without a wait.
        pickDate(home, R.id.show_cmt_date, 2015);
        pickDate(home, R.id.show_birthday, 2020);
        click(home, R.id.btn_register);
        assertEquals(home.getString(R.string.not_enough_18_old), ShadowToast.getTextOfLatestToast());

        // Only the birthday changes and the other fields stay filled, so this tap gets past the
        // local checks.
        pickDate(home, R.id.show_birthday, 1990);
        click(home, R.id.btn_register);
        waitFor(() -> !jobs.accounts.isEmpty());
        assertEquals("newplayer", jobs.accounts.get(0).mName);
        assertEquals(SDKHelper.VegaIDLoginType.REGISTER, jobs.types.get(0));
        assertTrue(home.isFinishing());

        // The birthday (changeuserinfo) and the ID card (addcard) are sent after the registration;
        // then PlatformProxy.getCurrentUser reads them back from the server's profile.
        final List<VegaIDAccountObject> got = new ArrayList<VegaIDAccountObject>();
        // A one-slot array lets the lambda keep the session it saw. The wait ends only when the
        // birthday and the ID card, which are sent after registering, are present in
        // NativeVegaID's account.
        final VegaIDAccountObject[] session = {null};
        waitFor(() -> (session[0] = NativeVegaID.getInstance().mAccount) != null
                && !session[0].mBirdthday.isEmpty() && !session[0].mIdentity_Card.isEmpty());
        // getAccountInfo answers through its listener, so the account is collected into got and
        // waited for below.
        SDKHelper.getAccountInfo(new OnVegaIDGetAccountInfoListener() {
            @Override
            public void onReceived(int status, String message, VegaIDAccountObject account) {
                got.add(account);
            }
        });
        waitFor(() -> !got.isEmpty());
        // pickDate sets month index 4 and day 15. DatePickerDialog counts months from 0, so 1990
        // comes back as 15/05/1990.
        assertEquals("15/05/1990", got.get(0).mBirdthday);
        assertEquals("012345678", got.get(0).mIdentity_Card);
        assertEquals("Ha Noi", got.get(0).mIdentity_card_loc);
    }

    @Test
    public void goingBackRightAfterAnEmptyFormIsSubmitted() throws Exception {
        VegaIDActivityHome home = new SdkJobs().login();
        click(home, R.id.btn_register);
        // The second tap hits the register screen's own btn_register with every field empty, so it
        // must stop at the username_empty toast.
        click(home, R.id.btn_register);
        assertEquals(home.getString(R.string.username_empty), ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        // Idling 300 ms of looper time lets the back-stack change and any delayed posts run before
        // the shown screen is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(screen(home) instanceof VegaIDFragmentLogin);
    }

    /**
     * Taps the date row, then sets the given year, month index 4 and day 15 on the dialog it
     * opened, and confirms. The final idle lets the screen take the date before the next step.
     */
    private static void pickDate(VegaIDActivityHome home, int row, int year) {
        click(home, row);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, 4, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkJobs.idle();
    }
}
