/*
 * Checks the page's download progress commands. progressDownloadInit registers callback 3 for size
 * updates, and registerProgressDownload registers callback 4 for the end. The test acts as the
 * local proxy by calling its counter method directly with a total and a done count.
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

import java.lang.reflect.Method;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class DotDownloadProgressJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private ActivityController<Dot> dot;

    @Before
    public void startDot() throws Exception {
        dot = GamePage.start();
    }

    @After
    public void closeDot() throws Exception {
        // Reports the download as done before teardown, so no download is left open through the
        // static proxy method when the next test starts.
        proxyDownload(-1, 0);
        dot.pause().stop().destroy();
    }

    /** The local proxy's part: it updates its download counters as content comes in (-1 done, -2 failed). */
    private static void proxyDownload(int total, int done) throws Exception {
        // Reached by reflection with a null target because the method is static and not public.
        Method update = DotWebViewClient.class.getDeclaredMethod("updateCProxyDownload", int.class, int.class);
        update.setAccessible(true);
        update.invoke(null, total, done);
    }

    @Test
    public void progressIsReportedUntilTheDownloadEnds() throws Exception {
        GamePage.send("progressDownloadInit{\"callback\":\"3\"}\nregisterProgressDownload{\"callback\":\"4\"}");
        proxyDownload(2048, 512);
        String progress = "callCallback(3, {\"total_size\":2048, \"downloaded_size\":512});";
        String replies = GamePage.replies(progress);
        assertTrue(replies, replies.contains(progress));

        // -1 means done, so callback 4 is answered with null and no error text.
        proxyDownload(-1, 0);
        replies = GamePage.replies("callCallback(4, null);");
        assertTrue(replies, replies.contains("callCallback(4, null);"));
    }

    @Test
    public void aFailedDownloadIsReportedAsAMessage() throws Exception {
        GamePage.send("progressDownloadInit{\"callback\":\"3\"}\nregisterProgressDownload{\"callback\":\"4\"}");
        // -2 means failed, so callback 4 gets a message string instead of null.
        proxyDownload(-2, 0);
        String failed = "callCallback(4, \"CProxy: multi_precache failed::Download failed\");";
        String replies = GamePage.replies(failed);
        assertTrue(replies, replies.contains(failed));
    }
}
