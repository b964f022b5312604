/*
 * First registration step: it validates a username, an email and a password, then passes all three
 * to Register2MyBratadex. Tapping submit while online starts a chain: the email regex, then the
 * server email check, then the local username rules, then the server username check, then the
 * password length test, which opens the next screen once every flag is true. btnNextClicked marks
 * a pending submit, and each server callback continues the chain only while it is set. Every
 * failure clears btnNextClicked and re-enables the button, so the user can submit again.
 */
package com.syrivan.skitudelibrary.Profile.MyBratadex;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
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

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Welcome.pojos.DefaultJson;
import com.syrivan.skitudelibrary.Welcome.utils.Constants;
import com.syrivan.skitudelibrary.Welcome.utils.ServerRequest;
import com.syrivan.skitudelibrary.Welcome.utils.UtilsNewWelcomeBratadex;

/**
 * First registration step: checks username, email and password locally and against the server,
 * then opens Register2MyBratadex with the three values.
 */
public class RegisterMyBratadex extends BratadexFragment {
    EditText mUsername;
    TextView mErrorUsername;
    EditText mEmail;
    TextView mErrorEmail;
    EditText mPassword;
    TextView mPasswordError;
    Button next;
    /**
     * True only between a tap on submit and either the end of the chain or its first failure.
     * Focus-loss checks run the same methods but stop after their own step because this flag is
     * false.
     */
    private boolean btnNextClicked = false;
    /**
     * These validity flags are shared across the asynchronous steps; validePassword reads all
     * three before navigating.
     */
    boolean usernameValid = false;
    boolean passwordValid = false;
    boolean emailValid = false;
    protected String loginType = "";

