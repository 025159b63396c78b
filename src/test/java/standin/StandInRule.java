/*
 * A JUnit rule that starts a StandInServer before each test and stops it afterwards, on the port
 * named by the sanbox_url_vegaid string. The proxy properties are set in before and cleared in
 * after, so one test's proxy setting does not carry over to the next.
 */
package standin;

import android.net.Uri;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import vn.com.mimenix.clipvn.R;

/**
 * Runs the server stand-in for one test on the port the SDK's sandbox URL names, and points the JVM's HTTP proxy
 * setting at it, so hosts the code names itself reach it too.
 */
public class StandInRule extends ExternalResource {
    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        // Uri.getPort returns -1 when the URL has no explicit port.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.sanbox_url_vegaid)).getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        server = new StandInServer(port);
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
