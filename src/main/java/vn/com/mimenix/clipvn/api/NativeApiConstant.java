/*
 * Collects the service's string constants: endpoint paths relative to baseUrl, two absolute
 * captcha URLs, response JSON keys, HTTP header names and request body field names. Fields of an
 * interface are implicitly public static final, so these are constants even without the final
 * keyword. A class that implements this interface can use the names unqualified.
 */
package vn.com.mimenix.clipvn.api;

public interface NativeApiConstant {
    /**
     * Ends with a slash, so the relative paths below are written without a leading one and are
     * appended directly.
     */
    public static String baseUrl = "https://api.service.example/api/v1/";
    public static String post_login = "credentials-login/sign-in";
    public static String post_social_login = "social-login/sign-in";
    /**
     * The trailing slash means a caller appends a further path segment before sending.
     */
    public static String requestConfirmCode = "confirmation-sending/";
    public static String post_register = "credentials-login/sign-up";
    public static String post_remember_me = "credentials-login/remember-me";
    /**
     * Absolute URL, so it is used as is and not joined to baseUrl.
     */
    public static String get_captra = "https://api.service.example/assets/captcha?ajax=true";
    public static String get_infor = "user";
    /**
     * The profile paths take a segment after the slash, and the avatar upload adds
     * post_upload_avatar_end after it, giving "profile/<segment>/avatar".
     */
    public static String put_update_infor = "profile/";
    public static String post_upload_avatar = "profile/";
    public static String post_upload_avatar_end = "/avatar";
    public static String post_forget = "credentials-login/forget-password";
    public static String post_change_password = "credentials-login/change-password";
    public static String get_check_captra = "https://api.service.example/assets/captcha/status";
    public static String post_refresh_token = "oidc/refresh-access-token";
    public static String confirmEmailOrPhone = "confirmation/";
    /**
     * The %s placeholder is filled through String.format before the path is used; the same holds
     * for the next line.
     */
    public static String confirmMergeAccount = "user/%s/account-connection";
    public static String confirmCreateNewAccount = "user/%s/creation-confirmation";

    /**
     * Keys read from the top level of a response body.
     */
    public static String KEY_JSON_CODE = "code";
    public static String KEY_JSON_MESSAGE = "message";
    public static String KEY_JSON_DATA = "data";

    /**
     * Header names, as distinct from the body field names that follow.
     */
    public static String PARAM_HEADER_CONTENT_TYPE = "Content-Type";
    public static String PARAM_HEADER_CLIENT_ID = "X-Client-Id";
    public static String PARAM_HEADER_CLIENT_SECRET = "X-Client-Secret";
    public static String PARAM_HEADER_AUTHOR = "Authorization";
    public static String PARAM_SIGN = "sign";
    public static String PARAM_HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    public static String PARAM_USER_ID = "user_id";
    public static String PARAM_PHONE = "phone";
    public static String APP_ID = "app_id";


    public static String EMAIL_OR_PHONE = "email_or_phone";
    public static String EMAIL = "email";
    public static String USER_NAME = "username";
    public static String FULLNAME = "full_name";
    public static String NICK_NAME = "nickname";
    public static String PASSWORD = "password";
    public static String CONTACT_EMAIL = "contact_email";
    public static String CONTACT_PHONE = "contact_phone";
    public static String GENDER = "gender";
    public static String BIRTH_DAY = "birthdate";
    public static String ADDRESS = "address";
    public static String COMPANY = "company";
    public static String JOB = "job_title";
    public static String IDENTYFY_CARD = "identity_card";
    public static String PROVIDER = "provider";
    public static String ACCESS_TOKEN = "access_token";
    public static String REMEMBER_TOKEN = "remember_me_token";
    public static String REFRESH_TOKEN = "refresh_token";
    public static String CAPTRA_ID = "captcha_id";
    public static String CAPTRA_VALLUE = "captcha_value";
    public static String GOOGLE = "google";
    public static String FACEBOOK = "facebook";
    public static String CONFORM_PASSWORD = "confirm_password";
    public static String NEW_PASS = "new_password";
    public static String CURRENT_PASS = "current_password";

}
