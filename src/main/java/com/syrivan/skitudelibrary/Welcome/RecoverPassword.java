/*
 * Lets a user request a password reset for an email address. onCreate reads the "email" extra, and
 * setTextWatchers pre-fills the field with it, applies the OpenSans font and wires the listeners.
 * The email is validated on focus loss and again on each button tap, which sets emailValid. Only a
 * valid email with internet access reaches recoveryAPI, whose success hides the button and shows
 * the sent notice.
 */
package com.syrivan.skitudelibrary.Welcome;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Utils.UtilsNewWelcome;
import com.syrivan.skitudelibrary.Welcome.pojos.DefaultJson;
import com.syrivan.skitudelibrary.Welcome.utils.Constants;
import com.syrivan.skitudelibrary.Welcome.utils.ServerRequest;
import com.syrivan.skitudelibrary.Welcome.utils.UtilsNewWelcomeBratadex;
import com.facebook.login.LoginManager;

public class RecoverPassword extends WelcomesBaseActivity {
    EditText mEmail;
    TextView mErrorEmail;
    private Button btnRecoverPWD;
    private String emailValue;
    private boolean emailValid = false;
    private TextView email_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendScreenNameToAnalytics("Welcomes - Recover pwd");
        //set statusBar color
        UtilsNewWelcome.setStatusBarDrawable(this,R.color.white);
        UtilsNewWelcome.changeStatusBarIconsColor(this,true);
        //set specific layoutview
        setContentView(R.layout.activity_recover_pwd);
        ButterKnife.bind(this);

        //close facebook session if it is open
        LoginManager.getInstance().logOut();

        //get value de bundle
        Bundle myBundle = getIntent().getExtras();
        // The login screen passes either a well-formed email or ""; the "" default also covers a
        // missing key.
        emailValue = myBundle.getString("email", "");
        setTextWatchers();

    }
    private void setTextWatchers() {
        TextView mTitle = (TextView)findViewById(R.id.title);

        // The font is loaded once from assets and applied to the title, field, error label, button
        // and notice.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        mTitle.setTypeface(tf);
        //email value
        mEmail = (EditText) findViewById(R.id.email);
        mEmail.setTypeface(tf);
        mErrorEmail = (TextView) findViewById(R.id.email_error);
        mErrorEmail.setTypeface(tf);
        mEmail.setHint(getResources().getString(R.string.LAB_EMAIL).toUpperCase());
        // This is set before the text watcher is added, so pre-filling does not trigger
        // removeErrorMessage.
        mEmail.setText(emailValue);
        //clear the error when the text changes
        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                removeErrorMessage(mEmail, mErrorEmail);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    // Validation runs only when focus leaves the field, not while typing.
                    valideEmail();
                }
            }
        });


        //button recover password
        btnRecoverPWD = (Button) findViewById(R.id.btnRecoverPWD);
        btnRecoverPWD.setTypeface(tf);
        btnRecoverPWD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs on every tap, so a value that never lost focus is still checked;
                // an invalid email shows its error and nothing is sent.
                valideEmail();
                if(emailValid){
                    if (Utils.isInternetActive(RecoverPassword.this)){
                        recoveryAPI();
                    } else {
                        UtilsNewWelcomeBratadex.showMessageDialog(RecoverPassword.this, getString(R.string.ALERT_ERR), getString(R.string.ERR_NO_INTERNET_REGISTER), null);
                    }
                }
            }
        });

        email_send = (TextView) findViewById(R.id.email_send);
        email_send.setTypeface(tf);

    }

    private void valideEmail() {
        String email = mEmail.getText().toString();
        if (!email.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
            setErrorMessage(mEmail, mErrorEmail, getString(R.string.ERR_EMAIL_INVALID));
            emailValid = false;
        } else {
            emailValid = true;
        }
    }

    private void setErrorMessage(EditText editText, TextView textView, String message) {
        editText.setBackgroundColor(Color.parseColor("#ffe8e3"));
        textView.setText(message);
    }

    private void removeErrorMessage(EditText editText, TextView textView) {
        editText.setBackgroundColor(Color.WHITE);
        textView.setText("");
    }

    /**
     * Checks the connection again itself; when offline here it shows a short toast rather than the
     * button's dialog.
     */
    private void recoveryAPI(){
        if(Utils.isInternetActive(this)){
        new ServerRequest<DefaultJson>(this, Constants.getRecoverUrl(mEmail.getText().toString(), getApplicationContext(),this), true) {
            @Override
            public void onCompletion(@NonNull DefaultJson defaultJson) {
                String result = defaultJson.result;
                // On success the button is hidden and the notice shown; any other result shows the
                // no-user dialog and leaves the button in place.
                if (result.matches("success")) {
                    btnRecoverPWD.setVisibility(View.GONE);
                    email_send.setVisibility(View.VISIBLE);
                } else {
                    UtilsNewWelcomeBratadex.showMessageDialog(RecoverPassword.this, getString(R.string.ALERT_ERR), getString(R.string.ALERT_NOUSER), null);
                }
            }
        };
        } else {
            Toast.makeText(this, this.getString(R.string.ToastModeOfflineActive), Toast.LENGTH_SHORT).show();
        }
    }
}
