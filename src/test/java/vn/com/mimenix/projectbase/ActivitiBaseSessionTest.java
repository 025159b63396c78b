/*
 * Checks that the V1 request layer keeps the cookie a login response sets and sends it on later
 * requests, and that a 401 code hands the screen a relogin listener. The local server sets SID on
 * any path ending in login and answers 401 otherwise. The test logs in, then requests profile,
 * then completes the relogin through the captured listener and watches the static
 * isAlreadyHandleSessionExpired flag across that step.
 */
package vn.com.mimenix.projectbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.adapterV1.VegaRequestV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.AutoValidateListener;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBase.class)
public class ActivitiBaseSessionTest {
    /**
     * Captures the listener instead of logging in again, so the test decides when the relogin
     * finishes.
     */
    public static class Screen extends TestScreens.Host {
        AutoValidateListener relogin;

        @Override
        public void autoLoginWhenSesstionTimeout(AutoValidateListener validateListener) {
            relogin = validateListener;
        }
    }

    @After
    public void tearDown() {
        // Drops the shared RequestUtil instance so the next test builds a new one against its own
        // server.
        RequestUtil.clearInstant();
    }

    @Test
    public void keepsSessionCookieAndLogsInAgainWhenSessionTimesOut() throws Exception {
        TestServer server = new TestServer(s -> {
            if (s.lastPath.endsWith("login")) {
                s.setCookie = "SID=abc; Path=/";
                return "{\"code\":0,\"message\":\"\"}";
            }
            return "{\"code\":401,\"message\":\"session expired\"}";
        });
        ApplicationBase.baseUrl = server.baseUrl();
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // A one-element array lets the anonymous listener set a flag that the lambda below can
        // poll.
        final boolean[] loggedIn = {false};
        new NewApiBaseV1("login", new JSONConverter(), screen, screen).loadObject(new LoadObjectListenerV1() {
            @Override
            public void onFinish(boolean success, VegaObject object, VegaJsonV1 response) {
                loggedIn[0] = success;
            }
        });
        // The profile request must come after the login response is handled, since that response
        // carries the Set-Cookie header.
        TestServer.waitFor(() -> loggedIn[0]);
        new NewApiBaseV1("profile", new JSONConverter(), screen, screen).loadObject(null);
        TestServer.waitFor(() -> screen.relogin != null);

        // Only the name=value pair comes back, without the Path attribute.
        assertEquals("SID=abc", server.lastCookie);
        // The static flag stays true until onValidateFinish is called on the captured listener.
        assertTrue(VegaRequestV1.isAlreadyHandleSessionExpired);
        screen.relogin.onValidateFinish();
        assertFalse(VegaRequestV1.isAlreadyHandleSessionExpired);
        server.server.stop(0);
    }
}
