package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaIDLoginWithAutoLoginListener;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentLogin;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class SDKHelperLoginScreenTest {

    @Test
    public void loginWithoutSavedTokenShowsLoginScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SDKHelper.initContext(host);
        SDKHelper.showLoginWithCheckAuto(new VegaIDLoginWithAutoLoginListener() {
            @Override
            public void onResult(String message, VegaIDAccountObject account, SDKHelper.VegaIDLoginType type) {
            }
        });

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VegaIDActivityHome.class.getName(), started.getComponent().getClassName());
        VegaIDActivityHome home = Robolectric.buildActivity(VegaIDActivityHome.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment screen = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(screen instanceof VegaIDFragmentLogin);
        assertTrue(screen.getView().findViewById(R.id.btn_login).isShown());
    }
}
