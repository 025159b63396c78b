package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vn.com.mimenix.clipvn.home.LoginJobs.click;
import static vn.com.mimenix.clipvn.home.LoginJobs.idle;
import static vn.com.mimenix.clipvn.home.LoginJobs.screen;
import static vn.com.mimenix.clipvn.home.LoginJobs.type;
import static vn.com.mimenix.clipvn.home.LoginJobs.waitFor;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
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

/** Job 8: the account screen (showAccountInfo): header, its three tabs, and logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class AccountScreenJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void accountScreenShowsHeaderAndTabsThenLogsOut() throws Exception {
        standIn.server.createAccount("player8", "secret8");
        final LoginJobs jobs = new LoginJobs();
        VegaIDActivityHome login = jobs.login();
        type(login, R.id.et_username, "player8");
        type(login, R.id.et_password, "secret8");
        click(login, R.id.btn_login);
        waitFor(() -> !jobs.accounts.isEmpty());

        // PlatformProxy.openUserProfile
        final List<SDKHelper.VegaIDUpdateAccountType> changes = new ArrayList<SDKHelper.VegaIDUpdateAccountType>();
        SDKHelper.showAccountInfo(new OnVegaIDShowAccountInfoListener() {
            @Override
            public void onChanged(String message, VegaIDAccountObject account, SDKHelper.VegaIDUpdateAccountType type) {
                changes.add(type);
            }
        });
        final VegaIDActivityHome home = jobs.startedHome();
        final Fragment account = screen(home);
        assertTrue(account instanceof VegaIDFragmentAccountController);
        View root = account.getView();
        assertEquals("player8", ((TextView) root.findViewById(R.id.tv_nickname)).getText().toString());
        waitFor(() -> tab(account, VegaIDFragmentRechargeHistory.class) != null);
        assertEquals("0 Vxu", ((TextView) root.findViewById(R.id.tv_coin)).getText().toString());

        ViewPager pager = (ViewPager) root.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(tab(account, VegaIDFragmentUserDetail.class) != null);
        View history = tab(account, VegaIDFragmentRechargeHistory.class).getView();
        waitFor(() -> history.findViewById(R.id.tv_error_recharge_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_error_recharge_empty).getVisibility());
        pager.setCurrentItem(2);
        idle();
        assertTrue(tab(account, VegaIDFragmentDevicesConnected.class) != null);

        root.findViewById(R.id.btn_logout).performClick();
        idle();
        assertEquals(SDKHelper.VegaIDUpdateAccountType.LOGOUT, changes.get(0));
        assertTrue(home.isFinishing());
        waitFor(() -> NativeVegaID.getInstance().mAccount == null);
        assertNull(NativeVegaID.getInstance().mAccount);
        assertFalse(SDKHelper.hasLogin());
    }

    private static Fragment tab(Fragment account, Class<?> type) {
        for (Fragment f : account.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }
}
