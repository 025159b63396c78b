/*
 * Drives Cocos2dxMusic under Robolectric, where every media player reports a 250 ms clip that
 * prepares at once. The tests check play, pause, resume and stop, an intro that hands over to the
 * body, a new play right after a stop, and the volume a fade-in ends at. After each play the main
 * looper is idled so queued work reaches the player. Stops are awaited in real time with a bounded
 * poll, because the playing flag may fall later.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxMusicJobTest {
    /** The engine's part: it plays, pauses, resumes and stops the background music of an asset. */
    @Test
    public void backgroundMusicPlaysPausesResumesAndStops() throws InterruptedException {
        // MediaInfo(250, 0) gives each source a 250 ms duration and no preparation delay, so one
        // idle is enough to reach playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        Cocos2dxMusic music = new Cocos2dxMusic(RuntimeEnvironment.getApplication());

        music.playBackgroundMusic("bgm/title.wav", true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(music.isBackgroundMusicPlaying());
        music.pauseBackgroundMusic();
        assertFalse(music.isBackgroundMusicPlaying());
        music.resumeBackgroundMusic();
        assertTrue(music.isBackgroundMusicPlaying());

        music.stopBackgroundMusic(false);
        // The poll allows up to 100 × 10 ms = 1 s for the playing flag to fall after the stop.
        for (int i = 0; i < 100 && music.isBackgroundMusicPlaying(); i++) {
            Thread.sleep(10);
        }
        assertFalse(music.isBackgroundMusicPlaying());
    }

    /** A queued intro plays first, pauses and resumes with the app, then hands over to the body. */
    @Test
    public void introPlaysBeforeTheBody() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        Cocos2dxMusic music = new Cocos2dxMusic(RuntimeEnvironment.getApplication());

        // Queues the same asset as the intro, so the play below starts with the intro and not the
        // body.
        music.addPlayMusiclist("bgm/title.wav");
        music.playBackgroundMusic("bgm/title.wav", false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(music.isIntroMusicPlaying());
        assertFalse(music.isBackgroundMusicPlaying());
        music.pauseBackgroundMusic();
        assertFalse(music.isIntroMusicPlaying());
        music.resumeBackgroundMusic();
        assertTrue(music.isIntroMusicPlaying());

        // Moves the looper clock 300 ms, past the 250 ms clip, so the intro's end fires and the
        // body starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(music.isBackgroundMusicPlaying());
    }

    /** A missing file is skipped, and a track played right after a stop, plainly or faded in, keeps playing. */
    @Test
    public void aStopDoesNotEndTheNextTrack() throws InterruptedException {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        Cocos2dxMusic music = new Cocos2dxMusic(RuntimeEnvironment.getApplication());
        // Preloading an asset that does not exist must not throw, and must not disturb the plays
        // below.
        music.preloadBackgroundMusic("bgm/none.wav");

        music.playBackgroundMusic("bgm/title.wav", true, false);
        shadowOf(Looper.getMainLooper()).idle();
        music.stopBackgroundMusic(false);
        music.playBackgroundMusic("bgm/title.wav", true, false);
        shadowOf(Looper.getMainLooper()).idle();
        // A real 400 ms wait, longer than the 250 ms clip, gives any late effect of the earlier
        // stop time to end this track.
        Thread.sleep(400);
        assertTrue(music.isBackgroundMusicPlaying());

        music.stopBackgroundMusic(false);
        for (int i = 0; i < 100 && music.isBackgroundMusicPlaying(); i++) {
            Thread.sleep(10);
        }
        // The third argument true starts this play faded in, after the same kind of stop.
        music.playBackgroundMusic("bgm/title.wav", true, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(music.isBackgroundMusicPlaying());
    }

    /** A faded-in track rises to the volume the game set, not above it. */
    @Test
    public void aFadeInEndsAtTheSetVolume() throws InterruptedException {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        Cocos2dxMusic music = new Cocos2dxMusic(RuntimeEnvironment.getApplication());
        // Set before the play, so the fade must scale toward 0.2 and not toward full volume.
        music.setBackgroundVolume(0.2f);

        music.playBackgroundMusic("bgm/title.wav", true, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Polls the private iVolume field through reflection until it reaches 100, for up to 300 ×
        // 10 ms = 3 s.
        for (int i = 0; i < 300 && (int) ReflectionHelpers.getField(music, "iVolume") < 100; i++) {
            Thread.sleep(10);
        }
        MediaPlayer player = ReflectionHelpers.getField(music, "mBackgroundMediaPlayer");
        // With iVolume at 100 and a set volume of 0.2, the player's left volume must be 0.2 within
        // 0.001.
        assertEquals(0.2f, shadowOf(player).getLeftVolume(), 0.001f);
    }
}
