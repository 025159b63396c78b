/*
 * Wraps the Facebook SDK for the Dot activity: login with read or publish permissions,
 * asynchronous Graph API calls, session queries and a link share dialog. initFacebookBridge has to
 * run before any login or share, since it initializes the SDK, creates the single static
 * CallbackManager and registers the login callback that reports to mStateListenew. Login and share
 * results only reach their callbacks when the activity forwards its results through
 * onActivityResult into that CallbackManager. Every Graph call uses whatever access token is
 * current and hands the response, errors included, unchanged to the caller's listener interface.
 */
package jp.obtarel.dot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookBridge {
    /**
     * Set by each openSession call and read by the login callback; only the most recent listener
     * is told the result, and a login result arriving before any openSession call is not reported
     * to anyone.
     */
    static stateListener mStateListenew;
    /**
     * Shared by the login callback, every share dialog and onActivityResult; null until
     * initFacebookBridge runs.
     */
    private static CallbackManager callbackManager;

    /**
     * Opens a session against the Facebook Graph API where read permissions will be requested.
     */
    public void openSessionForRead(Dot dot, String fb_app_id, stateListener listener) {
        // Replaced before login starts, so the callback registered in initFacebookBridge reports
        // this login to this listener.
        mStateListenew = listener;
        List<String> perms = Arrays.asList("public_profile");
        // The outcome arrives later through onActivityResult and the login callback; only the
        // basic profile permission is asked for.
        LoginManager.getInstance().logInWithReadPermissions(dot, perms);
    }

    /**
     * Opens a session against the Facebook Graph API where publish permissions will be requested.
     */
    public void openSessionForPublish(Dot dot, String fb_app_id, stateListener listener) {
        mStateListenew = listener;
        List<String> perms = Arrays.asList("publish_actions");
        // Same flow as openSessionForRead, but the only permission asked for is the one to post on
        // the user's behalf.
        LoginManager.getInstance().logInWithPublishPermissions(dot, perms);
    }

    public void getGraphUser(final graphUserListener callback) {
        // Builds a request for the logged-in user's own profile; once the network call finishes,
        // the JSON and the raw response go straight to the listener.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        callback.onCompletedGraphUser(object, response);
                    }
                });
        request.executeAsync();
    }

    public void getGraphUserList(final userListListener callback) {
        // Requests the user's friend list; the JSON array goes to the listener together with the
        // response, so the listener has to check the response for errors itself.
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray objects,  GraphResponse response) {
                        callback.onCompletedGraphUserList(objects, response);
                    }
                });
        request.executeAsync();

    }

    public void executeUploadPhotoRequestAsync(Bitmap image, final requestListener callback) {
        // Posts the bitmap to the user's photos with no caption and no extra parameters (the two
        // null arguments).
        GraphRequest request = GraphRequest.newUploadPhotoRequest(AccessToken.getCurrentAccessToken(), "me/photos", image, null, null, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response);
            }
        });

        request.executeAsync();
    }

    /**
     * FileNotFoundException comes from building the request when the file cannot be opened, so in
     * that case nothing is sent and the callback never runs.
     */
    public void executeUploadPhotoRequestAsync(File photo, final requestListener callback) throws FileNotFoundException {
        GraphRequest request = GraphRequest.newUploadPhotoRequest(AccessToken.getCurrentAccessToken(), "me/photos",
                photo, null, null, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response);
            }
        });
        request.executeAsync();
    }

    public void executeGraphPathRequestAsync(String graphPath, final requestListener callback) {
        // Issues a GET for any Graph path, for example "me", resolved against the current token.
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), graphPath, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response);
            }
        });
        request.executeAsync();
    }

    // newPlacesSearchRequest(accessToken, location, radiusInMeters, resultsLimit, searchText, callback)
    public void executePlacesSearchRequestAsync(Location location, int radiusInMeters, int resultsLimit, String searchText,
                                                final placeListListener callback) {
        // Radius in meters and the result limit are passed through unchanged; the list of places
        // found goes to the listener with the response.
        GraphRequest request = GraphRequest.newPlacesSearchRequest(AccessToken.getCurrentAccessToken(), location, radiusInMeters,
                resultsLimit, searchText, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray places, GraphResponse response) {
                callback.onCompletedPlacesList(places, response);
            }
        });
        request.executeAsync();
    }

    public void executeStatusUpdateRequestAsync(String statusMessage, final requestListener callback) {
        // The request body is a single field, {"message": statusMessage}, posted to the user's
        // feed.
        JSONObject object = new JSONObject();
        try {
            object.put("message", statusMessage);
        } catch (JSONException e) {
            // A failure here is only printed; the request below is still sent with whatever the
            // object holds.
            e.printStackTrace();
        }
        GraphRequest request = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "me/feed", object, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response);
            }
        });
        request.executeAsync();
    }

    public boolean hasPublishPermission(final String permission) {
        // With no open session (null or expired token) this gives false instead of reading a
        // missing token.
        return isSessionOpened() ? AccessToken.getCurrentAccessToken().getPermissions().contains(permission) : false;
    }

    /**
     * Unlike openSessionForPublish, this leaves mStateListenew as it is, so the outcome goes to
     * the listener of the last openSession call, if there was one.
     */
    public void requestNewPublishPermissions(Dot dot, List<String> ll) {
        List<String> perms = ll;
        LoginManager.getInstance().logInWithPublishPermissions(dot, perms);
    }

    /**
     * Same as requestNewPublishPermissions, but for read permissions; mStateListenew is likewise
     * left unchanged.
     */
    public void setPermissions(Dot dot, List<String> ll) {
        List<String> perms = ll;
        LoginManager.getInstance().logInWithReadPermissions(dot, perms);
    }

    public boolean isSessionOpened() {
        // Open means a current token exists and its expiry has not passed; the getters below
        // return null, and hasPublishPermission false, otherwise.
        return (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired());
    }

    public String getApplicationId() {
        return isSessionOpened() ? AccessToken.getCurrentAccessToken().getApplicationId() : null;
    }

    public String getAccessToken() {
        return isSessionOpened() ? AccessToken.getCurrentAccessToken().getToken() : null;
    }

    public Date getExpirationDate() {
        return isSessionOpened() ? AccessToken.getCurrentAccessToken().getExpires() : null;
    }

    public List getPermissions() {
        if (!isSessionOpened()) {
            return null;
        }
        Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
        // Copies the token's permission set into a new list, so changes to the returned list do
        // not reach the token; order follows the set's iteration.
        return new ArrayList<>(permissions);
    }

    public void close() {
        // Logging out clears the current token, after which isSessionOpened returns false.
        LoginManager.getInstance().logOut();
    }

    public void closeAndClearTokenInformation() {
        // Does exactly what close does.
        LoginManager.getInstance().logOut();
    }

    public interface stateListener {
        public void onSessionState(boolean success);
    }

    public interface userListListener {
        public void onCompletedGraphUserList(JSONArray objects, GraphResponse response);
    }

    public interface graphUserListener {
        public void onCompletedGraphUser(JSONObject object, GraphResponse response);
    }

    public interface requestListener {
        public void onCompleted(GraphResponse response);
    }

    public interface placeListListener {
        public void onCompletedPlacesList(JSONArray places, GraphResponse response);
    }

    public interface requestDialogListener {
        public void onCompleted(String postId);
    }

    /**
     * Shows a link share dialog; title, message and link arrive URL-encoded and are decoded first,
     * so a title "Hello%20World" is shown as "Hello World", and the link is decoded before being
     * parsed into a Uri.
     */
    public void sendRequestDialog(Dot dot, String fb_title, String fb_message, String fb_link, final requestDialogListener listener) {
        Bundle params = new Bundle();
        params.putString("message", fb_message);

        ShareDialog shareDialog = new ShareDialog(dot);
        // Only success reaches the listener, with the id of the created post; cancelling or an
        // error produces no callback at all.
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        listener.onCompleted(result.getPostId());
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                });

        final ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentTitle(Uri.decode(fb_title))
                .setContentDescription(Uri.decode(fb_message))
                .setContentUrl(Uri.parse(Uri.decode(fb_link)))
                .build();

        shareDialog.show(shareLinkContent);
    }

    public static void saveSession(Bundle outState) {
        return;
    }

    public static void initFacebookBridge(Dot dot, Bundle savedInstanceState) {
        // Must run before any LoginManager or GraphRequest use, and it is given the application
        // context.
        FacebookSdk.sdkInitialize(dot.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // Registered once here: success reports true, while cancel and error both report false;
        // when no listener is set, the result is dropped.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (mStateListenew != null) {
                            mStateListenew.onSessionState(true);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (mStateListenew != null) {
                            mStateListenew.onSessionState(false);
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (mStateListenew != null) {
                            mStateListenew.onSessionState(false);
                        }
                    }
                });
    }

    public static void onActivityResult(Dot dot, int requestCode, int resultCode, Intent data) {
        // Results that arrive before initFacebookBridge are ignored; after that, every result is
        // passed on, and the CallbackManager routes the login and share results to their
        // callbacks.
        if(callbackManager != null)
        {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
