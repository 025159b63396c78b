/*
 * Holds the string and int constants the SDK shares: Intent actions, lookup keys,
 * SharedPreferences file and key names, in-app payment action URIs and numeric codes. Fields in an
 * interface are implicitly public static final, so these compile-time values are copied into the
 * classes that use them, and changing one means rebuilding every user. Many entries are keys
 * rather than display text, so what matters is that writer and reader use the same constant, not
 * the wording. Several names share one value, so a comparison by value cannot tell them apart.
 */
package vn.com.mimenix.clipvn.util;

public interface Constant {
    /**
     * Plain status words, unlike the dotted com.action strings that follow.
     */
    String ACTION_ERROR = "ERROR";
    String ACTION_CONNECTION_ERROR = "CONNECTION_ERROR";
    String ACTION_SUCCESS = "SUCCESS";
    String ACTION_START = "START";
    String ACTION_LOGIN_DIFFERENT_DEVICE = "com.action.LOGIN_DIFFERENT_DEVICE";
    String ACTION_CLOSE_SDK = "com.action.CLOSE_SDK";
    String ACTION_SHOW_INFORMATION_FLOATING_BUTTON = "com.action.SHOW_WINFORMATION_USER";
    String CHANGE_USERNAME = "Change username";

    String INAPP_PRODUCT = "inapp product";
    String BILLING_ID = "billing_id";
    String PUT_SOCIAL = "social put";
    String BILLING_GOOGLE_LISTENER = "billing google listener";
    String CALL_BACK_GOOGLE_BILLING_LISTENER = "call back google billing listener";

    /*SOCIAL*/
    String TYPE_LOGIN_GOOGLE = "8";
    /**
     * TYPE_LOGIN_FACEBOOK, CONNECT_TYPE_FACE and LOGIN_FACEBOOK hold the same value, as do
     * TYPE_LOGIN_GOOGLE, CONNECT_TYPE_GOOGLE and LOGIN_GOOGLEPLUS, so a value check cannot tell
     * the login constant from the connect one; change each trio together to keep them in step.
     */
    String TYPE_LOGIN_FACEBOOK = "4";
    String CONNECT_TYPE_GOOGLE = "8";
    String CONNECT_TYPE_FACE = "4";
    String SOCIAL_ID = "social id";
    String CONNECT_TYPE = "social type";
    String SOCIAL_EMAIL = "social email";
    String SOCIAL_NAME = "social name";
    String SOCIAL_GENDER = "social gender";

    /*Screen show from another apps*/
    String SHOW_LOGIN_SCREEN = "com.action.SHOW_LOGIN_SCREEN";
    String SCREEN_SHOW = "screen show";
    String SHOW_LOGIN_GAME = "show login game";
    String KEY_TOKEN_EXTRA = "token_extra";
    String KEY_PHONE_OR_EMAIL = "phone_or_email";
    String KEY_ACCOUNT_VEGAID = "account vega id";
    /**
     * PreferenceUtil uses SAVE_DATA_TOKEN_REMEMBER both as the SharedPreferences file name and as
     * the refresh-token key inside that file, with SAVE_DATA_ACCESS_TOKEN_REMEMBER as the
     * access-token key in the same file.
     */
    String SAVE_DATA_ACCESS_TOKEN_REMEMBER = "access token";
    String SAVE_DATA_TOKEN_REMEMBER = "refresh token";
    /**
     * Type codes such as this one, TYPE_CONFIRM_ACCOUNT and TYPE_REGISTER_PHONE are strings, so
     * compare them with equals rather than ==.
     */
    String TYPE_FOTGOT_PASS = "1";

    /* Global var */
    String SERVICE_NHAC = "nhac";

    /*Action screen Recharge*/
    String ACTION_RECHARGE_WALLET = "inapp://?action=wallet_addvxu";
    String ACTION_RECHARGE_MOMO = "inapp://?action=momo_addvxu";
    String ACTION_RECHARGE_ATM = "inapp://?action=atm_addvxu";
    String ACTION_RECHARGE_VISA = "inapp://?action=visa_addvxu";
    String ACTION_RECHARGE_CARD = "inapp://?action=card_addvxu";
    String ACTION_WALLET = "inapp://?action=wallet_addpackage";
    String ACTION_VXU = "inapp://?action=vxu_addpackage";
    String ACTION_ATM = "inapp://?action=atm_addpackage";
    String ACTION_CARD = "inapp://?action=card_addpackage";
    String ACTION_VISA = "inapp://?action=visa_addpackage";
    String ACTION_MOMO = "inapp://?action=momo_addpackage";
    String ACTION_GOOGLE_INAPP_PACKAGE = "inapp://?action=google_addpackage";

