/*
 * Base callback whose many onSuccess overloads, one per result type, do nothing by default, so a
 * subclass overrides only the ones it expects. Java picks the overload from the argument type, so
 * getBalance reaches onSuccess(int).
 */
package jp.obtarel.platform;

import android.util.Log;

import java.util.List;

public abstract class PlatformSuccessCallback
{
    private static final String TAG = "PlatformSuccessCallback";

    public void onSuccess() {
    }

    public void onSuccess(PlatformUser user) {
    }

    public void onSuccess(PlatformTransaction transaction) {
    }

    public void onSuccess(boolean status) {
    }

    public void onSuccess(String str) {
    }

    public void onSuccess(int number) {
    }

    public void onSuccess(List<String> userIdList) {
    }

    public void onSuccess(PlatformBalanceButton balanceButton) {
    }

    /**
     * The default only logs the description, so errors are otherwise silent unless overridden.
     */
    public void onError(PlatformError error) {
        Log.d(TAG, "PlatformError : " + error.getDescription());
    }

    public void onInviteSent(List<String> userIdList) {
    }

    public void onCancel() {
    }

    public void onDismiss() {
    }
}
