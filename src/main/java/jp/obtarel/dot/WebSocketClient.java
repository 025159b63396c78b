/*
 * Adapts a Java-WebSocket client to a JavaScript bridge. Each socket carries an id and four
 * callback ids supplied by the caller, and every event is forwarded to WebSocketJSBridge with its
 * matching id. The constructor sends the WebView's cookies for the URL as a header and starts
 * connecting as soon as it is built.
 */
package jp.obtarel.dot;

import android.util.Log;
import android.webkit.CookieManager;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;

import javax.net.SocketFactory;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.handshake.ServerHandshake;

public class WebSocketClient extends org.java_websocket.client.WebSocketClient {
	private static final String TAG = "WebSocketClient";

	/**
	 * 120,000 ms, the connect timeout passed to the library.
	 */
	private static final int CONNECTION_TIMEOUT = 1000 * 120;

	private WebSocketJSBridge bridge;

	/**
	 * Callback ids returned to the bridge so it can tell which handler each event belongs to;
	 * onClose also passes this socket id.
	 */
	private int id;
	private int message;
	private int error;
	private int open;
	private int close;

	public WebSocketClient(WebSocketJSBridge bridge, URI uri, int id, int message, int error, int open, int close) {
		super(uri, bridge.getDraft(), WebSocketClient.getHeaders(uri), CONNECTION_TIMEOUT);
		Log.i("WebSocketClient", "connect:" + message + "," + error + "," + open + "," + close);
		this.bridge = bridge;
		this.id = id;
		this.message = message;
		this.error = error;
		this.open = open;
		this.close = close;

		// For wss the TLS socket is opened here, inside the constructor, so this blocks the
		// calling thread. A failure is reported through onError, and connect() is still attempted.
		// The handshake refuses a certificate that does not name the host.
		if (uri.getScheme().toLowerCase().equals("wss")) {
			// this is WebsocketSSL
			try {
				SocketFactory sf = SSLSocketFactory.getDefault();
				// URI reports -1 when no port is given, so 443 is used then.
				int port = uri.getPort()>0 ? uri.getPort() : 443;
				SSLSocket socket = (SSLSocket) sf.createSocket(uri.getHost(), port);
				SSLParameters params = socket.getSSLParameters();
				params.setEndpointIdentificationAlgorithm("HTTPS");
				socket.setSSLParameters(params);
				this.setSocket(socket);
			} catch (Exception e) {
				this.onError(e);
			}
		}

		this.connect();
	}

	@Override
	public void onMessage(String message) {
		bridge.onMessage(this.message, message);
	}

	@Override
	public void onMessage(ByteBuffer blob) {
		// Binary frames are not supported; any binary frame is logged and dropped.
		Log.w(TAG, "we don't support binary message");
	}

	@Override
	public void onError(Exception ex) {
		Log.e("WebSocketClient", "error:" + error);
		bridge.onError(error, ex);
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		Log.i("WebSocketClient", "open:" + open);
		bridge.onOpen(open, handshake);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		Log.i("WebSocketClient", "close:" + close);
		bridge.onClose(id, close, code, reason, remote);
	}

	static HashMap<String, String> getHeaders(URI uri) {
		HashMap<String, String> map = new HashMap<String, String>();
		String scheme = uri.getScheme().toLowerCase().equals("wss") ? "https:" : "http:";
		String url = scheme + uri.getSchemeSpecificPart();
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null) {
			// The header is added only when the store has cookies for that URL.
			map.put("cookie", cookie);
		}
		return map;
	}
}
