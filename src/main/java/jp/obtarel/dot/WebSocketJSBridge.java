package jp.obtarel.dot;

import android.util.Log;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketJSBridge {
	
	private static final String TAG = "WebSocketJSBridge";

	private Draft draft = new Draft_17();
	
	/**
	 * Keyed by the socket id sent with "open"; entries leave only through onClose, and a second
	 * "open" with the same id replaces the earlier client in the map.
	 */
	private Map<Integer, WebSocketClient> clients = new ConcurrentHashMap<Integer, WebSocketClient>();
	
	/**
	 * Returns draft for creating websockets.
	 * 
	 * @return draft
	 */
	public Draft getDraft() {
		return draft;
	}
	
	/**
	 * Dispatches a bridge event to open, send or close.
	 * 
	 * @param args
	 */
	public void parse(JSONObject args) {
		// A missing "event" key is logged and leaves event null, which then falls through to the
		// unknown-event branch instead of throwing.
		String event = null;
		try {
			event = args.getString("event");
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		
		if ("open".equals(event)) {
			open(args);
		} else if ("send".equals(event)) {
			send(args);
		} else if ("close".equals(event)) {
			close(args);
		} else {
			Log.e(TAG, "unknown event:" + event);
		}
	}
	
	private void open(JSONObject args) {
		try {
			String uriString = args.getString("url");
			URI uri = URI.create(uriString);
			int id = args.getInt("id");
			
			JSONObject ids = args.getJSONObject("ids");
			
			// The four ids are callback ids for the page, passed back through onMessage, onError,
			// onOpen and onClose.
			WebSocketClient client = new WebSocketClient(
					this,
					uri,
					id,
					ids.getInt("onmessage"),
					ids.getInt("onerror"),
					ids.getInt("onopen"),
					ids.getInt("onclose"));
			// Registered only after the client is built; if any key is missing, the JSONException
			// skips the put and nothing is stored.
			clients.put(id, client);
			
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}
	
	private void send(JSONObject args) {
		try {			
			// An id with no open client makes get return null; that is logged and nothing is
			// sent.
			WebSocketClient client = clients.get(args.getInt("id"));
			if (client == null) {
				Log.e(TAG, "no client for id:" + args.getInt("id"));
				return;
			}
			client.send(args.getString("data"));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}
	
	private void close(JSONObject args) {
		try {			
			WebSocketClient client = clients.get(args.getInt("id"));
			if (client == null) {
				Log.e(TAG, "no client for id:" + args.getInt("id"));
				return;
			}
			client.close();
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Process receive message.
	 * 
	 * @param callbackId
	 * @param message
	 */
	public void onMessage(int callbackId, String message) {
		// quote escapes the text and wraps it in double quotes so it can sit inside the object
		// literal passed to the page.
		String str = JSONObject.quote(message);
		DotWebViewClient.sharedDotWebViewClient.registerCallback(
				callbackId, 
				"{data:" + str + "}");
	}
	
	/**
	 * It is received in case connection error occured.
	 * 
	 * @param callbackId
	 * @param error
	 */
	public void onError(int callbackId, Exception error) {
		String str = JSONObject.quote(error.toString());
		DotWebViewClient.sharedDotWebViewClient.registerCallback(
				callbackId, 
				"{data:" + str + "}");
	}
	
	/**
	 * Handshaking completed.
	 * Notify the client side that web socket successfully connected.
	 * 
	 * @param callbackId
	 * @param responseData
	 */
	public void onOpen(int callbackId, ServerHandshake responseData) {
		DotWebViewClient.sharedDotWebViewClient.registerCallback(
				callbackId, 
				"{}");
	}
	
	/**
	 * The connection was closed.
	 * 
	 * @param websocketId
	 * @param callbackId
	 * @param code
	 * @param reason
	 * @param remote
	 */
	public void onClose(int websocketId, int callbackId, int code, String reason, boolean remote) {
		DotWebViewClient.sharedDotWebViewClient.registerCallback(
				callbackId, 
				code + ", " + JSONObject.quote(reason));
		// Removed after the callback is queued, so later send or close calls with this id find no
		// client.
		clients.remove(websocketId);
	}
}
