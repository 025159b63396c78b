// Stand-in for the Facebook SDK login button: a click starts the stand-in login and reports to the callback registered on the button.
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    private Fragment mFragment;
    private List<String> mPermissions = new ArrayList<String>();
    private FacebookCallback<LoginResult> mCallback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed text; the real button switches between log-in and log-out.
        setText("Facebook");
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always starts a login, even when already signed in; the fragment's activity is
                // used as the dialog host when attached.
                Context host = mFragment != null && mFragment.getActivity() != null ? mFragment.getActivity() : getContext();
                LoginManager.getInstance().logIn(host, mPermissions, mCallback);
            }
        });
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public void setReadPermissions(List<String> permissions) {
        mPermissions = new ArrayList<String>(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }
}
