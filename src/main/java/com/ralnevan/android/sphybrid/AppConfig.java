/*
 * Reads the app's string, array and integer-array resources by name into static fields and a
 * key-to-string map, and turns them into server URLs, keys and feature flags. init must run first;
 * it also builds the list of BootMode entries from parallel resource arrays. setBootMode then
 * picks one entry by name, and every getter that needs server, CDN, protocol or sandbox details
 * reads that choice and throws IllegalStateException until it is made. URL builders combine the
 * chosen mode's server with paths stored in the map.
 */
package com.ralnevan.android.sphybrid;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;

import com.ralnevan.android.sphybrid.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {
    /**
     * Filled by init in the order of the bootModes resource array; null until init succeeds.
     */
    private static BootMode[] bootModes;
    /**
     * Rebuilt from scratch on each init call; getters read it without null checks, so they need
     * init to have run.
     */
    private static Map<ConfigKey, String> sConfigMap;
    /**
     * Selected by setBootMode; init sets it back to null, so a mode must be chosen again after
     * every init.
     */
    private static BootMode bootMode = null;
    /**
     * Optional list of SDK levels for which useHardwareAccelerated answers false; stays null when
     * the resource is absent.
     */
    private static int[] hardwareAccelerationExcludedAPILevel = null;
    private static String gcmSenderId = null;
    private static String devKeyAppsflyers = null;
    private static String conversionIdInstallPr = null;
    private static String conversionLabelInstallPr = null;
    /**
     * Only assigned by loadScreenUrls when the screenUrls array exists; otherwise keeps its
     * earlier value.
     */
    public static String[] screenUrls = null;
    /**
     * Each key array is read as index 0 for the consumer key and index 1 for the consumer secret.
     */
    private static String sandboxSecretKey[] = null;
    private static String productSecretKey[] = null;
    private static String twitterSecretKey[] = null;

    /**
     * One entry per name in the bootModes array, with fields taken from the same index of the
     * companion arrays.
     */
    public static class BootMode {
        public String cdnRoot;
        public boolean isHttps;
        public boolean isSandbox;
        public String name;
        public String server;
        public String serverId;
    }

    /**
     * A successful init always stores the first ten keys and FACEBOOK_APP_ID, which may be null;
     * the other five appear only when their resource exists, so their lookups can return null.
     */
    public enum ConfigKey {
        AUTHORIZE_API_PATH,
        SESSION_API_PATH,
        START_PAGE_PATH,
        CANCEL_TRANSACTION_API_PATH,
        GET_PUSH_NOTIFICATION_API_PATH,
        SET_PUSH_NOTIFICATION_API_PATH,
        API_ENDPOINT,
        COOKIENAME_OF_TUTORIAL_END,
        CLIENT_CONTENT_DIRECTORY_PATH,
        SERVER_STATIC_CONTENT_URL,
        FACEBOOK_APP_ID,
        LOGIN_DIALOG_CANCELABLE,
        START_LOGIN_FROM_CLIENT,
        TWITTER_CALLBACK_URL,
        WEPAPI_PROTOCOL,
        HARDWARE_ACCELERATED
    }

    private AppConfig() {
    }

    /**
     * Any required resource that is missing makes getIdentifier return 0, getString or
     * getStringArray then throws NotFoundException, and the catch below finishes the activity with
     * whatever state was filled in up to that point.
     */
    public static void init(Activity activity) {
        String facebookAppId;
        try {
            Resources resource = activity.getResources();
            String pkg = activity.getPackageName();
            // A new map means values from an earlier init do not survive a repeated call.
            sConfigMap = new HashMap<>();
            sConfigMap.put(ConfigKey.AUTHORIZE_API_PATH, resource.getString(resource.getIdentifier("authorizeAPIPath", "string", pkg)));
            sConfigMap.put(ConfigKey.SESSION_API_PATH, resource.getString(resource.getIdentifier("sessionAPIPath", "string", pkg)));
            sConfigMap.put(ConfigKey.START_PAGE_PATH, resource.getString(resource.getIdentifier("startPagePath", "string", pkg)));
            sConfigMap.put(ConfigKey.CANCEL_TRANSACTION_API_PATH, resource.getString(resource.getIdentifier("cancelTransactionAPIPath", "string", pkg)));
            sConfigMap.put(ConfigKey.GET_PUSH_NOTIFICATION_API_PATH, resource.getString(resource.getIdentifier("getPushNotificationAPIPath", "string", pkg)));
            sConfigMap.put(ConfigKey.SET_PUSH_NOTIFICATION_API_PATH, resource.getString(resource.getIdentifier("setPushNotificationAPIPath", "string", pkg)));
            sConfigMap.put(ConfigKey.API_ENDPOINT, resource.getString(resource.getIdentifier("apiEndpoint", "string", pkg)));
            sConfigMap.put(ConfigKey.COOKIENAME_OF_TUTORIAL_END, resource.getString(resource.getIdentifier("cookieNameOfTutorialEnd", "string", pkg)));
            sConfigMap.put(ConfigKey.CLIENT_CONTENT_DIRECTORY_PATH, resource.getString(resource.getIdentifier("clientContentDirectoryPath", "string", pkg)));
            sConfigMap.put(ConfigKey.SERVER_STATIC_CONTENT_URL, resource.getString(resource.getIdentifier("serverStaticContentUrl", "string", pkg)));
            // Optional settings: only stored when the resource exists
            int loginDialogId = resource.getIdentifier("loginDialogCancelable", "string", pkg);
            // getIdentifier returns 0 for an unknown name, so this check skips the lookup instead
            // of letting it throw.
            if (loginDialogId != 0) {
                sConfigMap.put(ConfigKey.LOGIN_DIALOG_CANCELABLE, resource.getString(loginDialogId));
            }
            int startLoginId = resource.getIdentifier("startLoginFromClient", "string", pkg);
            if (startLoginId != 0) {
                sConfigMap.put(ConfigKey.START_LOGIN_FROM_CLIENT, resource.getString(startLoginId));
            }
            int twitterCallbackId = resource.getIdentifier("twitterCallbackURL", "string", pkg);
            if (twitterCallbackId != 0) {
                sConfigMap.put(ConfigKey.TWITTER_CALLBACK_URL, resource.getString(twitterCallbackId));
            }
            int protocol = resource.getIdentifier("apiProtocol", "string", pkg);
            if (protocol != 0) {
                sConfigMap.put(ConfigKey.WEPAPI_PROTOCOL, resource.getString(protocol));
            }
            int hardwareAcceleration = resource.getIdentifier("hardwareAccelerated", "string", pkg);
            if (hardwareAcceleration != 0) {
                sConfigMap.put(ConfigKey.HARDWARE_ACCELERATED, resource.getString(hardwareAcceleration));
            }
            int facebookAppIdRes = resource.getIdentifier("facebookApplicationId", "string", pkg);
            ConfigKey configKey = ConfigKey.FACEBOOK_APP_ID;
            // Unlike the other optional keys, the entry is always written, with null when the
            // resource is missing.
            if (facebookAppIdRes == 0) {
                facebookAppId = null;
            } else {
                facebookAppId = resource.getString(facebookAppIdRes);
            }
            sConfigMap.put(configKey, facebookAppId);
            // These four arrays are indexed in parallel; the three companion arrays need at least
            // as many entries as bootModes, or the loop below throws
            // ArrayIndexOutOfBoundsException, which this try does not catch.
            String[] bootModeArray = resource.getStringArray(resource.getIdentifier("bootModes", "array", pkg));
            String[] bootModeGameServers = resource.getStringArray(resource.getIdentifier("bootModeGameServers", "array", pkg));
            String[] bootModeServerIds = resource.getStringArray(resource.getIdentifier("bootModeServerIds", "array", pkg));
            String[] bootModeIsRalnevanSandbox = resource.getStringArray(resource.getIdentifier("bootModeIsRalnevanSandbox", "array", pkg));
            String[] bootModeIsHttps = null;
            try {
                // With no isHttps array the identifier is 0 and the lookup throws; the inner catch
                // swallows that and leaves the array null, so every mode gets isHttps false.
                bootModeIsHttps = resource.getStringArray(resource.getIdentifier("isHttps", "array", pkg));
            } catch (Resources.NotFoundException e) {
            }
            String[] bootModeCDNRoot = null;
            int cdnRoot = resource.getIdentifier("bootModeCDNRoot", "array", pkg);
            // A missing CDN array becomes an empty one so the loop can treat every mode as having
            // no CDN root.
            if (cdnRoot == 0) {
                bootModeCDNRoot = new String[0];
            } else {
                bootModeCDNRoot = resource.getStringArray(resource.getIdentifier("bootModeCDNRoot", "array", pkg));
            }
            bootModes = new BootMode[bootModeArray.length];
            for (int i = 0; i < bootModeArray.length; i++) {
                BootMode bm = new BootMode();
                bm.name = bootModeArray[i];
                bm.server = bootModeGameServers[i];
                bm.serverId = bootModeServerIds[i];
                // Modes beyond the CDN array's length get an empty root; for example with three
                // modes and two CDN entries, the third mode's cdnRoot is "", which makes
                // getCdnEndpoint return "".
                bm.cdnRoot = i < bootModeCDNRoot.length ? bootModeCDNRoot[i] : "";
                // The comparison is exact and case-sensitive, so "True" or "TRUE" count as false.
                bm.isSandbox = bootModeIsRalnevanSandbox[i].equals("true");
                // The length check lets the isHttps array be shorter than bootModes; missing
                // entries mean false.
                bm.isHttps = bootModeIsHttps != null && bootModeIsHttps.length > i && bootModeIsHttps[i].equals("true");
                bootModes[i] = bm;
            }
            int apiLevel = resource.getIdentifier("hardwareAccelerationExcludedAPILevel", "array", pkg);
            if (apiLevel != 0) {
                hardwareAccelerationExcludedAPILevel = resource.getIntArray(apiLevel);
            }
            // Unlike the optional settings above, these three arrays are required, so a missing
            // one ends init through the outer catch.
            sandboxSecretKey = resource.getStringArray(resource.getIdentifier("consumerkey_sandbox", "array", pkg));
            productSecretKey = resource.getStringArray(resource.getIdentifier("consumerkey_product", "array", pkg));
            twitterSecretKey = resource.getStringArray(resource.getIdentifier("consumerkey_twitter", "array", pkg));
            // Clears any earlier choice so getters cannot use a mode from before this init.
            bootMode = null;
            gcmSenderId = resource.getString(resource.getIdentifier("gcmSenderId", "string", pkg));
            devKeyAppsflyers = resource.getString(resource.getIdentifier("dev_key_appsflyers", "string", pkg));
            conversionIdInstallPr = resource.getString(resource.getIdentifier("conversion_id_install_pr", "string", pkg));
            conversionLabelInstallPr = resource.getString(resource.getIdentifier("conversion_label_install_pr", "string", pkg));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            activity.finish();
        }
    }

    public static void loadScreenUrls(Activity activity) {
        Resources resource = activity.getResources();
        String pkg = activity.getPackageName();
        // Optional resource: when absent, screenUrls is left unchanged.
        int urlsID = resource.getIdentifier("screenUrls", "array", pkg);
        if (urlsID != 0) {
            screenUrls = resource.getStringArray(urlsID);
        }
    }

    /**
     * Returns the name at index, or null when index is negative or not below the array length, for
     * example -1 or names.length; a missing screenNames array throws NotFoundException out of this
     * method.
     */
    public static String getScreenName(Activity activity, int index) {
        Resources resource = activity.getResources();
        String pkg = activity.getPackageName();
        String[] names = resource.getStringArray(resource.getIdentifier("screenNames", "array", pkg));
        if (names != null && index < names.length && index >= 0) {
            return names[index];
        }
        return null;
    }

    public static BootMode[] getBootModes() {
        return bootModes;
    }

    /**
     * Requires init to have run, since it iterates bootModes directly.
     */
    public static void setBootMode(String mode) {
        if (Log.isShowDebugLog()) {
            Log.i("AppConfig", "_____________ BOOT MODE: " + mode + " _____________");
        }
        // Clearing first means a failed lookup leaves no mode selected instead of keeping the
        // previous one.
        bootMode = null;
        BootMode[] modes = bootModes;
        int count = modes.length;
        int index = 0;
        while (true) {
            if (index >= count) {
                break;
            }
            BootMode bm = modes[index];
            // Linear search by exact name; if two modes share a name the first one wins.
            if (!mode.equals(bm.name)) {
                index++;
            } else {
                bootMode = bm;
                break;
            }
        }
        // An unknown name leaves bootMode null and is reported as IllegalArgumentException.
        if (bootMode == null) {
            throw new IllegalArgumentException("bootMode: " + mode + " is unknown mode.");
        }
    }

    public static String getBootMode() {
        if (bootMode != null) {
            return bootMode.name;
        }
        return null;
    }

    public static String makeGameServerURL(String pathWithoutSlash) {
        // Any protocol value other than exactly "https" falls back to "http".
        String protocol = getApiProtocol().equals("https") ? "https" : "http";
        return protocol + "://" + getGameServer() + "/" + pathWithoutSlash;
    }

    public static String getStartPageURL() {
        return makeGameServerURL(sConfigMap.get(ConfigKey.START_PAGE_PATH));
    }

    /**
     * The server value may include a port and a path, which getGameServerDomain and
     * getGameServerDomainPort strip off.
     */
    public static String getGameServer() {
        if (bootMode == null) {
            throw new IllegalStateException("bootMode is not set yet.");
        }
        return bootMode.server;
    }

    public static String getServerId() {
        if (bootMode == null) {
            throw new IllegalStateException("bootMode is not set yet.");
        }
        return bootMode.serverId;
    }

    /**
     * Cuts at the first slash, then at the first colon: "srv:8080/app" becomes "srv:8080" and then
     * "srv".
     */
    public static String getGameServerDomain() {
        return getSubstring(getGameServerDomainPort(), ":");
    }

    public static String getRequestTokenURL() {
        return makeGameServerURL(sConfigMap.get(ConfigKey.AUTHORIZE_API_PATH));
    }

    public static String getCreateSessionURL() {
        return makeGameServerURL(sConfigMap.get(ConfigKey.SESSION_API_PATH));
    }

    public static String getCancelTransactionURL() {
        return makeGameServerURL(sConfigMap.get(ConfigKey.CANCEL_TRANSACTION_API_PATH));
    }

    public static String getGetPushNotificationURL() {
        return makeGameServerURL(sConfigMap.get(ConfigKey.GET_PUSH_NOTIFICATION_API_PATH));
    }

    public static String getSetPushNotificationURL() {
        return makeGameServerURL(sConfigMap.get(ConfigKey.SET_PUSH_NOTIFICATION_API_PATH));
    }

    /**
     * Decides which key array getConsumerKey and getConsumerSecret read.
     */
    public static boolean isRalnevanSandbox() {
        if (bootMode == null) {
            throw new IllegalStateException("Boot mode is not set yet.");
        }
        return bootMode.isSandbox;
    }

    public static String getCDNRoot() {
        if (bootMode == null) {
            throw new IllegalStateException("Boot mode is not set yet.");
        }
        return bootMode.cdnRoot;
    }

    /**
     * No slash is inserted here, so the API_ENDPOINT value must supply its own separator after the
     * server.
     */
    public static String getApiEndpoint() {
        String protocol = getApiProtocol().equals("https") ? "https" : "http";
        return protocol + "://" + getGameServer() + sConfigMap.get(ConfigKey.API_ENDPOINT);
    }

    /**
     * Returns "" when the chosen mode has no CDN root, otherwise the root followed directly by the
     * API_ENDPOINT path.
     */
    public static String getCdnEndpoint() {
        String cdnRoot = getCDNRoot();
        if (cdnRoot.isEmpty()) {
            return "";
        }
        return cdnRoot + sConfigMap.get(ConfigKey.API_ENDPOINT);
    }

    public static String getCookieNameOfTutorialEnd() {
        return sConfigMap.get(ConfigKey.COOKIENAME_OF_TUTORIAL_END);
    }

    public static String getClientContentDirectoryPath() {
        return sConfigMap.get(ConfigKey.CLIENT_CONTENT_DIRECTORY_PATH);
    }

    public static String getServerStaticContentUrl() {
        return sConfigMap.get(ConfigKey.SERVER_STATIC_CONTENT_URL);
    }

    public static String getFacebookAppId() {
        return sConfigMap.get(ConfigKey.FACEBOOK_APP_ID);
    }

    /**
     * Boolean.valueOf gives false for a missing entry (null) and true for "true" in any letter
     * case.
     */
    public static Boolean getLoginDialogCancelable() {
        return Boolean.valueOf(sConfigMap.get(ConfigKey.LOGIN_DIALOG_CANCELABLE));
    }

    public static Boolean canStartLoginFromClient() {
        return Boolean.valueOf(sConfigMap.get(ConfigKey.START_LOGIN_FROM_CLIENT));
    }

    /**
     * Returns the stored value, which is null when the resource was absent; the placeholder is
     * returned only if the lookup throws, such as when init never built the map.
     */
    public static String getTwitterCallbackUrl() {
        String callbackUrl = "dummy_callback";
        try {
            callbackUrl = sConfigMap.get(ConfigKey.TWITTER_CALLBACK_URL);
            return callbackUrl;
        } catch (Exception e) {
            if (Log.isShowDebugLog() && e != null && e.getMessage() != null) {
                Log.e("AppConfig", e.getMessage());
                return callbackUrl;
            }
            return callbackUrl;
        }
    }

    /**
     * Takes index 0 of the sandbox or the product array, depending on the selected mode, so
     * setBootMode must have run.
     */
    public static String getConsumerKey() {
        return isRalnevanSandbox() ? sandboxSecretKey[0] : productSecretKey[0];
    }

    public static String getConsumerSecret() {
        return isRalnevanSandbox() ? sandboxSecretKey[1] : productSecretKey[1];
    }

    /**
     * Keeps only the host and port part of the server, before its first slash.
     */
    private static String getGameServerDomainPort() {
        return getSubstring(getGameServer(), "/");
    }

    // Returns the part of url before the first occurrence of identifier, or url unchanged if absent
    private static String getSubstring(String url, String identifier) {
        int hostEnd = url.indexOf(identifier);
        if (hostEnd != -1) {
            return url.substring(0, hostEnd);
        }
        return url;
    }

    /**
     * Index 0 of the consumerkey_twitter array, which init requires to exist.
     */
    public static String getTwitterConsumerKey() {
        return twitterSecretKey[0];
    }

    public static String getTwitterConsumerSecret() {
        return twitterSecretKey[1];
    }

    // A boot mode flagged as HTTPS overrides the configured protocol
    private static String getApiProtocol() {
        // Reads bootMode without a null check, so setBootMode must have run before any URL is
        // built.
        return bootMode.isHttps ? "https" : sConfigMap.get(ConfigKey.WEPAPI_PROTOCOL);
    }

    /**
     * True only when the flag reads "true" and the running SDK level is not in the exclusion list;
     * for example with a list of 16 and 17, a device on level 17 gets false.
     */
    public static Boolean useHardwareAccelerated() {
        Boolean accelerate = Boolean.valueOf(sConfigMap.get(ConfigKey.HARDWARE_ACCELERATED));
        if (accelerate.booleanValue() && hardwareAccelerationExcludedAPILevel != null) {
            int apiLevel = Build.VERSION.SDK_INT;
            int[] excludedLevels = hardwareAccelerationExcludedAPILevel;
            // A matching level overrides the flag; no match leaves the flag as it was.
            for (int element : excludedLevels) {
                if (element == apiLevel) {
                    return false;
                }
            }
            return accelerate;
        }
        return accelerate;
    }

    public static String getGCMSenderId() {
        return gcmSenderId;
    }

    public static String getDevKeyAppsflyers() {
        return devKeyAppsflyers;
    }

    public static String getConversionIdInstallPr() {
        return conversionIdInstallPr;
    }

    public static String getConversionLabelInstallPr() {
        return conversionLabelInstallPr;
    }
}
