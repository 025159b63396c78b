/*
 * Fetches an OAuth2 token through GoogleAuthUtil off the UI thread for the account chosen in
 * GooglePlusGetToken, then reports to that object's listener on the UI thread. The owner is held
 * weakly, so the task does not keep it alive. On a user-recoverable auth error, fetchToken passes
 * the exception to the owner and returns the "tokenDefault" marker. onPostExecute then sends
 * neither success nor failure, and the owner's onActivityResult can start a new task.
 */
package vn.com.mimenix.vegagoogle;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class GetGoogleTokenTask extends AsyncTask<Void, Void, String> {

    public static final String SCOPE_EMAIL = "email";
    public static final String SCOPE_INFO = "profile";
    public static final String SCOPE_OPENID = "openid";
    /**
     * Produces "oauth2:profile email openid"; public and static, so a change affects every task
     * created afterwards.
     */
    public static String mScope = "oauth2:" + SCOPE_INFO + " " + SCOPE_EMAIL + " " + SCOPE_OPENID;
    /**
     * Marker result meaning the user has been sent to a recovery screen, not a real token.
     */
    private static final String tokenDefault = "tokenDefault";
    private WeakReference<GooglePlusGetToken> googleGetTokenRfc;

    public GetGoogleTokenTask(GooglePlusGetToken googleGetTokenRfc) {
        this.googleGetTokenRfc = new WeakReference<GooglePlusGetToken>(googleGetTokenRfc);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        String token = null;
        try {
            token = fetchToken();
            if (token != null) {
                return token;
            }
        } catch (IOException e) {
            // The fetchToken() method handles Google-specific exceptions,
            // so this indicates something went wrong at a higher level.
            e.printStackTrace();
        }
        // Reached on IOException or when no token was obtained, which leads to onGetTokenFail.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        GooglePlusGetToken googleGetToke = googleGetTokenRfc.get();
        // No callback when the owner is gone or the result is the marker; otherwise a non-empty
        // result is a success and a null or empty one is a failure.
        if (googleGetToke != null && !tokenDefault.equals(result)) {
            if (!TextUtils.isEmpty(result)) {
                googleGetToke.listen.onGetTokenSuccess(result);
            } else googleGetToke.listen.onGetTokenFail();
        }
    }

    protected String fetchToken() throws IOException {
        GooglePlusGetToken googleGetTokenRfc = this.googleGetTokenRfc.get();
        String token = null;
        // Skips the fetch when the owner was collected or its activity is null or finishing,
        // leaving token null.
        if (googleGetTokenRfc != null && googleGetTokenRfc.act != null && !googleGetTokenRfc.act.isFinishing()) {
            try {
                token = GoogleAuthUtil.getToken(googleGetTokenRfc.act, googleGetTokenRfc.mEmail, mScope);
            } catch (UserRecoverableAuthException userRecoverableException) {
                if (googleGetTokenRfc != null) {
                    googleGetTokenRfc.handleException(userRecoverableException);
                }
                // Same text as tokenDefault, so onPostExecute recognizes it and stays silent.
                token = "tokenDefault";
            } catch (GoogleAuthException fatalException) {
            }
        }
        return token;
    }

}