    /**
     * The view is cached, so returning here from the back stack reuses the existing widgets and
     * listeners instead of inflating again.
     */
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.activity_register, container, false);
            sendScreenNameToAnalytics("Bratadex Profile - Register");
            initTextWatchers();
        } else {
            // On a reused view the email is marked invalid, so it has to pass checkEmail again
            // before the final flag test can succeed.
            emailValid =false;
        }

        return view;
    }

    private void initTextWatchers(){
        RelativeLayout topBar = (RelativeLayout) view.findViewById(R.id.topbar);
        topBar.setVisibility(View.GONE);

        mErrorUsername = (TextView) view.findViewById(R.id.username_error);
        mUsername = (EditText) view.findViewById(R.id.username);
        mUsername.setHint(getResources().getString(R.string.LAB_USER_NAME).toUpperCase());

        // Losing focus runs the full username check, including the server lookup, but without
        // continuing to the password.
        mUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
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
                // Typing clears only the visible error. usernameValid keeps its last value until
                // valideUser runs again.
                removeErrorMessage(mUsername, mErrorUsername);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPasswordError = (TextView) view.findViewById(R.id.password_error);
        mPassword = (EditText) view.findViewById(R.id.password);
        mPassword.setHint(getResources().getString(R.string.LAB_PASSWORD).toUpperCase());

        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke runs the length check. Because validePassword also ends the
                // submit chain, its navigation test runs here too but passes only while a submit
                // is pending.
                validePassword(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either a hardware Enter key or the keyboard's Done action acts as a tap on
                // submit. Returning false leaves the default editor handling in place.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    next.performClick();
                }

                return false;
            }
        });

        mErrorEmail = (TextView) view.findViewById(R.id.email_error);
        mEmail = (EditText) view.findViewById(R.id.email);
        mEmail.setHint(getResources().getString(R.string.LAB_EMAIL).toUpperCase());
        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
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

        next = (Button) view.findViewById(R.id.submit);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the device is offline, no step of the chain starts and only the error
                // dialog is shown.
                if (Utils.isInternetActive(activity)) {
                    btnNextClicked = true;
                    // The button is disabled while the server checks run, to block repeat submits.
                    // Every failing step and validePassword enable it again.
                    next.setEnabled(false);
                    valideEmail();

                }else{
                    UtilsNewWelcomeBratadex.showMessageDialog(activity,
                            getString(R.string.ALERT_ERR), getString(R.string.ERR_NO_INTERNET_REGISTER), null);
                }
            }
        });

        Utils.setFontToView(context, view, "fonts/OpenSans-Regular.ttf");
    }

    private void valideEmail() {
        String email = mEmail.getText().toString();
        if (!email.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
            setErrorMessage(mEmail, mErrorEmail, getString(R.string.ERR_EMAIL_INVALID));
            emailValid = false;
            btnNextClicked = false;
            next.setEnabled(true);
        } else {
            // A well-formed address still has to be confirmed by the server, which decides
            // emailValid asynchronously.
            checkEmail(email);
        }
    }

    private void validePassword(CharSequence password) {
        // Six characters is the minimum: "12345" is rejected and "123456" is accepted.
        if (password.length() < 6 ) {
            setErrorMessage(mPassword, mPasswordError, getString(R.string.ERR_PASSWORD_SHORT));
            passwordValid = false;
            btnNextClicked = false;
            next.setEnabled(true);
        }else{
            passwordValid = true;
            removeErrorMessage(mPassword, mPasswordError);
            next.setEnabled(true);

            // Navigation needs a pending submit and all three flags; the submit ends here.
            if(btnNextClicked && usernameValid && emailValid && passwordValid){
                // The flag is cleared before navigating, so later keystrokes in the password field
                // cannot open the second screen again.
                btnNextClicked = false;
                Bundle bundle = new Bundle();
                bundle.putString("email", mEmail.getText().toString());
                bundle.putString("pass", mPassword.getText().toString());
                bundle.putString("username", mUsername.getText().toString());

                Register2MyBratadex dialogFragment = new Register2MyBratadex();
                dialogFragment.setArguments(bundle);
                FragmentTransaction transaction = mainFM.beginTransaction();
                transaction.replace(R.id.main_container, dialogFragment);
                transaction.addToBackStack(null);
                // commitAllowingStateLoss is used because this can run inside a server callback
                // that arrives after the activity saved its state.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    private void valideUser() {
        // Resetting the flag first keeps it false until checkUsername receives a "success" reply.
        usernameValid = false;
        String username = mUsername.getText().toString();
        // Accepted lengths are 4 to 31 characters inclusive, so "abc" is too short and a
        // 32-character name is too long. The regex then allows only letters, digits, "_" and "-",
        // so "ana.b" is rejected.
        if (username.length() < 4) {
            setErrorMessage(mUsername, mErrorUsername, getString(R.string.ERR_USER_NAME_SHORT));
            usernameValid = false;
            btnNextClicked = false;
            next.setEnabled(true);
        } else if (username.length() > 31) {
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
            checkUsername();
        }
    }

    private void setErrorMessage(EditText editText, TextView textView, String message){
        if (editText != null) {
            editText.setBackgroundColor(Color.parseColor("#ffe8e3"));
            if (message != null && !message.isEmpty())
                textView.setText(message);
            else
                textView.setText("");
        }
    }

    private void removeErrorMessage(EditText editText, TextView textView){
        editText.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        textView.setText("");
    }

    private void checkUsername() {
        new ServerRequest<DefaultJson>(activity, Constants.getCheckUsernameUrl(mUsername.getText().toString()), false) {
            @Override
            public void onCompletion(@NonNull DefaultJson json) {

                if (json.result.matches("success")) {
                    mUsername.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                    usernameValid = true;
                    removeErrorMessage(mUsername, mErrorUsername);
                    // Only a pending submit moves on to the password step; a focus-loss check ends
                    // here.
                    if(btnNextClicked) {
                        validePassword(mPassword.getText().toString());
                    }

                } else {
                    // This sets the same tint and error text that setErrorMessage would, using the
                    // "already exists" message.
                    mUsername.setBackgroundColor(Color.parseColor("#ffe8e3"));
                    mErrorUsername.setText(R.string.ERR_USER_NAME_ALREADY_EXISTS);
                    usernameValid = false;
                    btnNextClicked = false;
                    next.setEnabled(true);
                }
            }
        };
    }

    /**
     * The email passed in is the text captured by valideEmail when it called this method, so later
     * edits to the field do not change the request.
     */
    private void checkEmail(final String email) {
        new ServerRequest<DefaultJson>(activity, Constants.getCheckEmailUrl(email), false) {
            @Override
            public void onCompletion(@NonNull DefaultJson json) {

                if (json.result.matches("success")) {
                    removeErrorMessage(mEmail, mErrorEmail);
                    emailValid = true;
                    if(btnNextClicked) {
                        // The email is confirmed, so the pending submit continues with the
                        // username rules and then the server username check.
                        valideUser();
                    }
                } else {
                    // A non-"success" reply is shown as "already exists", and it also ends any
                    // pending submit.
                    setErrorMessage(mEmail,mErrorEmail, getString(R.string.ERR_EMAIL_ALREADY_EXISTS));
                    emailValid = false;
                    btnNextClicked = false;
                    next.setEnabled(true);
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();

        // The keyboard is hidden on pause, but only when a view in the activity currently holds
        // focus.
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }
}
