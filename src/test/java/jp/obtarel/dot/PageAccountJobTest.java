/*
 * Logs in before each test, then checks the page's account commands through their callCallback
 * replies. The current user and userInfo must carry the logged-in account's id from NativeVegaID.
 * clientInfo must report the market and login state. The dashboard listener must answer on its
 * error callback and then on its open and dismiss callbacks around the SDK account screen.
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInRule;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;

/** The account from the page: the current user, the client's facts, the SDK account screen and its open/dismiss replies. */
@RunWith(RobolectricTestRunner.class)
public class PageAccountJobTest {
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
    public void pageReadsTheCurrentUserAndTheClientInfo() throws Exception {
        // The expected prefix uses unquoted keys and the account id of the session just logged in.
        // The nickname itself is not checked.
        String user = "{success:true, id:\"" + NativeVegaID.getInstance().mAccount.mId + "\", nickname:\"";
        GamePage.send("peopleGetCurrentUser{\"callback\":\"5\"}");
        String js = GamePage.reply("callCallback(5,");
        // js is the failure message, so a mismatch shows the whole script.
        assertTrue(js, js.contains("callCallback(5, " + user) && js.contains("grade:0});"));
        GamePage.send("userInfo{\"callback\":\"6\"}");
        js = GamePage.reply("callCallback(6,");
        assertTrue(js, js.contains("callCallback(6, " + user));
        GamePage.send("clientInfo{\"callback\":\"7\"}");
        js = GamePage.reply("callCallback(7,");
        assertTrue(js, js.contains("callCallback(7, { \"marketCode\":\"googleplay\",\"login\":true, \"isUse16_9\":false"));
    }

    @Test
    public void accountScreenOpensAndClosesWithTheDashboardReplies() throws Exception {
        GamePage.send("setRalnevanDashboardListener{\"onOpenCallback\":\"7\",\"onDismissCallback\":\"8\",\"onErrorCallback\":\"9\"}");
        // Registering the listener is answered at once on its error callback, with error false.
        String js = GamePage.reply("callCallback(9,");
        assertTrue(js, js.contains("callCallback(9, {\"error\":false});"));
        GamePage.send("ralnevanProfile{}");
        // ralnevanProfile opens VegaIDActivityHome. The open callback is checked after that screen
        // has been built.
        VegaIDActivityHome account = GamePage.started(dot.get(), VegaIDActivityHome.class);
        assertTrue(GamePage.reply("callCallback(7,").contains("callCallback(7, {});"));
        // The close button on the account screen must fire the dismiss callback.
        account.findViewById(R.id.btn_close_navigation_bar).performClick();
        js = GamePage.reply("callCallback(8,");
        assertTrue(js, js.contains("callCallback(8, {});"));
    }
}
