// Stand-in for the Facebook SDK Graph API: answers "me" with the stand-in user, friend and place lists empty, and anything else with an error.
package com.facebook;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Callback callback;
    private GraphJSONObjectCallback objectCallback;
    private GraphJSONArrayCallback arrayCallback;

    private GraphRequest(AccessToken accessToken, String graphPath) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        GraphRequest request = new GraphRequest(accessToken, "me");
        request.objectCallback = callback;
        return request;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        GraphRequest request = new GraphRequest(accessToken, "me/friends");
        request.arrayCallback = callback;
        return request;
    }

    public static GraphRequest newPlacesSearchRequest(AccessToken accessToken, Location location, int radiusInMeters,
                                                      int resultsLimit, String searchText, GraphJSONArrayCallback callback) {
        GraphRequest request = new GraphRequest(accessToken, "search");
        request.arrayCallback = callback;
        return request;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        GraphRequest request = new GraphRequest(accessToken, graphPath);
        request.callback = callback;
        return request;
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, Callback callback) {
        return newGraphPathRequest(accessToken, graphPath, callback);
    }

    public static GraphRequest newUploadPhotoRequest(AccessToken accessToken, String graphPath, Bitmap image,
                                                     String caption, Bundle params, Callback callback) {
        return newGraphPathRequest(accessToken, graphPath, callback);
    }

    public static GraphRequest newUploadPhotoRequest(AccessToken accessToken, String graphPath, File file,
                                                     String caption, Bundle params, Callback callback) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return newGraphPathRequest(accessToken, graphPath, callback);
    }

    /**
     * Answers on the main thread, as the SDK does.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer();
            }
        });
    }

    private void answer() {
        boolean signedIn = accessToken != null && !accessToken.isExpired();
        if (objectCallback != null) {
            JSONObject me = null;
            if (signedIn) {
                try {
                    me = new JSONObject().put("id", accessToken.getUserId()).put("name", LoginManager.STANDIN_USER_NAME);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            objectCallback.onCompleted(me, new GraphResponse(me, signedIn ? null : "No session"));
        } else if (arrayCallback != null) {
            JSONArray list = signedIn ? new JSONArray() : null;
            arrayCallback.onCompleted(list, new GraphResponse(null, signedIn ? null : "No session"));
        } else if (callback != null) {
            callback.onCompleted(new GraphResponse(null, "Graph path " + graphPath + " is not served by the stand-in"));
        }
    }
}
