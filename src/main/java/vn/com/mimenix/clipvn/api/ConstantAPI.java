/*
 * Collects the string constants the API classes share: endpoint names handed to NewApiBaseV1,
 * request parameter keys handed to ParaItem.buildItem, and a few field and purchase-data keys.
 * GabaIDQuickLogin and GabaIDQuickRegister implement the interface, so they can use these names
 * without qualifying them. The interface holds no state or logic. Changing a value changes what
 * every request that uses it sends.
 */
package vn.com.mimenix.clipvn.api;

/**
 * Interface fields are implicitly public static final. Implementing this interface only brings the
 * names into scope; there is nothing to override and no instance state.
 */
public interface ConstantAPI {

    /**
     * Endpoint values carry no host. Both quick classes set ApplicationBase.baseUrl before
     * building a request with one of them. Casing differs between entries (getHistory,
     * VerifyConnectSocial), so copy each value exactly.
     */
    String GET_TIME = "gettime";
    String SALT = "authorize/salt";
    String LOGIN = "authorize/login";
    String RESET_PASSWORD = "pwd_reset";


    String GET_PROFILE = "getprofile";
    String LOGOUT = "logout";

    String RECHARGE_TYPE = "listrechargetype";
    String RECHARGEMOBILEINIT = "rechargemobileinit";
    String CONFIRM_OTP = "authorize/verifyotp";
    String CONFIRM_EMAIL = "verifyemail";
    String VERIFY_MOBILE = "verifymobile";
    String CHANGE_PASSWORD = "changepwd";

    String CONNECT_SOCIAL = "checkconnectsocial";
    String CANCEL_CONNECT_SOCIAL = "cancelconnectsocial";
    String VERIFY_SOCIAL = "VerifyConnectSocial";
    String GET_INFO_CONNECT_SOCIAL = "getinfoconnectsocial";
    String LOGIN_SOCIAL = "authorizeOpenid";

    String CHANGE_AVATAR = "changeavatar";

    String GET_LIST_SERVICE = "billing/getlistservice";
    String GET_BALANCE = "billing/getbalance";
    String DEDUCT = "billing/deduct";
    String TOPUP = "billing/topup";

    /**
     * Only some endpoints start with authorize/. The prefix is part of the value itself; nothing
     * shown here adds it.
     */
    String REFRESH_TOKEN = "authorize/refreshtoken";
    String CONVERT_ACCOUNT = "changeaccount";
    String REGISTER = "register";
    String CHANGE_NAME = "changeusername";
    String POST = "post";
    String UPDATE_CARD = "addcard";
    String HISTORY = "getHistory";
    String GET_LIST_DEVICE = "getlistdevice";

    String RECHARGE_PACKAGE = "rechargepackagemobileinit";
    String RECHARGE_TYPE_PACKAGE = "listrechargetypepackage";

    String RECHARGE_TYPE_GAME_OFFLINE = "listrechargetypegameoffline";

    String CHANGE_USER_INFO = "changeuserinfo";



    String MOMO_RECHARGE_VXU_INIT = "MomoPurchaseVxuInit";
    String CONFIRM_RECHARGE_VXU_MOMO = "RechargeMomoVxuConfirm";

    String MOMO_PURCHASE_INIT = "MomoPurchaseInit";
    String CONFIRM_MOMO = "RechargeMomoConfirm";

    String CHANGE_MOBILE = "changemobile";
    String LIST_RECHARGE_TYPE_VXU = "listrechargetypevxu";
    String CHANGE_EMAIL = "changeemail";

    String CONFIRM_CHANGE_USERNAME = "VerifyChangeName";



    String PRODUCT = "ListInAppProducts";
    String CONFIRM_GOOGLE_PLAY_BILLING = "rechargegoogleplayconfirm";

    String GET_OTP = "authorize/sendotp";
    String GET_OTP_REGISTER_BY_PHONE = "otpregister";
    String REGISTER_BY_PHONE_NHACVN = "regwithmobile";
    String VERIFY_BY_EMAIL_PHONE = "verifyotpregister";

    String FORGOT_PASSWORD = "forgotpwd";
    /**
     * HOT_LINE and GET_CONFIG both start with getconfig but are different endpoints. HOT_LINE and
     * HOTLINE also hold different values despite the near-identical names.
     */
    String HOT_LINE = "getconfig";
    String HOTLINE = "hotline";
    String MOMO_PURCHASE_PACKAGE_INIT = "MomoPurchasePackageInit";

