/*
 * Checks the update prompt: a screen that returns a CheckUpdateApi sends a version request as it
 * starts, the server offers an optional update only to an Android request carrying app_version,
 * and pressing the dialog's positive button opens the update URL. The test polls for the dialog,
 * then checks the request path, the message text and the started intent.
 */
package vn.com.mimenix.projectbase.checkupdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.TestScreens;
import vn.com.mimenix.projectbase.TestServer;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBase.class)
public class CheckUpdateApiTest {
    public static class Screen extends TestScreens.Host {
        /**
         * Host does not override this, so the base class default applies there.
         */
        @Override
        protected CheckUpdateApi getCheckUpdateApi() {
            return new CheckUpdateApi();
        }
    }

    @After
    public void tearDown() {
        RequestUtil.clearInstant();
    }

    @Test
    public void offersTheStoreWhenTheServerHasANewerVersion() throws Exception {
        // A request missing os=Android or app_version gets code 1 instead of the update data.
        TestServer server = new TestServer(s -> "Android".equals(s.lastForm.get("os")) && s.lastForm.containsKey("app_version")
                ? "{\"code\":0,\"message\":\"\",\"data\":{\"update\":true,\"required\":false,"
                + "\"message\":\"Version 2 is out\",\"url_update\":\"market://details?id=com.obtarel.hanoi.tkvn\"}}"
                : "{\"code\":1,\"message\":\"bad request\"}");
        ApplicationBase.baseUrl = server.baseUrl();
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // The check starts as the activity is set up, so the test just waits for the dialog.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The request goes to method checkVersionInfo under the base path /id/.
        assertEquals("/id/checkVersionInfo", server.lastPath);
        assertEquals("Version 2 is out", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the click's handling completes before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(screen).getNextStartedActivity();
        // The url_update value from the response becomes the intent's data.
        assertEquals("market://details?id=com.obtarel.hanoi.tkvn", store.getDataString());
        server.server.stop(0);
    }
}
