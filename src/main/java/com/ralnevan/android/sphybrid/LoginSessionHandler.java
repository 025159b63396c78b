/*
 * Creates a server login session over HTTP in two ways. createSession posts parameters to the
 * request-token URL, has the platform authorize the returned oauth_token, and then posts the
 * resulting verifier with the token to the create-session URL. sendAccessToken posts an access
 * token, user id and nickname straight to that URL. Both final posts share one response handler,
 * which syncs session cookies and reports through OnCreateSessionComplete. Every failure handler
 * first passes the error to checkMaintenanceMode, and all requests use one basic-auth client.
 */
package com.ralnevan.android.sphybrid;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralnevan.android.sphybrid.utils.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import jp.obtarel.dot.Dot;
import jp.obtarel.dot.DotBootController;
import jp.obtarel.dot.DotLoginSession;
import jp.obtarel.dot.NetworkUtil;
import jp.obtarel.dot.PersistentCookie;
import jp.obtarel.platform.PlatformError;
import jp.obtarel.platform.PlatformProxy;
import jp.obtarel.platform.PlatformSuccessCallback;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSessionHandler {

	public enum ConnectionState {
		NONE, AUTHORIZING, SENDING_VERIFIER
	}
	
	private static String TAG = "LoginSessionHandler";
	private AsyncHttpClient client;
	private Dot activity;

	public LoginSessionHandler(Dot activity) {
		this.activity = activity;
		this.client = NetworkUtil.createAsyncHttpClientWithBasicAuth(activity);
	}

	public void cancelRequests() {
		client.cancelRequests(activity, true);
	}
	
	public void createSession(Map<String, String> paramMap,
			final OnCreateSessionComplete onComplete) {
		if (Log.isShowDebugLog()) {
			Log.i(TAG, "begin authorizeToken");
		}
		// A null map gives an empty parameter set, so the request-token post is still sent.
		RequestParams params;
		if (paramMap != null) {
			params = new RequestParams(paramMap);
		} else {
			params = new RequestParams();
		}
		if (Log.isShowDebugLog()) {
			Log.i(TAG, "Postbody" + params.toString());
		}
		client.post(AppConfig.getRequestTokenURL(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (Log.isShowDebugLog()) {
							Log.i(TAG, "request token success");
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A missing oauth_token is not rejected here; optString's default
							// value is passed on to authorizeToken.
							final String token = jsonObject.optString("oauth_token");
							
							PlatformProxy.authorizeToken(token,
									new PlatformSuccessCallback() {
										/* ralnevan platform authorizeToken */
										@Override
										public void onSuccess(String verifier) {
											if (Log.isShowDebugLog()) {
												Log.i(TAG, "authorizeToken Success");
											}
											// The verifier arrives only through the String
											// overload; the token comes from the enclosing scope,
											// so both reach the create-session post.
											sendVerifier(verifier, token, onComplete);
										}

										@Override
										public void onSuccess() {
											
										}

										@Override
										public void onError(PlatformError error) {
											if (Log.isShowDebugLog()) {
												Log.i(TAG, "authorizeToken Error:" + error.toString());
											}
											// Platform errors are wrapped in WGFError and end the
											// flow without sending the second request.
											onComplete.onError(new WGFError(error));
					                    }

					                });
						} catch (JSONException e) {
							e.printStackTrace();
							// An unparsable body is reported as an HTTP 500 error.
							onComplete.onError(new WGFError(HttpURLConnection.HTTP_INTERNAL_ERROR, "server returns unexpected non-JSON result"));
						}
					}
					
					@Override
					public void onFailure(Throwable error, String response) {
						// A 503 means the server is in maintenance and boots the game without
						// Ralnevan. In that case onComplete is never called.
						if (!checkMaintenanceMode(error)) {
							String failureMessage = "unknown error occured";							
							if (error instanceof IOException) {
								failureMessage = "network connection is unavailable";
							} else if (error instanceof ConnectException) {
								failureMessage = "game server is unavailable temporary";
							}
							onComplete.onError(new WGFError(HttpURLConnection.HTTP_INTERNAL_ERROR, failureMessage));
						}
					}

		});
	}

	/**
	 * Second step of createSession: builds the post body from the verifier and oauth_token and
	 * hands the response to the shared session handler.
	 */
	private void sendVerifier(String verifier, String token, final OnCreateSessionComplete onComplete) {
		if (Log.isShowDebugLog()) {
			Log.i(TAG, "begin createSession");
        }
	    HashMap<String, String> paramMap = new HashMap<String, String>();
	    paramMap.put("verifier", verifier);
	    paramMap.put("oauth_token", token);
	    
	    RequestParams params = new RequestParams();
		for (String key : paramMap.keySet()) {
			params.put(key, paramMap.get(key));
		}
		if (Log.isShowDebugLog()) {
			Log.i(TAG, "Postbody keys: " + paramMap.keySet());
		}
	    client.post(AppConfig.getCreateSessionURL(), params, 
	    		getSessionCompleteResponseHandler(onComplete));
	}

	public void sendAccessToken(String accessToken, String userId, String nickname,
			final OnCreateSessionComplete onComplete) {
		if (Log.isShowDebugLog()) {
			Log.i(TAG, "begin createSession");
        }
	    HashMap<String, String> paramMap = new HashMap<String, String>();
	    paramMap.put("accessToken", accessToken);
	    paramMap.put("userId", userId);
	    paramMap.put("nickname", nickname);
	    
	    RequestParams params = new RequestParams();
		for (String key : paramMap.keySet()) {
			params.put(key, paramMap.get(key));
		}
		if (Log.isShowDebugLog()) {
			Log.i(TAG, "Postbody keys: " + paramMap.keySet());
			Log.i(TAG, "target url: " + AppConfig.getCreateSessionURL());
		}
	    client.post(AppConfig.getCreateSessionURL(), params, 
	    		getSessionCompleteResponseHandler(onComplete));
	}
	
	/**
	 * Shared by both session posts. Success needs a JSON body whose success field is true; the
	 * session cookie store is then synced before onSuccess is called.
	 */
	private AsyncHttpResponseHandler getSessionCompleteResponseHandler(
			final OnCreateSessionComplete onComplete) {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);//jsonObj should not be null
					// optBoolean gives false when the field is missing, so such a response counts
					// as a failed verification.
					boolean success = jsonObj.optBoolean("success");
				    if (success) {
				    	PersistentCookie.syncCookiesWithWebview(DotLoginSession.getSessionCookieStore(), null);
						onComplete.onSuccess();
				    } else {
				    	// weird, we got non-error but unsuccessfully verification result from the server /createSession
				    	onComplete.onError(new WGFError(HttpURLConnection.HTTP_INTERNAL_ERROR, "failed to get access token"));
				    }
				} catch (JSONException e) {
					onComplete.onError(new WGFError(HttpURLConnection.HTTP_INTERNAL_ERROR, "server returns unexpected non-JSON result"));
				}
			}

			@Override
			public void onFailure(Throwable error, String response) {
				if (!checkMaintenanceMode(error)) {					
					String failureMessage = "unknown error occured";							
					if (error instanceof IOException) {
						failureMessage = "network connection is unavailable";
					} else if (error instanceof ConnectException) {
						failureMessage = "game server is unavailable temporary";				
					}
					onComplete.onError(new WGFError(HttpURLConnection.HTTP_INTERNAL_ERROR, failureMessage));
				}
			}
		};
	}
	
	/**
	 * Reads a status only from an HttpResponseException; other errors leave it at 0 and never
	 * count as maintenance. On 503 it boots the game without Ralnevan as a side effect, so callers
	 * skip their own error reporting when it returns true.
	 */
	private boolean checkMaintenanceMode(Throwable error) {
		int statusCode = 0;
		if (error instanceof HttpResponseException) {
			statusCode = ((HttpResponseException) error).getStatusCode();
		}
		boolean isMaintenance = false;
		if (statusCode == HttpStatus.SC_SERVICE_UNAVAILABLE) {//server-side maintenance
			DotBootController.bootGameWithoutRalnevan(Dot.getAppController());
			isMaintenance = true;
		}
		return isMaintenance;
	}

	/**
	 * Result callback for both session flows. The shown handlers call at most one of its methods
	 * per attempt, and none on a 503.
	 */
	public interface OnCreateSessionComplete {
		void onSuccess();
		void onError(WGFError error);
	}
}
