/*
 * Walks Dot's Facebook commands through the page bridge, each answered through a dialog that
 * answer clicks. The steps are opening a read or publish session, reading token, permissions and
 * expiry, changing permissions, a request dialog and closing the session. Each reply is read by
 * its callback id with GamePage.reply and compared as exact text.
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class FacebookJobTest {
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

    /** Answers the dialog Dot shows (the Facebook sign-in or share dialog) with the given button. */
    private AlertDialog answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Steps the app after the click so the dialog's result reaches the page before reply is
        // read.
        GamePage.step();
        return dialog;
    }

    @Test
    public void sessionForReadAndPublishTokenPermissionsRequestDialogAndClose() {
        GamePage.send("facebookOpenSessionForRead{\"callback\":\"1\"}");
        // Declining the sign-in answers success false. Accepting answers success true and opens
        // the session that the next four commands read.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("{ \"success\":false}", GamePage.reply(1));

        GamePage.send("facebookOpenSessionForRead{\"callback\":\"2\"}");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("{ \"success\":true}", GamePage.reply(2));
        GamePage.send("facebookSessionIsOpened{\"callback\":\"3\"}\nfacebookGetAccessToken{\"callback\":\"4\"}\n"
                + "facebookGetPermissions{\"callback\":\"5\"}\nfacebookGetExpirationDate{\"callback\":\"6\"}");
        // facebookSessionIsOpened answers without the space after the opening brace that the other
        // commands use. The checks compare exact text, so that spacing must stay.
        assertEquals("{\"success\":true}", GamePage.reply(3));
        assertEquals("{ \"success\":true,\"token\":\"standin-fb-token-100000000000001\"}", GamePage.reply(4));
        assertEquals("{ \"success\":true,\"permission\":\"[public_profile]\"}", GamePage.reply(5));
        assertTrue(GamePage.reply(6).startsWith("{ \"success\":true,\"date\":\""));

        GamePage.send("facebookOpenSessionForPublish{\"callback\":\"7\"}");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("{ \"success\":true}", GamePage.reply(7));
        GamePage.send("facebookGetPermissions{\"callback\":\"8\"}");
        // Opening for publish replaces the read permission public_profile with publish_actions
        // rather than adding to it.
        assertEquals("{ \"success\":true,\"permission\":\"[publish_actions]\"}", GamePage.reply(8));
        GamePage.send("facebookSetPermissions{\"permissions\":\"user_friends\"}");
        answer(DialogInterface.BUTTON_POSITIVE);
        GamePage.send("facebookGetPermissions{\"callback\":\"12\"}");
        // facebookSetPermissions sets the list to the given permission, so only user_friends is
        // left.
        assertEquals("{ \"success\":true,\"permission\":\"[user_friends]\"}", GamePage.reply(12));

        // Title, message and link arrive percent-encoded, and the dialog shows the decoded title,
        // so Tower%20cleared appears as Tower cleared.
        GamePage.send("facebookRequestDialog{\"title\":\"Tower%20cleared\",\"message\":\"7%20moves\","
                + "\"link\":\"http%3A%2F%2F127.0.0.1%2Finvite\",\"callback\":\"9\"}");
        AlertDialog share = answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Tower cleared", shadowOf(share).getTitle().toString());
        // The result begins with 100000000000001_, the same number seen in the token; the rest is
        // not checked.
        assertTrue(GamePage.reply(9).startsWith("{ \"success\":true,\"result\":\"100000000000001_"));

        GamePage.send("facebookCloseSession{}\nfacebookSessionIsOpened{\"callback\":\"10\"}\nfacebookGetAccessToken{\"callback\":\"11\"}");
        // After facebookCloseSession, both the open check and the token request answer success
        // false.
        assertEquals("{\"success\":false}", GamePage.reply(10));
        assertEquals("{ \"success\":false}", GamePage.reply(11));
    }

    @Test
    public void permissionsSetBeforeAnySessionAreGranted() {
        // With FacebookBridge.mStateListenew cleared, setting permissions still shows the dialog,
        // and accepting it grants user_friends.
        FacebookBridge.mStateListenew = null;
        GamePage.send("facebookSetPermissions{\"permissions\":\"user_friends\"}");
        answer(DialogInterface.BUTTON_POSITIVE);
        GamePage.send("facebookGetPermissions{\"callback\":\"1\"}");
        assertEquals("{ \"success\":true,\"permission\":\"[user_friends]\"}", GamePage.reply(1));
    }
}
