/*
 * Checks the account screen shown by showAccountInfo: the header, three view-pager tabs, the
 * avatar upload, the devices tab and logout. openAccount logs in, registers a listener that
 * appends every change type to changes, and starts the home activity. tab finds a child fragment
 * of the account screen by class, counting it only once its view exists. ViewPager builds only the
 * pages near the current one, so tab checks wait for the fragment or for a view inside it.
 */
package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.com.mimenix.clipvn.home.SdkJobs.idle;
import static vn.com.mimenix.clipvn.home.SdkJobs.screen;
import static vn.com.mimenix.clipvn.home.SdkJobs.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentDevicesConnected;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentRechargeHistory;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentUserDetail;

/** Job 8: the account screen (showAccountInfo): header (and its avatar), its three tabs (and the devices listed), and logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class AccountScreenJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * A new list per test, since JUnit makes a fresh instance for each one; the listener in
     * openAccount fills it in call order.
     */
    private final List<SDKHelper.VegaIDUpdateAccountType> changes = new ArrayList<SDKHelper.VegaIDUpdateAccountType>();

    /** Logs in through the game's login screen, then opens the account screen as PlatformProxy.openUserProfile does. */
    private VegaIDActivityHome openAccount(String name) throws Exception {
        // Every account made here shares one password; only the name differs.
        Activity host = SdkJobs.loggedIn(standIn, name, "secret8");
        SDKHelper.showAccountInfo(new OnVegaIDShowAccountInfoListener() {
            @Override
            public void onChanged(String message, VegaIDAccountObject account, SDKHelper.VegaIDUpdateAccountType type) {
                changes.add(type);
            }
        });
        // The listener is set before the start, so the screen that opens reports through it.
        return SdkJobs.start(host, VegaIDActivityHome.class);
    }

    @Test
    public void accountScreenShowsHeaderAndTabsThenLogsOut() throws Exception {
        final VegaIDActivityHome home = openAccount("player8");
        final Fragment account = screen(home);
        assertTrue(account instanceof VegaIDFragmentAccountController);
        View root = account.getView();
        assertEquals("player8", ((TextView) root.findViewById(R.id.tv_nickname)).getText().toString());
        // The coin label is read only after the recharge-history tab has a view.
        waitFor(() -> tab(account, VegaIDFragmentRechargeHistory.class) != null);
        assertEquals("0 Vxu", ((TextView) root.findViewById(R.id.tv_coin)).getText().toString());

        ViewPager pager = (ViewPager) root.findViewById(R.id.view_pager);
        // The steps below rely on recharge history at index 1 and devices at index 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(tab(account, VegaIDFragmentUserDetail.class) != null);
        pager.setCurrentItem(1);
        View history = tab(account, VegaIDFragmentRechargeHistory.class).getView();
        // With no recharges, the history tab shows its empty-state label.
        waitFor(() -> history.findViewById(R.id.tv_error_recharge_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_error_recharge_empty).getVisibility());
        pager.setCurrentItem(2);
        // idle is called so the devices page can be built before it is looked up.
        idle();
        assertTrue(tab(account, VegaIDFragmentDevicesConnected.class) != null);

        root.findViewById(R.id.btn_logout).performClick();
        idle();
        // LOGOUT must be the first change recorded.
        assertEquals(SDKHelper.VegaIDUpdateAccountType.LOGOUT, changes.get(0));
        assertTrue(home.isFinishing());
        // The shared account may be cleared after the activity starts finishing, so the test waits
        // for it.
        waitFor(() -> NativeVegaID.getInstance().mAccount == null);
        assertNull(NativeVegaID.getInstance().mAccount);
        assertFalse(SDKHelper.hasLogin());
    }

    @Test
    public void tappingTheAvatarUploadsThePickedPicture() throws Exception {
        final VegaIDActivityHome home = openAccount("player9");
        screen(home).getView().findViewById(R.id.img_avatar).performClick();
        // The picked picture is a 40x40 PNG written to the cache dir; PNG is lossless, so the
        // quality value of 100 is ignored.
        File picture = new File(home.getCacheDir(), "me.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // getNextStartedActivityForResult returns the picker request the avatar tap launched.
        // receiveResult answers it with RESULT_OK and a file Uri, as if the user had chosen the
        // picture.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> changes.contains(SDKHelper.VegaIDUpdateAccountType.CHANGE_AVATAR));
        assertTrue(changes.contains(SDKHelper.VegaIDUpdateAccountType.CHANGE_AVATAR));
        // The stored avatar must end in .jpg even though a PNG was picked; the message argument
        // shows the actual path if the check fails.
        assertTrue(NativeVegaID.getInstance().mAccount.mAvatar, NativeVegaID.getInstance().mAccount.mAvatar.endsWith(".jpg"));
        assertTrue(screen(home) instanceof VegaIDFragmentAccountController);
    }

    @Test
    public void devicesTabListsBothDevicesTheAccountLoggedInFrom() throws Exception {
        SdkJobs tablet = new SdkJobs();
        // Gives the tablet its own device id before its login, so the account is seen on a second
        // device.
        Settings.Secure.putString(tablet.host.getContentResolver(), Settings.Secure.ANDROID_ID, "0f302ba7fce5c04c");
        tablet.login(standIn, "player10", "secret8");
        // Logout ends the tablet session before the same name logs in from the phone.
        SDKHelper.doLogout();
        // Then from the phone (SdkJobs' device id), with no saved session; the stand-in signs in the first account of a name.
        final VegaIDActivityHome home = openAccount("player10");
        ((ViewPager) screen(home).getView().findViewById(R.id.view_pager)).setCurrentItem(2);
        // texts collects the description text of each listed device; two entries mean both logins
        // were recorded.
        waitFor(() -> SdkJobs.texts(home, VegaIDFragmentDevicesConnected.class, R.id.content_recharge_description).size() == 2);
        // The phone id is expected first and the tablet id second.
        assertEquals(Arrays.asList("a1b2c3d4e5f60718", "0f302ba7fce5c04c"),
                SdkJobs.texts(home, VegaIDFragmentDevicesConnected.class, R.id.content_recharge_description));
    }

    /**
     * Returns the first child fragment of the given type that has a view, or null; fragments with
     * no view are skipped because there is nothing in them to search yet.
     */
    private static Fragment tab(Fragment account, Class<?> type) {
        for (Fragment f : account.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }
}
