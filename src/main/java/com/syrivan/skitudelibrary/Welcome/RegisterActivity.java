/*
 * Collects the username, email and password for the first registration step, and moves on to
 * RegisterActivity2 only after all three pass local checks and the server accepts the email and
 * the username. Pressing next starts a chain of checks. valideEmail runs the regex and checkEmail
 * asks the server. On success, checkEmail calls valideUser, whose checkUsername asks the server
 * again. Its success calls validePassword, which opens the second screen. The chain is held
 * together by btnNextClicked and the three validity flags, and every failing step clears
 * btnNextClicked and re-enables the button so the user can retry. Focus-loss and text-change
 * listeners run the same checks, or clear errors, outside that chain.
 */
package com.syrivan.skitudelibrary.Welcome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Utils.UtilsNewWelcome;
import com.syrivan.skitudelibrary.Welcome.pojos.DefaultJson;
import com.syrivan.skitudelibrary.Welcome.utils.Constants;
import com.syrivan.skitudelibrary.Welcome.utils.ServerRequest;
import com.syrivan.skitudelibrary.Welcome.utils.UtilsNewWelcomeBratadex;

public class RegisterActivity extends WelcomesBaseActivity {
    EditText mUsername, mEmail, mPassword;
    TextView mErrorUsername, mPasswordError, mErrorEmail;
    Button next;

    //Flags for validations
    private boolean btnNextClicked = false;
    /**
     * Each flag turns true only after its check passes, and for email and username only after the
     * server replies success. validePassword needs all three true before it opens the next screen.
     */
    boolean usernameValid = false,
            passwordValid = false,
            emailValid = false;


