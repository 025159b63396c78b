// Stand-in for the Facebook SDK share dialog: shows the link and reports it shared as the stand-in user, or cancelled.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity mActivity;
    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * The callback manager is ignored; the result comes straight from the dialog.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
    }

    /**
     * Nothing is posted; OK reports a made-up post id built from the fixed user id and the current
     * time in milliseconds.
     */
    public void show(ShareLinkContent content) {
        final boolean[] answered = {false};
        new AlertDialog.Builder(mActivity)
                .setTitle(content.getContentTitle())
                .setMessage(content.getContentDescription() + "\n" + content.getContentUrl())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        if (mCallback != null) {
                            mCallback.onSuccess(new Sharer.Result(LoginManager.STANDIN_USER_ID + "_" + System.currentTimeMillis()));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!answered[0] && mCallback != null) {
                            mCallback.onCancel();
                        }
                    }
                })
                .show();
    }
}