    /**
     * Same URI form with the addcoin operation, one per pay method.
     */
    String ACTION_ATM_INAPP_COIN = "inapp://?action=atm_addcoin";
    String ACTION_CARD_INAPP_COIN = "inapp://?action=card_addcoin";
    String ACTION_VISA_INAPP_COIN = "inapp://?action=visa_addcoin";
    String ACTION_VXU_INAPP_COIN = "inapp://?action=vxu_addcoin";
    String ACTION_MOMO_ADD_COIN = "inapp://?action=momo_addcoin";
    String ACTION_GOOGLE_INAPP_COIN = "inapp://?action=google_addcoin";
    String ACTION_WALLET_INAPP_COIN = "inapp://?action=wallet_addcoin";
    String ACTION_WALLET_COIN = "Wallet add coin";
    String ACTION_ATM_VXU = "action atm vxu";

    /**
     * Same URI form with the addgameoffline operation, for atm and card only.
     */
    String ACTION_GABA_ATM = "inapp://?action=atm_addgameoffline";
    String ACTION_GABA_CARD = "inapp://?action=card_addgameoffline";

    String URL_RESULT = "inapp:///?action=result_addpackage";
    String URL_CANCEL_NGANLUONG = "http://api.sandbox.payment.example/bankgate/pages/nganluong/nganluong.cancel.asp";
    String URL_CANCEL_PAYMENT = "http://api.sandbox.payment.example/bankgate/message.aspx?error=-3";

