// Stand-in for the Facebook SDK's LoginButton (com.facebook.login.widget): a Button whose tap
// runs the stand-in LoginManager login for the fragment it was given.
package com.facebook.login.widget;

import android.content.Context;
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

    private android.support.v4.app.Fragment fragment;
    private List<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logIn(fragment);
            }
        });
    }

    public void setFragment(android.support.v4.app.Fragment fragment) {
        this.fragment = fragment;
    }

    public void setReadPermissions(List<String> permissions) {
        // The permissions are kept but never passed to the login, unlike the SDK's button, which
        // asks for them when it logs in.
        readPermissions = new ArrayList<>(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }
}
