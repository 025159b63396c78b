/*
 * Plays one background track through Android MediaPlayer objects, with optional fades, an intro
 * clip played once before a looping body, and a manual loop between two time points. A track
 * normally lives in mBackgroundMediaPlayer, which createMediaplayer builds from an absolute file
 * path or an asset path; it is started from an onPrepared callback after prepareAsync.
 * mIntroMediaPlayer holds either a queued intro clip taken from the one-entry list filled by
 * addPlayMusiclist, or, in loop-point mode, a second player on the same file that takes turns with
 * the first at each jump back to the loop start. Timers, the pause flags, the loop markers and the
 * volume fields are shared by the play, pause, resume and fade paths, and also by timer threads
 * and player callbacks. Fades step an integer level between 0 and 100 and map it to a logarithmic
 * gain that scales the stored channel volumes.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.ralnevan.android.sphybrid.utils.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Cocos2dxMusic {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = Cocos2dxMusic.class.getSimpleName();

    /**
     * Float volume range; setBackgroundVolume clamps its input to it and updateVolume clamps the
     * fade gain to it.
     */
    private static final float FLOAT_VOLUME_MIN = 0.0f;
    private static final float FLOAT_VOLUME_MAX = 1.0f;
    /**
     * Integer fade level range; a fade moves iVolume by one per timer tick, so a full fade takes
     * 100 ticks.
     */
    private static final int INT_VOLUME_MIN = 0;
    private static final int INT_VOLUME_MAX = 100;

    // ===========================================================
    // Fields
    // ===========================================================

    private MediaPlayer mBackgroundMediaPlayer = null;
    /**
     * Second player: a queued intro clip that plays before the body, or in loop-point mode the
     * other player on the same file; null when neither is in use.
     */
    private MediaPlayer mIntroMediaPlayer = null;
    /**
     * Stored volume per channel, 0.0 to 1.0; createMediaplayer applies it to each new player and
     * every fade step multiplies it, so it is the level a fade-in returns to.
     */
    private float mLeftVolume;
    private float mRightVolume;
    /**
     * Set by pauseBackgroundMusic and cleared by resume and the play paths; while it is set, play
     * requests only record the path, and several start callbacks skip start.
     */
    private boolean mPaused;
    private String mCurrentPath;
    /**
     * Path recorded by a play request made while paused; the play methods clear it when they run.
     */
    private String mRequestPath;
    private final Context mContext;
    /**
     * Timer that drives the loop-point hand-offs or the delayed second start in intro mode; most
     * paths cancel it and set it to null before replacing it.
     */
    private Timer mIntroTimer = null;
    /**
     * Loop length and loop start, stored as float milliseconds; the setters take seconds and the
     * getters truncate to int.
     */
    private float mLoopDuration;
    private float mStartLoopPoint;
    /**
     * Mode marker: 0 after a normal or intro start, -1 while a loop-point track runs, and the
     * saved position in ms once such a track is paused; resumeBackgroundMusic rebuilds the players
     * only when it is above 0.
     */
    private int pausedLoopPointTick = 0;
    /**
     * In loop-point mode, true while mIntroMediaPlayer is the player sounding and false while
     * mBackgroundMediaPlayer is; manualPlayLoop flips it at each hand-off.
     */
    private boolean mIntroLoopCnt = false;
    /**
     * Set by the web-view pause; while true, pauseBackgroundMusic and resumeBackgroundMusic return
     * without acting.
     */
    private boolean mPausedFromWebView;
    /**
     * Set once in the constructor from whether the asset folder bgm_ogg lists any entry.
     */
    private boolean isOggFile;
    /**
     * Queue of intro paths; addPlayMusiclist keeps at most one entry, and checkIntroFile uses it
     * up.
     */
    private ArrayList<String> mutableArray = new ArrayList<String>();
    /**
     * Fade level from 0 to 100. play, pause, stop and restart all step this one value, so fades
     * that overlap move the same level.
     */
    private int iVolume;

    // ===========================================================
    // Constructors
    // ===========================================================

    public Cocos2dxMusic(final Context pContext) {
        this.mContext = pContext;
        // initData runs before the asset lookup, giving each channel the default volume 0.5 and
        // setting both player fields to null.
        this.initData();

        isOggFile = isOggFileFromAssets();
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public void preloadBackgroundMusic(final String pPath) {
        // While paused, the path is only recorded and no player is built.
        if (this.mPaused) {
            this.mRequestPath = pPath;
        } else {
            /* If is the same music file, then don't reload. */
            this.mRequestPath = null;
            // Preloading the current path again keeps the existing player. A new path releases the
            // old player and prepares a new one without starting it. The path becomes current even
            // when createMediaplayer returns null, so a second preload of that path then does
            // nothing.
            if ((this.mCurrentPath == null) || (!this.mCurrentPath.equals(pPath))) {
                if (this.mBackgroundMediaPlayer != null)
                    this.mBackgroundMediaPlayer.release();
                this.mBackgroundMediaPlayer = this.createMediaplayer(pPath);
                if (this.mBackgroundMediaPlayer != null)
                    this.mBackgroundMediaPlayer.prepareAsync();
                this.mCurrentPath = pPath;
            }
        }
    }

    /**
     * Returns true only when an intro is queued and isLoop is false; in that case
     * mIntroMediaPlayer is built on the queued path and prepared, and the caller must then set up
     * the body player.
     */
    public boolean checkIntroFile(final String pPath, final boolean isLoop, final boolean isFade) {

        boolean result = false;

        // Any earlier intro player and timer are dropped first, even when the queue is empty and
        // false is returned.
        if (this.mIntroMediaPlayer != null) {
            this.mIntroMediaPlayer.stop();
            this.mIntroMediaPlayer.release();
            this.mIntroMediaPlayer = null;
        }

        if (this.mIntroTimer != null) {
            this.mIntroTimer.cancel();
            this.mIntroTimer = null;
        }

        if (!mutableArray.isEmpty()) {
            // A looping request throws away the queued intro and plays without it.
            if (isLoop) {
                mutableArray.clear();
            } else {
                String newFilePath = mutableArray.get(0);
                this.mIntroMediaPlayer = this.createMediaplayer(newFilePath);

                try {
                    // When the intro ends (or fails) it is dropped and the body starts; a body not
                    // prepared yet starts from its own onPrepared.
                    this.mIntroMediaPlayer
                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer player) {
                                    // A completion from a player that is no longer the current
                                    // intro is ignored, so a late callback from a replaced player
                                    // cannot clear the new intro or start the body early.
                                    if (player != mIntroMediaPlayer) {
                                        return;
                                    }
                                    // The field is cleared before release so that the body's
                                    // onPrepared, which waits while mIntroMediaPlayer is non-null,
                                    // stops waiting for this intro.
                                    mIntroMediaPlayer = null;
                                    player.release();
                                    try {
                                        if (!mPaused && mBackgroundMediaPlayer != null) {
                                            mBackgroundMediaPlayer.start();
                                        }
                                    } catch (IllegalStateException e) {
                                        if (Log.isShowDebugLog()) {
                                            Log.e(TAG, "playBackgroundMusic: error state");
                                        }
                                    }
                                }
                            });
                    this.mIntroMediaPlayer
                            .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    try {
                                        // The intro plays once; with looping off, its completion
                                        // callback fires and hands over to the body.
                                        mp.setLooping(false);
                                        // The prepared intro player is rewound and started.
                                        mp.seekTo(0);
                                        // If a pause came while it was preparing, the intro stays
                                        // prepared but silent, and resumeBackgroundMusic starts it
                                        // later because pausedLoopPointTick is 0 in intro mode.
                                        if (!mPaused) {
                                            mp.start();
                                        }
                                    } catch (IllegalStateException e) {
                                        if (Log.isShowDebugLog()) {
                                            Log.e(TAG, "playBackgroundMusic: error state");
                                        }
                                    }
                                }
                            });
                    this.mIntroMediaPlayer.prepareAsync();
                } catch (Exception e) {
                    if (Log.isShowDebugLog()) {
                        Log.e(TAG, "playBackgroundMusic: error state");
                    }
                }

                // The queue is emptied so that one addPlayMusiclist call plays its intro only
                // once.
                mutableArray.clear();

                result = true;
            }
        }

        return result;
    }

    /**
     * Picks one of three start paths: a fixed 500 ms fade when isFade is set, an intro followed by
     * a looping body when checkIntroFile finds a queued intro, and plain playback otherwise.
     * Example: addPlayMusiclist("a") followed by playBackgroundMusic("b", false, false) plays a
     * once and then loops b; with isLoop true, a is thrown away and b plays on its own.
     */
    public void playBackgroundMusic(final String pPath, final boolean isLoop, final boolean isFade) {
        if (this.mPaused) {
            this.mRequestPath = pPath;
        } else {
            // Cancelled before branching so that a pending delayed start or loop hand-off from an
            // earlier track cannot act on the new one.
            if (this.mIntroTimer != null) {
                this.mIntroTimer.cancel();
                this.mIntroTimer = null;
            }

            // The fade path does not call checkIntroFile, so a queued intro and an existing intro
            // player are left as they are.
            if (isFade) {
                playBackgroundMusicFade(500, pPath, isLoop);
            } else {
                boolean introFile = checkIntroFile(pPath, isLoop, isFade);
                if (introFile) {
                    playBackgroundMusicIntro(pPath);
                } else {
                    playBackgroundMusicNormal(pPath, isLoop);
                }
            }
        }
    }

    /**
     * startTime and endTime are in seconds and are passed unchanged to the loop-point player.
     */
    public void playIntroLoopMusic(final String pPath, float startTime, float endTime) {
        if (this.mPaused) {
            this.mRequestPath = pPath;
        } else {
            playBackgroundMusicLoopPoint(pPath, startTime, endTime);
        }
    }

    /**
     * Builds the body for an intro sequence. It loops from 0, and its onPrepared returns without
     * starting while the intro player still exists. pausedLoopPointTick 0 makes pause and resume
     * use plain pause and start.
     */
    public void playBackgroundMusicIntro(final String pPath) {

        this.mRequestPath = null;
        this.mIntroLoopCnt = false;
        this.pausedLoopPointTick = 0;

        if (this.mCurrentPath == null) {
            this.mBackgroundMediaPlayer = this.createMediaplayer(pPath);
            this.mCurrentPath = pPath;
        } else {
            if (this.mBackgroundMediaPlayer != null)
                this.mBackgroundMediaPlayer.release();
            this.mBackgroundMediaPlayer = this.createMediaplayer(pPath);
            this.mCurrentPath = pPath;
        }

        if (this.mBackgroundMediaPlayer == null) {
            if (Log.isShowDebugLog()) {
                Log.e(TAG, "playBackgroundMusic: background media player is null");
            }
        } else {
            try {
                this.mBackgroundMediaPlayer
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                try {
                                    // The body loops without end; only the intro plays once.
                                    mp.setLooping(true);
                                    mp.seekTo(0);

                                    // While an intro player exists, the body waits for it to
                                    // complete.
                                    if (mIntroMediaPlayer != null) {
                                        return;
                                    }

                                    // Reached only when no intro player is left at prepare time.
                                    // Playback starts at once, and the timer calls start again
                                    // after one track length in ms unless the music is paused or
                                    // the player is gone.
                                    final int duration = mp.getDuration();
                                    mIntroTimer = new Timer();
                                    mIntroTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            if (!mPaused && mBackgroundMediaPlayer != null) {
                                                mBackgroundMediaPlayer.start();
                                            }
                                        }
                                    }, duration);

                                    mp.start();
                                } catch (IllegalStateException e) {
                                    if (Log.isShowDebugLog()) {
                                        Log.e(TAG, "playBackgroundMusic: error state");
                                    }
                                }
                            }
                        });
                this.mBackgroundMediaPlayer.prepareAsync();
                // mPaused is cleared only when the listener setup and prepareAsync did not throw.
                mPaused = false;
            } catch (Exception e) {
                if (Log.isShowDebugLog()) {
                    Log.e(TAG, "playBackgroundMusic: error state");
                }
            }

        }
    }

    /**
     * Plain playback: a fresh player on pPath, started from 0 once prepared, looping as isLoop
     * says. mIntroMediaPlayer is not touched here.
     */
    public void playBackgroundMusicNormal(final String pPath, final boolean isLoop) {

        this.mRequestPath = null;
        this.mIntroLoopCnt = false;
        // pausedLoopPointTick 0 makes pause and resume use plain pause and start rather than
        // rebuilding the players.
        this.pausedLoopPointTick = 0;

        if (this.mCurrentPath == null) {
            this.mBackgroundMediaPlayer = this.createMediaplayer(pPath);
            this.mCurrentPath = pPath;
        } else {
            if (this.mBackgroundMediaPlayer != null)
                this.mBackgroundMediaPlayer.release();
            this.mBackgroundMediaPlayer = this.createMediaplayer(pPath);
            this.mCurrentPath = pPath;
        }

        if (this.mBackgroundMediaPlayer == null) {
            if (Log.isShowDebugLog()) {
                Log.e(TAG, "playBackgroundMusic: background media player is null");
            }
        } else {
            try {
                this.mBackgroundMediaPlayer
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                try {
                                    // isLoop is read when the player becomes ready, not when this
                                    // method runs.
                                    mp.setLooping(isLoop);
                                    mp.seekTo(0);
                                    mp.start();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                this.mBackgroundMediaPlayer.prepareAsync();
                mPaused = false;
            } catch (Exception e) {
                if (Log.isShowDebugLog()) {
                    Log.e(TAG, "playBackgroundMusic: error state");
                }
            }

        }
    }

    /**
     * Loop-point playback with two players on the same file. The first plays from 0. At endTime
     * minus 50 ms, and then once per loop length, the timer calls manualPlayLoop, which starts the
     * idle player at the loop start. Example: start 2.0 s and end 10.0 s give a loop start of 2000
     * ms and a loop length of 8000 ms; the first hand-off comes at 9950 ms, then every 8000 ms.
     */
    public void playBackgroundMusicLoopPoint(final String pPath,
                                             final float startTime,
                                             final float endTime) {

        this.mRequestPath = null;
        // -1 marks loop-point mode for pauseBackgroundMusic.
        this.pausedLoopPointTick = -1;
        this.mIntroLoopCnt = false;

        if (mIntroTimer != null) {
            mIntroTimer.cancel();
            mIntroTimer = null;
        }

        if (this.mCurrentPath == null) {
            this.mBackgroundMediaPlayer = this.createMediaplayer(pPath);
            this.mCurrentPath = pPath;
            // The second player is only prepared; manualPlayLoop starts it at the first hand-off,
            // because mIntroLoopCnt starts out false.
            this.mIntroMediaPlayer = this.createMediaplayer(pPath);
        } else {
            if (this.mBackgroundMediaPlayer != null)
                this.mBackgroundMediaPlayer.release();
            if (this.mIntroMediaPlayer != null)
                this.mIntroMediaPlayer.release();
            this.mBackgroundMediaPlayer = this.createMediaplayer(pPath);
            this.mCurrentPath = pPath;
            this.mIntroMediaPlayer = this.createMediaplayer(pPath);
        }

        if (this.mBackgroundMediaPlayer == null || this.mIntroMediaPlayer == null) {
            if (Log.isShowDebugLog()) {
                Log.e(TAG, "playBackgroundMusic: background media player is null");
            }
        } else {
            try {
                this.mBackgroundMediaPlayer
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                try {
                                    mp.setLooping(false);
                                    mp.seekTo(0);

                                    // The loop points are stored before the timer is scheduled,
                                    // because the schedule call below reads getmLoopDuration for
                                    // its period.
                                    setmStartLoopPoint(startTime);
                                    setmLoopDuration(endTime - startTime);

                                    // An earlier timer is cancelled so that only this one drives
                                    // the hand-offs.
                                    if (mIntroTimer != null) {
                                        mIntroTimer.cancel();
                                        mIntroTimer = null;
                                    }

                                    mIntroTimer = new Timer();
                                    // The 50 ms taken off the first delay starts the second player
                                    // just before the first reaches endTime. The period is the
                                    // loop length, raised to at least 1 ms by getmLoopDuration.
                                    mIntroTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            manualPlayLoop();
                                        }
                                    }, ((long) (endTime * 1000) - 50), getmLoopDuration());

                                    mp.start();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                this.mIntroMediaPlayer
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                try {
                                    // The second player only has looping turned off here;
                                    // manualPlayLoop seeks it and starts it.
                                    mp.setLooping(false);
                                } catch (IllegalStateException e) {
                                    if (Log.isShowDebugLog()) {
                                        Log.e(TAG, "playBackgroundMusic: error state");
                                    }
                                }
                            }
                        });


                mPaused = false;
                // Both players prepare at the same time; only the first one's onPrepared starts
                // playback and arms the timer.
                this.mBackgroundMediaPlayer.prepareAsync();
                this.mIntroMediaPlayer.prepareAsync();
            } catch (Exception e) {
                if (Log.isShowDebugLog()) {
                    Log.e(TAG, "playBackgroundMusic: error state");
                }
            }
        }
    }

    /**
     * One hand-off of the loop-point cycle. The idle player seeks to the loop start, takes the
     * stored volume and starts. The outgoing player is turned down to 0.1 and, 350 ms later,
     * released and replaced by a newly prepared player on mCurrentPath, ready for the next
     * hand-off. mIntroLoopCnt records which player is now sounding.
     */
    private void manualPlayLoop() {

        // Does nothing while either player field is null, for example after a loop-mode pause has
        // released them.
        if (mBackgroundMediaPlayer != null && mIntroMediaPlayer != null) {
            if (mIntroLoopCnt) {
                try {
                    mBackgroundMediaPlayer.seekTo(getmStartLoopPoint());
                    mBackgroundMediaPlayer.setVolume(mLeftVolume, mRightVolume);
                    mBackgroundMediaPlayer.start();

                    mIntroLoopCnt = false;

                    // The outgoing player is turned down, not stopped, so it keeps sounding
                    // quietly for the 350 ms before its release; when the stored volume is zero,
                    // or there is no body player, it is left as it is.
                    if (getBackgroundVolume() > 0.0f && mIntroMediaPlayer != null) {
                        mIntroMediaPlayer.setVolume(0.1f, 0.1f);
                    }

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // The new player gets no prepared listener, so it is prepared with the stored
                // volume and stays silent until the next hand-off starts it.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            if (mIntroMediaPlayer != null) {
                                mIntroMediaPlayer.release();
                                mIntroMediaPlayer = createMediaplayer(mCurrentPath);
                                mIntroMediaPlayer.prepareAsync();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 350);
            } else {
                try {
                    mIntroMediaPlayer.seekTo(getmStartLoopPoint());
                    mIntroMediaPlayer.setVolume(mLeftVolume, mRightVolume);
                    mIntroMediaPlayer.start();

                    mIntroLoopCnt = true;

                    if (getBackgroundVolume() > 0.0f && mBackgroundMediaPlayer != null) {
                        mBackgroundMediaPlayer.setVolume(0.1f, 0.1f);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // Same replacement for the body player, which became the outgoing one in this
                // branch.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            if (mBackgroundMediaPlayer != null) {
                                mBackgroundMediaPlayer.release();
                                mBackgroundMediaPlayer = createMediaplayer(mCurrentPath);
                                mBackgroundMediaPlayer.prepareAsync();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 350);
            }
        }

    }

    /**
     * Replaces any queued intro, so the list never holds more than one path; the next
     * playBackgroundMusic call that neither loops nor fades plays it as an intro.
     */
    public void addPlayMusiclist(String filepath) {
        mutableArray.clear();
        mutableArray.add( new String(filepath));
    }

    /**
     * Drops a queued intro without touching the players.
     */
    public void resetPlayMusiclist() {
        mutableArray.clear();
    }

    /**
     * A fading stop runs stop(500), which fades the body out in 100 steps of 5 ms. In both cases
     * the queued intro is thrown away and the loop timer cancelled.
     */
    public void stopBackgroundMusic(boolean isFade) {

        if (isFade) {
            stop(500);
        } else {
            // The release is delayed 350 ms and happens only for the players current at this call
            // that are still current and reported as playing. A player that is paused or still
            // preparing is kept.
            final MediaPlayer stoppingBackground = this.mBackgroundMediaPlayer;
            final MediaPlayer stoppingIntro = this.mIntroMediaPlayer;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (mBackgroundMediaPlayer == stoppingBackground && isBackgroundMusicPlaying()) {
                            mBackgroundMediaPlayer.release();
                            mBackgroundMediaPlayer = null;
                        }

                        if (mIntroMediaPlayer == stoppingIntro && isIntroMusicPlaying()) {
                            mIntroMediaPlayer.release();
                            mIntroMediaPlayer = null;
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }, 350);
            // The immediate path clears mPaused at once; the fading path leaves it as it is.
            this.mPaused = false;
        }

        // Clear url array.
        if (!mutableArray.isEmpty()) {
            mutableArray.clear();
        }

        // Cancelling here ends a loop-point cycle or a pending delayed start, so no timer task
        // starts the track again after the stop.
        if (mIntroTimer != null) {
            mIntroTimer.cancel();
            mIntroTimer = null;
        }
    }

    /**
     * Does nothing while already paused or paused from the web view. In loop-point mode the
     * position of the sounding player is saved in pausedLoopPointTick, and both players and the
     * timer are torn down for resume to rebuild. Otherwise, each player that is playing is paused.
     */
    public void pauseBackgroundMusic() {
        if (!this.mPaused && !this.mPausedFromWebView) {
            this.mPaused = true;
            if (this.pausedLoopPointTick == -1) {
                if (mIntroLoopCnt) {
                    if (isIntroMusicPlaying()) {
                        // The position is read before release, because a released player cannot
                        // report it.
                        this.pausedLoopPointTick = mIntroMediaPlayer.getCurrentPosition();
                        mIntroMediaPlayer.release();
                        mIntroMediaPlayer = null;

                        if (mBackgroundMediaPlayer != null) {
                            mBackgroundMediaPlayer.release();
                            mBackgroundMediaPlayer = null;
                        }
                    }
                } else {
                    if (isBackgroundMusicPlaying()) {
                        this.pausedLoopPointTick = mBackgroundMediaPlayer.getCurrentPosition();
                        mBackgroundMediaPlayer.release();
                        mBackgroundMediaPlayer = null;

                        if (mIntroMediaPlayer != null) {
                            mIntroMediaPlayer.release();
                            mIntroMediaPlayer = null;
                        }
                    }
                }

                // The timer is cancelled even when the expected player was not playing; in that
                // case no position is saved and pausedLoopPointTick stays -1.
                if (mIntroTimer != null) {
                    mIntroTimer.cancel();
                    mIntroTimer = null;
                }
            } else {
                if (this.isBackgroundMusicPlaying()) {
                    this.mBackgroundMediaPlayer.pause();
                }
                if (this.isIntroMusicPlaying()) {
                    this.mIntroMediaPlayer.pause();
                }
            }
        }
    }

    /**
     * Undoes pauseBackgroundMusic. A saved loop position above 0 makes it rebuild both players on
     * mCurrentPath; it then starts the one that was sounding at that position and arms the loop
     * timer again. Otherwise a paused intro is started in place of the body, or the body is
     * started. mPaused is cleared unless the web-view flag blocks the whole call.
     */
    public void resumeBackgroundMusic() {
        if (!this.mPausedFromWebView) {
            if (this.pausedLoopPointTick > 0) {
                this.mBackgroundMediaPlayer = this.createMediaplayer(this.mCurrentPath);
                this.mIntroMediaPlayer = this.createMediaplayer(this.mCurrentPath);

                // mIntroLoopCnt still names the player that was sounding at the pause, so the same
                // role resumes and manualPlayLoop's turn-taking carries on from there.
                if (mIntroLoopCnt) {
                    if ((this.mIntroMediaPlayer != null) && this.mPaused && (this.mBackgroundMediaPlayer != null)) {
                        try {
                            this.mIntroMediaPlayer
                                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            try {
                                                mp.setLooping(false);
                                                mp.seekTo(pausedLoopPointTick);

                                                // The timer is armed before start, with a first
                                                // delay equal to the time left until the loop end;
                                                // see restartManualLoopTimer.
                                                restartManualLoopTimer();

                                                mp.start();

                                                // -1 puts the player back in loop-point mode, so the
                                                // next pause saves a position again.
                                                pausedLoopPointTick = -1;
                                            } catch (IllegalStateException e) {
                                                if (Log.isShowDebugLog()) {
                                                    Log.e(TAG, "playBackgroundMusic: error state");
                                                }
                                            }
                                        }
                                    });
                            this.mIntroMediaPlayer.prepareAsync();
                            // The other player is only prepared; it stays idle until the next
                            // hand-off.
                            this.mBackgroundMediaPlayer.prepareAsync();
                        } catch (IllegalStateException e) {
                            if (Log.isShowDebugLog()) {
                                Log.e(TAG, "playBackgroundMusic: error state");
                            }
                        }
                    }
                } else {
                    if ((this.mBackgroundMediaPlayer != null) && this.mPaused && (this.mIntroMediaPlayer != null)) {
                        try {
                            this.mBackgroundMediaPlayer
                                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            try {
                                                mp.setLooping(false);
                                                mp.seekTo(pausedLoopPointTick);

                                                restartManualLoopTimer();

                                                mp.start();

                                                pausedLoopPointTick = -1;
                                            } catch (IllegalStateException e) {
                                                if (Log.isShowDebugLog()) {
                                                    Log.e(TAG, "playBackgroundMusic: error state");
                                                }
                                            }
                                        }
                                    });
                            this.mBackgroundMediaPlayer.prepareAsync();
                            this.mIntroMediaPlayer.prepareAsync();
                        } catch (IllegalStateException e) {
                            if (Log.isShowDebugLog()) {
                                Log.e(TAG, "playBackgroundMusic: error state");
                            }
                        }
                    }
                }
            } else {
                // An intro that is still on resumes in place of the body.
                if ((this.mIntroMediaPlayer != null) && this.mPaused && (this.pausedLoopPointTick == 0)) {
                    try {
                        this.mIntroMediaPlayer.start();
                    } catch (IllegalStateException e) {
                        if (Log.isShowDebugLog()) {
                            Log.e(TAG, "playBackgroundMusic: error state");
                        }
                    }
                } else if ((this.mBackgroundMediaPlayer != null) && this.mPaused) {
                    this.mBackgroundMediaPlayer.start();
                }
            }

            this.mPaused = false;
        }
    }

    /**
     * Arms the loop timer again after a resume. The first delay is loop length plus loop start
     * minus the saved position, which is the ms left until the loop end, and it falls back to 10
     * ms when that is not positive. Unlike the first start, no 50 ms lead is taken off. Example:
     * start 2000, length 8000, paused at 7000 gives 3000 ms; paused at 10500 gives 10 ms. Later
     * ticks follow once per loop length.
     */
    private void restartManualLoopTimer() {
        mIntroTimer = new Timer();
        mIntroTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                manualPlayLoop();
            }
        }, ((getmLoopDuration() + getmStartLoopPoint() - pausedLoopPointTick) > 0) ?
                (getmLoopDuration() + getmStartLoopPoint() - pausedLoopPointTick) :
                10, getmLoopDuration());
    }

    /**
     * The flag is set after the pause, because pauseBackgroundMusic does nothing while it is set.
     */
    public void pauseBackgroundMusicFromWebView(){
        this.pauseBackgroundMusic();
        this.mPausedFromWebView = true;
    }

    /**
     * The flag is cleared first for the same reason: resumeBackgroundMusic returns at once while
     * it is set. A plain resume during a web-view pause is therefore ignored.
     */
    public void resumeBackgroundMusicFromWebView(){
        this.mPausedFromWebView = false;
        this.resumeBackgroundMusic();
    }

    /**
     * Restarts the current track from 0 by replacing the body player rather than seeking. Looping
     * is not set on the new player. It plays even if paused, clears mPaused, and does nothing when
     * there is no body player.
     */
    public void rewindBackgroundMusic() {
        if (this.mBackgroundMediaPlayer != null) {
            this.mBackgroundMediaPlayer.release();
            this.mBackgroundMediaPlayer = this.createMediaplayer(this.mCurrentPath);

            /* Set the player to start from the beginning. */
            try {
                this.mBackgroundMediaPlayer
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                try {
                                    mp.seekTo(0);
                                    mp.start();
                                } catch (IllegalStateException e) {
                                    if (Log.isShowDebugLog()) {
                                        Log.e(TAG, "playBackgroundMusic: error state");
                                    }
                                }
                            }
                        });
                this.mBackgroundMediaPlayer.prepareAsync();
                this.mPaused = false;
            } catch (Exception e) {
                if (Log.isShowDebugLog()) {
                    Log.e(TAG, "rewindBackgroundMusic: error state");
                }
            }
        }
    }

    /**
     * False when there is no player. A player whose isPlaying throws IllegalStateException is
     * released and the field cleared, so this query can itself drop the current player.
     */
    public boolean isBackgroundMusicPlaying() {
        boolean ret = false;

        if (this.mBackgroundMediaPlayer == null) {
            ret = false;
        } else {
            try {
                ret = this.mBackgroundMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();

                if (this.mBackgroundMediaPlayer != null) {
                    this.mBackgroundMediaPlayer.release();
                    this.mBackgroundMediaPlayer = null;
                }
            }
        }

        return ret;
    }

    /**
     * Same check and clean-up as isBackgroundMusicPlaying, for the intro player.
     */
    public boolean isIntroMusicPlaying() {
        boolean ret = false;

        if (this.mIntroMediaPlayer == null) {
            ret = false;
        } else {
            try {
                ret = this.mIntroMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();

                if (this.mIntroMediaPlayer != null) {
                    this.mIntroMediaPlayer.release();
                    this.mIntroMediaPlayer = null;
                }
            }
        }

        return ret;
    }

    public boolean isOggFile() {
        return this.isOggFile;
    }

    /**
     * Both players are released and the loop timer is cancelled before the fields are reset;
     * initData sets both player fields to null.
     */
    public void end() {
        if (this.mBackgroundMediaPlayer != null)
            this.mBackgroundMediaPlayer.release();
        if (this.mIntroMediaPlayer != null)
            this.mIntroMediaPlayer.release();
        if (this.mIntroTimer != null) {
            this.mIntroTimer.cancel();
            this.mIntroTimer = null;
        }
        // initData also restores the 0.5 volume and clears the paths and loop points; the queued
        // intro list, iVolume, pausedLoopPointTick and mIntroLoopCnt keep their values.
        this.initData();
    }

    // ===========================================================
    // Get & Set
    // ===========================================================

    public float getBackgroundVolume() {
        // Reports 0 when there is no body player, even though the stored volume is kept; otherwise
        // it returns the mean of the stored channels, not the level scaled by a fade.
        if (this.mBackgroundMediaPlayer == null) {
            return 0.0f;
        } else {
            return (this.mLeftVolume + this.mRightVolume) / 2;
        }
    }

    /**
     * Clamps to 0..1, so 1.4 becomes 1.0 and -0.2 becomes 0.0, stores the result for both channels
     * and applies it to whichever players exist. A fade in progress replaces it on its next step
     * with the new value times the fade gain.
     */
    public void setBackgroundVolume(float pVolume) {
        if (pVolume < FLOAT_VOLUME_MIN) {
            pVolume = FLOAT_VOLUME_MIN;
        }
        if (pVolume > FLOAT_VOLUME_MAX) {
            pVolume = FLOAT_VOLUME_MAX;
        }
        this.mLeftVolume = this.mRightVolume = pVolume;
        /*
         * This may throw some illegalStateException but it should be absorbed
         * anyway due to the current implementation.
         */
        try {
            if (this.mBackgroundMediaPlayer != null) {
                this.mBackgroundMediaPlayer.setVolume(this.mLeftVolume, this.mRightVolume);
            }

            if (this.mIntroMediaPlayer != null) {
                this.mIntroMediaPlayer.setVolume(this.mLeftVolume, this.mRightVolume);
            }
        } catch (IllegalStateException e) {
            if (Log.isShowDebugLog()) {
                Log.e(TAG, "playBackgroundMusic: error state");
            }
        }
    }

    private void initData() {
        this.mLeftVolume = 0.5f;
        this.mRightVolume = 0.5f;

        this.mBackgroundMediaPlayer = null;
        this.mIntroMediaPlayer = null;

        this.mPaused = false;
        this.mCurrentPath = null;
        this.mRequestPath = null;
        this.setmStartLoopPoint(0);
        this.setmLoopDuration(0);
        this.mPausedFromWebView = false;
    }

    /**
     * A path starting with '/' is opened as a file; anything else is opened as an app asset. The
     * player gets the shared error listener and the stored volume but is not prepared. On any
     * exception null is returned, so callers must check for it.
     */
    private MediaPlayer createMediaplayer(final String pPath) {
        MediaPlayer mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnErrorListener(this.mErrorListener);
        try {
            if (pPath.startsWith("/")) {
                final FileInputStream fis = new FileInputStream(pPath);
                mediaPlayer.setDataSource(fis.getFD());
                // The stream is closed once setDataSource has taken the descriptor; MediaPlayer
                // allows the caller to close it after that call returns.
                fis.close();
            } else {
                // An asset is read through its start offset and length, because the descriptor can
                // span more than this one file.
                final AssetFileDescriptor assetFileDescritor = this.mContext.getAssets().openFd(pPath);
                mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(),
                        assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());
            }
            mediaPlayer.setVolume(this.mLeftVolume, this.mRightVolume);
        } catch (final Exception e) {
            mediaPlayer = null;
            if (Log.isShowDebugLog()) {
                Log.e(TAG, "error: " + e.getMessage());
            }
        }

        return mediaPlayer;
    }

    /**
     * True when the asset folder bgm_ogg has at least one entry; an IOException gives false.
     */
    private boolean isOggFileFromAssets() {
        try {
            String[] list =  this.mContext.getAssets().list("bgm_ogg");
            if(list.length > 0) {
                return true;
            }
        } catch (IOException e) {
            if (Log.isShowDebugLog())
                Log.e(TAG,"error: " +  e.getMessage());
        }

        return false;
    }

    /**
     * Returning false from onError lets MediaPlayer go on to call the player's completion
     * listener, which is how a failing intro still hands over to the body.
     */
    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (Log.isShowDebugLog()) {
                Log.e(TAG, "playBackgroundMusic: error state");
            }
            return false;
        }
    };

    /**
     * Play BGM
     * @param fadeDuration
     */
    public void play(final int fadeDuration) {
        // Fade-in: with a positive duration the level starts at 0 and a daemon timer adds 1 until
        // it reaches 100; otherwise the level is set to 100 at once. The body player must exist,
        // because start is called on it directly.
        if (fadeDuration > 0) {
            this.iVolume = INT_VOLUME_MIN;
        } else {
            this.iVolume = INT_VOLUME_MAX;
        }

        // Applies the starting level before start, so the first sound comes out at that level.
        updateVolume(0);

        if (!isBackgroundMusicPlaying()) {
            this.mBackgroundMediaPlayer.start();
        }

        if (fadeDuration > 0) {
            final Timer timer = new Timer(true);
            final TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    updateVolume(1);
                    if (iVolume == INT_VOLUME_MAX) {
                        timer.cancel();
                        timer.purge();
                    }
                }
            };
            // The step interval is the duration divided by 100. Example: play(1000) gives 10 ms
            // steps, about 1 s in all; durations under 100 divide to 0 and are raised to 1,
            // because Timer needs a positive period.
            int delay = fadeDuration / INT_VOLUME_MAX;
            if (delay == 0) delay = 1;
            timer.schedule(timerTask, delay, delay);
        }
    }

    /**
     * Pause BGM
     * @param fadeDuration
     */
    public void pause(final int fadeDuration) {
        // Fade-out pause: the level starts at 100 and steps down, and at 0 the body is paused and
        // the timer ended. With a duration of 0 or less the level drops to 0 at once and mutes the
        // players, but nothing is paused. mPaused is not set here.
        if (fadeDuration > 0) {
            this.iVolume = INT_VOLUME_MAX;
        } else {
            this.iVolume = INT_VOLUME_MIN;
        }

        updateVolume(0);

        if (fadeDuration > 0) {
            final Timer timer = new Timer(true);
            final TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    updateVolume(-1);
                    if (iVolume == INT_VOLUME_MIN) {
                        if (isBackgroundMusicPlaying()) {
                            mBackgroundMediaPlayer.pause();
                        }
                        timer.cancel();
                        timer.purge();
                    }
                }
            };
            int delay = fadeDuration / INT_VOLUME_MAX;
            if (delay == 0) delay = 1;
            timer.schedule(timerTask, delay, delay);
        }
    }

    /**
     * Stop BGM
     * @param fadeDuration
     */
    public void stop(final int fadeDuration) {
        // Fade-out stop: the level steps from 100 down to 0, then the body is released if it is
        // still playing. With a duration of 0 or less the players are only muted.
        if (fadeDuration > 0) {
            this.iVolume = INT_VOLUME_MAX;
        } else {
            this.iVolume = INT_VOLUME_MIN;
        }

        updateVolume(0);

        if (fadeDuration > 0) {
            // The fade stops at once if another track has replaced this player.
            final MediaPlayer stopping = this.mBackgroundMediaPlayer;
            final Timer timer = new Timer(true);
            final TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mBackgroundMediaPlayer != stopping) {
                        timer.cancel();
                        return;
                    }
                    updateVolume(-1);
                    // At level 0 the player is released only if it is still playing; a paused
                    // player stays in the field, silent.
                    if (iVolume == INT_VOLUME_MIN) {
                        if (isBackgroundMusicPlaying()) {
                            mBackgroundMediaPlayer.release();
                            mBackgroundMediaPlayer = null;
                        }
                        timer.cancel();
                        timer.purge();
                    }
                }
            };
            int delay = fadeDuration / INT_VOLUME_MAX;
            if (delay == 0) delay = 1;
            timer.schedule(timerTask, delay, delay);
        }
    }

    /**
     * Play BGM with fade in
     * @param fadeDuration
     * @param pPath
     * @param isLoop
     */
    public void playBackgroundMusicFade(final int fadeDuration, final String pPath, final boolean isLoop) {

        this.mRequestPath = null;

        // With no current path or no player, the player is created once, released, and created
        // again before it is prepared. Once a track has been set and a player exists, the request
        // goes through restart with a 500 ms fade-out instead.
        if (this.mCurrentPath == null || this.mBackgroundMediaPlayer == null) {
            this.mBackgroundMediaPlayer = this.createMediaplayer(pPath);
            this.mCurrentPath = pPath;
            if (this.mBackgroundMediaPlayer == null) {
                if (Log.isShowDebugLog()) {
                    Log.e(TAG, "playBackgroundMusic: background media player is null");
                }
            } else {
                this.mBackgroundMediaPlayer.release();
                this.mBackgroundMediaPlayer = this.createMediaplayer(this.mCurrentPath);

                try {
                    this.mBackgroundMediaPlayer
                            .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    try {
                                        mp.setLooping(isLoop);
                                        mp.seekTo(0);
                                        // play(1000) starts at level 0 and rises in 100 steps of
                                        // 10 ms; looping and the seek to 0 are set first so the
                                        // fade covers the start of the track.
                                        play(1000);
                                    } catch (IllegalStateException e) {
                                        if (Log.isShowDebugLog()) {
                                            Log.e(TAG, "playBackgroundMusic: error state");
                                        }
                                    }
                                }
                            });
                    this.mBackgroundMediaPlayer.prepareAsync();
                    mPaused = false;
                } catch (Exception e) {
                    if (Log.isShowDebugLog()) {
                        Log.e(TAG, "playBackgroundMusic: error state");
                    }
                }
            }
        } else {
            restart(500, pPath, isLoop);
        }
    }

    /**
     * Restart BGM, stop and play
     * @param fadeDuration
     * @param pPath
     * @param isLoop
     */
    public void restart(final int fadeDuration, final String pPath, final boolean isLoop) {
        // Fades out to a new track. When a body player exists, the level falls from 100 to 0 in
        // steps of duration/100 ms. The old player is then reset if still playing, released, and
        // replaced by a player on pPath that fades in with play(500) once prepared. Without a body
        // player nothing happens; with a duration of 0 or less the player is only muted.
        if (this.mBackgroundMediaPlayer != null) {

            if (fadeDuration > 0) {
                this.iVolume = INT_VOLUME_MAX;
            } else {
                this.iVolume = INT_VOLUME_MIN;
            }

            updateVolume(0);

            if (fadeDuration > 0) {
                final Timer timer = new Timer(true);
                final TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        updateVolume(-1);
                        if (iVolume == INT_VOLUME_MIN) {
                            if (isBackgroundMusicPlaying()) {
                                mBackgroundMediaPlayer.reset();
                            }
                            timer.cancel();
                            timer.purge();

                            // The old player is released whether or not it was playing, and the
                            // new player is built on the timer thread.
                            mBackgroundMediaPlayer.release();

                            mBackgroundMediaPlayer = createMediaplayer(pPath);
                            mCurrentPath = pPath;
                            if (mBackgroundMediaPlayer == null) {
                                if (Log.isShowDebugLog()) {
                                    Log.e(TAG, "playBackgroundMusic: background media player is null");
                                }
                            } else {

                                try {
                                    mBackgroundMediaPlayer
                                            .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mp) {
                                                    try {
                                                        mp.setLooping(isLoop);
                                                        // play(500) fades the new track in over 100 steps of
                                                        // 5 ms.
                                                        play(500);
                                                    } catch (IllegalStateException e) {
                                                        if (Log.isShowDebugLog()) {
                                                            Log.e(TAG, "playBackgroundMusic: error state");
                                                        }
                                                    }
                                                }
                                            });
                                    mBackgroundMediaPlayer.prepareAsync();
                                    mPaused = false;
                                } catch (Exception e) {
                                    if (Log.isShowDebugLog()) {
                                        Log.e(TAG, "playBackgroundMusic: error state");
                                    }
                                }
                            }
                        }
                    }
                };
                int delay = fadeDuration / INT_VOLUME_MAX;
                if (delay == 0) delay = 1;
                timer.schedule(timerTask, delay, delay);
            }
        }
    }

    /**
     * Adds change to iVolume and clamps it to 0..100, so updateVolume(0) just applies the current
     * level. The gain then scales the stored volume of each existing player.
     */
    private void updateVolume(final int change) {
        this.iVolume = this.iVolume + change;
        if (this.iVolume < INT_VOLUME_MIN) {
            this.iVolume = INT_VOLUME_MIN;
        } else if (this.iVolume > INT_VOLUME_MAX) {
            this.iVolume = INT_VOLUME_MAX;
        }
        // Gain = 1 - ln(100 - level) / ln(100). Level 0 gives 0, 50 about 0.15, 90 gives 0.5, 99
        // gives 1.0, so most of the rise comes in the last steps. At 100, ln(0) is negative
        // infinity, the gain comes out infinite, and the clamp below turns it into 1.
        float fVolume = 1.0f - (float) Math.log(INT_VOLUME_MAX - this.iVolume) / (float) Math.log(INT_VOLUME_MAX);
        if (fVolume < FLOAT_VOLUME_MIN) {
            fVolume = FLOAT_VOLUME_MIN;
        } else if (fVolume > FLOAT_VOLUME_MAX) {
            fVolume = FLOAT_VOLUME_MAX;
        }

        // The step scales the stored volume, so a fade ends at the volume the game set.
        if (this.mBackgroundMediaPlayer != null) {
            this.mBackgroundMediaPlayer.setVolume(fVolume * this.mLeftVolume, fVolume * this.mRightVolume);
        }

        if (this.mIntroMediaPlayer != null) {
            this.mIntroMediaPlayer.setVolume(fVolume * this.mLeftVolume, fVolume * this.mRightVolume);
        }
    }

    /**
     * Loop start in whole ms, truncated from the stored float.
     */
    public int getmStartLoopPoint() {
        return (int)mStartLoopPoint;
    }

    /**
     * Takes seconds and stores ms: 2.5 becomes 2500.0.
     */
    public void setmStartLoopPoint(float startLoopPoint) {
        this.mStartLoopPoint = startLoopPoint * 1000;
    }

    /**
     * Loop length in whole ms, raised to 1 when zero or negative so the Timer period stays
     * positive; Timer rejects a period of 0 or less.
     */
    public int getmLoopDuration() {
        int result = (int)mLoopDuration;
        return (result <= 0) ? 1 : result;
    }

    /**
     * Takes seconds; initData passes 0, which getmLoopDuration then reports as 1.
     */
    public void setmLoopDuration(float loopDuration) {
        this.mLoopDuration = loopDuration * 1000;
    }
}
