/*
 * Runs the login screen, which takes an email or username and a password, as a fragment. Text
 * watchers clear a field's error styling while the user types. The user field is checked when it
 * loses focus, and the submit button reruns that check before calling bratadexLogin, which sends a
 * request only while both valueValid and passwordValid are true. A success reply logs the user in
 * and restarts the main activity; an error reply puts the matching message under one field and
 * clears that field's flag. The recover link opens RecoverPasswordMyBratadex, passing the typed
 * email only when it is well formed. A Facebook CallbackManager receives the activity results.
 */
package com.syrivan.skitudelibrary.Profile.MyBratadex;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.UsageConditions.UsageConditionsBratadexActivity;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Welcome.pojos.DefaultJson;
import com.syrivan.skitudelibrary.Welcome.pojos.UserJson;
import com.syrivan.skitudelibrary.Welcome.utils.Constants;
import com.syrivan.skitudelibrary.Welcome.utils.ServerRequest;
import com.syrivan.skitudelibrary.Welcome.utils.UtilsNewWelcomeBratadex;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

public class LoginMyBratadex extends BratadexFragment {

    View view;
    /**
     * Passed unchanged into the login URL; it starts empty and is not reassigned in this class.
     */
    protected String loginType = "";
    /**
     * Both flags gate bratadexLogin. valueValid is set by the user-field checks and by server
     * errors about the user. passwordValid becomes true on any password edit and false only on a
     * password error reply.
     */
    boolean valueValid, passwordValid;
    TextView mErrorValue;
    TextView mPasswordError;
    EditText mPassword;
    EditText mValue;
    Button loginBratadex;
    TextView mRecoverEmail;

