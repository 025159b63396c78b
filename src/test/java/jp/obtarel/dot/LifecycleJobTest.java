/*
 * Checks what Dot does as the app moves. Pausing must copy the cookies whose names begin with
 * persistent_ into the "cookies" shared preferences and leave others out. Pause and resume must
 * reach the page as background and foreground calls, and the back key as onBackKey.
 */
package jp.obtarel.dot;

import static jp.obtarel.dot.GamePage.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.ralnevan.android.sphybrid.AppConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class LifecycleJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private ActivityController<Dot> dot;

    @After
    public void closeDot() {
        dot.pause().stop().destroy();
    }

    @Test
    public void pauseSavesPersistentCookiesAndBothMovesReachThePageAsDoesTheBackKey() throws InterruptedException {
        dot = GamePage.start();
        String startPage = AppConfig.getStartPageURL();
        CookieManager.getInstance().setCookie(startPage, "persistent_level=12; path=/");
        CookieManager.getInstance().setCookie(startPage, "scratch=1; path=/");
        CookieManager.getInstance().setCookie(startPage, "persistent_token=YWJjZA==; path=/");

        // The cookie copy happens on pause, so the preferences are read only after it.
        dot.pause();
        assertEquals("12", dot.get().getSharedPreferences("cookies", 0).getString("persistent_level", null));
        assertEquals("YWJjZA==", dot.get().getSharedPreferences("cookies", 0).getString("persistent_token", null));
        assertTrue(!dot.get().getSharedPreferences("cookies", 0).contains("scratch"));
        // reply() waits, because the script is given on a later frame and not during pause().
        reply("kickmotor.nativefn.androidApplicationBackground();");
        dot.resume();
        reply("kickmotor.nativefn.androidApplicationForeground();");

        // The back key is pressed with the start page loaded.
        DotBootController.loadURL(dot.get(), startPage);
        dot.get().onBackPressed();
        reply("$.nativefn.onBackKey();");
    }
}
