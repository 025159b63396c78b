package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import standin.StandInRule;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaIDLoginWithAutoLoginListener;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentUserDetail;

/** Shared steps of the account job tests: the game's host activity, a real login, waiting for Volley. */
final class AccountJobs {
    private AccountJobs() {
    }

    /** The game activity as PlatformProxy.platformInitialize hands it to the SDK. */
    static Activity host() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A device has an id; Robolectric's has none until one is set.
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "acct2device0001");
        SDKHelper.setSandboxMode(true);
        SDKHelper.initContext(host);
        return host;
    }

    /** Idles the main looper until cond holds (Volley answers on its own threads). */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 500 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the SDK activity the host was last asked to start. */
    static VegaIDActivityHome started(Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VegaIDActivityHome.class.getName(), intent.getComponent().getClassName());
        VegaIDActivityHome home = Robolectric.buildActivity(VegaIDActivityHome.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static Fragment screen(VegaIDActivityHome home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The keyboard's Next action on a field (it comes with no key event); it must not submit or crash. */
    static void next(View root, int id) {
        ((EditText) root.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    /** Makes the account on the stand-in and logs in through the game's login screen. */
    static VegaIDAccountObject login(StandInRule standIn, Activity host, String name, String password) throws Exception {
        standIn.server.createAccount(name, password);
        return loginBy(host, name, password, R.id.btn_login);
    }

    /** Plays as this device's quick-play account (registered on the first tap). */
    static VegaIDAccountObject quickPlay(Activity host) throws Exception {
        return loginBy(host, "", "", R.id.btn_fast_play);
    }

    private static VegaIDAccountObject loginBy(Activity host, String name, String password, int button) throws Exception {
        final VegaIDAccountObject[] account = {null};
        SDKHelper.showLoginWithCheckAuto(new VegaIDLoginWithAutoLoginListener() {
            @Override
            public void onResult(String message, VegaIDAccountObject a, SDKHelper.VegaIDLoginType type) {
                account[0] = a;
            }
        });
        VegaIDActivityHome home = started(host);
        View login = screen(home).getView();
        type(login, R.id.et_username, name);
        type(login, R.id.et_password, password);
        login.findViewById(button).performClick();
        waitFor(() -> account[0] != null);
        assertNotNull(account[0]);
        assertEquals(account[0], NativeVegaID.getInstance().mAccount);
        return account[0];
    }

    /** Opens the account screen as PlatformProxy.openUserProfile does, and returns its user detail tab. */
    static VegaIDFragmentUserDetail openAccount(Activity host, OnVegaIDShowAccountInfoListener listener) throws Exception {
        SDKHelper.showAccountInfo(listener);
        return openAccountTab(started(host));
    }

    /** The user detail tab of the account screen shown now. */
    static VegaIDFragmentUserDetail openAccountTab(final VegaIDActivityHome home) throws Exception {
        final VegaIDFragmentUserDetail[] tab = {null};
        waitFor(() -> {
            for (Fragment f : screen(home) == null ? new ArrayList<Fragment>() : screen(home).getChildFragmentManager().getFragments()) {
                if (f instanceof VegaIDFragmentUserDetail && f.getView() != null) {
                    tab[0] = (VegaIDFragmentUserDetail) f;
                }
            }
            return tab[0] != null;
        });
        assertNotNull(tab[0]);
        return tab[0];
    }
}
