/*
 * Drives a purchase from the page, through the SDK's billing screen, to the script sent back to
 * the page and the transaction state at the server. purchaseItem sends the nativefn request. The
 * paid test takes the sphybrid URL way instead, by calling the web view client's
 * shouldOverrideUrlLoading directly. Once the billing screen has started, each test either pays,
 * fails to pay or closes it. It then reads the reply script and the state of transaction "tx1-"
 * from standIn.server.
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInRule;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.SdkJobs;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;

/** Buying an item, as the page asks it both ways (nativefn purchaseItem, sphybrid:///purchase_item). */
@RunWith(RobolectricTestRunner.class)
public class PagePurchaseJobTest {
    /**
     * One item as a JSON object; purchaseItem embeds it as a quoted JSON string, while the URL way
     * percent-encodes it with Uri.encode.
     */
    private static final String ITEM = "{\"item_id\":\"1\",\"quantity\":1}";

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

    /** The page's nativefn purchaseItem of one item, answered to this callback. */
    private static void purchaseItem(int callback) {
        // The callback number given here is the one the reply is matched on, e.g. purchaseItem(3)
        // is answered by "callCallback(3, ...".
        GamePage.send("purchaseItem{\"callback\":\"" + callback + "\",\"create_transaction_path\":\"api/transaction/create\","
                + "\"close_transaction_path\":\"api/transaction/close\",\"billing_params\":" + JSONObject.quote(ITEM)
                + ",\"method\":\"GET\"}");
    }

    @Test
    public void unpaidPurchaseCancelsTheTransactionAndAnswersTheError() throws Exception {
        purchaseItem(3);
        SdkJobs.payByGoogle(GamePage.started(dot.get(), VegaIDActivityBilling.class));

        String js = GamePage.reply("callCallback(3,");
        assertTrue(js, js.contains("callCallback(3, {\"err\":{\"errorCode\":10002}, \"resultString\":\"\"});"));
        // The state leaves "open" only some time after the reply, so the test waits for that
        // before asserting the final state.
        GamePage.waitFor(() -> !"open".equals(standIn.server.transactionState("tx1-")));
        assertEquals("canceled -1", standIn.server.transactionState("tx1-"));
    }

    @Test
    public void closingThePaymentScreenCancelsTheTransaction() throws Exception {
        purchaseItem(8);
        GamePage.started(dot.get(), VegaIDActivityBilling.class).findViewById(R.id.btn_close_navigation_bar).performClick();

        String js = GamePage.reply("callCallback(8,");
        assertTrue(js, js.contains("callCallback(8, {\"err\":{\"errorCode\":10003}, \"resultString\":\"\"});"));
        GamePage.waitFor(() -> !"open".equals(standIn.server.transactionState("tx1-")));
        assertEquals("canceled 10003", standIn.server.transactionState("tx1-"));
    }

    @Test
    public void paidPurchaseClosesTheTransactionAndAnswersItsResult() throws Exception {
        // setPaid(true) is what separates this test from the unpaid one: here the transaction ends
        // "closed" and the reply carries success true.
        standIn.server.setPaid(true);
        WebView web = Dot.gameViewController.getWebView();
        // cbid=0 in the fragment is the id the answer echoes back, as
        // dispatchCompleteEvent('0',...).
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sphybrid:///purchase_item#create_transaction_path="
                + "api/transaction/create&close_transaction_path=api/transaction/close&billing_params=" + Uri.encode(ITEM)
                + "&cbid=0");
        SdkJobs.payByCard(GamePage.started(dot.get(), VegaIDActivityBilling.class));

        String js = GamePage.reply("dispatchCompleteEvent(");
        assertTrue(js, js.contains("dispatchCompleteEvent('0',null,'null','{\"success\":true,\"transactionId\":\"tx1-\""));
        // Unlike the cancel cases, the closed state is asserted right after the reply, with no
        // wait.
        assertEquals("closed", standIn.server.transactionState("tx1-"));
    }
}
