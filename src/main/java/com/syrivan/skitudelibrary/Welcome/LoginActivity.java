/*
 * Runs the sign-in screen for an email or username plus a password. onCreate binds the layout,
 * creates a Facebook CallbackManager, logs out any Facebook session, and then setTextWatchers
 * wires every field and button. The email field is checked when it loses focus or when login is
 * tapped, which sets valueValid; any edit of the password sets passwordValid. bratadexLogin sends
 * the login request only when both flags hold. Its response either hands the user to
 * UtilsNewWelcomeBratadex.loginUser (and also opens RegistrationConfirmed when location permission
 * is missing) or marks the field at fault with an error. The recover link opens RecoverPassword
 * and passes the typed value only when it is an email.
 */
package com.syrivan.skitudelibrary.Welcome;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.syrivan.skitudelibrary.Helpers.PermissionsHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Utils.UtilsNewWelcome;
import com.syrivan.skitudelibrary.Welcome.RGPD.RegistrationConfirmed;
import com.syrivan.skitudelibrary.Welcome.pojos.DefaultJson;
import com.syrivan.skitudelibrary.Welcome.pojos.UserJson;
import com.syrivan.skitudelibrary.Welcome.utils.Constants;
import com.syrivan.skitudelibrary.Welcome.utils.ServerRequest;
import com.syrivan.skitudelibrary.Welcome.utils.UtilsNewWelcomeBratadex;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

/**
 * login by<br/>
 * email and<br/>
 * social Network
 */

