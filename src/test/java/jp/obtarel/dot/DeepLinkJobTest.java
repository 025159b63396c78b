/*
 * Checks that a link with the app's URL scheme reaches the already-running Dot.
 * IntentProxyActivity takes the VIEW intent, starts Dot and finishes; the second Dot finishes
 * because it is not the task root. The page can then ask for the link's query through
 * getUrlSchemeLog.
 */
package jp.obtarel.dot;

import static jp.obtarel.dot.GamePage.reply;
import static jp.obtarel.dot.GamePage.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private ActivityController<Dot> dot;

    @After
    public void closeDot() {
        dot.pause().stop().destroy();
    }

    @Test
    public void aLinkBringsTheGameUpWithItsQueryAndThePageReadsIt() throws InterruptedException {
        dot = GamePage.start();
        // Two query parameters, so the reply must carry both as keys of the query object.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("tkvn://open?invite=ab12&from=mail"));
        ActivityController<IntentProxyActivity> proxy = Robolectric.buildActivity(IntentProxyActivity.class, view).setup();
        assertTrue(proxy.get().isFinishing());

        // Android starts a second Dot over the running one in its task; it keeps the query and finishes
        Intent up = shadowOf(proxy.get()).getNextStartedActivity();
        assertEquals(Dot.class.getName(), up.getComponent().getClassName());
        ActivityController<Dot> second = Robolectric.buildActivity(Dot.class, up);
        // Marking it as not the task root is what leads this Dot to finish on create.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());
        second.destroy();

        // Callback 21 is picked by the page; the reply must echo it together with the query of the
        // earlier link.
        send("getUrlSchemeLog{\"callback\":\"21\"}");
        reply("callCallback(21, {\"query\":{\"invite\":\"ab12\",\"from\":\"mail\"}});");
    }
}
