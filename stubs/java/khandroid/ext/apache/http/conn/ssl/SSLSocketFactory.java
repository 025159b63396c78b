// Stand-in for khandroid's repackaged httpclient: TLS sockets made by Apache httpclient's SSLConnectionSocketFactory.
package khandroid.ext.apache.http.conn.ssl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.ssl.SSLContexts;

public class SSLSocketFactory implements SchemeLayeredSocketFactory {
    public static final X509HostnameVerifier BROWSER_COMPATIBLE_HOSTNAME_VERIFIER = new BrowserCompatHostnameVerifier();

    private final SSLConnectionSocketFactory factory;

    /** A null strategy keeps the default certificate checks. */
    public SSLSocketFactory(TrustStrategy trustStrategy, X509HostnameVerifier hostnameVerifier)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        factory = new SSLConnectionSocketFactory(SSLContexts.custom().loadTrustMaterial(null, trustStrategy).build(),
                hostnameVerifier);
    }

    @Override
    public Socket createSocket(HttpParams params) throws IOException {
        return factory.createSocket(null);
    }

    @Override
    public Socket connectSocket(Socket sock, InetSocketAddress remoteAddress, InetSocketAddress localAddress,
            HttpParams params) throws IOException {
        HttpHost host = new HttpHost(remoteAddress.getHostName(), remoteAddress.getPort(), "https");
        // Only the connection timeout is read from params; httpclient's SSLSocketFactory also sets
        // the socket read timeout from them.
        return factory.connectSocket(HttpConnectionParams.getConnectionTimeout(params), sock, host, remoteAddress,
                localAddress, null);
    }

    @Override
    public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params) throws IOException {
        return factory.createLayeredSocket(socket, target, port, null);
    }

    @Override
    public boolean isSecure(Socket sock) {
        // Answers false for a socket that isn't an SSLSocket, where httpclient's factory throws
        // for a null, closed or non-TLS socket.
        return sock instanceof SSLSocket;
    }
}
