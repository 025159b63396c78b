/*
 * Robolectric test of GooglePlusGetToken: getToken starts the account picker, and passing a picked
 * account back through onActivityResult leads to a token on the listener.
 */
package vn.com.mimenix.vegagoogle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.AccountPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import vn.com.mimenix.projectbase.TestServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusGetTokenTest {
    /**
     * Written by the callbacks ("failed" on failure) and polled by waitFor.
     */
    private String token;

    @Test
    public void picksAccountThenFetchesItsToken() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GooglePlusGetToken google = new GooglePlusGetToken(activity);
        google.getToken(new GetTokenListen() {
            @Override
            public void onGetTokenSuccess(String t) {
                token = t;
            }

            @Override
            public void onGetTokenFail() {
                token = "failed";
            }

            @Override
            public void onCancelGetToken() {
            }
        });

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AccountPicker.ACTION_CHOOSE_ACCOUNT, picker.intent.getAction());
        // onActivityResult is expected to return true for the picker's own request code.
        assertTrue(google.onActivityResult(picker.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com")));
        // The token arrives after onActivityResult returns, so the test waits until a callback
        // sets it.
        TestServer.waitFor(() -> token != null);

        // The part after the first dot is URL-safe Base64. It is expected to decode to the account
        // name, a bar, and the requested scopes.
        String claims = new String(Base64.decode(token.substring(token.indexOf('.') + 1), Base64.URL_SAFE), "UTF-8");
        assertEquals("player@example.com|profile email openid", claims);
    }
}