    /**
     * From here, most entries are lookup keys whose text only needs to be unique and shared by
     * writer and reader, so spaces and accented words in them do no harm.
     */
    String URL = "url payment";
    String TRANSACTION_ID = "transaction id";
    String PRODUCT_ID = "product id recharge package";
    String VXU_ADDCOIN = "vxu add coin";
    String PACKAGE_AMOUNT = "package amount";
    String PACKAGE_MONEY_NAME = "package number name";
    String PACKAGE_NUMBER_VND = "package number vnd";
    String PACKAGE_NUMBER_VXU = "package number vxu";
    String TYPE_RECHARGE_PACKAGE = "type recharge package";
    String PACKAGE_MONEY_PAY_FOR = "package pay for";
    String TYPE_RECHARGE = "type recharge";
    String TYPE_RECHARGE_VXU = "type recharge vxu";
    String TYPE_RECHARGE_GAME = "type recharge game";
    String MERCHANT_CODE = "merchant code";
    // call back for another apps
    String PASSING_CALLBACK = "put callback interface";
    String PASSING_CALLBACK_PAYMENT = "passing callback payment";
    String BUNDLE_INTENT_ACTIVITY = "show Fragment Activity";
    String ACTION_ACCOUNT_VEGAID_CHANGE = "change account vegaId";
    String TRANS_ID = "transid";
    String NO_ORDER = "no order";
    String AMOUNT = "amount";
    String DEDUCT = "deduct";
    String AVATAR_ACCOUNT = "avatar";
    String FULLNAME_ACCOUNT = "fullname";
    String NAME_ACCOUNT = "name";
    String BIRTHDAY = "birthday";
    String ID_ACCOUNT = "id";
    String REGISTER_GAME = "REGISTER GAME";
    String MAIL_PHONE = "send email or phone number";
    String TYPE_REGISTER_PHONE = "3";
    String TYPE_LOGIN = "type login";
    String FEE = "fee";
    String MERCHANT_NAME = "merchant name";
    String MERCHANT_NAME_LABEL = "merchant name label";
    int SCREEN_LOGIN_GOOGLE = 4;
    String REGISTER = "Action register by Intent";
    String LOGIN = "Action login by Intent";
    String LOGOUT = "Action logout by Intent";
    String GET_ACCOUNT_INFO = "get account information";
    String ACCOUNT = "Action account by Intent";
    String CHANGE_PASS = "Action change_pass by Intent";
    String GET_TOKEN = "Action get token by Intent";
    String GET_PRODUCT = "product";
    String GET_BALANCE = "get balance";
    String GET_SERVICE = "get service";
    String HISTORY = "get history";
    String POPUP = "popup";
    String FLAG = "flag";
    String RECHARGE_PACKAGE = "recharge package";
    String RECHARGE_COIN = "thanh toán gói cước game";
    String RECHARGEMOBILEINIT = "recharge mobile init";
    String PAYMENT_PACKAGE = "thanh toán gói cước";
    String PAYMENT_PACKAGE_OTT = "thanh toán gói cước dịch vụ";
    String PAYMENT_GABA = "thanh toán cho gaba";
    String TOTALCOIN_ACCOUNT = "totalcoin";
    String TOTALPAY_ACCOUNT = "totalpay";
    String ISREMOVE = "is remove?";
    /**
     * ISREMOVE flag values are strings, with NOT_REMOVE as "1" and REMOVE as "0"; use the
     * constants rather than literals.
     */
    String NOT_REMOVE = "1";
    String REMOVE = "0";
    String RECHARGETYPE = "recharge type";
    String AUTO_LOGIN_ANDROID = "AUTOLOGIN_ANDROID";
    String GAME_18_PLUS = "";
    String RECHARGECARD = "nap tien";
    String PAYCARD = "tra tien";
    String CARD = "by card";
    String IS_CARD = "is comfirm card";
    String REGISTER_NORMAL = "register normal";
    String REGISTER_BY_MAIL_OR_PHONE = "register by email or phone";
    String REGISTER_BY_EMAIL = "confirm register by email";
    String REGISTER_BY_PHONE = "register by phone";
    String AUTO_LOGIN = "auto login";
    String RESEND_OTP = "resend otp email";
    String CLIENT_TYPE_ANDROID = "G";
    String LOGIN_GOOGLEPLUS = "8";
    String LOGIN_FACEBOOK = "4";
    String TYPE = "change pass";
    String UPDATE_MAIL_PHONE = "update mail or phone";
    String UPDATE_OR_CHANGE = "update or change email or phone";
    String UPDATE = "update email";
    String PAYWAY = "phương thức thanh toán qua webview";
    String URL_PAYMENT = "url method payment";
    String URL_ICON = "url icon another apps";
    String TYPE_CONFIRM = "type confirm";
    String MESSAGE_UPDATE = "message";
    String VERIFY = "verify";
    String FORGOT = "forgot password";
    String CHANGE_EMAIL = "change email";
    String CHANGE_PHONE = "change phone";
    String CHANGE_CONFIRM_LISTEN = "change confirm listen";
    String TYPE_CONFIRM_ACCOUNT = "2";
    String FAIL = "FAIL";
    String CODE = "code";
    String CONFIRM_ACCOUNT = "confirm account";
    String CONFIRM_OTP = "refresh access token for confirm otp";
    String CONFIRM_REGISTER_PHONE = "confirm register phone";
    String CONFIRM_CHANGE_MOBILE = "confirm change mobile";
    String CONFIRM_UPDATE_EMAIL_PHONE = "confirm update email or phone";
    String DATA_AFTER_FINISH_REQUEST_FORGOTPASS = "data after finish request forgot pass";

    /* Red asterisk marking a required field */
    String FIELD_REQUIRE = "<font color=\"#FF0000\">*</font>";

    /*search*/
    int MIN_LENG = 5;
    /**
     * Search length bounds: MIN_LENG is 5 and MAX_LENG is 50.
     */
    int MAX_LENG = 50;


    /* pay method*/
    int WALLET_CODE = 1;
    /**
     * Pay method codes are the distinct ints 1 to 5: wallet 1, visa 2, vxu 3, atm 4 and card 5,
     * declared out of numeric order.
     */
    int VXU_CODE = 3;
    int VISA_CODE = 2;
    int ATM_CODE = 4;
    int CARD_CODE = 5;
    String URL_VISA = "URL thanh toán thẻ visa";

    String RECHARGE_ZEN = "recharge zen";

    String GABA_HISTORY = "gaba show history";
    String RECHARGE_VXU = "nạp vxu vào tài khoản vegaid";

