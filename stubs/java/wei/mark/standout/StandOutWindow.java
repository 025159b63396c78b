// Stand-in for the StandOut floating-window library: a Service that shows, moves and closes floating windows through WindowManager.
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {
    public static final int DEFAULT_ID = 0;
    private static final String ACTION_SHOW = "wei.mark.standout.SHOW";
    private static final String ACTION_CLOSE = "wei.mark.standout.CLOSE";
    private static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";
    private static final String EXTRA_ID = "id";
    private static final String CHANNEL_ID = "standout";

    private final SparseArray<Window> mWindows = new SparseArray<Window>();
    private WindowManager mWindowManager;

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id));
    }

    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
    }

    public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction(ACTION_CLOSE).putExtra(EXTRA_ID, id);
    }

    public abstract String getAppName();

    public abstract int getAppIcon();

    public abstract void createAndAttachView(int id, FrameLayout frame);

    public abstract StandOutLayoutParams getParams(int id, Window window);

    public abstract int getFlags(int id);

    public abstract String getPersistentNotificationMessage(int id);

    public abstract Intent getPersistentNotificationIntent(int id);

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int id = intent.getIntExtra(EXTRA_ID, DEFAULT_ID);
            // Only show, close and close-all are handled; StandOut also has hide, restore and send
            // actions.
            if (ACTION_SHOW.equals(intent.getAction())) {
                showWindow(id);
            } else if (ACTION_CLOSE.equals(intent.getAction())) {
                closeWindow(id);
            } else if (ACTION_CLOSE_ALL.equals(intent.getAction())) {
                while (mWindows.size() > 0) {
                    closeWindow(mWindows.keyAt(0));
                }
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        while (mWindows.size() > 0) {
            closeWindow(mWindows.keyAt(0));
        }
        super.onDestroy();
    }

    public final Window getWindow(int id) {
        return mWindows.get(id);
    }

    private void showWindow(int id) {
        if (mWindows.get(id) != null) {
            return;
        }
        Window window = new Window(this, id, getFlags(id));
        createAndAttachView(id, window);
        StandOutLayoutParams params = getParams(id, window);
        if (Utils.isSet(window.flags, StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE)) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        window.setLayoutParams(params);
        mWindowManager.addView(window, params);
        mWindows.put(id, window);
        showPersistentNotification(id);
    }

    private void closeWindow(int id) {
        Window window = mWindows.get(id);
        if (window != null) {
            // Removed at once, with no onClose hook or animation; in StandOut, onClose can cancel
            // the close.
            mWindowManager.removeView(window);
            mWindows.remove(id);
        }
        if (mWindows.size() == 0) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getClass().getName(), DEFAULT_ID);
            stopSelf();
        }
    }

    /**
     * The notification that stays while a window is shown; tapping it sends the window's intent.
     */
    private void showPersistentNotification(int id) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getAppName(), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(getAppIcon()).setContentTitle(getAppName())
                .setContentText(getPersistentNotificationMessage(id)).setOngoing(true);
        Intent intent = getPersistentNotificationIntent(id);
        if (intent != null) {
            int flag = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
            builder.setContentIntent(PendingIntent.getService(this, id, intent, flag | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Posted with notify instead of startForeground as StandOut does, so the service doesn't
        // run in the foreground.
        manager.notify(getClass().getName(), DEFAULT_ID, builder.build());
    }

    /**
     * Size and place of a floating window, in pixels from the screen's top left.
     */
    public static class StandOutLayoutParams extends WindowManager.LayoutParams {
        /**
         * Pixels a touch has to move before it counts as a drag.
         */
        public int threshold = 10;

        @SuppressWarnings("deprecation")
        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
            super(w, h, Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
                    FLAG_NOT_TOUCH_MODAL | FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            gravity = Gravity.TOP | Gravity.LEFT;
            // xpos and ypos are used as given, while StandOut's constructor also turns its CENTER,
            // RIGHT, BOTTOM and AUTO_POSITION values into screen positions.
            x = xpos;
            y = ypos;
        }
    }
}
