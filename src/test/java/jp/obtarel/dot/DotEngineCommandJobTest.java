/*
 * Checks how Dot splits page commands between its own shell and the game engine. Some commands act
 * at once on views, such as the GL view's touch flag or the splash. The engine also receives
 * commands, which it runs on its GL thread. Engine runs show only through the log lines engineRan
 * looks for, so those checks first wait with GamePage.waitFor.
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class DotEngineCommandJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private ActivityController<Dot> dot;

    @Before
    public void startDot() throws Exception {
        dot = GamePage.start();
    }

    @After
    public void closeDot() {
        dot.pause().stop().destroy();
    }

    @Test
    public void thePageTurnsTouchesOnForTheEngine() {
        TranslucentGLSurfaceView gl = glIn(Dot.gameViewController.getFrameView());
        // Touches start off for the engine until the page asks for them.
        assertFalse(gl.isEnableTouchEvent());
        GamePage.send("setIsEnableTouchEvent{\"isEnable\":\"true\"}");
        // The GL view's flag has already changed when send returns, before the engine has seen the
        // command, which is why only the engine check waits.
        assertTrue(gl.isEnableTouchEvent());
        GamePage.waitFor(() -> engineRan("setIsEnableTouchEvent{\"isEnable\":\"true\"}"));
        assertTrue(engineRan("setIsEnableTouchEvent{\"isEnable\":\"true\"}"));
    }

    @Test
    public void showGameViewTakesTheSplashAway() {
        View splash = dot.get().gameSplash.getView();
        assertSame(dot.get().rootView, splash.getParent());
        GamePage.send("showGameView{}");
        // Removing the splash from rootView leaves it without a parent.
        assertNull(splash.getParent());
    }

    @Test
    public void aCommandTheShellDoesNotKnowGoesToTheEngine() {
        // The shell does not handle processAnimation, so the full command text, arguments
        // included, must reach the engine unchanged.
        GamePage.send("processAnimation{\"stream\":[{\"exec\":\"createLayer\",\"layer\":\"title\"}]}");
        GamePage.waitFor(() -> engineRan("processAnimation{\"stream\":[{\"exec\":\"createLayer\",\"layer\":\"title\"}]}"));
        assertTrue(engineRan("processAnimation{\"stream\":[{\"exec\":\"createLayer\",\"layer\":\"title\"}]}"));
    }

    /** The engine runs commands on the GL thread and leaves a crash-log breadcrumb for each. */
    private static boolean engineRan(String command) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crittercism")) {
            if (command.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    private static TranslucentGLSurfaceView glIn(ViewGroup frame) {
        // Returns null when the frame holds no GL view.
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof TranslucentGLSurfaceView) {
                return (TranslucentGLSurfaceView) frame.getChildAt(i);
            }
        }
        return null;
    }
}
