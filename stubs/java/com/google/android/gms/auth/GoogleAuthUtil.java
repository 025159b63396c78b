// Stand-in for Google Play services' GoogleAuthUtil: hands out a locally made token that depends only on the account and scope.
package com.google.android.gms.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;

public class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (TextUtils.isEmpty(accountName)) {
            throw new GoogleAuthException("BadUsername");
        }
        if (scope == null || !scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("Invalid scope: " + scope);
        }
        // No server call: the same account and scope always give the same token, not a real OAuth
        // one.
        String claims = accountName + "|" + scope.substring("oauth2:".length());
        return "standin." + Base64.encodeToString(claims.getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
