/*
 * Runs a local HTTP server for the tests that records each request, lets a supplied function write
 * the answer, and sends that answer back as JSON. For every request, the body, path, cookie and
 * form are saved into public fields before answer is called with this server, so the function can
 * read them. page() builds one page of a titled list from the offset and limit in the form, and
 * can hold back the page at offset 2 until a test lets it go. waitFor polls the main looper
 * through SdkJobs and fails when the condition never holds.
 */
package vn.com.mimenix.projectbase;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import vn.com.mimenix.clipvn.home.SdkJobs;

/** A tiny HTTP server on a free 127.0.0.1 port: answers each request with answer(path + form) and keeps what came in. */
public class TestServer {
    public final HttpServer server;
    public final Map<String, String> lastForm = new LinkedHashMap<>();
    public volatile String lastCookie, lastPath;
    public volatile String setCookie;
    public volatile byte[] lastBody;
    /** When set, page() answers offset 2 only once this is counted down (10 s at most); secondPageAsked tells that offset 2 came. */
    public volatile CountDownLatch holdSecondPage;
    public volatile boolean secondPageAsked;

    public TestServer(Function<TestServer, String> answer) throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // No executor is set, so requests are handled one at a time on the server's own thread; a
        // held page also delays every request behind it.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            lastBody = body.toByteArray();
            lastPath = exchange.getRequestURI().getPath();
            lastCookie = exchange.getRequestHeaders().getFirst("Cookie");
            lastForm.clear();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String query = exchange.getRequestURI().getRawQuery();
            // The body is parsed only for a url-encoded Content-Type; otherwise the query is used,
            // e.g. "?offset=0&limit=2" gives {offset=0, limit=2}.
            String form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? new String(lastBody, StandardCharsets.UTF_8) : query != null ? query : "";
            // An empty form splits into one empty pair, which stores the key "" with the value "".
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                // "a=" and a bare "a" both map a to "", since a missing value counts as empty.
                lastForm.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            byte[] out = answer.apply(this).getBytes(StandardCharsets.UTF_8);
            if (setCookie != null) exchange.getResponseHeaders().add("Set-Cookie", setCookie);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The response length is sent first, so the body that follows is written with a fixed
            // length.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
        });
        server.start();
    }

    /** One page of a list of `total` items titled item0, item1, ..., chosen by the offset and limit parameters. */
    public String page(int total) {
        // Both parameters must be present: a missing one gives parseInt(null), which throws
        // NumberFormatException.
        int offset = Integer.parseInt(lastForm.get("offset")), limit = Integer.parseInt(lastForm.get("limit"));
        if (offset == 2) {
            secondPageAsked = true;
            try {
                // The wait ends after 10 s even if the latch was never counted down, and the page
                // is then sent anyway.
                if (holdSecondPage != null) holdSecondPage.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        StringBuilder data = new StringBuilder("[");
        // E.g. total 5, offset 2 and limit 2 give item2 and item3; offset 4 gives only item4, and
        // an offset of 5 or more gives [].
        for (int i = offset; i < Math.min(offset + limit, total); i++) {
            data.append(i > offset ? "," : "").append("{\"title\":\"item").append(i).append("\"}");
        }
        return "{\"code\":0,\"message\":\"\",\"data\":" + data + "]}";
    }

    public String baseUrl() {
        // The context "/" catches every path, so requests under /id/ reach the same handler.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/id/";
    }

    /** Runs the main looper (where Volley delivers) until the condition holds, as SdkJobs.waitFor; fails after 10 s. */
    public static void waitFor(BooleanSupplier done) throws Exception {
        SdkJobs.waitFor(done::getAsBoolean);
        // SdkJobs.waitFor returns quietly at its 10 s limit, so the condition is checked again
        // here to turn that timeout into a failure.
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }
}
