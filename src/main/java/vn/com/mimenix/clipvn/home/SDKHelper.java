/*
 * Static entry points that drive the VegaID login, account and payment screens through the
 * NativeVegaID singleton. Most methods first write their inputs and the caller's listener into
 * singleton fields, or into the TransportData store under "put callback interface". They then
 * start VegaIDActivityHome with a "screen show" extra, or VegaIDActivityBilling with a "flag"
 * extra. Some instead run a request object such as VegaIDAutoLogin or VegaIDProfile, and the
 * result arrives later through the stored listener. initContext has to run first because most
 * methods use mCtx to start activities, show toasts and register receivers. The floating-button
 * methods register a broadcast receiver and show a StandOutWindow overlay.
 */
package vn.com.mimenix.clipvn.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDAutoLogin;
import vn.com.mimenix.clipvn.api.VegaIDProfile;
import vn.com.mimenix.clipvn.api.VegaIDRegisterByPhoneNhacVN;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetBalanceGame;
import vn.com.mimenix.clipvn.floating.FloatingButton;
import vn.com.mimenix.clipvn.object.OnCloseSDKListener;
import vn.com.mimenix.clipvn.object.OnVegaIDAutoLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIDCloseSDKListener;
import vn.com.mimenix.clipvn.object.OnVegaIDGetAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIDLoginGameListener;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIdLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.OnVegaIdVerifyListener;
import vn.com.mimenix.clipvn.object.SDKGabaPaymentObject;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.SDKRecharseCoinObject;
import vn.com.mimenix.clipvn.object.SDKRoleObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaIDGetBalanceListener;
import vn.com.mimenix.clipvn.object.VegaIDLoginWithAutoLoginListener;
import vn.com.mimenix.clipvn.object.VegaIDRechargeVxuListener;
import vn.com.mimenix.clipvn.object.VegaIDRegisterByPhoneNhacVNListener;
import vn.com.mimenix.clipvn.object.onPaymentWithLoginListener;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.TransportData;

import wei.mark.standout.StandOutWindow;

/**
 * The class SDKHelper.
 */
public class SDKHelper {


    /**
     * The Enum VegaIDLoginType.
     */
    //phân loại login
    public static enum VegaIDLoginType { REGISTER, NORMAL_LOGIN, LOGIN_FACEBOOK, LOGIN_GOOGLE, LOGIN_QUICK, CLOSE_APP };

    //phân loại thanh toán
    public static enum VegaIDPaymentWay { MOMO, CARD, ATM, VISA, GOOGLE, VXU, WALLET, CLOSE_APP };

    //các kiểu update thông tin tài khoản
    public static enum VegaIDUpdateAccountType { LOGOUT, CHANGE_AVATAR, CHANGE_EMAIL, CHANGE_PHONE, CONNECT_SOCIAL, UPDATE_INFO, UPDATE_IDENTITY, CANCEL_CONNECT, RECHASE_ZEN, RECHARGE_VXU, CLOSE_APP };

    //các loại service đã connect
    public static enum VegaIDServiceType { VEGAID, VEGAGAME, ZENID, GABAID, GAME_OFFLINE};

    public static enum VegaIDQuickRegisterType{ PHONE_REGISTER, EMAIL_REGISTER, PHONEORMAIL_REGISTER};

    public static enum VegaIDRegisterWayFirst {QUICK_REGISTER, NORMAL_REGISTER}

    public static enum VegaIDVerifyType {EMAIL, PHONE, EMAIL_OR_PHONE}
    /**
     * Inits the context.
     *
     * @param context the context
     */
    public static void initContext(Activity context){
        // Every later call that reads mCtx uses this Activity to start screens, show toasts and
        // register receivers. Until this is set, or after cleanContext, most methods dereference a
        // null mCtx; only showLogin and isHideFloatingButton check it first.
        NativeVegaID.getInstance().mCtx = context;
    }

    /**
     * Sets the on close sdk listener.
     *
     * @param closeSDKListener the new on close sdk listener
     */
    public static void setOnCloseSDKListener(OnCloseSDKListener closeSDKListener){
        // Stored in a single singleton field, so a second call replaces the first listener.
        NativeVegaID.getInstance().mOnCloseSDKListener = closeSDKListener;
    }

    /**
     * Checks for login.
     *
     * @return true, if successful
     */
    public static boolean hasLogin(){
        // Reads the cached flag only; no request is made and mAccount is not consulted.
        return NativeVegaID.getInstance().isLogined;
    }

    /**
     * Clean context.
     */
    public static void cleanContext(){
        // After this, showLogin logs "context is null" instead of opening a screen, while methods
        // that use mCtx without a check would throw NullPointerException.
        NativeVegaID.getInstance().mCtx = null;
    }