    protected String loginType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UtilsNewWelcome.setStatusBarDrawable(this, R.color.white);
        UtilsNewWelcome.changeStatusBarIconsColor(this, true);


        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        sendScreenNameToAnalytics("Bratadex Profile - Register");
        // Must run after setContentView, because it looks up views from activity_register.
        initTextWatchers();
    }

    // inicia los listeners de los editText y los campos del XML
    private void initTextWatchers() {

        mErrorUsername = (TextView) findViewById(R.id.username_error);
        // One typeface is loaded from assets once and shared by every label, field and the button.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/OpenSans-Regular.ttf");
        mErrorUsername.setTypeface(typeface);


        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setTypeface(typeface);


        mUsername = (EditText) findViewById(R.id.username);
        mUsername.setHint(getResources().getString(R.string.LAB_USER_NAME).toUpperCase());
        mUsername.setTypeface(typeface);
        //Validate the username when the field loses focus
        mUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checking only when the field loses focus avoids a server username lookup on
                // every keystroke, since valideUser can end in checkUsername.
                if(!hasFocus){
                    valideUser();
                }
            }
        });


        mUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing only clears a shown error and restores the white background. It does not
                // validate again; validation waits for blur or for next.
                removeErrorMessage(mUsername, mErrorUsername);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mPasswordError = (TextView) findViewById(R.id.password_error);
        mPasswordError.setTypeface(typeface);

        mPassword = (EditText) findViewById(R.id.password);
        mPassword.setTypeface(typeface);
        mPassword.setHint(getResources().getString(R.string.LAB_PASSWORD).toUpperCase());

        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The password is checked on every change because its check is local, a length
                // test only. When next has been pressed and the other flags are already true, this
                // same call opens the next screen.
                validePassword(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // A hardware Enter key or the keyboard's Done action is handled like tapping next.
                // next is read when the event fires, so it is fine that it is assigned further
                // down in this method.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    next.performClick();

                }

                // Returning false leaves the event unconsumed, so the default editor action
                // handling still runs.
                return false;
            }
        });
        mErrorEmail = (TextView) findViewById(R.id.email_error);
        mErrorEmail.setTypeface(typeface);

        mEmail = (EditText) findViewById(R.id.email);
        mEmail.setTypeface(typeface);
        mEmail.setHint(getResources().getString(R.string.LAB_EMAIL).toUpperCase());

        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    // Email is also checked on blur, and a well-formed address goes on to the
                    // server lookup in checkEmail.
                    valideEmail();
                }
            }
        });

        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                removeErrorMessage(mEmail, mErrorEmail);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // El pulsar el botón de "siguiente", avanza a la siguiente página
        next = (Button) findViewById(R.id.submit);
        next.setTypeface(typeface);
        next.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Without a connection no chain starts and an error dialog
                                        // is shown, because later steps in the chain need the
                                        // server.
                                        if (Utils.isInternetActive(RegisterActivity.this)) {

                                            // Marks that next started the chain, so the server
                                            // callbacks go on to the following step instead of
                                            // stopping after their own field.
                                            btnNextClicked = true;
                                            // Disabled so a second chain cannot start while
                                            // requests are pending. Every failure branch, and
                                            // validePassword, enables it again.
                                            next.setEnabled(false);

                                            // Email is first in the chain: email, then username,
                                            // then password.
                                            valideEmail();
                                        } else {
                                            UtilsNewWelcomeBratadex.showMessageDialog(RegisterActivity.this,
                                                    getString(R.string.ALERT_ERR),
                                                    getString(R.string.ERR_NO_INTERNET_REGISTER),
                                                    null);
                                        }
                                    }
                                }

        );
    }

    //Validation of the form fields
    private void valideEmail() {
        String email = mEmail.getText().toString();
        String emailRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
                "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        // String.matches needs the whole string to match, so leading or trailing spaces make the
        // address invalid.
        if (!email.matches(emailRegex)) {
            setErrorMessage(mEmail, mErrorEmail, getString(R.string.ERR_EMAIL_INVALID));
            emailValid = false;
            // Any failure ends the next-button chain and gives the button back to the user.
            btnNextClicked = false;
            next.setEnabled(true);
        } else {
            // Only a well-formed address reaches the server, and the answer arrives later in
            // checkEmail's callback.
            checkEmail(email);
        }

    }

    private void validePassword(CharSequence s) {
        // Fewer than six characters fails. For example, abc12 (5 characters) fails and abc123 (6)
        // passes.
        if (s.length() < 6) {
            setErrorMessage(mPassword, mPasswordError, getString(R.string.ERR_PASSWORD_SHORT));
            passwordValid = false;
            btnNextClicked = false;
            next.setEnabled(true);
        } else {
            passwordValid = true;
            removeErrorMessage(mPassword, mPasswordError);
            next.setEnabled(true);

            //If all the fields are valid open the next activity
            if (btnNextClicked && usernameValid && emailValid && passwordValid) {
                btnNextClicked = false;
                Intent intent = new Intent(mContext, RegisterActivity2.class);
                // The three values travel as extras under the keys email, pass and username, which
                // RegisterActivity2 reads back in onCreate.
                intent.putExtra("email", mEmail.getText().toString());
                intent.putExtra("pass", mPassword.getText().toString());
                intent.putExtra("username", mUsername.getText().toString());
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        }
    }

    private void valideUser() {
        // Cleared up front so an earlier true value is not kept while the new name is rechecked on
        // the server.
        usernameValid = false;
        String username = mUsername.getText().toString();
        // Accepted lengths are 4 to 31 inclusive: abc fails as too short, and a 32-character name
        // fails as too long.
        if(username.length() < 4){
            setErrorMessage(mUsername, mErrorUsername, getString(R.string.ERR_USER_NAME_SHORT));
            usernameValid = false;
            btnNextClicked = false;
            next.setEnabled(true);
        }else if (username.length() > 31) {
            setErrorMessage(mUsername, mErrorUsername, getString(R.string.ERR_USER_NAME_LONG));
            usernameValid = false;
            btnNextClicked = false;
            next.setEnabled(true);
        } else if (!username.matches("([A-Z0-9a-z_-])*")) {
            setErrorMessage(mUsername, mErrorUsername, getString(R.string.MSG_ALERT_NOUSERNAME));
            usernameValid = false;
            btnNextClicked = false;
            next.setEnabled(true);
        } else {
            //If the username isn't invalid for names, check if already exists in the server
            checkUsername();
        }


    }


    // Pone la caja del edit text de color rojo y añade el mensaje de error. Si recibe un null
    // o un texto vacío, solo pone el color y vacía el mensaje
    private void setErrorMessage(EditText editText, TextView errorTV, String msg) {
        // A null editText leaves both views untouched. A null or empty msg still marks the field
        // but blanks the label.
        if (editText != null) {
            editText.setBackgroundColor(Color.parseColor("#ffe8e3"));
            if (msg != null && !msg.isEmpty()) {
                errorTV.setText(msg);
            } else {
                errorTV.setText("");
            }
        }
    }

    // Dado un edit text, hace que su caja vuelva al blanco y elimina el error de su llamador
    // de esta forma no molesta con los errores y se le vuelve a la caja su color
    private void removeErrorMessage(EditText editText, TextView errorTV) {
        // Called both by the typing listeners and by successful checks, so it leaves the validity
        // flags alone.
        editText.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        errorTV.setText("");
    }


    // Comprueba si el Username introducido ya existe o no
    private void checkUsername() {
        // Reads the username text again at call time rather than taking it as a parameter. The
        // reply is handled in onCompletion.
        new ServerRequest<DefaultJson>(this, Constants.getCheckUsernameUrl(mUsername.getText().toString()), false) {
            @Override
            public void onCompletion(@NonNull DefaultJson result) {
                // With a literal pattern, matches needs the whole result to be exactly success.
                // Any other value is treated as the name being taken.
                if (result.result.matches("success")) {
                    // El usuario es válido y puede pasar a la siguiente página
                    mUsername.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.white));
                    usernameValid = true;
                    removeErrorMessage(mUsername, mErrorUsername);

                    // Goes on to the password step only when next started the chain. On a plain
                    // blur check the flow stops here.
                    if (btnNextClicked) {
                        validePassword(mPassword.getText().toString());
                    }

                } else {
                    // Sets the background and text directly instead of calling setErrorMessage,
                    // with the same visible result.
                    mUsername.setBackgroundColor(Color.parseColor("#ffe8e3"));
                    mErrorUsername.setText(R.string.ERR_USER_NAME_ALREADY_EXISTS);
                    usernameValid = false;
                    btnNextClicked = false;
                    next.setEnabled(true);

                }
            }
        };
    }

    // Comprueba si el email introducido ya existe o no
    private void checkEmail(final String email) {
        // Receives the text that already passed the regex, so the server checks exactly the
        // validated value.
        new ServerRequest<DefaultJson>(this, Constants.getCheckEmailUrl(email), false) {
            @Override
            public void onCompletion(@NonNull DefaultJson result) {
                // Needs a whole-string match on success, as in checkUsername.
                if (result.result.matches("success")) {
                    // El email es válido y puede pasar a la siguiente página
                    removeErrorMessage(mEmail, mErrorEmail);


                    emailValid = true;

                    // When next started the chain, it moves on to username validation, which may
                    // itself call the server.
                    if (btnNextClicked) {
                        valideUser();
                    }

                } else {
                    // El email es invalido y se pone la caja en rojo y se avisa del error
                    setErrorMessage(mEmail, mErrorEmail, getString(R.string.ERR_EMAIL_ALREADY_EXISTS));
                    // A false emailValid also stops validePassword from navigating later.
                    emailValid = false;
                    btnNextClicked = false;
                    next.setEnabled(true);

                }
            }
        };
    }
}
