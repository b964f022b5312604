// Stand-in for the Facebook SDK's LoginManager (com.facebook.login). There is no Facebook sign-in
// screen in the host: a login ends at once, and it signs in only the account that a test set with
// setSignInAccount (its token and "me" profile). With no account set, the login is cancelled.
// The outcome travels as an activity result with the login request code: to the fragment the
// login button works with (whose onActivityResult hands it to its CallbackManager), or else to the
// CallbackManager registered last; the CallbackManager then calls onSuccess/onCancel/onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONObject;

import java.util.Collection;

/**
 * Its logInWithReadPermissions ignores the activity and permissions, while the SDK's LoginManager
 * opens its login screen from that activity and requests those permissions.
 */
public class LoginManager {

    static final int LOGIN_REQUEST_CODE = 0xFB01;
    private static final String EXTRA_TOKEN = "com.facebook.login.stand_in.TOKEN";
    private static final String EXTRA_USER_ID = "com.facebook.login.stand_in.USER_ID";

    private static LoginManager instance;
    private static Context instanceContext;

    private AccessToken signInToken;
    private JSONObject signInProfile;
    private AccessToken currentToken;
    private CallbackManager lastCallbackManager;

    LoginManager() {
    }

    /** One instance per application object, so a former run's account does not carry over. */
    public static synchronized LoginManager getInstance() {
        Context context = FacebookSdk.getApplicationContext();
        if (instance == null || instanceContext != context) {
            instance = new LoginManager();
            instanceContext = context;
        }
        return instance;
    }

    /** For tests: the account the next login signs in (null signs in no one), with its "me" profile. */
    public static void setSignInAccount(AccessToken token, JSONObject profile) {
        LoginManager manager = getInstance();
        manager.signInToken = token;
        manager.signInProfile = profile;
    }

    /** Used by the stand-in GraphRequest: the "me" profile for a token, or null if the token is not that account's. */
    public JSONObject profileOf(AccessToken token) {
        return token != null && token.equals(signInToken) ? signInProfile : null;
    }

    /**
     * Only this manager's token is dropped; the SDK's logOut also clears the current AccessToken
     * and Profile.
     */
    public void logOut() {
        currentToken = null;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return deliver(resultCode, data, callback);
            }
        });
        lastCallbackManager = callbackManager;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (lastCallbackManager != null) {
            lastCallbackManager.onActivityResult(LOGIN_REQUEST_CODE, resultCode(), resultData());
        }
    }

    /** Used by LoginButton: the login outcome goes to the button's fragment. */
    public void logIn(android.support.v4.app.Fragment fragment) {
        if (fragment != null) {
            fragment.onActivityResult(LOGIN_REQUEST_CODE, resultCode(), resultData());
        } else if (lastCallbackManager != null) {
            lastCallbackManager.onActivityResult(LOGIN_REQUEST_CODE, resultCode(), resultData());
        }
    }

    private int resultCode() {
        return signInToken != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    private Intent resultData() {
        if (signInToken == null) {
            return null;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_TOKEN, signInToken.getToken());
        data.putExtra(EXTRA_USER_ID, signInToken.getUserId());
        return data;
    }

    private boolean deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
            currentToken = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID));
            callback.onSuccess(new LoginResult(currentToken));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Login failed"));
        }
        return true;
    }
}
