/*
 * Tests NewApiBaseV1 and VegaRequestV1 against a TestServer. post() sends method "user/get" with a
 * form field "user" and a JSONConverter that returns User for every object. The listener appends
 * one entry to `results` per request: the converted object, the response message or the error
 * string. Each step therefore waits for the list to grow by one before it checks the newest entry.
 */
package vn.com.mimenix.projectbase.adapterV1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.TestServer;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBase.class)
public class NewApiBaseV1Test {
    public static class User extends VegaObject {
        public String name;
    }

    private final List<Object> results = new ArrayList<>();
    /**
     * On success the converted VegaObject is stored; otherwise response.message. onRequestError
     * stores the raw error text.
     */
    private final LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            results.add(error);
        }

        @Override
        public void onFinish(boolean success, VegaObject object, VegaJsonV1 response) {
            results.add(success ? object : response.message);
        }
    };

    @After
    public void tearDown() {
        RequestUtil.clearInstant();
    }

    private void post(String user) {
        new NewApiBaseV1("user/get", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jsonObject) {
                return User.class;
            }
        }, RuntimeEnvironment.getApplication(), null).setRequestMethod(1)
                .setPara(RequestUtil.buildPara(ParaItem.buildItem("user", user))).loadObject(listener);
    }

    @Test
    public void postsFormAndHandsConvertedObjectOrErrorToListener() throws Exception {
        // Only user "ok" gets code 0 with data {"name": <user>}; any other user gets code 7 with
        // the message "no such user".
        TestServer server = new TestServer(s -> "ok".equals(s.lastForm.get("user"))
                ? "{\"code\":0,\"message\":\"\",\"data\":{\"name\":\"" + s.lastForm.get("user") + "\"}}"
                : "{\"code\":7,\"message\":\"no such user\"}");
        ApplicationBase.baseUrl = server.baseUrl();

        post("ok");
        TestServer.waitFor(() -> results.size() == 1);
        // The request path is the server's base URL path with the method appended.
        assertEquals("/id/user/get", server.lastPath);
        assertTrue(results.get(0) instanceof User);
        assertEquals("ok", ((User) results.get(0)).name);

        post("nobody");
        TestServer.waitFor(() -> results.size() == 2);
        assertEquals("no such user", results.get(1));

        // With the server stopped, the third request fails before any answer, so the entry comes
        // from onRequestError.
        server.server.stop(0);
        post("ok");
        TestServer.waitFor(() -> results.size() == 3);
        assertTrue(((String) results.get(2)).startsWith("Network error in user/get"));
    }

    /** A request pointed at another server goes there, and the next request to the usual one. */
    @Test
    public void aRequestSetToAnotherServerGoesThereAlone() {
        ApplicationBase.baseUrl = "http://usual.test/id/";
        // setBaseUrl changes only this request object; a request built afterwards still joins
        // ApplicationBase.baseUrl with the method, as the next assertion checks through getUrl
        // without sending anything.
        VegaRequestV1 request = new VegaRequestV1("user/get", null, error -> { }).setBaseUrl("http://other.test/billing/");
        assertEquals("http://other.test/billing/user/get", request.getUrl());
        assertEquals("http://usual.test/id/user/get", new VegaRequestV1("user/get", null, error -> { }).getUrl());
    }
}
