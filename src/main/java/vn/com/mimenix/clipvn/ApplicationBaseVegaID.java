/*
 * Sets up the application process: at start it initialises the Facebook SDK and a shared callback
 * manager, then copies settings from app resources, the saved game role and the package's version
 * into the NativeVegaID singleton. Integer and boolean resources are mapped to SDKHelper enum
 * values there, so the rest of the program reads its settings from that one object rather than
 * from resources. Because attachBaseContext runs before onCreate, multidex is installed before any
 * of this setup runs.
 */
package vn.com.mimenix.clipvn;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.SDKRoleObject;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.projectbase.ApplicationBase;

public class ApplicationBaseVegaID extends ApplicationBase {

    /**
     * Created once in onCreate and kept static so any screen can pass Facebook login results
     * through the same manager. It is null until onCreate has run.
     */
    public static CallbackManager mCallBackManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialising the Facebook SDK comes first, since its other classes, such as
        // CallbackManager, expect it to be initialised.
        FacebookSdk.sdkInitialize(this);
        mCallBackManager = CallbackManager.Factory.create();
        // Reads the role saved in preferences by an earlier session. A null result means none is
        // stored, which is handled below.
        SDKRoleObject role = PreferenceUtil.getRoleGame(this);
        NativeVegaID.CLIENT_KEY = getString(R.string.client_key);
        NativeVegaID.CLIENT_SECRET = getString(R.string.client_secret);
        NativeVegaID.getInstance().mMerchantId = getString(R.string.merchant_id);
        NativeVegaID.getInstance().mAppId = getString(R.string.app_id);
        NativeVegaID.getInstance().mRefcode = getString(R.string.refcode);
        NativeVegaID.getInstance().mPartnerId = getString(R.string.partner_id);
        NativeVegaID.getInstance().mChannelId = getString(R.string.ads_channel_id);
        NativeVegaID.getInstance().mCampaignId = getString(R.string.ads_campaign_id);
        NativeVegaID.getInstance().mAppNameCurrent = getString(R.string.app_name_service);
        NativeVegaID.getInstance().rateClientServer = (getResources().getInteger(R.integer.rate_convert_client_to_server));
        NativeVegaID.getInstance().mServiceName = getString(R.string.service_name);
        NativeVegaID.getInstance().mAgency_id = getString(R.string.agency_id);
        // With no saved role, the ids are blanked and the server id becomes "1", not the field's
        // own default of "0".
        if (role != null) {
            NativeVegaID.getInstance().mRoleId = (role.getRoleId());
            NativeVegaID.getInstance().mRoleName = (role.getRoleName());
            NativeVegaID.getInstance().mServerId = (role.getServerId());
        } else {
            NativeVegaID.getInstance().mRoleId = ("");
            NativeVegaID.getInstance().mRoleName = ("");
            NativeVegaID.getInstance().mServerId = ("1");
        }
        NativeVegaID.getInstance().mPlatform = "android";
        try {
            // The version code and name come from this package's own PackageInfo. For example,
            // versionCode 12 and versionName "1.2" give build_number "12" and build_version "1.2".
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int number = pInfo.versionCode;
            String version = pInfo.versionName;
            NativeVegaID.getInstance().build_version =version;
            NativeVegaID.getInstance().build_number = number+"";
            Log.e("version code + number", version + "-" + number);
            NativeVegaID.getInstance().mIosVersion = "" + version;

        } catch (PackageManager.NameNotFoundException e) {
            NativeVegaID.getInstance().mIosVersion = "";
            e.printStackTrace();
        }
        NativeVegaID.getInstance().mRateRecharge = getResources().getInteger(R.integer.rate_recharge);
        NativeVegaID.getInstance().isQuickLogin = getResources().getBoolean(R.bool.is_quick_login);
        // Codes 0 to 4 select a service type. Any other value leaves mServiceType at its default,
        // VEGAID.
        int type = (getResources().getInteger(R.integer.service_type));
        if (type == 0) {
            NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.VEGAID;
        } else if (type == 1) {
            NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.VEGAGAME;
        } else if (type == 2) {
            NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.ZENID;
        } else if (type == 3) {
            NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.GABAID;
        } else if (type == 4) {
            NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.GAME_OFFLINE;
        }
        // true selects normal registration first, and false selects quick registration.
        if (getResources().getBoolean(R.bool.first_register_way)) {
            NativeVegaID.getInstance().mTypeFirstRegister = SDKHelper.VegaIDRegisterWayFirst.NORMAL_REGISTER;
        } else {
            NativeVegaID.getInstance().mTypeFirstRegister = SDKHelper.VegaIDRegisterWayFirst.QUICK_REGISTER;
        }
        // Codes 0 to 2 select phone, email, or either one. Another value leaves mQuickRegisterType
        // unset, which is null by its declaration.
        int type_quick_register = (getResources().getInteger(R.integer.quick_register_type));
        if (type_quick_register == 0) {
            NativeVegaID.getInstance().mQuickRegisterType = (SDKHelper.VegaIDQuickRegisterType.PHONE_REGISTER);
        } else if (type_quick_register == 1) {
            NativeVegaID.getInstance().mQuickRegisterType = (SDKHelper.VegaIDQuickRegisterType.EMAIL_REGISTER);

        } else if (type_quick_register == 2) {
            NativeVegaID.getInstance().mQuickRegisterType = (SDKHelper.VegaIDQuickRegisterType.PHONEORMAIL_REGISTER);
        }

        // Uses the same 0 to 2 mapping for verification. An unknown code keeps the default, PHONE.
        int verify_type = (getResources().getInteger(R.integer.verify_type));
        if (verify_type == 0) {
            NativeVegaID.getInstance().mVerifyType = (SDKHelper.VegaIDVerifyType.PHONE);
        } else if (verify_type == 1) {
            NativeVegaID.getInstance().mVerifyType = (SDKHelper.VegaIDVerifyType.EMAIL);

        } else if (verify_type == 2) {
            NativeVegaID.getInstance().mVerifyType = (SDKHelper.VegaIDVerifyType.EMAIL_OR_PHONE);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs after super so the base context is already attached. This lets
        // classes in secondary dex files load before onCreate.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
