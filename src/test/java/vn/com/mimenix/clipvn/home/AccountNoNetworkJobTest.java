/*
 * Checks the offline path of the login screen. With the active network reported as disconnected,
 * showing the login screen must display the load-error view and leave the login button without a
 * click listener. Restoring the saved network and pressing retry must hide that view and wire the
 * button.
 */
package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class AccountNoNetworkJobTest {

    @Test
    public void offlineScreenShowsRetryAndRetryLoadsItOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network state can be put back before retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The arguments are detailed state DISCONNECTED, type WIFI, subtype 0, isAvailable true
        // and state DISCONNECTED. So a network object exists, but it reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Activity host = SdkJobs.host();
        SDKHelper.showLoginWithCheckAuto((message, account, type) -> { });
        View screen = SdkJobs.screen(SdkJobs.start(host, VegaIDActivityHome.class)).getView();
        assertTrue(screen.findViewById(R.id.fragment_load_error).isShown());
        // No click listener means the login action was never wired while offline.
        assertFalse(screen.findViewById(R.id.btn_login).hasOnClickListeners());

        // The network must be restored before the retry click, because the result is asserted
        // straight after that click.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        screen.findViewById(R.id.bt_retry).performClick();
        assertFalse(screen.findViewById(R.id.fragment_load_error).isShown());
        assertTrue(screen.findViewById(R.id.btn_login).hasOnClickListeners());
    }
}
