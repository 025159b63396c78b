/*
 * Static helpers that keep session and UI state in two private SharedPreferences files. The file
 * named by Constant.SAVE_DATA_TOKEN_REMEMBER holds the access and refresh tokens, the role JSON,
 * the floating button position, the account JSON and the login type. The file named by
 * Constant.SAVE_INFO_DEVICE_REMEMBER holds the remembered username and the
 * SAVE_DATA_PASSWORD_REMEMBER entry, so clearing tokens leaves both untouched. Each save writes
 * with commit, which blocks until the data is stored and whose result is ignored. Getters return
 * defaults when nothing is stored: an empty string, 0, or null for parsed objects.
 */
package vn.com.mimenix.clipvn.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import vn.com.mimenix.clipvn.object.AccountPassObject;
import vn.com.mimenix.clipvn.object.SDKRoleObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;

public class PreferenceUtil {
    public static void saveRoleGame(Activity act, SDKRoleObject role) {
        // Builds the JSON by concatenation with the keys roleid, rolename and serverid, which
        // getRoleGame reads back through Gson into SDKRoleObject, so these keys must match that
        // class's field or serialized names. Role 7, name Knight and server 2 give
        // {"roleid":"7","rolename":"Knight","serverid":"2"}, and a getter that returns null puts
        // the text null inside the quotes.
        String roleStr = "{\"roleid\":\"" + role.getRoleId() + "\",\"rolename\":\"" + role.getRoleName() + "\",\"serverid\":\"" + role.getServerId() + "\"}";
        Log.e("role", roleStr);
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorRemenber = getRemember.edit();
        editorRemenber.putString(Constant.SAVE_ROLE_GAME, roleStr);
        editorRemenber.commit();
    }

    public static SDKRoleObject getRoleGame(Context act) {
        String roleGame = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE).getString(Constant.SAVE_ROLE_GAME, "");
        // An empty string means nothing was saved, so the method returns null; stored text that is
        // not valid JSON makes Gson throw.
        if (!roleGame.isEmpty()) {
            return new Gson().fromJson(roleGame, SDKRoleObject.class);
        }
        return null;
    }

    public static void saveFloating(Context act, float x, float y) {
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorRemenber = getRemember.edit();
        // X and Y go through one editor and one commit, so they are stored together.
        editorRemenber.putFloat(Constant.SAVE_FLOATING_X, x);
        editorRemenber.putFloat(Constant.SAVE_FLOATING_Y, y);
        editorRemenber.commit();
    }

    public static float getFloatingX(Context act) {
        // Returns 0 before any saveFloating call, the same as a stored 0.
        float x = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE).getFloat(Constant.SAVE_FLOATING_X, 0);
        return x;
    }

    public static float getFloatingY(Context act) {
        float y = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE).getFloat(Constant.SAVE_FLOATING_Y, 0);
        return y;
    }

    public static void saveAccountInformation(Context act, String account) {
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorRemenber = getRemember.edit();
        // Stored as given; getAccountInformation parses it as JSON for VegaIDAccountObject, so
        // callers must pass that form.
        editorRemenber.putString(Constant.SAVE_ACCOUNT_INFORMATION, account);
        editorRemenber.commit();
    }

    public static VegaIDAccountObject getAccountInformation(Context act) {
        String account = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE).getString(Constant.SAVE_ACCOUNT_INFORMATION, "");
        if (!account.isEmpty()) {
            return new Gson().fromJson(account, VegaIDAccountObject.class);
        }
        return null;
    }

    public static void saveLoginType(Activity act, int positionType) {
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorRemenber = getRemember.edit();
        editorRemenber.putInt(Constant.SAVE_LOGIN_TYPE, positionType);
        editorRemenber.commit();
    }

    public static int getLoginType(Context act) {
        // Defaults to 0, so an unsaved type reads the same as a saved 0.
        int rememberMe = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE).getInt(Constant.SAVE_LOGIN_TYPE, 0);
        return rememberMe;
    }

    public static String getRememberRefreshToken(Context act) {
        // Constant.SAVE_DATA_TOKEN_REMEMBER is both the file name and the refresh-token key inside
        // it.
        String rememberMe = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE).getString(Constant.SAVE_DATA_TOKEN_REMEMBER, "");
        return rememberMe;
    }

    public static String getRememberAccessToken(Context act) {
        String rememberMe;
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        if (getRemember != null)
            rememberMe = getRemember.getString(Constant.SAVE_DATA_ACCESS_TOKEN_REMEMBER, "");
        else
            rememberMe = "";
        return rememberMe;
    }

    public static void saveRememberToken(Context act, VegaIDAccountObject token) {
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorRemenber = getRemember.edit();
        // Writes only the access token; the refresh token stays as it was and is set by
        // saveRefreshToken or saveRememberPassword.
        editorRemenber.putString(Constant.SAVE_DATA_ACCESS_TOKEN_REMEMBER, token.mAccess_Token);
        editorRemenber.commit();
    }

    public static void saveRefreshToken(Context act, String refreshToken) {
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorRemenber = getRemember.edit();
        editorRemenber.putString(Constant.SAVE_DATA_TOKEN_REMEMBER, refreshToken);
        editorRemenber.commit();
    }

    public static void saveRememberPassword(Context act, AccountPassObject pass, String password) {
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorRemenber = getRemember.edit();
        // Both tokens from the AccountPassObject are written in one commit, replacing any previous
        // pair.
        editorRemenber.putString(Constant.SAVE_DATA_ACCESS_TOKEN_REMEMBER, pass.mAccess_Token);
        editorRemenber.putString(Constant.SAVE_DATA_TOKEN_REMEMBER, pass.mRefresh_Token);
        editorRemenber.commit();
    }

    public static void savePassDevice(Context act, String username, String pass) {
        SharedPreferences sharedPref = act.getSharedPreferences(Constant.SAVE_INFO_DEVICE_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(Constant.SAVE_DATA_PASSWORD_REMEMBER, username);
        editor.commit();
    }

    public static String getPassDevice(Context act) {
        String rememberMe = act.getSharedPreferences(Constant.SAVE_INFO_DEVICE_REMEMBER, Context.MODE_PRIVATE).getString(Constant.SAVE_DATA_PASSWORD_REMEMBER, "");
        return rememberMe;
    }

    public static void removePassDevice(Context act) {
        SharedPreferences sharedPref = act.getSharedPreferences(Constant.SAVE_INFO_DEVICE_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(Constant.SAVE_DATA_PASSWORD_REMEMBER, "");
        editor.commit();
    }

    public static void saveUserLogin(Context act, String username) {
        SharedPreferences sharedPref = act.getSharedPreferences(Constant.SAVE_INFO_DEVICE_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Kept in the device file, so removeRememberToken does not clear it.
        editor.putString(Constant.SAVE_DATA_USERNAME, username);
        editor.commit();
    }

    public static String getUsernameLogin(Context act) {
        String rememberMe = act.getSharedPreferences(Constant.SAVE_INFO_DEVICE_REMEMBER, Context.MODE_PRIVATE).getString(Constant.SAVE_DATA_USERNAME, "");
        return rememberMe;
    }

    public static void removeRememberToken(Context act) {
        try {
            SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
            SharedPreferences.Editor editorRemenber = getRemember.edit();
            // Putting null removes the access-token key, so getRememberAccessToken then returns
            // its "" default; the refresh token and the other entries remain.
            editorRemenber.putString(Constant.SAVE_DATA_ACCESS_TOKEN_REMEMBER, null);
            editorRemenber.commit();
        } catch (Exception e) {
            Log.e("remove accesstoken", e.toString());
        }
    }
}