    /*USER ACCOUNT INTERNAL*/
    String USER_NAME = "username momo";
    String KEY_MESSAGE_EXTRA = "message_extra";
    /**
     * Category labels are upper-case words joined by underscores, except CATE_MISS_PASSWORD, which
     * has a space; match the constant, not a retyped string.
     */
    String CATE_REGISTER = "REGISTER";
    String CATE_LOGIN = "LOGIN";
    String CATE_LOGIN_FACE = "LOGIN_FB";
    String CATE_LOGIN_GG = "LOGIN_GG";
    String CATE_MISS_PASSWORD = "MISS PASSWORD";
    String CATE_UPDATE_PASS = "UPDATE_PASS";
    String CATE_UPDATE_PHONE = "UPDATE_PHONE";
    String CATE_CHANGE_EMAIL = "CHANGE_EMAIL";
    String CATE_CHANGE_PHONENUMBER = "CHANGE_PHONENUMBER";
    String CATE_CHANGE_USERNAME = "CHANGE_USERNAME";
    String CATE_CMT = "CMT";
    String CATE_INAPP_GG = "INAPP_GG";
    String CATE_INAPP_ITUNES = "INAPP_ITUNES";
    String CATE_CONNECT_FB = "CONNECT_FB";
    String CATE_CONNECT_GG = "CONNECT_GG";
    String CATE_PAYMENT_CARD = "PAYMENT_CARD";
    String CATE_PAY_VXU = "PAY_VXU";
    String CATE_PAY_QUOCTE = "PAY_QUOCTE";
    String CATE_PAY_NOIDIA = "PAY_NOIDIA";
    String CATE_PAY_SMS = "PAY_SMS";
    String CATE_LOGIN_QUICK = "LOGIN_QUICK";
    String RECHARGE_TYPE_PACKAGE = "recharge type package";

    String SAVE_DATA_TOKEN_SOCIAL = "token social";


    /**
     * Key in the SAVE_INFO_DEVICE_REMEMBER file, used by PreferenceUtil's savePassDevice,
     * getPassDevice and removePassDevice.
     */
    String SAVE_DATA_PASSWORD_REMEMBER = "password md5";
    String SHOW_PAYWAY = "show pay way";
    String SAVE_DATA_ACCOUNT_REMEMBER = "account login device";


    /**
     * Request codes: this one (123) and RC_SIGN_IN (1) differ from ConstantBase's CAMERA (100) and
     * RESULT_LOAD_IMAGE (200), so a single result handler can tell them apart.
     */
    int MY_PERMISSIONS_REQUEST_SYSTEM_ALERT_WINDOW = 123;

    int RC_SIGN_IN = 1;

    /*Data save info device*/
    String SAVE_INFO_DEVICE_REMEMBER = "save info device remember";
    /**
     * SAVE_INFO_DEVICE_REMEMBER names the second preferences file, which holds SAVE_DATA_USERNAME
     * and SAVE_DATA_PASSWORD_REMEMBER; removeRememberToken leaves that file alone.
     */
    String SAVE_DATA_USERNAME = "save data username";
    String SHOW_INFOR_ACCOUNT = "show information account";
    /**
     * Lưu tọa độ x float window
     */
    String SAVE_FLOATING_X = "save floating x";
    /**
     * Pairs with SAVE_FLOATING_X; saveFloating writes both floats together.
     */
    String SAVE_FLOATING_Y = "save floating y";

    /*SHOW SCREEN*/
    String SHOW_REGISTER = "show register screen";

    /**
     * SAVE_LOGIN_TYPE (an int), SAVE_ACCOUNT_INFORMATION and SAVE_ROLE_GAME (both JSON text) are
     * keys in the token file; PreferenceUtil does not use the SHOW_ entries between them.
     */
    String SAVE_LOGIN_TYPE = "save login type";
    String SHOW_LOGIN = "show login";
    String SHOW_HISTORY = "show history";
    String SHOW_ACCOUNT_INFO = "show account information";
    String SAVE_ACCOUNT_INFORMATION = "save account information";
    String SHOW_UPDATE_NICKNAME = "show update nickname";
    String SAVE_ROLE_GAME = "save role game";
    String SHOW_BUTTON_LOGIN = "show button login";

}
