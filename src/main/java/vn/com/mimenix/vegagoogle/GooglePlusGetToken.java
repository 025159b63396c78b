package vn.com.mimenix.vegagoogle;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlusGetToken {
    public Activity act;
    private static final int REQUEST_CODE_PICK_ACCOUNT = 10054;
    /**
     * Request codes must stay distinct and be routed here from the activity's onActivityResult.
     */
    static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 10056;
    static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 10055;
    public String mEmail;
    public GetGoogleTokenTask taskGetToken;
    public GetTokenListen listen;

    public GooglePlusGetToken(Activity act) {
        this.act = act;
    }

    /**
     * Starts the flow by showing the account picker; the result arrives via onActivityResult.
     */
    public void getToken(GetTokenListen listen) {
        this.listen = listen;
        pickUserAccount();
    }

    public void cancelGetToken() {
        // Cancellation suppresses onPostExecute, so no listener callback fires.
        if (taskGetToken != null) taskGetToken.cancel(true);
    }

    /**
     * Returns true when the request code belongs to this flow and was handled; recovery failures
     * return false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_ACCOUNT:
                // Receiving a result from the AccountPicker
                if (resultCode == Activity.RESULT_OK) {
                    // The picked account name is kept for later retries after recovery.
                    mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    // With the account name acquired, go get the auth token.
                    getUsername();
                }
                return true;
            case REQUEST_CODE_RECOVER_FROM_AUTH_ERROR:
            case REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR:
                // Receiving a result that follows a GoogleAuthException, try auth again
                if (resultCode == Activity.RESULT_OK) {
                    getUsername();
                    return true;
                }
                break;
        }
        return false;
    }

    public void handleException(final Exception e) {
        // Because this call comes from the AsyncTask, we must ensure that the following
        // code instead executes on the UI thread.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e instanceof GooglePlayServicesAvailabilityException) {
                    // The Google Play services APK is old, disabled, or not present.
                    // Attempt to recover by showing a user-recoverable dialog.
                    int statusCode = ((GooglePlayServicesAvailabilityException) e).getConnectionStatusCode();
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, act,
                            REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    // The activity result for this dialog arrives with
                    // REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR.
                    dialog.show();
                } else if (e instanceof UserRecoverableAuthException) {
                    // Unable to authenticate, such as when the user has not yet granted
                    // the app access to the account, but the user can fix this.
                    // Forward the user to an activity in Google Play services.
                    Intent intent = ((UserRecoverableAuthException) e).getIntent();
                    act.startActivityForResult(intent, REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
                }
            }
        });
    }

    private void pickUserAccount() {
        // Limits the picker to Google accounts.
        String[] accountTypes = new String[]{"com.google"};
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
        act.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }

    private void getUsername() {
        // Falls back to the picker when no account has been chosen yet.
        if (mEmail == null) {
            pickUserAccount();
        } else {
            // A new task each time, since an AsyncTask runs only once.
            taskGetToken = new GetGoogleTokenTask(this);
            taskGetToken.execute();
        }
    }
}
