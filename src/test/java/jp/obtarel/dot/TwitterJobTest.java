/*
 * Tests the page's Twitter calls: posting, signing in through the browser, and storing, checking
 * and clearing the access token. Each page call carries a callback number, and GamePage.reply of
 * that number returns its answer. signInInTheBrowser plays the browser's part against the server:
 * it opens the sign-in URL Dot sent out, reads the redirect by hand and delivers it through
 * IntentProxyActivity into a second Dot. press taps a button of the tweet dialog and steps the
 * looper before the next reply is read.
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class TwitterJobTest {
    /**
     * %d takes the callback number, so String.format(POST, 3) is answered on callback 3.
     */
    private static final String POST = "postToSocialService{\"service\":\"twitter\",\"text\":\"Cleared in 7 moves\","
            + "\"url\":\"http://127.0.0.1/hanoi\",\"imageURL\":\"\",\"callback\":\"%d\"}";

    @Rule
    public StandInRule standIn = new StandInRule();

    private ActivityController<Dot> dot;

    @Before
    public void startDot() {
        dot = GamePage.start();
    }

    @After
    public void closeDot() {
        dot.pause().stop().destroy();
    }

    /** Presses a button of the tweet dialog (its positive button says Cancel, its negative one Tweet). */
    private void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Steps the looper so the click's handling runs before the caller reads a reply.
        GamePage.step();
    }

    /**
     * The browser's and the user's part: opens the sign-in page Dot sent to the browser, where the user allows
     * (or denies), and follows Twitter's redirect back into the app, which Android hands to IntentProxyActivity.
     */
    private void signInInTheBrowser(boolean allow) throws Exception {
        // Takes the first started intent whose action is ACTION_VIEW; null means Dot opened no
        // sign-in page.
        Intent browse = GamePage.next(dot.get(), i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertNotNull("no sign-in page opened", browse);
        // A denial is requested by adding deny=1 to the sign-in URL's query.
        HttpURLConnection signIn = (HttpURLConnection) new URL(browse.getDataString() + (allow ? "" : "&deny=1")).openConnection();
        // Redirects are not followed, so the Location header (the app's return URL) can be read
        // and handed to the app as an intent.
        signIn.setInstanceFollowRedirects(false);
        assertEquals(302, signIn.getResponseCode());
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(signIn.getHeaderField("Location")));
        IntentProxyActivity proxy = Robolectric.buildActivity(IntentProxyActivity.class, back).setup().get();
        // the game runs already, so the Dot started for the return hands on the verifier and finishes
        ActivityController<Dot> second = Robolectric.buildActivity(Dot.class, shadowOf(proxy).getNextStartedActivity());
        // The second Dot is marked as not the task root, matching a return into a game that is
        // already running.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());
        second.destroy();
    }

    @Test
    public void postToTwitterSignsInThroughTheBrowserAndTweets() throws Exception {
        GamePage.send(String.format(POST, 1));
        // BUTTON_POSITIVE is the dialog's Cancel, so this first post answers done false with
        // errorCode 1.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("{\"done\":false, \"errorCode\":1}", GamePage.reply(1));

        // Several calls can go in one send, one per line; here the token check answers false
        // before the dialog of post 3 is pressed.
        GamePage.send("hasTwitterAccessToken{\"callback\":\"2\"}\n" + String.format(POST, 3));
        assertEquals("{\"hasToken\":false}", GamePage.reply(2));
        // BUTTON_NEGATIVE is Tweet; with no token stored, the browser sign-in follows, and the
        // tweet is posted only after it.
        press(DialogInterface.BUTTON_NEGATIVE);
        signInInTheBrowser(true);
        assertEquals("{\"done\":true}", GamePage.reply(3));
        // The request's text and url end up joined by one space in the tweet.
        assertEquals(Arrays.asList("Cleared in 7 moves http://127.0.0.1/hanoi"), standIn.server.twitter.tweets());

        GamePage.send("hasTwitterAccessToken{\"callback\":\"4\"}\ngetTwitterScreenName{\"callback\":\"5\"}");
        assertEquals("{\"hasToken\":true}", GamePage.reply(4));
        assertEquals("{\"success\":true, \"name\":\"tkvn_player\"}", GamePage.reply(5));
        // After clearTwitterAccessToken, the same two checks report no token, and the name check
        // reports success false with an empty name.
        GamePage.send("clearTwitterAccessToken{}\nhasTwitterAccessToken{\"callback\":\"6\"}\ngetTwitterScreenName{\"callback\":\"7\"}");
        assertEquals("{\"hasToken\":false}", GamePage.reply(6));
        assertEquals("{\"success\":false, \"name\":\"\"}", GamePage.reply(7));
    }

    @Test
    public void aDeniedSignInIsReportedAndAStoredTokenIsKeptUntilTwitterRejectsIt() throws Exception {
        GamePage.send("storeTwitterAccessToken{\"callback\":\"1\"}");
        // A denied sign-in answers storeTwitterAccessToken with success false; the allowed sign-in
        // that follows, on callback 2, stores a token.
        signInInTheBrowser(false);
        assertEquals("{\"success\":false}", GamePage.reply(1));
        GamePage.send("storeTwitterAccessToken{\"callback\":\"2\"}");
        signInInTheBrowser(true);
        assertEquals("{\"success\":true}", GamePage.reply(2));
        // With a token already stored, callback 8 answers true with no browser step, and the post
        // on callback 9 tweets once Tweet is pressed.
        GamePage.send("storeTwitterAccessToken{\"callback\":\"8\"}\n"
                + "postToSocialService{\"service\":\"twitter\",\"text\":\"Solved\",\"callback\":\"9\"}");
        assertEquals("{\"success\":true}", GamePage.reply(8));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("{\"done\":true}", GamePage.reply(9));
        assertEquals(Arrays.asList("Solved"), standIn.server.twitter.tweets());

        // After the server revokes its tokens, the stored one is refused: the post answers
        // errorCode 2, and the token is reported gone afterwards.
        standIn.server.twitter.revokeAccessTokens();
        GamePage.send(String.format(POST, 3));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("{\"done\":false, \"errorCode\":2}", GamePage.reply(3));
        GamePage.send("hasTwitterAccessToken{\"callback\":\"4\"}");
        assertEquals("{\"hasToken\":false}", GamePage.reply(4));
    }
}
