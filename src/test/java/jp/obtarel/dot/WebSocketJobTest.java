/*
 * Tests the page's websocket bridge against an EchoServer on a free local port. open builds the
 * page's open request, whose ids map four consecutive callback numbers to onmessage, onerror,
 * onopen and onclose. Each step is then checked with GamePage.reply on one of those numbers. The
 * tests cover a handshake carrying a cookie, text echo, close codes, ignored binary frames, a
 * second close, and a port where nothing listens. stop destroys Dot first and then stops the
 * server, if one was started.
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class WebSocketJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private ActivityController<Dot> dot;
    private EchoServer server;

    /**
     * A WebSocket server on this machine that echoes each text message (sending a binary frame before "bin") and
     * keeps the handshake's cookie.
     */
    private static class EchoServer extends WebSocketServer {
        /**
         * Counted down in onStart, so a test can wait until the server listens before the page
         * connects.
         */
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * Written on the server's thread in onOpen and read by the test thread, hence volatile.
         */
        volatile String cookie;

        EchoServer(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            cookie = handshake.getFieldValue("Cookie");
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            if (message.equals("bin")) {
                // The one-byte binary frame goes out before the text echo. The page's onmessage
                // callback then shows only the text if binary frames are dropped.
                conn.send(new byte[] {1});
            }
            conn.send(message);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free port, which is released when the socket
        // closes. The last test connects to such a port expecting nothing to listen there.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Before
    public void startDot() {
        dot = GamePage.start();
    }

    @After
    public void stop() throws Exception {
        dot.pause().stop().destroy();
        if (server != null) {
            server.stop(1000);
        }
    }

    private static String open(int id, String url, int firstCallback) {
        // For firstCallback 11 the ids are onmessage 11, onerror 12, onopen 13 and onclose 14, the
        // numbers the tests read back with reply.
        return "websocket{\"event\":\"open\",\"id\":" + id + ",\"url\":\"" + url + "\",\"ids\":{\"onmessage\":" + firstCallback
                + ",\"onerror\":" + (firstCallback + 1) + ",\"onopen\":" + (firstCallback + 2) + ",\"onclose\":" + (firstCallback + 3) + "}}";
    }

    @Test
    public void openSendReceiveAndClose() throws Exception {
        server = new EchoServer(freePort());
        server.start();
        assertTrue(server.started.await(10, TimeUnit.SECONDS));
        // The cookie is set for the server's http origin; the assert after opening shows that the
        // bridge sent it in the handshake's Cookie header.
        CookieManager.getInstance().setCookie("http://127.0.0.1:" + server.getPort() + "/", "room=42");

        GamePage.send(open(1, "ws://127.0.0.1:" + server.getPort() + "/play", 11));
        assertEquals("{}", GamePage.reply(13));
        assertTrue(server.cookie, server.cookie.contains("room=42"));
        // The data contains escaped quotes, and the echo comes back on onmessage with them still
        // escaped.
        GamePage.send("websocket{\"event\":\"send\",\"id\":1,\"data\":\"move \\\"a\\\" to c\"}");
        assertEquals("{data:\"move \\\"a\\\" to c\"}", GamePage.reply(11));
        GamePage.send("websocket{\"event\":\"close\",\"id\":1}");
        // A close requested by the page answers onclose with code 1000 and an empty reason.
        assertEquals("1000, \"\"", GamePage.reply(14));
    }

    @Test
    public void binaryFramesAndASecondCloseAreIgnored() throws Exception {
        server = new EchoServer(freePort());
        server.start();
        assertTrue(server.started.await(10, TimeUnit.SECONDS));
        GamePage.send(open(3, "ws://127.0.0.1:" + server.getPort() + "/play", 31));
        assertEquals("{}", GamePage.reply(33));
        GamePage.send("websocket{\"event\":\"send\",\"id\":3,\"data\":\"bin\"}");
        assertEquals("{data:\"bin\"}", GamePage.reply(31));
        GamePage.send("websocket{\"event\":\"close\",\"id\":3}");
        assertEquals("1000, \"\"", GamePage.reply(34));
        // The second close of id 3 has no reply to check; the test passes as long as nothing
        // throws.
        GamePage.send("websocket{\"event\":\"close\",\"id\":3}");
    }

    @Test
    public void aServerThatIsNotThereIsReportedAsErrorAndClose() throws Exception {
        GamePage.send(open(2, "ws://127.0.0.1:" + freePort() + "/play", 21));
        // With nothing listening, onerror gets the ConnectException text and onclose gets code -1.
        assertTrue(GamePage.reply(22).startsWith("{data:\"java.net.ConnectException"));
        assertTrue(GamePage.reply(24).startsWith("-1, "));
    }
}
