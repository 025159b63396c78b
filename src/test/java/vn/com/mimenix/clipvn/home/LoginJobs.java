package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaIDLoginWithAutoLoginListener;

/** Starts the login and register jobs as the game's PlatformProxy does, and drives the SDK screens. */
final class LoginJobs {
    /** Every result the game's login listener got. */
    final List<VegaIDAccountObject> accounts = new ArrayList<VegaIDAccountObject>();
    final List<SDKHelper.VegaIDLoginType> types = new ArrayList<SDKHelper.VegaIDLoginType>();
    Activity host;

    LoginJobs() {
        NativeVegaID.getInstance().destroyData();
        NativeVegaID.getInstance().mAccount = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's id, as a phone has one (the SDK's quick play account is keyed on it).
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SDKHelper.initContext(host);
    }

    /** PlatformProxy.platformLogin: showLoginWithCheckAuto; returns the SDK screen it opened, or null. */
    VegaIDActivityHome login() throws Exception {
        final int before = accounts.size();
        SDKHelper.showLoginWithCheckAuto(new VegaIDLoginWithAutoLoginListener() {
            @Override
            public void onResult(String message, VegaIDAccountObject account, SDKHelper.VegaIDLoginType type) {
                accounts.add(account);
                types.add(type);
            }
        });
        // A saved token is tried on the server first; the login screen opens only when that fails.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null || accounts.size() > before);
        return startedHome();
    }

    /** The SDK activity the host was asked to start last, created and shown, or null. */
    VegaIDActivityHome startedHome() {
        idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        assertEquals(VegaIDActivityHome.class.getName(), started.getComponent().getClassName());
        VegaIDActivityHome home = Robolectric.buildActivity(VegaIDActivityHome.class, started).setup().get();
        idle();
        return home;
    }

    static Fragment screen(VegaIDActivityHome home) {
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void type(VegaIDActivityHome home, int id, String text) {
        ((TextView) screen(home).getView().findViewById(id)).setText(text);
    }

    static void click(VegaIDActivityHome home, int id) {
        View v = screen(home).getView().findViewById(id);
        v.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets Volley's network threads answer and their results be delivered on the main looper. */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 500 && !cond.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }
}