public class LoginActivity extends WelcomesBaseActivity {
    /**
     * Error label under the password field; setErrorMessage fills it and removeErrorMessage
     * empties it.
     */
    TextView mPasswordError;
    EditText mPassword;
    EditText mValue;
    TextView mErrorValue;
    TextView mRecoverEmail;
    /**
     * The password field's Enter/Done action triggers this button through performClick, so both
     * ways of submitting run the same checks.
     */
    Button loginBratadex;
    /**
     * Receives Facebook login results forwarded from onActivityResult.
     */
    CallbackManager mManager;
    /**
     * Both flags start false. The login button checks the email field first, so it does nothing
     * only while that value is refused (its error is shown) or the password was never edited.
     */
    boolean valueValid;
    /**
     * Set true by any password edit, even one that empties the field, and set false only by a
     * server 'nopassword' or 'wrongpassword' reply.
     */
    boolean passwordValid;
    /**
     * Passed unchanged to Constants.getLoginUrl; nothing in this class changes it from the empty
     * string.
     */
    protected String loginType = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set up the login form.
        super.onCreate(savedInstanceState);
        sendScreenNameToAnalytics("Bratadex Profile - Login");
        //set statusBar color
        UtilsNewWelcome.setStatusBarDrawable(this, R.color.white);
        UtilsNewWelcome.changeStatusBarIconsColor(this, true);
        //set specific layoutview
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        //managers
        mManager = CallbackManager.Factory.create();
        // Ends any Facebook session left from before this screen, so a new login starts signed
        // out.
        LoginManager.getInstance().logOut();
        // Views are looked up by id here, so this must run after setContentView.
        setTextWatchers();
    }

    private void setTextWatchers() {

            //password text watcher
            mPassword = (EditText) findViewById(R.id.password);
            mPassword.setHint(getResources().getString(R.string.LAB_PASSWORD).toUpperCase());
            mPasswordError = (TextView) findViewById(R.id.password_error);
            //clear the error when the text changes
            mPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    // This fires on each keystroke, so typing after a server password error
                    // unblocks the next tap and clears the error at once.
                    passwordValid = true;
                    removeErrorMessage(mPassword, mPasswordError);
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }
            });
            //next text action
            mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent) {
                    // keyEvent is null for IME actions, hence the null check; either a hardware
                    // Enter or the Done action submits. Returning false leaves the event
                    // unconsumed, so default handling still runs.
                    if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (keyCode == EditorInfo.IME_ACTION_DONE)) {
                        // Perform action on key press
                        loginBratadex.performClick();
                    }
                    return false;
                }
            });


            //email value
            mValue = (EditText) findViewById(R.id.email);
            mErrorValue = (TextView) findViewById(R.id.email_error);
            mValue.setHint(getResources().getString(R.string.LAB_TITLE_USER_EMAIL).toUpperCase());
            //clear the error when the text changes
            mValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    removeErrorMessage(mValue, mErrorValue);
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }
            });
            mValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The value is checked when the field loses focus and when login is tapped,
                    // not while typing.
                    if (!hasFocus) {
                        String text = mValue.getText().toString();

                        if (text.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                            setValueValid();
                        } else if (text.isEmpty()) {
                            setErrorMessage(mValue,mErrorValue,getString(R.string.LAB_ERROR_FIELD_EMPTY));
                            valueValid = false;
                        } else if (text.length() < 4) {
                            setErrorMessage(mValue,mErrorValue,getString(R.string.ERR_USER_NAME_SHORT));
                            valueValid = false;
                        } else if (!text.matches("([A-Z0-9a-z_-])*")) {
                            setErrorMessage(mValue,mErrorValue,getString(R.string.MSG_ALERT_NOUSERNAME));
                            valueValid = false;
                        } else {
                            setValueValid();
                        }
                    }
                }
            });

            //recover password
            mRecoverEmail = (TextView) findViewById(R.id.recover_email);
            mRecoverEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!Utils.isInternetActive(LoginActivity.this)){
                        Toast.makeText(LoginActivity.this, getString(R.string.ERR_NO_INTERNET), Toast.LENGTH_LONG).show();
                    } else {
                        Intent recoveryPWD = new Intent(mContext,RecoverPassword.class);
                        String mailValue = mValue.getText().toString();
                        // Only a well-formed email is forwarded; a username sends "" so
                        // RecoverPassword opens with an empty field.
                        String email = valideEmail(mailValue) ? mailValue : "";
                        recoveryPWD.putExtra("email", email);
                        mContext.startActivity(recoveryPWD);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }
                }
            });

            //button bratadex login
            loginBratadex = (Button) findViewById(R.id.submit);
            loginBratadex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utils.isInternetActive(LoginActivity.this)){
                        // Runs the focus-loss check directly so valueValid reflects the current
                        // text even when the field never lost focus, as when submitting from the
                        // keyboard.
                        mValue.getOnFocusChangeListener().onFocusChange(mValue, false);
                        bratadexLogin( mValue.getText().toString(), mPassword.getText().toString());
                    } else {
                        // Offline, no validation runs and a dialog is shown instead.
                        UtilsNewWelcomeBratadex.showMessageDialog(LoginActivity.this, getString(R.string.ALERT_ERR), getString(R.string.ERR_NO_INTERNET_LOGIN), null);
                    }
                }
            });




    }


    //checks whether the value has an email format
    private boolean valideEmail(String emailParam) {

        Boolean emailInBD = false;
        String email = emailParam;
        if (email.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
            emailInBD = true;
        }

        return emailInBD;
    }

    /**
     * Clears the email error and marks the email field as accepted.
     */
    private void setValueValid(){
        removeErrorMessage(mValue, mErrorValue);
        valueValid = true;
    }

    private void setErrorMessage(EditText editText, TextView textView, String message) {
        // The tinted background marks the field as invalid; removeErrorMessage restores white.
        editText.setBackgroundColor(Color.parseColor("#ffe8e3"));
        textView.setText(message);
    }

    private void removeErrorMessage(EditText editText, TextView textView) {
        editText.setBackgroundColor(Color.WHITE);
        textView.setText("");
    }

    /**
     * Builds the check URL from the email; a reply of exactly "success" marks the field with the
     * no-user error, and any other result clears the error and accepts the value.
     */
    private void checkEmail(String email,boolean offline,String txt){
        new ServerRequest<DefaultJson>(this, Constants.getCheckEmailUrl(email), false) {
            @Override
            public void onCompletion(@NonNull DefaultJson defaultJson) {
                String result = defaultJson.result;

                if (!result.matches("success")){
                    removeErrorMessage(mValue, mErrorValue);
                    valueValid = true;
                } else {
                    setErrorMessage(mValue, mErrorValue, getString(R.string.ALERT_NOUSER));
                    valueValid = false;
                }
            }
        };
    }

    //BRATADEX LOGIN API
    private void bratadexLogin(String email, String password) {

        // When either flag is false the request is not sent; a refused email already shows its
        // error, an unedited password shows nothing.
        if (valueValid && passwordValid)   {


            // Email and password go to Constants.getLoginUrl to build the request; onCompletion
            // receives the parsed UserJson.
            new ServerRequest<UserJson>(this, Constants.getLoginUrl(email, password,this,loginType), true) {
                @Override
                public void onCompletion(@NonNull UserJson userJson) {
                    String result = userJson.result;
                    // matches with a plain word acts as full equality, so "success" must be the
                    // whole result.
                    if (result.matches("success")) {

                        // With location permission, loginUser alone handles the user; without it,
                        // loginUser runs with false and RegistrationConfirmed is opened as well.
                        if (PermissionsHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,LoginActivity.this.mContext)) {

                            // The password is read from the field again when the response arrives,
                            // not taken from the parameter.
                            UtilsNewWelcomeBratadex.loginUser(userJson, getApplicationContext(), LoginActivity.this,mPassword.getText().toString(), true);
                        } else {
                            //without location permission, continue to RegistrationConfirmed
                            UtilsNewWelcomeBratadex.loginUser(userJson, getApplicationContext(), LoginActivity.this,mPassword.getText().toString(), false);


                            Bundle bundle = new Bundle();

                            // Passes the typed value, which may be a username rather than an
                            // email, under the key "name".
                            bundle.putString("name", email);
                            bundle.putBoolean("fromLogin", true);
                            Intent confirmRegister = new Intent(LoginActivity.this.mContext, RegistrationConfirmed.class);
                            confirmRegister.putExtras(bundle);
                            LoginActivity.this.mContext.startActivity(confirmRegister);
                            ((Activity) LoginActivity.this.mContext).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);


                        }

                    }
                    else if (result.matches("error")) {

                        String message = userJson.message;
                        // Each server error code marks only the field it concerns as invalid. A
                        // refused password blocks the next tap until it is edited; the email is
                        // checked again on the next tap. An unknown code is shown on the email field.
                        if (message.equals("nouserid")) {
                            String alert = "" + getString(R.string.ALERT_NOUSER);
                            setErrorMessage(mValue, mErrorValue, alert);
                            valueValid = false;
                        } else if (message.equals("nopassword")) {
                            String alert = "" + getString(R.string.LERR_NOPASSWORD);
                            setErrorMessage(mPassword, mPasswordError, alert);
                            passwordValid = false;

                        } else if (message.equals("usernotfound")) {
                            String alert = "" + getString(R.string.LERR_USERNOTFOUND);
                            setErrorMessage(mValue, mErrorValue, alert);
                            valueValid = false;

                        } else if (message.equals("wrongpassword")) {
                            String alert = getString(R.string.LERR_WRONGPASSWORD);
                            setErrorMessage(mPassword, mPasswordError, alert);
                            passwordValid = false;
                        } else {
                            String alert = getString(R.string.lru_alerttitle);
                            setErrorMessage(mValue, mErrorValue, alert);
                            valueValid = false;
                        }
                    }

                }
            };
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Facebook CallbackManager after the base class has handled it.
        mManager.onActivityResult(requestCode, resultCode, data);
    }

}
