/*
 * Stores the last login name under a fixed key in DataStore and uses it to prefill a login
 * EditText.
 */
package vn.com.mimenix.projectbase.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

public class VegaAccountUtil {
    private static final String LOGIN_NAME = "last_login_name";

    public static void saveLastLoginName(String loginName, Context ctx) {
        DataStore.getInstance(ctx).putString(LOGIN_NAME, loginName);
    }

    public static String getLastLoginName(Context ctx){
        return DataStore.getInstance(ctx).getString(LOGIN_NAME);
    }

    /**
     * @return true if last login is found
     */
    public static boolean checkAndFillLashLoginName(EditText loginEdt){
        boolean found = false;
        // The Context comes from the EditText itself, so no separate Context argument is needed.
        String lastLoginName = getLastLoginName(loginEdt.getContext());
        // A null or empty stored name leaves the field untouched and returns false.
        if (!TextUtils.isEmpty(lastLoginName)) {
            loginEdt.setText(lastLoginName);
            found = true;
        }
        return found;
    }
}
