/*
 * Checks the page's Google Play Games commands against Dot. Sign-in and connection state come back
 * as callCallback replies. Achievements and scores are read back through Games.Achievements and
 * Games.Leaderboards. Games screens are found among the intents Dot started for a result. Each
 * test gets a new Dot from GamePage.start() and ends it in closeDot().
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private ActivityController<Dot> dot;

    @Before
    public void startDot() {
        dot = GamePage.start();
    }

    @After
    public void closeDot() {
        // Ends Dot in the order Android would: pause, stop, destroy.
        dot.pause().stop().destroy();
    }

    /** The next Games screen Dot started (the SDK's login screen is passed over). */
    private Intent nextUi() {
        // Drains the for-result queue, dropping every intent whose action is outside
        // com.google.android.gms.games., such as the SDK login. Answers null once the queue is
        // empty, which the signed-out check relies on.
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(dot.get()).getNextStartedActivityForResult()) != null) {
            if (started.intent.getAction() != null && started.intent.getAction().startsWith("com.google.android.gms.games.")) {
                return started.intent;
            }
        }
        return null;
    }

    @Test
    public void signInAchievementsLeaderboardsAndSignOut() {
        GamePage.send("signInGPGService{\"callback\":\"1\"}");
        // The exact text matters, including the space after the brace.
        assertEquals("{ \"isConnected\":true}", GamePage.reply(1));

        // Four commands in one console message, one a line. The two increments add up: 3 + 4 = 7
        // steps.
        GamePage.send("unlockAchievementGPGService{\"id\":\"g10a_first_win\"}\n"
                + "incrementAchievementGPGService{\"id\":\"g10a_hundred_moves\",\"numSteps\":\"3\"}\n"
                + "incrementAchievementGPGService{\"id\":\"g10a_hundred_moves\",\"numSteps\":\"4\"}\n"
                + "submitScoreGPGService{\"id\":\"g10a_high\",\"score\":\"1200\"}");
        assertTrue(Games.Achievements.isUnlocked("g10a_first_win"));
        assertEquals(7, Games.Achievements.getSteps("g10a_hundred_moves"));
        // The score is sent as the string "1200" and read back as a Long.
        assertEquals(Long.valueOf(1200), Games.Leaderboards.getBestScore("g10a_high"));

        GamePage.send("openAchievementUIGPGService{}");
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", nextUi().getAction());
        GamePage.send("openAllLeaderboardsUIGPGService{}");
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", nextUi().getAction());
        GamePage.send("openLeaderboardUIGPGService{\"id\":\"g10a_high\"}");
        assertEquals("g10a_high", nextUi().getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));

        // Signing out and then asking isConnected in the same message must answer false.
        GamePage.send("signOutGPGService{}\nisConnectedGPGService{\"callback\":\"2\"}");
        assertEquals("{ \"isConnected\":false}", GamePage.reply(2));
        // While signed out, neither the UI command nor the unlock may take effect: no Games screen
        // is queued and the achievement stays locked.
        GamePage.send("openAchievementUIGPGService{}\nunlockAchievementGPGService{\"id\":\"g10a_signed_out\"}");
        assertNull(nextUi());
        assertTrue(!Games.Achievements.isUnlocked("g10a_signed_out"));
    }

    @Test
    public void signingOutInsideAGamesScreenDisconnects() {
        GamePage.send("signInGPGService{\"callback\":\"1\"}");
        assertEquals("{ \"isConnected\":true}", GamePage.reply(1));
        GamePage.send("openAllLeaderboardsUIGPGService{}");
        // The leaderboard screen returns RESULT_RECONNECT_REQUIRED, as Games does when the player
        // signs out from inside it. Dot must then report itself disconnected.
        shadowOf(dot.get()).receiveResult(nextUi(), GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        GamePage.send("isConnectedGPGService{\"callback\":\"2\"}");
        assertEquals("{ \"isConnected\":false}", GamePage.reply(2));
    }
}
