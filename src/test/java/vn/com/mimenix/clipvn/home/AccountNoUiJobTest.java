/*
 * Exercises the SDK calls a game makes without any screen: account info, role, logout, an expired
 * session and phone registration. Callbacks write into one-element arrays because lambdas can only
 * capture effectively final locals. The test waits for those arrays to be filled before it
 * asserts.
 */
package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.object.NhacVNLoginObject;
import vn.com.mimenix.clipvn.object.SDKRoleObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class AccountNoUiJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void accountInfoRoleAndLogoutAsTheGameCallsThem() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn, "player07", "secret7");
        assertTrue(SDKHelper.hasLogin());

        // info starts as null and status as 1, so a 0 read later can only have come from the
        // callback.
        final VegaIDAccountObject[] info = {null};
        final int[] status = {1};
        SDKHelper.getAccountInfo((code, message, account) -> {
            status[0] = code;
            info[0] = account;
        });
        // Waits on info rather than on status, since status is preset to a non-zero value.
        SdkJobs.waitFor(() -> info[0] != null);
        assertEquals(0, status[0]);
        assertEquals("player07", info[0].mName);

        SDKRoleObject role = new SDKRoleObject();
        role.setServerId("2");
        // The role id reuses the account id that getAccountInfo returned.
        role.setRoleId(info[0].mId);
        role.setRoleName("Hero");
        SDKHelper.setRole(role);
        // The role name is read back from preferences and the server id from NativeVegaID; setRole
        // must have updated both.
        assertEquals("Hero", PreferenceUtil.getRoleGame(host).getRoleName());
        assertEquals("2", NativeVegaID.getInstance().mServerId);

        SDKHelper.doLogout();
        // After logout the shared account is null and the remembered access token reads back as an
        // empty string.
        assertFalse(SDKHelper.hasLogin());
        assertNull(NativeVegaID.getInstance().mAccount);
        assertEquals("", PreferenceUtil.getRememberAccessToken(host));
    }

    @Test
    public void accountInfoReportsExpiredSessionToTheGame() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn, "player10", "secret10");
        // Tokens are expired after login, so the next account-info call meets a session that is no
        // longer valid.
        standIn.server.expireAccessTokens();
        // Here status starts at 0 and info holds a placeholder object, the reverse of the first
        // test. The asserts therefore prove that the callback set -103 and cleared the account.
        final int[] status = {0};
        final VegaIDAccountObject[] info = {new VegaIDAccountObject()};
        SDKHelper.getAccountInfo((code, message, account) -> {
            status[0] = code;
            info[0] = account;
        });
        SdkJobs.waitFor(() -> status[0] != 0);

        assertEquals(-103, status[0]);
        assertNull(info[0]);
        // The error toast text also starts with the -103 code.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Lỗi -103"));
    }

    @Test
    public void registersByPhoneThroughNhacVnHost() throws Exception {
        Activity host = SdkJobs.host();
        final NhacVNLoginObject[] registered = {null};
        // Needs no login; the callback result carries the registered username and a non-empty
        // password.
        SDKHelper.registerByPhoneNhacVN(host, "0901112233", (code, message, result) -> registered[0] = result);
        SdkJobs.waitFor(() -> registered[0] != null);

        assertEquals("0901112233", registered[0].mUsername);
        assertFalse(registered[0].mPassword.isEmpty());
    }
}