    CallbackManager mManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_login, container, false);
        sendScreenNameToAnalytics("Welcomes - Login");

        // Initialize CallbackManager
        mManager = CallbackManager.Factory.create();
        // Logs out any Facebook session each time the view is created, before any listeners are
        // wired.
        LoginManager.getInstance().logOut();

        // Wires every field and button; it reads from view, so it must run after the inflate
        // above.
        setTextWatchers();
        return view;
    }

    private void setTextWatchers() {

        // Remove TopBar
        RelativeLayout mTopbar = (RelativeLayout)view.findViewById(R.id.topbar);
        mTopbar.setVisibility(View.GONE);

        // TextWatcher for Password
        mPasswordError = (TextView) view.findViewById(R.id.password_error);
        mPassword = (EditText) view.findViewById(R.id.password);
        mPassword.setHint(getResources().getString(R.string.LAB_PASSWORD).toUpperCase());
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit, even one that empties the field, marks the password valid; there is no
                // local password rule, and only a server error reply sets it back to false.
                passwordValid = true;
                removeErrorMessage(mPassword, mPasswordError);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Enter key or the IME Done action submits through the login button, so the
                // same internet check and validation run. Returning false lets the editor's
                // default handling continue.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    loginBratadex.performClick();
                }
                return false;
            }
        });

        // TextWatcher for Email
        mValue = (EditText) view.findViewById(R.id.email);
        mErrorValue = (TextView) view.findViewById(R.id.email_error);
        mValue.setHint(getResources().getString(R.string.LAB_TITLE_USER_EMAIL).toUpperCase());

        // Open Keyboard
        mValue.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open and then targets it at the user field that just received
        // focus.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        imm.showSoftInput(mValue, 0);

        mValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Editing only clears the styling; valueValid is changed only by the focus check
                // and by server replies.
                removeErrorMessage(mValue, mErrorValue);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The field is validated when it loses focus, and again when login is pressed.
                if (!hasFocus) {
                    String inputName = mValue.getText().toString();

                    // The checks run in order. A well-formed email passes at once. Otherwise the
                    // value fails if it is empty, if it is shorter than four characters, or if it
                    // has any character other than a letter, digit, underscore or hyphen, each
                    // with its own message. Anything else is accepted as a username. Examples:
                    // "ab" gives the short error, "john.doe" fails the character rule because of
                    // the dot, and "john_doe" is accepted.
                    if (inputName.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                        setValueValid();
                    } else if (inputName.isEmpty()) {
                        setErrorMessage(mValue, mErrorValue, getString(R.string.LAB_ERROR_FIELD_EMPTY));
                        valueValid = false;
                    } else if (inputName.length() < 4) {
                        setErrorMessage(mValue, mErrorValue, getString(R.string.ERR_USER_NAME_SHORT));
                        valueValid = false;
                    } else if (!inputName.matches("([A-Z0-9a-z_-])*")) {
                        setErrorMessage(mValue, mErrorValue, getString(R.string.MSG_ALERT_NOUSERNAME));
                        valueValid = false;
                    } else {
                        setValueValid();
                    }
                }
            }
        });

        mRecoverEmail = (TextView) view.findViewById(R.id.recover_email);
        mRecoverEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, only a toast is shown and the recovery screen is not opened.
                if (!Utils.isInternetActive(activity)) {
                    Toast.makeText(activity, getString(R.string.ERR_NO_INTERNET), Toast.LENGTH_LONG).show();
                } else {
                    RecoverPasswordMyBratadex fragment = new RecoverPasswordMyBratadex();
                    FragmentTransaction mFT = mainFM.beginTransaction();

                    String userEmail = mValue.getText().toString();
                    // Only a well-formed email is handed over, so the recovery form starts empty
                    // when a username was typed.
                    if (!valideEmail(userEmail)) userEmail = "";
                    Bundle args = new Bundle();
                    args.putString("email", userEmail);
                    fragment.setArguments(args);

                    // Replaces the main container and adds the change to the back stack, so Back
                    // returns to this login screen.
                    mFT.replace(R.id.main_container, fragment);
                    mFT.addToBackStack(null);
                    mFT.commit();
                }
            }
        });

        loginBratadex = (Button) view.findViewById(R.id.submit);
        loginBratadex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Llamar al login de Bratadex
                if (Utils.isInternetActive(activity)) {
                    // The user field is checked first, showing its error; the login then does
                    // nothing while either validity flag is false.
                    mValue.getOnFocusChangeListener().onFocusChange(mValue, false);
                    // Runs even when the check above has just failed; bratadexLogin itself drops
                    // the request while either flag is false.
                    bratadexLogin(mValue.getText().toString(), mPassword.getText().toString());
                } else {
                    UtilsNewWelcomeBratadex.showMessageDialog(
                            activity,
                            getString(R.string.ALERT_ERR),
                            getString(R.string.ERR_NO_INTERNET_LOGIN),
                            null);
                }
            }
        });

    }


    /**
     * Uses the same email pattern as the focus check: a local part of word characters, hyphens or
     * plus signs with optional dotted parts, an @, then a domain ending in a dot and at least two
     * letters.
     */
    private boolean valideEmail(String email) {
        Boolean valideEmail = false;
        if (email.matches(("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))) {
            valideEmail = true;
        }
        return valideEmail;
    }


    private void setValueValid() {
        removeErrorMessage(mValue, mErrorValue);
        valueValid = true;
    }

    private void setErrorMessage(EditText myEditText, TextView myTextView, String message) {
        // A light red background marks the error; removeErrorMessage restores a white background
        // and empties the message.
        myEditText.setBackgroundColor(Color.parseColor("#ffe8e3"));
        myTextView.setText(message);
    }

    private void removeErrorMessage(EditText myEditText, TextView myTextView) {
        myEditText.setBackgroundColor(Color.parseColor("#ffffff"));
        myTextView.setText("");
    }

    /**
     * Requests the check-email URL, with false as the third argument, and sets the user field from
     * the reply. A result other than "success" clears the error and marks the field valid;
     * "success" shows the no-user message and marks it invalid.
     */
    private void checkEmail(String email, final boolean loginBratadex, final String typeLogin) {

        new ServerRequest<DefaultJson>(LoginMyBratadex.this.activity, Constants.getCheckEmailUrl(email), false) {
            @Override
            public void onCompletion(@NonNull DefaultJson json) {
                // matches applies its argument as a regex to the whole string, so only a result of
                // exactly "success" counts.
                if (!json.result.matches("success")) { // El usuario existe

                    removeErrorMessage(mValue, mErrorValue);
                    valueValid = true;
                } else { // El usuario NO existe

                    setErrorMessage(mValue, mErrorValue, getString(R.string.ALERT_NOUSER));
                    valueValid = false;
                }
            }
        };
    }


    private void bratadexLogin(String name, String password) {
        // With either flag false, no request is made and nothing else is shown here beyond the
        // errors already set on the fields.
        if (valueValid && passwordValid) {

            new ServerRequest<UserJson>
                    (activity, Constants.getLoginUrl(name, password, activity, loginType), true) {
                @Override
                public void onCompletion(@NonNull UserJson json) {
                    if (json.result.matches("success")) {

                        // The password is read again from the field when the reply arrives and is
                        // passed to loginUser with the user data.
                        UtilsNewWelcomeBratadex.loginUser(json, LoginMyBratadex.this.context, LoginMyBratadex.this.activity, mPassword.getText().toString(), false);
                        openMainActivity();
                    } else if (json.result.matches("error")) {

                        String errorType = json.message;

                        // Error codes map to fields. "nouserid" and "usernotfound" mark the user
                        // field, "nopassword" and "wrongpassword" mark the password field, and any
                        // other code puts a generic message on the user field. A result that is
                        // neither "success" nor "error" changes nothing.
                        if (errorType.equals("nouserid")) {

                            errorType = "" + getString(R.string.ALERT_NOUSER);
                            setErrorMessage(mValue, mErrorValue, errorType);
                            valueValid = false;

                        } else if (errorType.equals("nopassword")) {

                            errorType = "" + getString(R.string.LERR_NOPASSWORD);
                            setErrorMessage(mPassword, mPasswordError, errorType);
                            passwordValid = false;

                        } else if (errorType.equals("usernotfound")) {

                            errorType = "" + getString(R.string.LERR_USERNOTFOUND);
                            setErrorMessage(mValue, mErrorValue, errorType);
                            valueValid = false;

                        } else if (errorType.equals("wrongpassword")) {

                            errorType = getString(R.string.LERR_WRONGPASSWORD);
                            setErrorMessage(mPassword, mPasswordError, errorType);
                            passwordValid = false;

                        } else {
                            errorType = getString(R.string.lru_alerttitle);
                            setErrorMessage(mValue, mErrorValue, errorType);
                            valueValid = false;
                        }
                    }
                }
            };
        }
    }

    /**
     * Starts the main activity with extras asking for local content on the profile view, then
     * finishAffinity closes the activities of this task below it. After that, metadata is loaded,
     * and the global usage-conditions flag is read only once getMetadataInfo has run, so that
     * screen can open on top.
     */
    private void openMainActivity() {

        Bundle datos = new Bundle();
        datos.putBoolean("isContentLocal", true);
        datos.putBoolean("isProfileView", true);
        Intent main = Utils.goToMainActivity(getActivity(), res);
        main.putExtras(datos);
        startActivity(main);
        getActivity().finishAffinity();

        DataBaseHelperAppData db = DataBaseHelperAppData.getInstance(activity.getApplicationContext());
        db.getMetadataInfo(activity.getApplicationContext());
        if (Globalvariables.isMustShowBratadexUsageConditions()) {
            Intent i = new Intent(activity, UsageConditionsBratadexActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the Facebook CallbackManager created in onCreateView.
        mManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when it is active and a view holds focus; getCurrentFocus can be
        // null, and its window token is needed to hide the keyboard.
        if (imm.isActive() && activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
