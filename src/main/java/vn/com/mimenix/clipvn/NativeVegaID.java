/*
 * Holds the SDK's process-wide shared state in a single lazily created object with public fields.
 * These cover settings written by the application class at start, the current account and login
 * status, product and payment details, the game role, and callback listeners that screens set and
 * later invoke. Nothing here enforces an order, so readers see the defaults until the
 * application's onCreate has filled the fields. destroyData drops most listener references and
 * leaves settings and account data intact.
 */
package vn.com.mimenix.clipvn;

import android.app.Activity;
import android.content.BroadcastReceiver;

import vn.com.mimenix.clipvn.home.GabaIDLoginListener;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnChangeOrientationScreenListener;
import vn.com.mimenix.clipvn.object.OnCloseSDKListener;
import vn.com.mimenix.clipvn.object.OnScreenChangeListener;
import vn.com.mimenix.clipvn.object.OnScrollTabListener;
import vn.com.mimenix.clipvn.object.OnVegaIDAutoLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIDCloseSDKListener;
import vn.com.mimenix.clipvn.object.OnVegaIDGetAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIDLoginGameListener;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIdLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.OnVegaIdVerifyListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.SDKRecharseCoinObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaIDRechargeVxuListener;
import vn.com.mimenix.clipvn.object.VegaIDRegisterByPhoneNhacVNListener;
import vn.com.mimenix.clipvn.util.OnReceiveDataListener;

public class NativeVegaID {
    /**
     * These are static rather than instance fields. They are assigned from resources during
     * application start and are null before that.
     */
    public static String CLIENT_KEY;
    public static String CLIENT_SECRET;
    private static NativeVegaID instance = null;
    public boolean isFloatingEventClick;

    /**
     * Creates the instance on the first call and returns that same object afterwards. The null
     * check is not synchronized, so it expects calls from a single thread, such as the main
     * thread.
     */
    public static NativeVegaID getInstance() {
        if (instance == null) {
            instance = new NativeVegaID();
        }
        return instance;
    }

    //    aplicationbaseVegaId=====================
    public String build_number;
    public String build_version;
    //    End
    public String mAppId;
    /**
     * Holds an Activity reference that destroyData does not clear.
     */
    public Activity mCtx;
    public boolean isShowHistory = false;
    public boolean isLogined = false;
    public boolean isActiveMethodSetSandbox = false;
    public boolean isShowFloatingButton = false;

    public VegaIDAccountObject mAccount = null;
    public OnVegaIDShowAccountInfoListener mShowAccountListener;

    public OnVegaIdLoginListener mLoginListener;
    public OnVegaIDAutoLoginListener mAutoLoginListener;
    public OnVegaIDGetAccountInfoListener mGetAccountLisnter;
    public OnVegaIDLoginGameListener mLoginGameListener;
    public VegaIDRegisterByPhoneNhacVNListener mRegisterPhoneNhacListener;
    public OnVegaIDCloseSDKListener mOnCloseListener;
    public VegaIDRechargeVxuListener mOnRechargeVxuListener;
    public OnScreenChangeListener mOnChangeScreenListener;
    public OnChangeOrientationScreenListener mOnChangeOrientation;
    public OnScrollTabListener mScrollTabListener;
    public OnCloseSDKListener mOnCloseSDKListener;
    public String mProductId;
    public String mProductName;
    public String mProductType;
    public String mPackageMoney = "G\u00f3i VIP";
    public int mAmount = 0;
    public String mMerchantId;
    public String mRefcode;
    public String mPartnerId;
    public String mSalt;
    public String mDescription;
    public String mPaycode;
    public boolean isQuickLogin = false;
    public boolean isVerifyMailPhone = false;
    public boolean isShowRegister;
    public boolean isSanboxUrl;
    public String mChannelId;
    public String mCampaignId;
    public SDKHelper.VegaIDVerifyType mVerifyType = SDKHelper.VegaIDVerifyType.PHONE;

    public boolean isGame;
    // store data receive from app  {role, serverid, player}
    public String mServerId = "0";
    public String mRoleId = "";
    public String mRoleName = "";
    public String mPlayer = "";
    public BroadcastReceiver myBroadcast;
    /**
     * Replaced at start by the first_register_way resource setting.
     */
    public SDKHelper.VegaIDRegisterWayFirst mTypeFirstRegister = SDKHelper.VegaIDRegisterWayFirst.NORMAL_REGISTER;
    public OnReceiveDataListener mCallBack;
    public OnVegaIdPaymentListener mPaymentListener;
    public int mRateRecharge;
    public String mAgency_id;
    public OnVegaIdVerifyListener mVerifyListener;
    public SDKProductObject mProductObject;
    public String mAppNameCurrent = "game";
    /**
     * Filled from the rate_convert_client_to_server resource, and zero until then.
     */
    public int rateClientServer;
    public String mPlatform;
    public String mIosVersion;
    public GabaIDLoginListener mGabaIdLoginListener;
    public SDKHelper.VegaIDServiceType mServiceType = SDKHelper.VegaIDServiceType.VEGAID;
    public boolean isCloseSDK = false;
    public String mServiceName;
    public SDKRecharseCoinObject mRechaseCoinObject;
    /**
     * Has no default, so it stays null unless the application's quick_register_type code is 0, 1
     * or 2.
     */
    public SDKHelper.VegaIDQuickRegisterType mQuickRegisterType;
    //    type call vxu
    public String mTypeRecharge = "type recharge vxu";
    public String mExtGame = "";
    public String mZenAmount = "0";

    /**
     * Nulls the login, account, payment, verify, recharge, tab, orientation and data callbacks so
     * they can be released. mOnCloseListener, mOnChangeScreenListener, mOnCloseSDKListener,
     * mGabaIdLoginListener, myBroadcast and all data fields keep their values.
     */
    public void destroyData() {
        mOnRechargeVxuListener = null;
        mScrollTabListener = null;
        mOnChangeOrientation = null;
        mRegisterPhoneNhacListener = null;
        mLoginGameListener = null;
        mCallBack = null;
        mLoginListener = null;
        mAutoLoginListener=null;
        mGetAccountLisnter=null;
        mShowAccountListener=null;
        mPaymentListener=null;
        mVerifyListener=null;
    }


}
