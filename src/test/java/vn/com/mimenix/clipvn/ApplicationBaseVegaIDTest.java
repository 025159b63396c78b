/*
 * Checks what the application's startup leaves in the NativeVegaID singleton. These include the
 * client key and secret, the merchant and partner ids, rates read from resources, the service,
 * register and verify types, an empty role id and server id "1". The test then saves a role
 * through SDKHelper.setRole, blanks the role fields and calls onCreate again. This shows the saved
 * role is read back on a later start.
 */
package vn.com.mimenix.clipvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.SDKRoleObject;

@RunWith(RobolectricTestRunner.class)
public class ApplicationBaseVegaIDTest {

    @Test
    public void startSetsUpSdkFromSettingsAndRestoresSavedRole() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ApplicationBaseVegaID);
        NativeVegaID sdk = NativeVegaID.getInstance();
        assertEquals("tkvn-client-key", NativeVegaID.CLIENT_KEY);
        assertEquals("tkvn-client-secret-0001", NativeVegaID.CLIENT_SECRET);
        assertEquals(app.getString(R.string.merchant_id), sdk.mMerchantId);
        assertEquals(app.getString(R.string.partner_id), sdk.mPartnerId);
        assertEquals(app.getResources().getInteger(R.integer.rate_recharge), sdk.mRateRecharge);
        assertEquals(app.getResources().getInteger(R.integer.rate_convert_client_to_server), sdk.rateClientServer);
        assertEquals(SDKHelper.VegaIDServiceType.VEGAGAME, sdk.mServiceType);
        assertTrue(sdk.isQuickLogin);
        assertEquals(SDKHelper.VegaIDRegisterWayFirst.NORMAL_REGISTER, sdk.mTypeFirstRegister);
        assertEquals(SDKHelper.VegaIDQuickRegisterType.PHONE_REGISTER, sdk.mQuickRegisterType);
        assertEquals(SDKHelper.VegaIDVerifyType.PHONE, sdk.mVerifyType);
        assertEquals("", sdk.mRoleId);
        assertEquals("1", sdk.mServerId);

        // The game saves the player's role after login; the next start reads it back.
        sdk.mCtx = Robolectric.buildActivity(Activity.class).get();
        SDKRoleObject role = new SDKRoleObject();
        role.setRoleId("42");
        role.setRoleName("Hero");
        role.setServerId("3");
        SDKHelper.setRole(role);
        // The fields are reset to values unlike the saved role's, so the asserts after onCreate
        // can only pass if startup restores them.
        sdk.mRoleId = "";
        sdk.mRoleName = "";
        sdk.mServerId = "0";
        // Calling onCreate by hand runs startup a second time on the same application and the same
        // singleton.
        app.onCreate();
        assertEquals("42", sdk.mRoleId);
        assertEquals("Hero", sdk.mRoleName);
        assertEquals("3", sdk.mServerId);
    }
}
