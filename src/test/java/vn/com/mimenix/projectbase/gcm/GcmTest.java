/*
 * Tests push registration and delivery through Gcm, GcmBroadcastReceiver, GcmIntentService and
 * GcmService under Robolectric. Screen answers true to isCreenRegisterGcm and lazily builds one
 * Gcm. That Gcm answers false from checkRegIdSameInBackend, and its sendRegistrationIdToBackend
 * stores regid in the static sentToBackend and reports success. Messages and Opener give the
 * service classes an app name, icons, the class that handles a touched notification and the Intent
 * that opens Screen. The first test follows a push from broadcast, to intent service, to
 * notification, to Opener, to Screen. The second checks that a push without a message posts
 * nothing and releases its wake lock.
 */
package vn.com.mimenix.projectbase.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowPowerManager;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.TestScreens;
import vn.com.mimenix.projectbase.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBase.class)
public class GcmTest {
    /**
     * Static because the Gcm built inside the activity writes it and the test method reads it.
     */
    static String sentToBackend;

    public static class Screen extends TestScreens.Host {
        private Gcm gcm;

        private Gcm newGcm() {
            return new Gcm(this) {
                @Override
                protected boolean checkRegIdSameInBackend(String device_id_after) {
                    return false;
                }

                @Override
                protected void sendRegistrationIdToBackend(SendRegisterIdToBackEndListener regLiener) {
                    sentToBackend = regid;
                    regLiener.sendToBackendFinish(true, regid);
                }
            };
        }

        @Override
        protected boolean isCreenRegisterGcm() {
            return true;
        }

        @Override
        protected Gcm getGcmUtil() {
            // Builds the Gcm on first call and returns that same instance afterwards.
            return gcm != null ? gcm : (gcm = newGcm());
        }
    }

    public static class Messages extends GcmIntentService {
        @Override
        protected Class getGcmServiceClass() {
            return Opener.class;
        }

        @Override
        protected String getAppName() {
            return "Hanoi";
        }

        @Override
        protected int getAppIcon() {
            return R.drawable.drawable_plate_holder;
        }

        @Override
        protected int getLargeAppIcon() {
            return R.drawable.drawable_plate_holder;
        }
    }

    public static class Opener extends GcmService {
        @Override
        protected Intent getIntentStartApp(Context context) {
            return new Intent(context, Screen.class);
        }

        @Override
        protected boolean isNeedStartApplcation() {
            return true;
        }

        @Override
        protected Intent getIntentResumeFromFromBackground() {
            return null;
        }
    }

    @Test
    public void registersTokenSavesItAndShowsPushedMessage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Screen.class).setup();
        // Registration ends when GcmSharePreferenUtil holds a non-empty registration id; the test
        // then checks it equals what was sent to the backend.
        TestServer.waitFor(() -> !GcmSharePreferenUtil.getRegistrationId(app).isEmpty());
        assertEquals(sentToBackend, GcmSharePreferenUtil.getRegistrationId(app));
        assertTrue(sentToBackend.startsWith(app.getPackageName() + ":" + app.getString(R.string.gcm_id) + ":"));

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(Gcm.EXTRA_MESSAGE, "New level!");
        // The receiver only starts a service carrying the push's action; the message is shown
        // later, when onHandleIntent runs.
        new GcmBroadcastReceiver().onReceive(app, push);
        assertEquals(push.getAction(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        // The intent service is built and given the push directly, because Robolectric does not
        // run the service the receiver started.
        Robolectric.buildIntentService(Messages.class).create().get().onHandleIntent(push);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotification shown = shadowOf(shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID));
        assertEquals("New level!", shown.getContentText());

        // The notification's contentIntent holds an Intent, and starting Opener with it stands for
        // the user touching the notification.
        Intent touched = shadowOf(shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID).contentIntent).getSavedIntent();
        Robolectric.buildService(Opener.class, touched).create().startCommand(0, 1);
        assertEquals(Screen.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Opener's first broadcast carries the pushed extras under NOTIFY_DATA, so the screen gets
        // the message text.
        Bundle data = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getBundleExtra(GcmIntentService.NOTIFY_DATA);
        assertEquals("New level!", data.getString(Gcm.EXTRA_MESSAGE));
    }

    /** A push without a message shows nothing and, like every push, lets the device sleep again. */
    @Test
    public void pushWithoutMessageReleasesItsWakeLock() {
        Context app = RuntimeEnvironment.getApplication();
        new GcmBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The receiver holds a wake lock while it hands the push to the service.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Robolectric.buildIntentService(Messages.class).create().get().onHandleIntent(started);
        // Handling the intent releases the lock even though the push had no message and no
        // notification was posted.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }
}
