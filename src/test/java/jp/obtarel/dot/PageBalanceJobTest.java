/*
 * Checks the page's wallet commands after a login. A card top-up on the SDK billing screen must
 * show through getBalance. showBalanceButton and showBalanceLabel, and their hide commands, must
 * toggle a view in Dot's window. The views are found by walking the decor view tree, since the
 * tests hold no reference to them.
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.obtarel.platform.PlatformBalanceButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInRule;
import vn.com.mimenix.clipvn.home.SdkJobs;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;

/** The wallet from the page: getBalance, the balance button and label, and the top-up (openBankDialog). */
@RunWith(RobolectricTestRunner.class)
public class PageBalanceJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private ActivityController<Dot> dot;

    @Before
    public void startDotAndLogIn() throws Exception {
        dot = GamePage.start();
        GamePage.logIn(standIn, dot.get());
    }

    @After
    public void closeDot() {
        dot.pause().stop().destroy();
    }

    @Test
    public void bankDialogTopsUpTheWalletAndGetBalanceAnswersIt() throws Exception {
        // The test server is set to accept the payment before the billing screen pays.
        standIn.server.setPaid(true);
        GamePage.send("openBankDialog{}");
        SdkJobs.payByCard(GamePage.started(dot.get(), VegaIDActivityBilling.class));
        // Waits on the server's balance, since the top-up lands there before the page can read it.
        GamePage.waitFor(() -> standIn.server.balanceOf("player1") > 0);
        GamePage.send("getBalance{\"callback\":\"4\"}");
        String js = GamePage.reply("callCallback(4,");
        assertTrue(js, js.contains("callCallback(4, { \"success\":true,\"balance\":\"100\"});"));
    }

    /**
     * The first match in findAll's order: depth first, children before their parent.
     */
    private static View find(View v, Class<?> type) {
        List<View> all = findAll(v, type, new ArrayList<View>());
        return all.isEmpty() ? null : all.get(0);
    }

    private static List<View> findAll(View v, Class<?> type, List<View> found) {
        // The loop condition includes the ViewGroup check, so a leaf view skips it and is only
        // tested for a match.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            findAll(((ViewGroup) v).getChildAt(i), type, found);
        }
        // && binds tighter than ||, so a view matches when its class is exactly type, or when it
        // is a subclass and type is not ImageView. A search for ImageView.class therefore finds
        // only plain ImageViews, not subclasses such as ImageButton.
        if (v.getClass() == type || type.isInstance(v) && type != ImageView.class) {
            found.add(v);
        }
        return found;
    }

    @Test
    public void balanceButtonShowsTheBalanceAndHides() throws Exception {
        GamePage.send("showBalanceButton{\"left\":\"10\",\"top\":\"10\",\"width\":\"100\",\"height\":\"40\"}");
        View root = dot.get().getWindow().getDecorView();
        // Waits until the button exists and shows "0", the balance of a new account.
        GamePage.waitFor(() -> find(root, PlatformBalanceButton.BalanceButton.class) != null
                && "0".equals(((PlatformBalanceButton.BalanceButton) find(root, PlatformBalanceButton.BalanceButton.class)).getText().toString()));
        PlatformBalanceButton.BalanceButton button = (PlatformBalanceButton.BalanceButton) find(root, PlatformBalanceButton.BalanceButton.class);
        assertEquals("0", button.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());

        GamePage.send("hideBalanceButton{}");
        // Hiding leaves the button INVISIBLE, not GONE, and the same view object is shown again
        // below.
        GamePage.waitFor(() -> button.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, button.getVisibility());
        WebView web = Dot.gameViewController.getWebView();
        // The sphybrid URL is handled inside shouldOverrideUrlLoading with no frame run, and the
        // button must be visible right after.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sphybrid:///show_balance_button#left=10&top=10&width=100&height=40");
        assertEquals(View.VISIBLE, button.getVisibility());

        GamePage.send("hideBalanceButton{}");
        GamePage.waitFor(() -> button.getVisibility() != View.VISIBLE);
        // With a fractional left of "10.5", neither the command nor the sphybrid URL may show the
        // button, so it stays INVISIBLE.
        GamePage.send("showBalanceButton{\"left\":\"10.5\",\"top\":\"10\",\"width\":\"100\",\"height\":\"40\"}");
        GamePage.sphybrid("sphybrid:///show_balance_button#left=10.5&top=10&width=100&height=40");
        assertEquals(View.INVISIBLE, button.getVisibility());
    }

    @Test
    public void balanceLabelShowsAndHides() throws Exception {
        View root = dot.get().getWindow().getDecorView();
        // A snapshot of the ImageViews before the command, so that only the new label is counted.
        List<View> before = findAll(root, ImageView.class, new ArrayList<View>());
        GamePage.send("showBalanceLabel{\"left\":\"10\",\"top\":\"60\",\"width\":\"100\",\"height\":\"30\",\"alpha\":\"1\","
                + "\"red\":\"255\",\"green\":\"255\",\"blue\":\"0\",\"align\":\"left\"}");
        List<View> added = new ArrayList<View>();
        GamePage.waitFor(() -> {
            added.clear();
            added.addAll(findAll(root, ImageView.class, new ArrayList<View>()));
            // Views don't override equals, so removeAll drops the very views seen before.
            added.removeAll(before);
            return !added.isEmpty();
        });
        // The label must add exactly one ImageView.
        assertEquals(1, added.size());
        View shown = added.get(0);
        assertEquals(View.VISIBLE, shown.getVisibility());

        GamePage.send("hideBalanceLabel{}");
        GamePage.waitFor(() -> shown.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, shown.getVisibility());
    }
}
