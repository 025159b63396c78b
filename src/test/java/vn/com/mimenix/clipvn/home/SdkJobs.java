package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaIDLoginWithAutoLoginListener;
import vn.com.mimenix.clipvn.object.VegaIDRechargeVxuListener;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentRechargeHistory;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentUserDetail;
import vn.com.mimenix.projectbase.util.VolleyUtil;

/**
 * What the SDK job tests share: the game's host activity and its login listener, logins through the SDK's screens,
 * waiting for Volley, started screens, the payment list.
 */
public final class SdkJobs {
    static final String USER = "payer01";

    /** The game activity given to the SDK, with no one logged in. */
    final Activity host = host();
    /** Every result the game's login listener got. */
    final List<VegaIDAccountObject> accounts = new ArrayList<VegaIDAccountObject>();
    final List<SDKHelper.VegaIDLoginType> types = new ArrayList<SDKHelper.VegaIDLoginType>();

    /**
     * Idles the main looper until cond holds (Volley answers on its own threads and delivers on it), at most 10 s.
     * The screen's clock moves on with the wait, so frames and delayed posts run as well.
     */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!cond.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game activity as PlatformProxy.platformInitialize hands it to the SDK, with no one logged in. */
    static Activity host() {
        // What a new process starts without: projectbase's request queue (an earlier test's answer it never
        // delivered would hold back every later request of that URL), its cache and session, the SDK's session.
        VolleyUtil.finishApp(RuntimeEnvironment.getApplication());
        NativeVegaID.getInstance().destroyData();
        NativeVegaID.getInstance().mAccount = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's id, as a phone has one (the SDK's quick play account is keyed on it); Robolectric's has none.
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SDKHelper.setSandboxMode(true);
        SDKHelper.initContext(host);
        return host;
    }

    /** A host activity whose user logged in through the game's login screen with an account made on the stand-in. */
    static Activity loggedIn(StandInRule standIn, String name, String password) throws Exception {
        SdkJobs game = new SdkJobs();
        game.login(standIn, name, password);
        return game.host;
    }

    static Activity loggedIn(StandInRule standIn) throws Exception {
        return loggedIn(standIn, USER, "secret123");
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
        return shadowOf(host).peekNextStartedActivity() == null ? null : start(host, VegaIDActivityHome.class);
    }

    /** Makes the account on the stand-in and logs in with it through the game's login screen. */
    VegaIDAccountObject login(StandInRule standIn, String name, String password) throws Exception {
        standIn.server.createAccount(name, password);
        return loginBy(name, password, R.id.btn_login);
    }

    /** Plays as this device's quick-play account (registered on the first tap). */
    VegaIDAccountObject quickPlay() throws Exception {
        return loginBy("", "", R.id.btn_fast_play);
    }

    private VegaIDAccountObject loginBy(String name, String password, int button) throws Exception {
        final int before = accounts.size();
        enter(login(), name, password, button);
        waitFor(() -> accounts.size() > before);
        assertNotNull(accounts.get(before));
        assertEquals(accounts.get(before), NativeVegaID.getInstance().mAccount);
        return accounts.get(before);
    }

    /** Makes the account on the stand-in and logs in with it on the login screen the host was asked to show. */
    static void logInOnScreen(StandInRule standIn, Activity host) throws Exception {
        standIn.server.createAccount(USER, "secret123");
        enter(start(host, VegaIDActivityHome.class), USER, "secret123", R.id.btn_login);
    }

    /** Fills in the login screen shown and taps the button; waits for the session. */
    private static void enter(VegaIDActivityHome home, String name, String password, int button) throws Exception {
        type(home, R.id.et_username, name);
        type(home, R.id.et_password, password);
        click(home, button);
        waitFor(() -> NativeVegaID.getInstance().mAccount != null);
    }

    /** Opens the account screen as PlatformProxy.openUserProfile does, and returns its user detail tab. */
    static VegaIDFragmentUserDetail openAccount(Activity host, OnVegaIDShowAccountInfoListener listener) throws Exception {
        SDKHelper.showAccountInfo(listener);
        return openAccountTab(start(host, VegaIDActivityHome.class));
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

    /** The screen an SDK activity shows in its container. */
    static Fragment screen(FragmentActivity sdk) {
        idle();
        return sdk.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void type(VegaIDActivityHome home, int id, String text) {
        type(screen(home).getView(), id, text);
    }

    static void click(VegaIDActivityHome home, int id) {
        screen(home).getView().findViewById(id).performClick();
        idle();
    }

    /** The keyboard's Next action on a field (it comes with no key event); it must not submit or crash. */
    static void next(View root, int id) {
        ((EditText) root.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    /** The rows of the shown payment list (its header, steps, ways and forms), laid out. */
    static List<View> rows(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.listMenu);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The texts the laid-out screen shows in text views with this id. */
    static List<String> texts(Activity a, int id) {
        rows(a);
        List<String> texts = new ArrayList<String>();
        collect(a.getWindow().getDecorView(), id, texts);
        return texts;
    }

    /** The same within the account screen's tab of this type (its tabs share their rows' layouts). */
    static List<String> texts(VegaIDActivityHome home, Class<? extends Fragment> tab, int id) {
        rows(home);
        List<String> texts = new ArrayList<String>();
        for (Fragment f : screen(home).getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) {
                collect(f.getView(), id, texts);
            }
        }
        return texts;
    }

    private static void collect(View v, int id, List<String> texts) {
        if (v.getId() == id && v instanceof TextView && v.isShown()) {
            texts.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), id, texts);
        }
    }

    /** The names of the ways to pay the list shows. */
    static List<String> ways(Activity a) {
        List<String> names = new ArrayList<String>();
        for (View row : rows(a)) {
            TextView title = (TextView) row.findViewById(R.id.tv_title);
            if (title != null) {
                names.add(title.getText().toString());
            }
        }
        return names;
    }

    /** Waits for the list of ways, then taps the one with this name. */
    static void choose(final Activity a, final String way) throws Exception {
        waitFor(() -> ways(a).contains(way));
        for (View row : rows(a)) {
            TextView title = (TextView) row.findViewById(R.id.tv_title);
            if (title != null && way.equals(title.getText().toString())) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no way to pay named " + way + " in " + ways(a));
    }

    /** Chooses the scratch card and sends the form filled in. */
    public static void payByCard(Activity billing) throws Exception {
        choose(billing, "Thẻ cào điện thoại");
        ((EditText) inList(billing, R.id.et_number_serial)).setText("10000123456");
        ((EditText) inList(billing, R.id.et_number_card)).setText("91234567890123");
        inList(billing, R.id.btn_pay_by_card_continue).performClick();
    }

    /** Chooses MoMo, asks for this many xu and lets the MoMo app hand back its token. */
    static void topUpByMoMo(Activity billing, String xu) throws Exception {
        choose(billing, "Ví MoMo");
        ((EditText) inList(billing, R.id.et_register_mail_or_phone)).setText(xu);
        inList(billing, R.id.btn_recharge).performClick();
        momoAppGivesToken(billing);
    }

    /** Chooses Google Play and buys its first product on Play's screen. */
    public static void payByGoogle(Activity billing) throws Exception {
        choose(billing, "Google Play");
        waitFor(() -> inList(billing, R.id.tv_name_package) != null);
        inList(billing, R.id.tv_name_package).performClick();
        start(billing, VegaIDRechargeGoogleActivity.class);
    }

    /** Waits for the message the SDK shows for an unpaid payment (the stand-in's), and fails without it. */
    static void assertUnpaidShown() throws Exception {
        waitFor(() -> "Giao dịch chưa được thanh toán".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Giao dịch chưa được thanh toán", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Tops up the wallet by card as PlatformProxy.openBankDialog starts it; answers the listener's code and balance
     * (none when the screen shows a message instead).
     */
    static Object[] topUpByCard(Activity host) throws Exception {
        final Object[] result = new Object[2];
        SDKHelper.showRechargeWalletVxu(new VegaIDRechargeVxuListener() {
            @Override
            public void onResult(int code, String message, SDKHelper.VegaIDPaymentWay way, int balance) {
                result[0] = code;
                result[1] = balance;
            }
        });
        int toasts = ShadowToast.shownToastCount();
        payByCard(start(host, VegaIDActivityBilling.class));
        waitFor(() -> result[0] != null || ShadowToast.shownToastCount() > toasts);
        return result;
    }

    /** Opens the recharge history as PlatformProxy does, and answers the descriptions of the records it shows. */
    static List<String> history(Activity host) throws Exception {
        SDKHelper.showHistory(new OnVegaIDShowAccountInfoListener() {
            @Override
            public void onChanged(String message, VegaIDAccountObject account, SDKHelper.VegaIDUpdateAccountType type) {
            }
        });
        VegaIDActivityHome home = start(host, VegaIDActivityHome.class);
        waitFor(() -> !texts(home, VegaIDFragmentRechargeHistory.class, R.id.content_recharge_description).isEmpty());
        return texts(home, VegaIDFragmentRechargeHistory.class, R.id.content_recharge_description);
    }

    /** Puts the MoMo app on the device. */
    static void installMoMo(Activity host) {
        PackageInfo momo = new PackageInfo();
        momo.packageName = "com.mservice.momotransfer";
        momo.applicationInfo = new ApplicationInfo();
        momo.applicationInfo.packageName = momo.packageName;
        shadowOf(host.getPackageManager()).installPackage(momo);
    }

    /** Plays the MoMo app: it hands back a token; the merchant server behind the stand-in decides the payment. */
    static void momoAppGivesToken(Activity billing) throws Exception {
        final ShadowActivity.IntentForResult[] momo = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            for (ShadowActivity.IntentForResult r; momo[0] == null && (r = shadowOf(billing).getNextStartedActivityForResult()) != null; ) {
                momo[0] = "com.android.momo.PAYMENT".equals(r.intent.getAction()) ? r : null;
            }
            return momo[0] != null;
        });
        shadowOf(billing).receiveResult(momo[0].intent, Activity.RESULT_OK,
                new Intent().putExtra("status", 0).putExtra("data", "momo-app-token"));
    }

    /** The view with this id in the shown list (a form row), or null. */
    static View inList(Activity a, int id) {
        for (View row : rows(a)) {
            View v = row.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Does what the user does on the gateway page shown in the billing screen's web view: opens the page the web
     * view loads, and follows its result link (inapp:///?action=...), which the web view's client catches.
     */
    static void followGatewayResult(Activity a) throws Exception {
        waitFor(() -> gatewayView(a) != null);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(gatewayView(a)).getLastLoadedUrl()).openConnection();
        Scanner in = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A");
        Matcher link = Pattern.compile("href='([^']*)'").matcher(in.next());
        in.close();
        if (!link.find()) {
            throw new AssertionError("the gateway page has no result link");
        }
        followResult(a, link.group(1));
    }

    /** Hands the given result link to the gateway page's WebView client, as a tap on it would. */
    static void followResult(Activity a, String link) throws Exception {
        waitFor(() -> gatewayView(a) != null);
        WebView web = gatewayView(a);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        idle();
    }

    private static WebView gatewayView(Activity a) {
        View web = a.findViewById(R.id.wvContent);
        return web instanceof WebView && shadowOf((WebView) web).getLastLoadedUrl() != null ? (WebView) web : null;
    }

    /**
     * Waits for the given activity to start one of this class (skipping others, such as the MoMo app), and builds
     * it, shown.
     */
    static <T extends Activity> T start(Activity from, Class<T> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent started; found[0] == null && (started = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && type.getName().equals(started.getComponent().getClassName())) {
                    found[0] = started;
                }
            }
            return found[0] != null;
        });
        if (found[0] == null) {
            throw new AssertionError("not started: " + type.getSimpleName());
        }
        T shown = Robolectric.buildActivity(type, found[0]).setup().get();
        idle();
        return shown;
    }
}
