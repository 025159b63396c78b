// Stand-in for the Facebook SDK login: asks "continue as the stand-in user?" and hands back a token for that user, or cancels.
package com.facebook.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;

public class LoginManager {
    public static final String STANDIN_USER_ID = "100000000000001";
    public static final String STANDIN_USER_NAME = "Stand-in User";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager sInstance;
    private FacebookCallback<LoginResult> mCallback;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * The callback manager is ignored; results go straight to the callback, with no
     * onActivityResult step.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(android.app.Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, mCallback);
    }

    public void logInWithPublishPermissions(android.app.Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, mCallback);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Shows the stand-in sign-in dialog; OK signs the stand-in user in, Cancel or back cancels.
     */
    public void logIn(Context context, final Collection<String> permissions, final FacebookCallback<LoginResult> callback) {
        final boolean[] answered = {false};
        new AlertDialog.Builder(context)
                .setTitle("Facebook")
                .setMessage("Continue as " + STANDIN_USER_NAME + "?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        // Fixed user and app ids, a 60-day expiry, and every requested permission
                        // granted as asked.
                        AccessToken token = new AccessToken("standin-fb-token-" + STANDIN_USER_ID, "standin-app",
                                STANDIN_USER_ID, permissions, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
                        AccessToken.setCurrentAccessToken(token);
                        if (callback != null) {
                            callback.onSuccess(new LoginResult(token));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Cancel, back or a tap outside end here; OK sets answered before the
                        // dismiss, so success never also gets onCancel.
                        if (!answered[0] && callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .show();
    }
}
