package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.util.Utils;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class AccountSocialLinkJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /** Answers "continue" in the stand-in Facebook sign-in. */
    private static void signInToFacebook() {
        // Presses the positive button of the newest alert dialog, then idles the main looper so
        // its result is handled before the caller goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linksThenUnlinksFacebook() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn, "player06", "secret6");
        final List<SDKHelper.VegaIDUpdateAccountType> changes = new ArrayList<>();
        final View detail = SdkJobs.openAccount(host, (message, account, type) -> changes.add(type)).getView();
        final VegaIDActivityHome home = (VegaIDActivityHome) detail.getContext();

        // The row is clicked only once it has a listener, meaning the account screen has wired it.
        SdkJobs.waitFor(() -> detail.findViewById(R.id.relative_facebook).hasOnClickListeners());
        detail.findViewById(R.id.relative_facebook).performClick();
        signInToFacebook();
        SdkJobs.waitFor(() -> !changes.isEmpty());
        assertEquals(SDKHelper.VegaIDUpdateAccountType.CONNECT_SOCIAL, changes.get(0));

        // The account screen is built again and shows the link.
        final View linked = SdkJobs.openAccountTab(home).getView();
        // The rebuilt tab fills in the link label later, so the test polls for its ending first.
        SdkJobs.waitFor(() -> ((TextView) linked.findViewById(R.id.user_detail_facebook)).getText().toString().endsWith("user"));
        assertEquals("Facebook user", ((TextView) linked.findViewById(R.id.user_detail_facebook)).getText().toString());
        linked.findViewById(R.id.relative_facebook).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button of the confirm dialog is the choice that goes on to unlink; idling
        // lets the sign-in dialog it leads to appear.
        shadowOf(Looper.getMainLooper()).idle();
        signInToFacebook();
        SdkJobs.waitFor(() -> changes.size() == 2);

        assertEquals(SDKHelper.VegaIDUpdateAccountType.CANCEL_CONNECT, changes.get(1));
        // Unlinking clears the shared account and closes the home activity.
        assertNull(NativeVegaID.getInstance().mAccount);
        assertTrue(home.isFinishing());
    }

    @Test
    public void linksGoogleAccountPickedOnDevice() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn, "player09", "secret9");
        final List<SDKHelper.VegaIDUpdateAccountType> changes = new ArrayList<>();
        final View detail = SdkJobs.openAccount(host, (message, account, type) -> changes.add(type)).getView();
        final VegaIDActivityHome home = (VegaIDActivityHome) detail.getContext();

        SdkJobs.waitFor(() -> detail.findViewById(R.id.relative_google).hasOnClickListeners());
        detail.findViewById(R.id.relative_google).performClick();
        // The Google row starts an account picker for a result, which is answered as if a device
        // account had been chosen.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player09@example.com"));
        SdkJobs.waitFor(() -> !changes.isEmpty());

        assertEquals(SDKHelper.VegaIDUpdateAccountType.CONNECT_SOCIAL, changes.get(0));
        final View linked = SdkJobs.openAccountTab(home).getView();
        // The expected label goes through Utils.showEmail, the same formatting the screen's text
        // is compared against.
        final String shown = Utils.showEmail("Google user");
        SdkJobs.waitFor(() -> ((TextView) linked.findViewById(R.id.user_detail_gmail)).getText().toString().equals(shown));
        assertEquals(shown, ((TextView) linked.findViewById(R.id.user_detail_gmail)).getText().toString());
    }
}