    String NICK_NAME = "changenickname";

    /**
     * These values follow a source_addtarget pattern (card_addcoin, card_addpackage, card_addvxu),
     * but not every combination is declared; for instance, there is no wallet_addvxu.
     */
    String CARD_ADDCOIN = "card_addcoin";

    String VXU_ADDCOIN = "vxu_addcoin";

    String VISA_ADDCOIN = "visa_addcoin";

    String ATM_ADDCOIN = "atm_addcoin";

    String WALLET_ADDCOIN = "wallet_addcoin";

    String CARD_ADDPACKAGE = "card_addpackage";

    String VXU_ADDPACKAGE = "vxu_addpackage";

    String VISA_ADDPACKAGE = "visa_addpackage";

    String ATM_ADD_PACKAGE = "atm_addpackage";

    String WALLET_ADD_PACKAGE = "wallet_addpackage";

    String CARD_ADDVXU = "card_addvxu";

    String VISA_ADD_VXU = "visa_addvxu";

    String ATM_ADD_VXU = "atm_addvxu";

    String GABA_CARD = "card_addgameoffline";

    String GABA_ATM = "atm_addgameoffline";

    String EXT_GAME = "ext_game";
    String GET_CONFIG = "getconfig/getservicewithout";



    String PURCHASE_DATA = "inapp_purchase_data";
    String PURCHASE_SIGNATURE = "inapp_data_signature";
    String PARAM_PAYCODE = "PayCode";

    /**
     * Each request parameter key is the first argument of ParaItem.buildItem and is paired with a
     * value. RequestUtil.buildPara then gathers those pairs into one request.
     */
    String PARA_ACCESS_TOKEN = "access_token";
    String PARA_REFRESH_TOKEN = "refresh_token";
    String PARA_KEY = "key";
    String PARA_MODE = "mode";
    String PARA_PLAYER = "player";
    String PARA_TYPE = "type";
    String PARA_VERIFY_TYPE = "verify_type";
    String PARA_SIGN = "sign";
    String PARA_DATA = "data";
    String PARA_CLIENTIP = "client_ip";
    String PARA_CLIENTTYPE = "client_type";
    String PARA_CLIENTKEY = "client_key";
    String PARA_SERVICE_ID = "service_id";
    String PARA_LOGIN_TYPE = "login_type";
    String PARA_NAME = "name";
    String PARA_OFFSET = "offset";
    String PARA_LIMIT = "limit";

    String PARA_DESCRIPTION = "description";
    String PARA_ROLEID = "roleId";
    String PARA_ROLE_NAME = "roleName";
    String PARA_ISREMOVE = "isRemove";

    /**
     * Unlike the snake_case keys above, these use PascalCase, some with underscores. Match each
     * spelling exactly, including PARA_MERCHANR_ID.
     */
    String PARA_PARTNER_ID = "PartnerId";
    String PARA_REFCODE = "Refcode";
    String PARA_DEVICE_ID = "DeviceId";
    String PARA_APP_ID = "AppId";
    String PARA_SERVER_ID = "ServerId";
    String PARA_MERCHANR_ID = "MerchanrId";
    String PARA_ADSCAMPAIGN_ID = "Ads_CampaignId";
    String PARA_ADSCHANNEL_ID = "Ads_ChannelId";

    String PARA_BUILD_VERISON = "Build_Version";
    String PARA_APP_NAME = "AppName";
    String PARA_BUILD_NUMBER = "Build_Number";
    String PARA_PLATFORM = "Platform";
    String PARA_IOSVERSION = "IosVersion";


    /**
     * These are the two device-based endpoints used here: GabaIDQuickLogin posts to LOGIN_DEVICE
     * and GabaIDQuickRegister posts to REGISTER_DEVICE.
     */
    String LOGIN_DEVICE = "quicklogin";
    String REGISTER_DEVICE = "quickregister";

    String FIELD_SOCIAL_EMAIL = "social_email";
    String FIELD_SOCIAL_ID = "social_id";
    String FIELD_SOCIAL_NAME = "social_name";
    String FIELD_CONNECT_TYPE = "connect_type";

    /**
     * Both quick classes also hash the request_time value into the sign parameter, so the time
     * sent and the time signed are the same string.
     */
    String PARA_REQUEST_TIME = "request_time";

    String PARA_AGENCY_ID = "agency_id";
    String PARA_QUANTITY = "quantity";
}