    /**
     * Clear cache.
     */
    public static void clearCache(){
        // Delegates entirely to destroyData on the singleton; which fields it resets is decided
        // there.
        NativeVegaID.getInstance().destroyData();
    }


    /**
     * Two-stage login. With a remembered token it first tries a silent login through
     * showLoginGame(true), and any non-zero code falls back to the interactive screen. With no
     * token it opens the screen directly. The caller's listener only ever hears code 0; a failure
     * on the screen shows a toast instead.
     */
    public static void showLoginWithCheckAuto(final VegaIDLoginWithAutoLoginListener listener) {
        // The token is checked for null before isEmpty, so both a missing and an empty token take
        // the screen-only branch.
        if(PreferenceUtil.getRememberAccessToken(NativeVegaID.getInstance().mCtx) != null && !PreferenceUtil.getRememberAccessToken(NativeVegaID.getInstance().mCtx).isEmpty()) {
            showLoginGame(true, new OnVegaIDLoginGameListener() {
                @Override
                public void onLogin(int code, String message, VegaIDAccountObject account, VegaIDLoginType typeLogin) {
                    if (code == 0) {
                        listener.onResult(message, account, typeLogin);
                    } else {
                        // Reached when the silent login reports any non-zero code, for example -1
                        // from showLoginGame when the token check fails there.
                        showLoginGame(false, new OnVegaIDLoginGameListener() {
                            @Override
                            public void onLogin(int code, String message, VegaIDAccountObject account, VegaIDLoginType typeLogin) {
                                if (code == 0) {
                                    listener.onResult(message, account, typeLogin);
                                } else {
                                    // The toast joins the message and the code, so message "Sai
                                    // mật khẩu" with code 5 shows as "Sai mật khẩu (5)"; the
                                    // caller's listener is not called on this path.
                                    Toast.makeText(NativeVegaID.getInstance().mCtx, message + " (" + code + ")", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }
                }
            });
        } else{
            showLoginGame(false, new OnVegaIDLoginGameListener() {
                @Override
                public void onLogin(int code, String message, VegaIDAccountObject account, VegaIDLoginType typeLogin) {
                    if (code == 0) {
                        listener.onResult(message, account, typeLogin);
                    } else {
                        Toast.makeText(NativeVegaID.getInstance().mCtx, message + " (" + code + ")", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * A fresh request object is built for each call, and the listener is attached before
     * doGetBalance so the result has somewhere to go.
     */
    public static void getBalance(final VegaIDGetBalanceListener listener){
        VegaIDGetBalanceGame getBalance = new VegaIDGetBalanceGame();
        getBalance.setBalanceListener(listener);
        getBalance.doGetBalance();
    }

    /**
     * Show login zen id.
     *
     * @param act the act
     * @param listener the listener
     */
    public static void showLoginZenId(Activity act, final OnVegaIdLoginListener listener, final OnVegaIDCloseSDKListener closeListener){
        // The close listener and both flags are written before the screen starts. This clears an
        // isShowRegister left true by showRegisterScreen and an isFloatingEventClick left true by
        // the floating-button path.
        NativeVegaID.getInstance().mOnCloseListener = closeListener;
        NativeVegaID.getInstance().isShowRegister = false;
        NativeVegaID.getInstance().isFloatingEventClick = false;
        Intent intent = new Intent(act, VegaIDActivityHome.class);
        // The "screen show" extra chooses which page VegaIDActivityHome opens; "show login" is
        // shared with showLoginScreen and showLogin.
        intent.putExtra("screen show", "show login");
        // The listener goes through the shared TransportData store under this key, not in the
        // Intent. Every caller in this class uses the same key text, and it must stay identical.
        TransportData.getInstant().putObject("put callback interface", listener);
        act.startActivity(intent);
    }

    /**
     * Sets the sandbox mode.
     *
     * @param isSanboxUrl
     */
    public static void setSandboxMode(boolean isSanboxUrl){
        // The extra flag records that the method was called at all. A later reader can then tell
        // an explicit false apart from never having chosen a mode.
        NativeVegaID.getInstance().isActiveMethodSetSandbox = true;
        NativeVegaID.getInstance().isSanboxUrl = isSanboxUrl;
    }


    /**
     * Show payment with login.
     *
     * @param product  SDKProductObject
     * @param listener the listener
     */
    public static void showPaymentWithLogin(final SDKProductObject product, final onPaymentWithLoginListener listener)    {

        // Tries a silent login first. On success it moves straight to showPurchaseItem with the
        // logged-in account. Otherwise it opens the login screen and starts the purchase only when
        // that login returns code 0. In the silent branch only payment code 0 reaches the caller;
        // in the fallback branch code -1 is forwarded as well.
        showLoginGame(true, new OnVegaIDLoginGameListener() {
            @Override
            public void onLogin(int code, String message, final VegaIDAccountObject account, final VegaIDLoginType typeLogin) {
                if (code == 0) {
                    //description đã  login
                    showPurchaseItem(product, new OnVegaIdPaymentListener() {
                        @Override
                        public void onPayment(int code, String message, VegaIDPaymentWay type, int zenAmount) {
                            if(code == 0){
                                // The account and login type are the final values captured from
                                // the login callback, so the payment result is reported together
                                // with who logged in.
                                listener.onResult(0, message, account, typeLogin, type, zenAmount);
                            }

                        }
                    });
                } else {
                    showLoginGame(false, new OnVegaIDLoginGameListener() {
                        @Override
                        public void onLogin(int code, String message, final VegaIDAccountObject account, final VegaIDLoginType type) {
                            if (code == 0) {
                                //description đã  login
                                showPurchaseItem(product, new OnVegaIdPaymentListener() {
                                    @Override
                                    public void onPayment(int code, String message, VegaIDPaymentWay type, int zenAmount) {
                                        if(code == 0){
                                            listener.onResult(0, message, account, typeLogin, type, zenAmount);
                                        }else if(code == -1){
                                            // A payment code of -1 is passed on with a null
                                            // account, a null payment way and 0 zen; other
                                            // non-zero codes are not reported.
                                            listener.onResult(-1, message, null, typeLogin, null, 0);
                                        }
                                    }
                                });
                            }
                        }
                    });

                }
            }
        });

    }

    /**
     * Show register screen.
     *
     * @param context
     * @param listener
     */
    public static void showRegisterScreen(Context context, OnVegaIdLoginListener listener){
        // Only isShowRegister is changed here; isFloatingEventClick keeps whatever value an
        // earlier call left.
        NativeVegaID.getInstance().isShowRegister = true;
        Intent intent = new Intent(context, VegaIDActivityHome.class);
        intent.putExtra("screen show", "show register screen");
        TransportData.getInstant().putObject("put callback interface", listener);
        context.startActivity(intent);
    }

    /**
     * Show login screen.
     *
     * @param  act
     * @param listener
     */
    public static void showLoginScreen(Context act, OnVegaIdLoginListener listener){
        // Same launch as showLoginZenId but from any Context, and with no close listener stored.
        NativeVegaID.getInstance().isShowRegister = false;
        NativeVegaID.getInstance().isFloatingEventClick = false;
        Intent intent = new Intent(act, VegaIDActivityHome.class);
        intent.putExtra("screen show", "show login");
        TransportData.getInstant().putObject("put callback interface", listener);
        act.startActivity(intent);
    }

    /**
     * Register by phone nhac vn.
     *
     * @param mail the mail
     * @param listener the listener
     */
    public static void registerByPhoneNhacVN(Context ctx, String mail, VegaIDRegisterByPhoneNhacVNListener listener){
        // The listener is stored on the singleton before the request starts, so the request's
        // result can find it there.
        NativeVegaID.getInstance().mRegisterPhoneNhacListener = listener;
        VegaIDRegisterByPhoneNhacVN doRegister = new VegaIDRegisterByPhoneNhacVN(ctx);
        doRegister.setMailPhone(mail);
        doRegister.doRegisterPhone();
    }

    /**
     * Auto login.
     *
     * @param act the act
     * @param listener the listener
     */
    //tinh nang auto login
    private static void autoLogin(Activity act, OnVegaIDAutoLoginListener listener){
        NativeVegaID.getInstance().isFloatingEventClick = false;
        if(PreferenceUtil.getRememberAccessToken(act).isEmpty()){
            listener.onResult(-1, act.getString(R.string.is_not_login), null, null);
        }else{
            NativeVegaID.getInstance().mAutoLoginListener = listener;
            VegaIDAutoLogin doLogin = new VegaIDAutoLogin(act, null);
            doLogin.getProfile();
        }
    }

    /**
     * Auto login.
     *
     * @param listener the listener
     */
    //tinh nang auto login
    public static void autoLogin(OnVegaIDAutoLoginListener listener){
        // With no remembered token the listener is called at once with -1, the not-logged-in text
        // and two nulls. Otherwise it is stored in mAutoLoginListener and the profile request
        // answers later.
        NativeVegaID.getInstance().isFloatingEventClick = false;
        if(PreferenceUtil.getRememberAccessToken(NativeVegaID.getInstance().mCtx).isEmpty()){
            listener.onResult(-1, NativeVegaID.getInstance().mCtx.getString(R.string.is_not_login), null, null);
        }else{
            NativeVegaID.getInstance().mAutoLoginListener = listener;
            VegaIDAutoLogin doLogin = new VegaIDAutoLogin(NativeVegaID.getInstance().mCtx, null);
            doLogin.getProfile();
        }
    }

    /**
     * Show login.
     *
     * @param listener the listener
     */
    //goi ham login từ game
    public static void showLogin(OnVegaIdLoginListener listener) {
        // The only launcher that checks mCtx first; when it is null it logs and returns without
        // ever calling the listener.
        NativeVegaID.getInstance().isFloatingEventClick = false;
        NativeVegaID.getInstance().isShowRegister = false;
        if(NativeVegaID.getInstance().mCtx != null) {
            Intent intent = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityHome.class);
            intent.putExtra("screen show", "show login");
            TransportData.getInstant().putObject("put callback interface", listener);
            NativeVegaID.getInstance().mCtx.startActivity(intent);
        }else{
            Log.e("SDKLOG", "context is null");
        }
    }

    /**
     * Show login game.
     *
     * @param listener the listener
     */
    //show login
    private static void showLoginGame(boolean isAutoLogin, OnVegaIDLoginGameListener listener) {
        // Shared by showLoginWithCheckAuto, showPaymentWithLogin and the floating receiver. The
        // silent path keeps the listener in mLoginGameListener and fetches the profile with the
        // remembered token. The screen path passes it through TransportData, so the two paths use
        // different slots.
        NativeVegaID.getInstance().isFloatingEventClick = false;
        NativeVegaID.getInstance().isShowRegister = false;
        if(isAutoLogin){
            if(!PreferenceUtil.getRememberAccessToken(NativeVegaID.getInstance().mCtx).isEmpty()) {
                NativeVegaID.getInstance().mLoginGameListener = listener;
                VegaIDAutoLogin doLogin = new VegaIDAutoLogin(NativeVegaID.getInstance().mCtx, null);
                doLogin.getProfile();
            }else{
                // Answered synchronously with -1 and null account and type. For example,
                // showPaymentWithLogin with no saved token gets this -1 straight away and moves on
                // to the login screen.
                listener.onLogin(-1, "Chưa login", null, null);
            }
        }else {
            Intent intent = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityHome.class);
            intent.putExtra("screen show", "show login game");
            TransportData.getInstant().putObject("put callback interface", listener);
            NativeVegaID.getInstance().mCtx.startActivity(intent);
        }
    }

    /**
     * Show account info.
     *
     * @param listener the listener
     */
    public static void showAccountInfo(OnVegaIDShowAccountInfoListener listener){
        // mAccount being non-null is the logged-in test for every account and payment screen here;
        // hasLogin reads a different flag, isLogined, which the login calls set and doLogout clears.
        if(NativeVegaID.getInstance().mAccount != null) {
            // The account page opens only when mAccount is set; otherwise a short not-logged-in
            // toast is shown and the listener is never called.
            Intent intent = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityHome.class);
            intent.putExtra("screen show", "show account information");
            TransportData.getInstant().putObject("put callback interface", listener);
            NativeVegaID.getInstance().mCtx.startActivity(intent);
        }else{
            Toast.makeText(NativeVegaID.getInstance().mCtx, NativeVegaID.getInstance().mCtx.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show history.
     *
     * @param listener the listener
     */
    public static void showHistory(OnVegaIDShowAccountInfoListener listener){
        if(NativeVegaID.getInstance().mAccount != null) {
            // Setting isShowHistory is the only difference from showAccountInfo, which opens the
            // same "show account information" screen. Nothing here sets the flag back to false.
            NativeVegaID.getInstance().isShowHistory = true;
            Intent intent = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityHome.class);
            intent.putExtra("screen show", "show account information");
            TransportData.getInstant().putObject("put callback interface", listener);
            NativeVegaID.getInstance().mCtx.startActivity(intent);
        }else{
            Toast.makeText(NativeVegaID.getInstance().mCtx, NativeVegaID.getInstance().mCtx.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show account info.
     *
     * @param listener the listener
     */
    public static void showAccountInfoZenId(Activity act, OnVegaIDShowAccountInfoListener listener, OnVegaIDCloseSDKListener closeListener){
        if(NativeVegaID.getInstance().mAccount != null) {
            Intent intent = new Intent(act, VegaIDActivityHome.class);
            intent.putExtra("screen show", "show account information");
            TransportData.getInstant().putObject("put callback interface", listener);
            // The close listener is stored only when the screen actually opens; the not-logged-in
            // branch leaves any earlier one in place.
            NativeVegaID.getInstance().mOnCloseListener = closeListener;
            act.startActivity(intent);
        }else{
            Toast.makeText(act, act.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show purchase item.
     *
     * @param product the product
     * @param listener the listener
     */
    //show payment
    public static void showPurchaseItem(SDKProductObject product, OnVegaIdPaymentListener listener){
        if(NativeVegaID.getInstance().mAccount != null) {
            // The product details are copied into singleton fields, and the whole product is also
            // sent as the "amount" extra. The billing screen can therefore read it from either
            // place.
            NativeVegaID.getInstance().mProductId = product.getProductId();
            NativeVegaID.getInstance().mProductName = product.getProductName();
            NativeVegaID.getInstance().mProductType = product.getProductType();
            // mTypeRecharge and the "flag" extra carry the same text, so both describe the same
            // kind of payment.
            NativeVegaID.getInstance().mTypeRecharge = "thanh toán gói cước";
            NativeVegaID.getInstance().mAmount = product.getProductRequestPrice();
            // The package screen hands its result to the listener in this field (showPaymentOTT
            // sets it too).
            NativeVegaID.getInstance().mPaymentListener = listener;
            Intent in = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityBilling.class);
            in.putExtra("flag", "thanh toán gói cước");
            in.putExtra("amount", product);
            in.putExtra("package amount", product.getProductName());
            NativeVegaID.getInstance().mCtx.startActivity(in);
        }else{
            Toast.makeText(NativeVegaID.getInstance().mCtx, NativeVegaID.getInstance().mCtx.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show payment ott.
     *
     * @param product the product
     * @param listener the listener
     */
    public static void showPaymentOTT(Activity act, SDKProductObject product, OnVegaIdPaymentListener listener){
        // Same setup as showPurchaseItem, but the billing screen starts from the given Activity
        // and the toast uses it too, so mCtx is not needed here.
        if(NativeVegaID.getInstance().mAccount != null) {
            NativeVegaID.getInstance().mProductId = product.getProductId();
            NativeVegaID.getInstance().mProductName = product.getProductName();
            NativeVegaID.getInstance().mProductType = product.getProductType();
            NativeVegaID.getInstance().mTypeRecharge = "thanh toán gói cước";
            NativeVegaID.getInstance().mAmount = product.getProductRequestPrice();

            Intent in = new Intent(act, VegaIDActivityBilling.class);
            in.putExtra("flag", "thanh toán gói cước");
            in.putExtra("amount", product);
            in.putExtra("package amount", product.getProductName());
            // The listener is stored before startActivity, so it is in place before the billing
            // screen runs.
            NativeVegaID.getInstance().mPaymentListener = listener;
            act.startActivity(in);
        }else{
            Toast.makeText(act, act.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gets the account info.
     *
     * @param listener the listener
     */
    public static void getAccountInfo(OnVegaIDGetAccountInfoListener listener){
        // There is no else branch: without mAccount nothing happens and the listener is never
        // called.
        if(NativeVegaID.getInstance().mAccount != null) {
            NativeVegaID.getInstance().mGetAccountLisnter = listener;
            VegaIDProfile getProfile = new VegaIDProfile(NativeVegaID.getInstance().mCtx, null, "");
            // Both getAccountInfo overloads set the same type value before getProfile; only the
            // context passed to VegaIDProfile differs.
            getProfile.setType(2);
            getProfile.getProfile();
        }
    }

    /**
     * Gets the account info.
     *
     * @param listener the listener
     */
    public static void getAccountInfo(Activity act, OnVegaIDGetAccountInfoListener listener){
        // Same request as the overload above, but built with the caller's Activity instead of
        // mCtx.
        if(NativeVegaID.getInstance().mAccount != null) {
            NativeVegaID.getInstance().mGetAccountLisnter = listener;
            VegaIDProfile getProfile = new VegaIDProfile(act, null, "");
            getProfile.setType(2);
            getProfile.getProfile();
        }
    }
    /**
     * Show recharge game coin.
     *
     * @param product the product
     * @param listener the listener
     */
    public static void showRechargeGameCoin(SDKRecharseCoinObject product, OnVegaIdPaymentListener listener){
        if(NativeVegaID.getInstance().mAccount != null) {
            // Unlike showPurchaseItem, no product fields are copied to the singleton. The listener
            // also goes through TransportData rather than mPaymentListener, so the product extra
            // is the billing screen's only source for the coin package.
            NativeVegaID.getInstance().mTypeRecharge = "thanh toán gói cước game";
            Intent in = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityBilling.class);
            in.putExtra("flag", "thanh toán gói cước game");
            in.putExtra("amount", product);
            TransportData.getInstant().putObject("put callback interface", listener);
            NativeVegaID.getInstance().mCtx.startActivity(in);
        }else{
            Toast.makeText(NativeVegaID.getInstance().mCtx, NativeVegaID.getInstance().mCtx.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show verify screen.
     *
     * @param listener the listener
     */
    //xac thuc account vegaid
    public static void showVerifyScreen(OnVegaIdVerifyListener listener){
        // Read once into a local variable that both branches use; a null mCtx throws in either
        // branch.
        Activity act = NativeVegaID.getInstance().mCtx;
        if(NativeVegaID.getInstance().mAccount != null) {
            Intent intent = new Intent(act, VegaIDActivityHome.class);
            intent.putExtra("screen show", "verify");
            TransportData.getInstant().putObject("put callback interface", listener);
            act.startActivity(intent);
        }else{
            Toast.makeText(act, act.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Do logout.
     */
    //dang xuat
    public static void doLogout(){
        // Logout clears the account, the login flag and the saved token; the role fields and the
        // floating button are left unchanged.
        NativeVegaID.getInstance().mAccount = null;
        NativeVegaID.getInstance().isLogined = false;
        // With the token removed, a later showLoginGame(true) answers -1 at once and autoLogin
        // returns not-logged-in without starting a request.
        PreferenceUtil.removeRememberToken(NativeVegaID.getInstance().mCtx);
    }

    /**
     * Sets the role.
     *
     * @param mRole the new role
     */
    public static void setRole(SDKRoleObject mRole){
        // The role is saved through PreferenceUtil and also cached in three singleton fields, so
        // both the stored copy and the in-memory fields reflect the latest call.
        PreferenceUtil.saveRoleGame(NativeVegaID.getInstance().mCtx, mRole);
        NativeVegaID.getInstance().mRoleId = mRole.getRoleId();
        NativeVegaID.getInstance().mRoleName = mRole.getRoleName();
        NativeVegaID.getInstance().mServerId = mRole.getServerId();
    }

    /**
     * Checks if is verify phone.
     *
     * @return true, if is verify phone
     */
    public static boolean isVerifyPhone(){
        // No account counts as verified; with an account, only a status of 0 means not verified. A
        // status of 1 returns true and 0 returns false.
        return NativeVegaID.getInstance().mAccount == null || NativeVegaID.getInstance().mAccount.mVerify_Mobile_Status != 0;
    }

    /**
     * Checks if is verify email.
     *
     * @return true, if is verify email
     */
    public static boolean isVerifyEmail(){
        // Same rule as isVerifyPhone, applied to the email status.
        return NativeVegaID.getInstance().mAccount == null || NativeVegaID.getInstance().mAccount.mVerify_Email_Status != 0;
    }

    /**
     * Show payment gaba.
     *
     * @param act
     * @param product the product
     * @param listener the listener
     */
    public static void showPaymentGaba(Activity act, SDKGabaPaymentObject product,  OnVegaIdPaymentListener listener){
        // The only payment entry here with no mAccount check. The product, app name, player and
        // amount go only into singleton fields, with no product extra, and the listener goes
        // through TransportData.
        NativeVegaID.getInstance().mProductId = product.getProductId();
        NativeVegaID.getInstance().mProductName = product.getProductName();
        NativeVegaID.getInstance().mProductType = product.getProductType();
        NativeVegaID.getInstance().mTypeRecharge = "thanh toán cho gaba";
        NativeVegaID.getInstance().mAppNameCurrent = product.getAppName();
        NativeVegaID.getInstance().mPlayer = product.getPlayer();
        NativeVegaID.getInstance().mAmount = product.getProductAmount();
        Intent in = new Intent(act, VegaIDActivityBilling.class);
        in.putExtra("flag", "thanh toán cho gaba");
        TransportData.getInstant().putObject("put callback interface", listener);
        act.startActivity(in);
    }

    /**
     * Sets the amount zen.
     *
     * @param amount the new amount zen
     */
    public static void setAmountZen(String amount){
        // parseDouble throws on text that is not a number and on null. A positive value is stored
        // exactly as given, for example "150" stays "150". Zero, negatives and "NaN" all fail the
        // > 0 test and store "0".
        if(Double.parseDouble(amount) > 0)
            NativeVegaID.getInstance().mZenAmount = amount;
        else
            NativeVegaID.getInstance().mZenAmount = "0";
    }

    /**
     * Two listeners are handed over through two separate TransportData keys, one for the account
     * page and one for payments started from it.
     */
    public static void showAccountZenId(final OnVegaIDShowAccountInfoListener listener, final OnVegaIdPaymentListener listener1){
        if(NativeVegaID.getInstance().mAccount != null) {
            Intent intent = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityHome.class);
            intent.putExtra("screen show", "show account information");
            TransportData.getInstant().putObject("put callback interface", listener);
            TransportData.getInstant().putObject("passing callback payment", listener1);
            NativeVegaID.getInstance().mCtx.startActivity(intent);
        }else{
            Toast.makeText(NativeVegaID.getInstance().mCtx, NativeVegaID.getInstance().mCtx.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show rechase zen id.
     *
     * @param listener the listener
     */
    public static void showRechaseZenId(SDKRecharseCoinObject product, OnVegaIdPaymentListener listener){
        // The "recharge zen" flag differs from the mTypeRecharge text, which matches
        // showRechargeGameCoin. The listener here goes into mPaymentListener rather than
        // TransportData.
        Activity act = NativeVegaID.getInstance().mCtx;
        if(NativeVegaID.getInstance().mAccount != null) {
            NativeVegaID.getInstance().mTypeRecharge = "thanh toán gói cước game";
            Intent in = new Intent(act, VegaIDActivityBilling.class);
            in.putExtra("flag", "recharge zen");
            in.putExtra("amount", product);
            NativeVegaID.getInstance().mPaymentListener = listener;
            act.startActivity(in);
        }else{
            Toast.makeText(act, act.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call builds a new receiver for the two floating-button actions, stores it in
     * myBroadcast and registers it on mCtx. The overlay button is then shown if overlay drawing is
     * allowed. isHideFloatingButton later unregisters and re-registers whatever receiver
     * myBroadcast holds.
     */
    public static void setFloatingPoint(final OnVegaIDShowAccountInfoListener onShow, final OnVegaIDLoginGameListener onLoginListener){
        BroadcastReceiver myBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action string is compared exactly against the two values added to the filter
                // below.
                if(intent.getAction().equals("com.action.SHOW_WINFORMATION_USER")){
                    showAccountInfo(onShow);
                }else if(intent.getAction().equals("com.action.SHOW_LOGIN_SCREEN")){
                    // showLoginGame resets isFloatingEventClick to false, so the flag is set to
                    // true only after it returns. Setting it first would be undone.
                    showLoginGame(false, onLoginListener);
                    NativeVegaID.getInstance().isFloatingEventClick = true;
                    Log.e("aa", "ahihi");
                }

            }
        };
        NativeVegaID.getInstance().myBroadcast = myBroadcast;
        IntentFilter filterFloating = new IntentFilter();
        filterFloating.addAction("com.action.SHOW_WINFORMATION_USER");
        filterFloating.addAction("com.action.SHOW_LOGIN_SCREEN");
        NativeVegaID.getInstance().mCtx.registerReceiver(NativeVegaID.getInstance().myBroadcast, filterFloating);

        // Settings.canDrawOverlays exists from API 23, where overlay permission is granted at
        // runtime. On earlier versions the permission comes with installation, so the button is
        // shown directly.
        if(Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(NativeVegaID.getInstance().mCtx)) {
                // In this branch the button is not shown. After the user grants the permission,
                // setFloatingPoint or isHideFloatingButton(true) has to run again to display it.
                AlertDialog.Builder builder = new AlertDialog.Builder(NativeVegaID.getInstance().mCtx);
                String message = NativeVegaID.getInstance().mCtx.getString(R.string.control_show_floating_button_screen);
                builder.setMessage(message)
                        .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + NativeVegaID.getInstance().mCtx.getPackageName()));
                                // This request code is what the host activity's onActivityResult
                                // sees when the user comes back from the overlay settings screen.
                                NativeVegaID.getInstance().mCtx.startActivityForResult(intent, Constant.MY_PERMISSIONS_REQUEST_SYSTEM_ALERT_WINDOW);
                            }
                        })
                        .create().show();
            }else{
                // The flag keeps a second call from opening another window while one is already
                // shown; it is set to true whether or not the window was opened here.
                if (!NativeVegaID.getInstance().isShowFloatingButton){
                    NativeVegaID.getInstance().isFloatingEventClick = true;
                    StandOutWindow.show(NativeVegaID.getInstance().mCtx, FloatingButton.class, StandOutWindow.DEFAULT_ID);
                }
                NativeVegaID.getInstance().isShowFloatingButton = true;
            }
        }else{
            if (!NativeVegaID.getInstance().isShowFloatingButton){
                NativeVegaID.getInstance().isFloatingEventClick = true;
                StandOutWindow.show(NativeVegaID.getInstance().mCtx, FloatingButton.class, StandOutWindow.DEFAULT_ID);
            }
            NativeVegaID.getInstance().isShowFloatingButton = true;
        }
    }

    /**
     * Same receiver, permission and button logic as setFloatingPoint. The only difference is that
     * the login action opens showLoginScreen with an OnVegaIdLoginListener instead of
     * showLoginGame.
     */
    public static void setFloatingPointOTT(final OnVegaIDShowAccountInfoListener onShow, final OnVegaIdLoginListener onLoginListener){
        BroadcastReceiver myBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("com.action.SHOW_WINFORMATION_USER")){
                    showAccountInfo(onShow);
                }else if(intent.getAction().equals("com.action.SHOW_LOGIN_SCREEN")){
                    showLoginScreen(NativeVegaID.getInstance().mCtx, onLoginListener);
                    // showLoginScreen resets isFloatingEventClick to false, so the flag is raised
                    // only after that call.
                    NativeVegaID.getInstance().isFloatingEventClick = true;
                    Log.e("aa", "ahihi");
                }

            }
        };
        NativeVegaID.getInstance().myBroadcast = myBroadcast;
        IntentFilter filterFloating = new IntentFilter();
        filterFloating.addAction("com.action.SHOW_WINFORMATION_USER");
        filterFloating.addAction("com.action.SHOW_LOGIN_SCREEN");
        NativeVegaID.getInstance().mCtx.registerReceiver(NativeVegaID.getInstance().myBroadcast, filterFloating);

        if(Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(NativeVegaID.getInstance().mCtx)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NativeVegaID.getInstance().mCtx);
                String message = NativeVegaID.getInstance().mCtx.getString(R.string.control_show_floating_button_screen);
                builder.setMessage(message)
                        .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + NativeVegaID.getInstance().mCtx.getPackageName()));
                                NativeVegaID.getInstance().mCtx.startActivityForResult(intent, Constant.MY_PERMISSIONS_REQUEST_SYSTEM_ALERT_WINDOW);
                            }
                        })
                        .create().show();
            } else{
                if (!NativeVegaID.getInstance().isShowFloatingButton){
                    NativeVegaID.getInstance().isFloatingEventClick = true;
                    StandOutWindow.show(NativeVegaID.getInstance().mCtx, FloatingButton.class, StandOutWindow.DEFAULT_ID);
                }
                NativeVegaID.getInstance().isShowFloatingButton = true;
            }
        }else{
            if (!NativeVegaID.getInstance().isShowFloatingButton){
                NativeVegaID.getInstance().isFloatingEventClick = true;
                StandOutWindow.show(NativeVegaID.getInstance().mCtx, FloatingButton.class, StandOutWindow.DEFAULT_ID);
            }
            NativeVegaID.getInstance().isShowFloatingButton = true;
        }
    }

    /**
     * true shows the button and registers myBroadcast again for the two actions. false closes
     * every FloatingButton window and unregisters the receiver, but only when the flag says the
     * button was shown. The show call runs before the mCtx null check.
     */
    public static void isHideFloatingButton(boolean isShow){
        if(isShow){
            NativeVegaID.getInstance().isFloatingEventClick = true;
            NativeVegaID.getInstance().isShowFloatingButton = true;
            StandOutWindow.show(NativeVegaID.getInstance().mCtx, FloatingButton.class, StandOutWindow.DEFAULT_ID);
            if(NativeVegaID.getInstance().mCtx != null) {
                IntentFilter filterFloating = new IntentFilter();
                filterFloating.addAction("com.action.SHOW_WINFORMATION_USER");
                filterFloating.addAction("com.action.SHOW_LOGIN_SCREEN");
                NativeVegaID.getInstance().mCtx.registerReceiver(NativeVegaID.getInstance().myBroadcast, filterFloating);
            }
        }else {
            // The unregister is tied to isShowFloatingButton, which setFloatingPoint sets only
            // after it has registered the receiver. Calling with false twice therefore unregisters
            // only once.
            if (NativeVegaID.getInstance().isShowFloatingButton) {
                StandOutWindow.closeAll(NativeVegaID.getInstance().mCtx, FloatingButton.class);
                if(NativeVegaID.getInstance().mCtx != null && NativeVegaID.getInstance().myBroadcast != null)
                    NativeVegaID.getInstance().mCtx.unregisterReceiver(NativeVegaID.getInstance().myBroadcast);
            }
            NativeVegaID.getInstance().isShowFloatingButton = false;
        }
    }

    /**
     * When not logged in, the listener is called synchronously with -999, the not-logged-in text,
     * null and 0. Otherwise the listener is stored in mOnRechargeVxuListener, and the billing
     * screen gets only the flag text, with no product extra.
     */
    public static void showRechargeWalletVxu(VegaIDRechargeVxuListener listener) {
        if(NativeVegaID.getInstance().mAccount != null) {
            NativeVegaID.getInstance().mTypeRecharge = "nạp vxu vào tài khoản vegaid";
            NativeVegaID.getInstance().mOnRechargeVxuListener = listener;
            Intent in = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityBilling.class);
            in.putExtra("flag", "nạp vxu vào tài khoản vegaid");
            NativeVegaID.getInstance().mCtx.startActivity(in);
        }else{
            listener.onResult(-999, NativeVegaID.getInstance().mCtx.getString(R.string.not_login),null, 0);
        }
    }

}
