/*
 * Connects the app to Twitter through twitter4j. It keeps one OAuth access token in private
 * SharedPreferences, runs the request-token and verifier exchange, posts status updates and reads
 * the account's screen name. Each network call runs in an AsyncTask and reports on the UI thread
 * through the small Callback classes. authorize gets a request token, parks a one-shot listener
 * and opens the authorization page outside the app. When the app is reopened with a verifier,
 * receiveOAuthCallback routes it to onReceiveOAuthCallback, which trades it for an access token
 * using the saved mRequestToken and then fires that listener.
 */
package jp.obtarel.dot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.ralnevan.android.sphybrid.AppConfig;
import com.ralnevan.android.sphybrid.utils.Log;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterBridge {
	private static final String TAG = "TwitterBridge";

	private Dot mAppController = null;
	private Twitter mTwitter = null;
	/**
	 * Request token from the latest authorize call; getAccessToken needs it, so the verifier
	 * exchange only works after authorize has run on this same instance.
	 */
	private RequestToken mRequestToken = null;
	private AsyncTask<Void, Void, String> mAuthorizeTask = null;
	/**
	 * One-shot listener set when the authorization page opens; it is cleared after the verifier
	 * result is delivered.
	 */
	private CallbackListener mOAuthCallbackListener = null;

	private static final String PREF_KEY = "twitter_token_preference";
	private static final String ACCESS_TOKEN_KEY = "twitter_access_token";
	private static final String ACCESS_TOKEN_SECRET_KEY = "twitter_access_token_secret";
	/**
	 * Intent extra name that receiveOAuthCallback looks for; its presence is what marks an intent
	 * as an OAuth return.
	 */
	public static final String twitterOauthVerifierKey = "twitter_oauth_verifier";
	/**
	 * Callback URL of the latest authorize call, written from that task's background thread.
	 */
	public static String twitterCallbackURL;
	
	public TwitterBridge(Dot appController) {
		mAppController = appController;
		mTwitter = getTwitterInstance();
	}
	
	/**
	 * Builds a new client with the app's consumer key and secret, and adds the saved access token
	 * when both token parts are stored; without one the client can only start OAuth.
	 */
	private Twitter getTwitterInstance() {
        final String consumerKey  = AppConfig.getTwitterConsumerKey();
        final String consumerSecret  = AppConfig.getTwitterConsumerSecret();
        TwitterFactory factory = new TwitterFactory();
        Twitter twitter = factory.getInstance();
        twitter.setOAuthConsumer(consumerKey,consumerSecret);

        if(hasAccessToken()) {
        	twitter.setOAuthAccessToken(loadAccessToken());
        }
        
        return twitter;
	}
	
	/* token store and clear */
	public void storeAccessToken(AccessToken token) {
		// Both token parts go into one private preferences file, and commit writes synchronously,
		// so hasAccessToken sees them right after this returns.
		SharedPreferences prefs = mAppController.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString(ACCESS_TOKEN_KEY, token.getToken());
		editor.putString(ACCESS_TOKEN_SECRET_KEY, token.getTokenSecret());
		editor.commit();
	}

	public void clearAccessToken() {
		SharedPreferences prefs = mAppController.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Clearing the whole file drops both token parts, so hasAccessToken turns false and the
		// next tweet starts authorization again.
		editor.clear();
		editor.commit();
	}

	public boolean hasAccessToken() {
		// Reads preferences on every call and is true only when both token and secret are present.
		return (loadAccessToken() != null);
	}

	public AccessToken loadAccessToken() {
		SharedPreferences prefs = mAppController.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		String token = prefs.getString(ACCESS_TOKEN_KEY, null);
		String secret = prefs.getString(ACCESS_TOKEN_SECRET_KEY, null);

		// A pair with either part missing counts as no token.
		if (token != null && secret != null) {
			return new AccessToken(token, secret);

		} else {
			return null;
		}
	}

	/**
	 * begining OAuth Flow by authorize
	 */
	public void authorize(final Callback callback) {
		// A newer authorize call cancels an earlier task that is still pending; a cancelled
		// AsyncTask skips onPostExecute, so the earlier callback is never called.
		if(mAuthorizeTask != null) {
			mAuthorizeTask.cancel(true);
		}

		mAuthorizeTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String authUrl = null;

				try {
					mTwitter = getTwitterInstance();
					TwitterBridge.twitterCallbackURL = AppConfig.getTwitterCallbackUrl();
					// Network call. On TwitterException authUrl stays null and onPostExecute
					// reports onError.
					mRequestToken = mTwitter.getOAuthRequestToken(twitterCallbackURL);
					authUrl = mRequestToken.getAuthorizationURL();

				} catch (TwitterException e) {
					if(Log.isShowDebugLog()) {
						Log.e(TAG, e.getMessage());
					}
				}

				return authUrl;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					// The caller's callback is not called here; it is parked in the listener,
					// replacing any earlier one, and fires only when the browser returns through
					// onReceiveOAuthCallback.
					setOAuthCallbackListener(new CallbackListener() {
						/**
						 * called when the twitter OAuth callback
						 * returns to the application.
						 */
						public void onReceiveSuccess(Object args) {
							callback.onSuccess();
						}

						public void onReceiveError(Object args) {
							callback.onError();
						}
					});

					// Hands the authorization URL to the controller, which opens it outside the
					// app.
					mAppController.openExternalURL(result);

				} else {
					String msg = "fail to authorize.";
					if(Log.isShowDebugLog()) {
						Log.w(TAG, msg);
					}

					callback.onError();
				}
			}
		};
		mAuthorizeTask.execute();
	}

	/**
	 * Trades the verifier for an access token using mRequestToken from the last authorize; on
	 * success the token is stored on the UI thread before onSuccess runs.
	 */
	public void getAccessToken(final String verifier, final Callback callback) {
		AsyncTask<String, Void, AccessToken> task = new AsyncTask<String, Void, AccessToken>() {
			@Override
			protected AccessToken doInBackground(String... params) {
				AccessToken accessToken = null;

				try {
					// params[0] is the verifier passed to execute below.
					accessToken = mTwitter.getOAuthAccessToken(mRequestToken, params[0]);
				} catch (TwitterException e) {
					if(Log.isShowDebugLog()) {
						Log.e(TAG, e.getMessage());
					}
				}

				return accessToken;
			}

			@Override
			protected void onPostExecute(AccessToken result) {
				if (result != null) {
					storeAccessToken(result);

					if(Log.isShowDebugLog()) {
						Log.w(TAG, "twitter access token stored successfully.");
					}

					callback.onSuccess();

				} else {
					if(Log.isShowDebugLog()) {
						Log.w(TAG, "fail to get twitter access token.");
					}

					callback.onError();
				}
			}
		};
		task.execute(verifier);
	}
	
	/**
	 * update tweet status 
	 */	
	public void updateStatus(final StatusUpdate status, final Callback callback) {
		// The result is true only when updateStatus returned without a TwitterException.
		AsyncTask<StatusUpdate, Void, Boolean> task = new AsyncTask<StatusUpdate, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(StatusUpdate... params) {
				Boolean isSuccess = false;
				
				try {
					// Falls back to a new client if none exists yet.
					if(mTwitter == null) {
						mTwitter = getTwitterInstance();
					}
					
					mTwitter.updateStatus(params[0]);
					
					isSuccess = true;
					
				} catch (TwitterException e) {
					// Drops the stored token when the server answers status 401 with error code
					// 89, or when the status is -1 while the device reports a network connection
					// and a token is stored, so the next tweet authorizes again. Any other error
					// keeps the token.
					if(((e.getStatusCode() == 401)&&(e.getErrorCode() == 89))||
						((e.getStatusCode() == -1)&&NetworkUtil.isNetworkConnectedOrConnecting(mAppController)&&hasAccessToken())) {
						clearAccessToken();
					}
					
					if(Log.isShowDebugLog()) {
						Log.e(TAG, e.getMessage());						
					}
				}
				
				return isSuccess;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if(result) {
					callback.onSuccess();
					
				} else { // result is false
					String msg = "fail to tweet message.";
					if(Log.isShowDebugLog()) {
						Log.e(TAG, msg);						
					}
					
					callback.onError();
				}
			}
		};
		task.execute(status);
	}
	
	/**
	 * get account name(screen name) of current logined twitter account
	 */
	private void getScreenName(final CallbackWithArgs callback) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// An empty string marks failure. It stays "" when the lookup throws, and
				// onPostExecute then calls onError with no arguments.
				String screenName = "";
				
				try {
					if(mTwitter == null) {
						mTwitter = getTwitterInstance();
					}
					
					screenName = mTwitter.getScreenName();
					
				} catch (TwitterException e) {
					if(((e.getStatusCode() == 401)&&(e.getErrorCode() == 89))||
							((e.getStatusCode() == -1)&&NetworkUtil.isNetworkConnectedOrConnecting(mAppController)&&hasAccessToken())) {
						clearAccessToken();
					}
					
					if(Log.isShowDebugLog()) {
						Log.e(TAG, e.getMessage());						
					}
				}
				
				return screenName;
			}
			
			@Override
			protected void onPostExecute(String screenName) {
				if(screenName.equals("")) {
					callback.onError();
					
				} else {
					callback.onSuccess(screenName);
				}
			}
		};
		task.execute();
	}
	
	/**
	 * OAuth Callback Listener
	 */
	public static abstract class CallbackListener {
		public abstract void onReceiveSuccess(Object arg);
		public abstract void onReceiveError(Object arg);
	}
	
	private void setOAuthCallbackListener(CallbackListener listener) {
		mOAuthCallbackListener = listener;
	}

	/**
	 * A null verifier means the return carried no approval, so the listener gets onReceiveError
	 * and is cleared. With a verifier, the exchange runs only while no token is stored; if a token
	 * already exists nothing happens and the listener stays set.
	 */
	public void onReceiveOAuthCallback(final String verifier) {
		if(verifier == null) {
			if(mOAuthCallbackListener != null) {
				mOAuthCallbackListener.onReceiveError(verifier);
				
				clearOAuthCallbackListener();
			}
			
		} else {
			if(!hasAccessToken()) {
				getAccessToken(verifier, new Callback() {
					
					@Override
					public void onSuccess() {
						// The null checks cover a return with no pending authorize. Each outcome
						// clears the listener so it fires at most once.
						if(mOAuthCallbackListener != null) {
							mOAuthCallbackListener.onReceiveSuccess(verifier);						
							clearOAuthCallbackListener();
						}
					}
					
					@Override
					public void onError() {
						if(Log.isShowDebugLog()) {
							Log.w(TAG, "fail to get twitter access token."); 
						}
						
						if(mOAuthCallbackListener != null) {
							mOAuthCallbackListener.onReceiveError(verifier);
							clearOAuthCallbackListener();	
						}
					}						
				});
			}
		}
	}
	
	public void clearOAuthCallbackListener() {
		mOAuthCallbackListener = null;
	}
	
	/* tweet with authorize if not get authorize */
	public void tweet(final StatusUpdate status, final Callback callback) {
		// Without a stored token, authorize runs first and the post is sent only after the browser
		// round trip succeeds; otherwise it posts at once.
		if(!hasAccessToken()) {
			
			// tweet with authorize
			authorize(new Callback() {				
				@Override
				public void onSuccess() {
					updateStatus(status, callback);
				}
				
				@Override
				public void onError() {
					callback.onError();
				}
			});
			
		} else {
			updateStatus(status, callback);
		}
	}

	public void getAccountName(CallbackWithArgs callback) {
		// Fails at once without a token and skips the network.
		if(!hasAccessToken()) {
			callback.onError();
			
		} else {
			getScreenName(callback);			
		}
	}
	
	public static abstract class Callback {
		public abstract void onSuccess();
		public abstract void onError();
	}
	
	public static abstract class CallbackWithArgs {
		public abstract void onSuccess(Object ...args);
		public abstract void onError(Object ...args);
	}

	public static abstract class DialogCallback extends Callback {
		public abstract void onCanceled();
	}
	
	/**
	 * Shows a dialog that the back key cannot dismiss, previewing the message with the URL as a
	 * link. The cancel-labelled button reports onCanceled; the tweet-labelled button posts through
	 * the shared bridge, and the callback then gets the result of the tweet.
	 */
	public static void showTweetDialog(final Activity activity, final String message, final String url, final String tag, final DialogCallback callback) {
		Resources res = activity.getResources();
		int padding = 60;
		int tweet_font_color = 0xffffffff;
		int link_color = 0xff55acee;
		int font_size = 18; // [sp] size

		// Button labels are looked up by resource name in the activity's package, so the app must
		// define both strings; getIdentifier returns 0 for a missing name and getString then
		// throws.
		String tweet_button = res.getString(
				res.getIdentifier("twitter_tweet_button", "string", activity.getPackageName()));
		String cancel_button = res.getString(
				res.getIdentifier("twitter_cancel_button", "string", activity.getPackageName()));

		CharSequence txt;
		// With no URL the plain message is shown. Otherwise the message is parsed as HTML with the
		// URL appended as a link, so message "Hi" and url "u" display as "Hi u" with "u" tappable.
		if(url == null || url.equals("")) {
			txt = message;			
		} else {
			String htmlString = message + " <a href=\"" + url + "\">" + url + "</a>";
			txt = Html.fromHtml(htmlString);			
		}

		/* text view showing the tweet text with clickable links */
		TextView tv = new TextView(activity);
		tv.setText(txt);
		// LinkMovementMethod lets the link be tapped inside the TextView.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		/* set layout property */
		tv.setPadding(padding, padding, padding, padding);
		tv.setTextColor(tweet_font_color);
		tv.setTextSize(font_size);
		tv.setLinkTextColor(link_color);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Twitter") 
		.setIcon(android.R.drawable.ic_menu_edit)
		.setView(tv)
		.setCancelable(false)

		/* cancel button pushed */
		.setPositiveButton(cancel_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(Log.isShowDebugLog()) {
					Log.i(TAG, "cancel tweet button pushed.");
				}

				callback.onCanceled();
				dialog.cancel();
			}
		})

		/* tweet button pushed with message */
		.setNegativeButton(tweet_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Only a null url leaves the message alone; any other url, empty included, is
				// appended after one space.
				StatusUpdate mStatus = new StatusUpdate((url == null) ? message : (message + " " + url));

				// Uses the bridge held by DotBootController, so the post shares its stored token,
				// request token and listener.
				TwitterBridge tc = DotBootController.geTwitterBridge();
				tc.tweet(mStatus, callback);
			}
		});

		AlertDialog ad = builder.create();
		ad.show();
	}

	/**
	 * Does nothing unless the intent is a Twitter return (a verifier extra, null when the user denied)
	 * and the bridge exists.
	 */
	public static void receiveOAuthCallback(Intent intent) {
		if ((intent != null)&&(intent.hasExtra(twitterOauthVerifierKey))) {
            String verifier = intent.getStringExtra(twitterOauthVerifierKey);

            TwitterBridge tc = DotBootController.geTwitterBridge();
			if(tc != null) {
				tc.onReceiveOAuthCallback(verifier);				
			}
        }
	}
}
