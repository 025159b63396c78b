/*
 * Plays one video at a time on a SurfaceView that it adds to a parent view, driven by a small
 * state machine. play resets everything, records the request, adds a surface and a MediaPlayer and
 * sets REQUESTED. The data source is only set once surfaceCreated fires; prepareAsync then moves
 * to PREPARING, and onPrepared seeks to the saved position and starts. A web-view pause keeps the
 * player at PAUSED, while pause releases player and surface but keeps the file and position so
 * replay can rebuild them. Completion or any setup failure resets the state and posts the
 * requested completion Runnable.
 */
package jp.obtarel.dot;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class VideoViewController implements SurfaceHolder.Callback,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	private static final String TAG = "VideoViewController";

	public interface Callback {
		void videoViewVisibleChanged(boolean isShown);
	}

	enum State {
		STOPPED, REQUESTED, PREPARING, STARTED, PAUSED
	}

	private State state;
	private Context context;
	private ViewGroup parentView;
	private ViewGroup.LayoutParams layoutParams;
	private float volume = 0.5f;
	private SurfaceView surfaceView;
	/**
	 * Whether the current surface is live; replay skips starting while it is false.
	 */
	private boolean surfaceExist = false;

	private MediaPlayer mediaPlayer;

	private String requestedFile;
	private boolean useCache;
	private Runnable requestedCompletionCallback;
	private int currentPlayPosition = 0;
	/**
	 * Set only by pauseFromWebview. It makes onPrepared and surfaceCreated stay paused, and it
	 * gates replayFromWebview.
	 */
	private boolean isPausedFromWebView = false;

	Callback callback;
	/**
	 * Handler bound to the constructing thread's looper; visibility callbacks and the completion
	 * Runnable are posted there.
	 */
	private Handler handler = new Handler();

	public VideoViewController(Context context, ViewGroup parentView,
			ViewGroup.LayoutParams layoutParams, Callback callback) {
		this.context = context;
		this.parentView = parentView;
		this.layoutParams = layoutParams;
		this.callback = callback;
		state = State.STOPPED;
	}

	public void play(String requestedFile, boolean useCache,
			int currentPlayPosition, Runnable requestedCompletionCallback) {
		DotCrittercism.enterFunction();
		// Tearing down the previous player posts a hidden notification if a surface existed,
		// before the visible one below.
		safeReset();

		this.requestedFile = requestedFile;
		this.useCache = useCache;
		this.currentPlayPosition = currentPlayPosition;

		this.requestedCompletionCallback = requestedCompletionCallback;
		this.state = State.REQUESTED;
		// Playback cannot begin here; the new surface's surfaceCreated calls startIfRequested.
		createSurfaceView();
		createMediaPlayer();

		notifyVideoViewVisibleChanged(true);
	}

	public void playFromWebView(String requestedFile, boolean useCache,
			int currentPlayPosition, Runnable requestedCompletionCallback) {

		isPausedFromWebView = false;
		play(requestedFile, useCache, currentPlayPosition,
				requestedCompletionCallback);
	}

	private void notifyVideoViewVisibleChanged(final boolean isVisible) {
		if (callback != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					callback.videoViewVisibleChanged(isVisible);
				}
			});
		}

	}

	private void createSurfaceView() {
		DotCrittercism.enterFunction();
		surfaceView = new SurfaceView(context);
		surfaceView.setLayoutParams(layoutParams);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().addCallback(this);
		surfaceView.setZOrderMediaOverlay(true);
		parentView.addView(surfaceView);
	}

	private void createMediaPlayer() {
		DotCrittercism.enterFunction();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setVolume(volume, volume);
	}

	/**
	 * useCache selects a filesystem path; otherwise requestedFile is an asset name opened through
	 * AssetFileDescriptor. Any failure ends playback as if it had completed, so the caller's
	 * completion Runnable still runs.
	 */
	private void startIfRequested() {
		DotCrittercism.enterFunction();
		if (state != State.REQUESTED) {
			return;
		}
		try {
			if (useCache) {
				mediaPlayer.setDataSource(requestedFile);
			} else {
				AssetFileDescriptor afd = context.getAssets().openFd(
						requestedFile);
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
			}
			mediaPlayer.prepareAsync();

			state = State.PREPARING;
		} catch (Exception e) {
			e.printStackTrace();

			// call complete media
			onCompletion(mediaPlayer);
		}
	}

	/**
	 * Keeps currentPlayPosition, volume and isPausedFromWebView; only the request and the player
	 * are dropped.
	 */
	private void safeReset() {
		DotCrittercism.enterFunction();
		releasePlayer();
		requestedFile = null;
		requestedCompletionCallback = null;
		state = State.STOPPED;
	}

	private void releasePlayer() {
		DotCrittercism.enterFunction();
		if (mediaPlayer != null) {
			mediaPlayer.setOnPreparedListener(null);
			mediaPlayer.setOnCompletionListener(null);
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (surfaceView != null) {
			surfaceView.getHolder().removeCallback(this);
			parentView.removeView(surfaceView);
			surfaceView = null;

			notifyVideoViewVisibleChanged(false);
		}
	}

	/**
	 * 最初から播放したい場合
	 */
	public void stop() {
		DotCrittercism.enterFunction();
		safeReset();
		isPausedFromWebView = false;
	}

	/**
	 * ゲーム側webviewが終了する場合
	 */
	public void release() {
		DotCrittercism.enterFunction();
		safeReset();
	}

	/**
	 * app内にreplayする
	 */
	public void replay() {
		DotCrittercism.enterFunction();
		// Resumes in place after a lost surface or a web pause if the surface exists. After pause
		// has released everything, it rebuilds playback from the saved position after a 600 ms
		// sleep on a worker thread, posted back to the handler. stop and completion clear
		// requestedFile, so replay does nothing after them.
		if (state == State.PAUSED && mediaPlayer != null) {
			if (surfaceExist) {
				mediaPlayer.start();
				state = State.STARTED;
			}
		} else if (state == State.STOPPED && requestedFile != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(600);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							play(requestedFile, useCache, currentPlayPosition,
									requestedCompletionCallback);
						}
					});

				}
			}).start();

		}

	}

	/**
	 * !web replay時呼ばれる
	 */

	public void replayFromWebview() {
		DotCrittercism.enterFunction();
		// Acts only after pauseFromWebview, and restarts at once, without replay's delay.
		if (!isPausedFromWebView) {
			return;
		}
		if (state == State.PAUSED && mediaPlayer != null) {
			isPausedFromWebView = false;
			if (surfaceExist) {
				mediaPlayer.start();
				state = State.STARTED;
			}
		} else if (state == State.STOPPED && requestedFile != null) {
			isPausedFromWebView = false;
			play(requestedFile, useCache, currentPlayPosition,
					requestedCompletionCallback);
		}
	}

	/**
	 * pause
	 */
	public void pause() {
		DotCrittercism.enterFunction();
		// Also allowed after a web-view pause. The position is saved and player and surface are
		// released, but requestedFile stays so replay can restart from it.
		if (state == State.STARTED
				|| (state == State.PAUSED && isPausedFromWebView)) {
			currentPlayPosition = mediaPlayer.getCurrentPosition();
			releasePlayer();
			state = State.STOPPED;
		}
	}

	public void pauseFromWebview() {
		// The state check ensures a live player before it is paused.
		if (isPausedFromWebView || state != State.STARTED) {
			return;
		}
		mediaPlayer.pause();
		currentPlayPosition = mediaPlayer.getCurrentPosition();
		state = State.PAUSED;
		isPausedFromWebView = true;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		DotCrittercism.enterFunction();
		surfaceExist = true;

		try {
			mediaPlayer.setDisplay(surfaceHolder);

		} catch (Exception e) {
			DotCrittercism.Log.d(TAG, e.toString());

			onCompletion(mediaPlayer);
			return;

		}

		// A surface recreated while PAUSED resumes playback, unless the web view paused it.
		if (state == State.PAUSED && !isPausedFromWebView) {
			mediaPlayer.start();
			state = State.STARTED;
		} else {
			startIfRequested();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		DotCrittercism.enterFunction();
		surfaceExist = false;

		// Only a playing video is paused; the player keeps its position for surfaceCreated to
		// resume.
		if (state == State.STARTED) {
			mediaPlayer.pause();
			state = State.PAUSED;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		DotCrittercism.enterFunction();
		// Ignores a prepare that arrives after a reset or a new request.
		if (state != State.PREPARING) {
			return;
		}
		try {
			mp.seekTo(currentPlayPosition);
			mp.start();
			if (isPausedFromWebView) {
				// start briefly, then pause at the restored position
				Thread.sleep(50);
				mp.pause();
				state = State.PAUSED;
			} else {
				state = State.STARTED;
			}

		} catch (Exception e) {
			e.printStackTrace();
			onCompletion(mp);
		}

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		DotCrittercism.enterFunction();
		// The Runnable is captured before safeReset nulls the field, and is posted rather than
		// run, so it executes after this call returns.
		final Runnable callback = requestedCompletionCallback;
		safeReset();
		isPausedFromWebView = false;
		if (callback != null) {
			handler.post(callback);
		}
	}

	public void setVolume(float volume) {
		DotCrittercism.enterFunction();
		this.volume = volume;
		// In STOPPED there may be no player; the stored volume is applied by the next
		// createMediaPlayer.
		if (state != State.STOPPED) {
			this.mediaPlayer.setVolume(volume, volume);
		}
	}

	public State getVideoState() {
		return state;
	}
}
