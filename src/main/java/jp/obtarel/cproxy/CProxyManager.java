/*
 * Static Java front end for a native proxy server, with initialize required before any other call
 * has an effect. After initialize, start and lingerStop turn the server on and off, and shutdown
 * tears the native side down. lingerStop stops at once only when no requests are in progress and
 * the user is logged in. Otherwise it sets isLingering and waits on a Handler, then polls until
 * the request count reaches zero. While isLingering is set, shutdown does nothing, and a start
 * call clears the flag so the pending task exits without stopping anything.
 */
package jp.obtarel.cproxy;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import jp.obtarel.dot.PlatformProxyUtil;

/**
 * This is utility class to controls/manages CProxy
 */
public class CProxyManager {
	private final static String TAG = "CProxyManager";

	/** Represents if this was already initialized or not */
	private static boolean isInitialized = false;

	/**
	 * Represents if LingerStopTask is running or (between the finish of
	 * lingerStop() and the stop of proxy)
	 */
	private static boolean isLingering = false;

	/** For AssetManager to get the data file on APK */
	private static AssetManager assetManager = null;

	/**
	 * Created in initialize on the calling thread's Looper; LingerStopTask runs on that thread.
	 */
	private static Handler handler = null;

	/**
	 * Initialize this
	 * 
	 * @param context
	 *            Application Context
	 */
	public static void initialize(final Context context,
			final String wwwAbsDir, final String wwwBaseURL,
			final boolean bindsLocalhost, final String remoteBaseURL,
            final String cdnBaseURL,
			final String usernamePassword,final String apiEndpoint,
            final String cdnEndpoint) {
		// Repeated calls are ignored until shutdown clears the flag.
		if (CProxyManager.isInitialized) {
			return;
		}
		Log.i(TAG, "initialize");

		String documentsAbsDir = context.getDir("documents", 0)
				.getAbsolutePath();
		String cachesAbsDir = context.getCacheDir().getAbsolutePath();

		CProxyManager.assetManager = context.getResources().getAssets();
		CProxyManager.handler = new Handler();

		CProxyManager.nativeInitialize(documentsAbsDir, cachesAbsDir,
				wwwAbsDir, wwwBaseURL, bindsLocalhost, remoteBaseURL, cdnBaseURL, usernamePassword, apiEndpoint, cdnEndpoint,
				CProxyManager.assetManager);
        // The flag is set only after native initialization returns.
        CProxyManager.isInitialized = true;
	}

	/**
	 * Shuts down the proxy, unless a lingering stop is still pending
	 */
	public static void shutdown() {
		if (!CProxyManager.isInitialized) {
			return;
		}
		Log.i(TAG, "shutdown");
		// While a stop is pending, shutdown returns without effect, so the native side stays
		// initialized until a later call.
		if (CProxyManager.isLingering) {
			Log.i(TAG, "Cancel shutdown");
			return;
		}

		CProxyManager.nativeShutdown();
		CProxyManager.handler = null;
		CProxyManager.assetManager = null;
		CProxyManager.isInitialized = false;
	}

	/**
	 * Start server Cancel waiting running lingerStop()
	 */
	public static void start() {
		if (!CProxyManager.isInitialized) {
			return;
		}
		Log.i(TAG, "start");
		if (CProxyManager.isLingering) {
			Log.i(TAG, "Cancel start");
			// Clearing the flag cancels the pending task and leaves the server as it was;
			// nativeStart is not called.
			CProxyManager.isLingering = false;
			return;
		}
		CProxyManager.nativeStart();
	}

	/**
	 * Stops the server now, or schedules a delayed stop that waits for
	 * processing requests
	 */
	public static void lingerStop() {
		if (!CProxyManager.isInitialized) {
			return;
		}
		Log.i(TAG, "lingerStop");
		if (CProxyManager.isLingering) {
			Log.i(TAG, "LingerStopTask is not completed");
			return;
		}

		// An immediate stop needs both zero requests in progress and a login; zero requests
		// without a login still take the delayed path.
		if (0 >= CProxyManager.nativeGetProcessingRequestCount()
				&& PlatformProxyUtil.Logined) {
			CProxyManager.stop();
			return;
		} else {
			Log.i(TAG, "0 < nativeGetProcessingRequestCount()");
			CProxyManager.isLingering = true;
			// First check after 5 * 60 * 1000 = 300,000 ms.
			CProxyManager.handler.postDelayed(new LingerStopTask(),
					5 * 60 * 1000);
		}
	}

	public static boolean isRunning() {
		return CProxyManager.nativeIsRunning();
	}

	/**
	 * Reposts itself every 1000 ms while requests remain; unlike lingerStop, it does not check the
	 * login flag before stopping.
	 */
	static class LingerStopTask implements Runnable {

		public void run() {
			if (!CProxyManager.isLingering) {
				Log.i(TAG, "LingerStopTask is canceled");
				return;
			}

			if (0 < CProxyManager.nativeGetProcessingRequestCount()) {
				handler.postDelayed(new LingerStopTask(), 1000);
			} else {
				Log.i(TAG, "LingerStopTask is completed");
				CProxyManager.stop();
			}
		}
	}

	/**
	 * Clearing isLingering here lets later shutdown and lingerStop calls proceed normally.
	 */
	private static void stop() {
		if (!CProxyManager.isInitialized) {
			return;
		}
		Log.i(TAG, "stop");
		CProxyManager.nativeStop();
		CProxyManager.isLingering = false;
	}

	private static native void nativeInitialize(final String documentsAbsDir,
			final String cachesAbsDir, final String wwwAbsDir,
			final String wwwBaseURL, final boolean bindsLocalhost,
			final String remoteBaseURL, final String cdnBaseURL, final String usernamePassword, final String apiEndpoint,final String cdnEndpoint,
			AssetManager assetManager);

	/**
	 * Count of requests still being handled, compared against zero by lingerStop and
	 * LingerStopTask.
	 */
	private static native int nativeGetProcessingRequestCount();

	private static native void nativeShutdown();

	private static native void nativeStart();

	private static native void nativeStop();

	private static native boolean nativeIsRunning();

}
