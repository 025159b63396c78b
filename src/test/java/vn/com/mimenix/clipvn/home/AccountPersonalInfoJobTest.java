/*
 * Walks the personal-information screen reached from the account header. The full name, address
 * and birthday are updated, an identity card is added, and the card screen's support action must
 * start a call. openPersonalInfo waits for the account screen, taps the nickname and returns the
 * update screen once it is current, so each step starts back on the account screen. The listener
 * passed to openAccount records change types in order; that list tells the test when each update
 * has finished.
 */
package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAddCard;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentUpdateAccount;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class AccountPersonalInfoJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Set in the test before openPersonalInfo runs, because that helper reads it.
     */
    private VegaIDActivityHome home;

    /** From the account screen's header to the personal information screen. */
    private View openPersonalInfo() throws Exception {
        // Waiting for the account screen first keeps the nickname tap from landing on a screen
        // that is still changing.
        SdkJobs.waitFor(() -> SdkJobs.screen(home) instanceof VegaIDFragmentAccountController);
        SdkJobs.screen(home).getView().findViewById(R.id.tv_nickname).performClick();
        SdkJobs.waitFor(() -> SdkJobs.screen(home) instanceof VegaIDFragmentUpdateAccount);
        return SdkJobs.screen(home).getView();
    }

    @Test
    public void updatesPersonalInfoAndIdCardThenCallsHotline() throws Exception {
        // Both permissions are granted up front; the hotline step launches ACTION_CALL, which
        // needs CALL_PHONE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        Activity host = SdkJobs.loggedIn(standIn, "player05", "secret5");
        final List<SDKHelper.VegaIDUpdateAccountType> changes = new ArrayList<>();
        // getActivity on the returned fragment gives the home activity the rest of the test works
        // in.
        home = (VegaIDActivityHome) SdkJobs.openAccount(host, (message, account, type) -> changes.add(type)).getActivity();

        View info = openPersonalInfo();
        SdkJobs.type(info, R.id.et_full_name, "Nguyễn Văn An");
        SdkJobs.type(info, R.id.et_address, "12 Hàng Bài, Hà Nội");
        info.findViewById(R.id.et_birthday).performClick();
        // The birthday field opens a DatePickerDialog, fetched as the newest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 7 means August and the saved birthday shows
        // month 08.
        picker.updateDate(1990, 7, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the chosen date reach the form before it is submitted.
        shadowOf(Looper.getMainLooper()).idle();
        info.findViewById(R.id.btn_update_infomation_account).performClick();
        // The first recorded change marks the info update as complete.
        SdkJobs.waitFor(() -> !changes.isEmpty());
        VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
        assertEquals("Nguyễn Văn An", account.mFullName);
        assertEquals(2, account.mSex);
        assertEquals("15/08/1990", account.mBirdthday);

        // The update screen is opened again from the account screen, and the card screen from
        // there.
        openPersonalInfo().findViewById(R.id.update_cmt).performClick();
        SdkJobs.waitFor(() -> SdkJobs.screen(home) instanceof VegaIDFragmentAddCard);
        View card = SdkJobs.screen(home).getView();
        SdkJobs.type(card, R.id.et_card_code, "012345678901");
        ((TextView) card.findViewById(R.id.et_card_date)).setText("01/02/2015");
        SdkJobs.type(card, R.id.et_card_location, "Hà Nội");
        card.findViewById(R.id.btn_update_card).performClick();
        // Waits for the second change, which must be the identity update.
        SdkJobs.waitFor(() -> changes.size() == 2);
        assertEquals(SDKHelper.VegaIDUpdateAccountType.UPDATE_IDENTITY, changes.get(1));
        assertEquals("012345678901", NativeVegaID.getInstance().mAccount.mIdentity_Card);
        // Zero back-stack entries show that the card flow ended with nothing left to go back to.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());

        openPersonalInfo().findViewById(R.id.update_cmt).performClick();
        // Besides the screen type, the support view must already have its listener, or the click
        // would do nothing.
        SdkJobs.waitFor(() -> SdkJobs.screen(home) instanceof VegaIDFragmentAddCard
                && SdkJobs.screen(home).getView().findViewById(R.id.cmt_support).hasOnClickListeners());
        SdkJobs.screen(home).getView().findViewById(R.id.cmt_support).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The call intent is read from the home activity's queue of started activities.
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:19001234", call.getDataString());
        // UPDATE_INFO from the first submit must still be in the list.
        assertTrue(changes.contains(SDKHelper.VegaIDUpdateAccountType.UPDATE_INFO));

        // A back press from the card screen must land on the update screen it was opened from.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SdkJobs.screen(home) instanceof VegaIDFragmentUpdateAccount);
    }
}
