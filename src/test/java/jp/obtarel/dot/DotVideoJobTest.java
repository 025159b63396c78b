/*
 * Checks the page's video commands. playVideo looks for the named file in the cache, answers
 * fileNotExist when it is missing, and otherwise plays it in a SurfaceView added to the game
 * frame. pauseVideo, resumeVideo and stopVideo move VideoViewController through PAUSED, STARTED
 * and STOPPED, and stopping removes the surface.
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class DotVideoJobTest {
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
    public void aMissingVideoIsReportedAsNotExisting() throws InterruptedException {
        GamePage.send("playVideo{\"file\":\"opening\",\"callback\":\"5\"}");
        String replies = GamePage.replies("callCallback(5, {\"fileNotExist\":true});");
        assertTrue(replies, replies.contains("callCallback(5, {\"fileNotExist\":true});"));
        // A missing file never starts playback, so the state stays STOPPED.
        assertEquals(VideoViewController.State.STOPPED, DotBootController.getVideoViewController().getVideoState());
    }

    @Test
    public void aCachedVideoPlaysPausesResumesAndStops() throws Exception {
        // playVideo with file opening is looked up as Content/lang/video/opening.m4v under the
        // cache directory. 64 zero bytes are enough because playback goes through the shadow
        // player.
        File cached = new File(dot.get().getCacheDir(), "Content/lang/video/opening.m4v");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[64]);
        }
        // Registers the file with the shadow player as 1000 ms long with no preparation delay, so
        // it prepares at once and can reach its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoViewController video = DotBootController.getVideoViewController();

        play("playVideo{\"file\":\"opening\",\"callback\":\"5\",\"volume\":\"0.8\"}");
        assertEquals(VideoViewController.State.STARTED, video.getVideoState());

        GamePage.send("pauseVideo{}");
        assertEquals(VideoViewController.State.PAUSED, video.getVideoState());
        GamePage.send("resumeVideo{}");
        assertEquals(VideoViewController.State.STARTED, video.getVideoState());
        GamePage.send("stopVideo{}");
        assertEquals(VideoViewController.State.STOPPED, video.getVideoState());
        assertNull(surfaceIn(Dot.gameViewController.getFrameView()));

        // The second play carries callback 6. Its clip runs to its 1000 ms end, which answers 6
        // with {} and leaves the state STOPPED. Callback 5 belonged to the play that stopVideo
        // ended, and it is never answered.
        play("playVideo{\"file\":\"opening\",\"callback\":\"6\"}");
        String replies = GamePage.replies("callCallback(6, {});");
        assertTrue(replies, replies.contains("callCallback(6, {});") && !replies.contains("callCallback(5,"));
        assertEquals(VideoViewController.State.STOPPED, video.getVideoState());
    }

    /** The page asks for the video; the system then makes the video's surface. */
    private static void play(String command) throws InterruptedException {
        GamePage.send(command);
        // The fake holder never creates a surface by itself, so the test calls surfaceCreated on
        // each registered callback.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceIn(Dot.gameViewController.getFrameView())).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks does not disturb the
        // loop.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SurfaceView surfaceIn(ViewGroup frame) {
        for (int i = 0; i < frame.getChildCount(); i++) {
            // An exact class match leaves out any SurfaceView subclass in the frame, so only a
            // plain SurfaceView is found.
            if (frame.getChildAt(i).getClass() == SurfaceView.class) {
                return (SurfaceView) frame.getChildAt(i);
            }
        }
        return null;
    }
}
