package vn.com.mimenix.clipvn.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;

import standin.StandInRule;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaIDLoginWithAutoLoginListener;
import vn.com.mimenix.clipvn.object.VegaIDRechargeVxuListener;

/** What the payment job tests share: a host activity logged in through the login screen, waiting, started screens. */
final class PayJobs {
    static final String USER = "payer01";

    private PayJobs() {
    }

    /** Idles the main looper until cond holds (Volley answers on it), at most about 4 s. */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A host activity given to the SDK, with no one logged in. */
    static Activity host() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // a device always has an ANDROID_ID (the SDK's device id); Robolectric's has none
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        NativeVegaID.getInstance().mAccount = null;
        SDKHelper.initContext(host);
        return host;
    }

    /** A host activity whose user logged in through the SDK's login screen with an account made on the stand-in. */
    static Activity loggedIn(StandInRule standIn) throws Exception {
        Activity host = host();
        SDKHelper.showLoginWithCheckAuto(new VegaIDLoginWithAutoLoginListener() {
            @Override
            public void onResult(String message, VegaIDAccountObject account, SDKHelper.VegaIDLoginType type) {
            }
        });
        logInOnScreen(standIn, host);
        return host;
    }

    /** Makes the account on the stand-in and logs in with it on the login screen the host was asked to show. */
    static void logInOnScreen(StandInRule standIn, Activity host) throws Exception {
        standIn.server.createAccount(USER, "secret123");
        VegaIDActivityHome home = start(host, VegaIDActivityHome.class);
        Fragment login = home.getSupportFragmentManager().findFragmentById(R.id.container);
        ((EditText) login.getView().findViewById(R.id.et_username)).setText(USER);
        ((EditText) login.getView().findViewById(R.id.et_password)).setText("secret123");
        login.getView().findViewById(R.id.btn_login).performClick();
        waitFor(() -> NativeVegaID.getInstance().mAccount != null);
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
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no way to pay named " + way + " in " + ways(a));
    }

    /** Chooses the scratch card and sends the form filled in. */
    static void payByCard(Activity billing) throws Exception {
        choose(billing, "Thẻ cào điện thoại");
        ((EditText) inList(billing, R.id.et_number_serial)).setText("10000123456");
        ((EditText) inList(billing, R.id.et_number_card)).setText("91234567890123");
        inList(billing, R.id.btn_pay_by_card_continue).performClick();
    }

    /** Tops up the wallet by card as PlatformProxy.openBankDialog starts it; answers the listener's code and balance. */
    static Object[] topUpByCard(Activity host) throws Exception {
        final Object[] result = new Object[2];
        SDKHelper.showRechargeWalletVxu(new VegaIDRechargeVxuListener() {
            @Override
            public void onResult(int code, String message, SDKHelper.VegaIDPaymentWay way, int balance) {
                result[0] = code;
                result[1] = balance;
            }
        });
        payByCard(start(host, VegaIDActivityBilling.class));
        waitFor(() -> result[0] != null);
        return result;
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
        WebView web = gatewayView(a);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        Scanner in = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A");
        Matcher link = Pattern.compile("href='([^']*)'").matcher(in.next());
        in.close();
        if (!link.find()) {
            throw new AssertionError("the gateway page has no result link");
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView gatewayView(Activity a) {
        View web = a.findViewById(R.id.wvContent);
        return web instanceof WebView && shadowOf((WebView) web).getLastLoadedUrl() != null ? (WebView) web : null;
    }

    /** Waits for the given activity to start one of this class (skipping others, such as the MoMo app), and builds it. */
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
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }
}
