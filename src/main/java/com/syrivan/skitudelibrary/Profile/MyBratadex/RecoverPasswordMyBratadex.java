/*
 * Shows the password-recovery form, prefilled from the "email" argument. The email is checked
 * against the email pattern when the field loses focus and again when the button is pressed. Only
 * a valid email with an active connection calls recoveryAPI: a success reply hides the button and
 * shows the sent confirmation, and any other reply shows a no-user dialog. Typing clears the error
 * styling but leaves emailValid unchanged until the next check.
 */
package com.syrivan.skitudelibrary.Profile.MyBratadex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Welcome.pojos.DefaultJson;
import com.syrivan.skitudelibrary.Welcome.utils.Constants;
import com.syrivan.skitudelibrary.Welcome.utils.ServerRequest;
import com.syrivan.skitudelibrary.Welcome.utils.UtilsNewWelcomeBratadex;

public class RecoverPasswordMyBratadex extends BratadexFragment {
    private Button btnRecoverPWD;
    EditText mEmail;
    TextView mErrorEmail;
    View view;
    private String emailValue;
    private TextView email_send;

    /**
     * Set only by valideEmail; false until the first check runs.
     */
    private boolean emailValid = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_recover_pwd, container, false);
        sendScreenNameToAnalytics("Bratadex Profile - Restore Pwd");

        Bundle fragmentArguments = getArguments();
        // Falls back to an empty field when the "email" key is absent.
        emailValue = fragmentArguments.getString("email", "");

        ButterKnife.bind(activity);
        setTextWatchers();
        return view;
    }

    private void setTextWatchers() {
        // Remove TopBar
        RelativeLayout mTopbar = (RelativeLayout) view.findViewById(R.id.topbar);
        mTopbar.setVisibility(View.GONE);

        mEmail = (EditText) view.findViewById(R.id.email);
        mErrorEmail = (TextView) view.findViewById(R.id.email_error);
        mEmail.setHint(getResources().getString(R.string.LAB_EMAIL).toUpperCase());
        // The prefill happens before the text watcher is attached, so no watcher runs for it.
        mEmail.setText(emailValue);

        // TextWatcher for Email
        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                removeErrorMessage(mEmail, mErrorEmail);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    valideEmail();
                }
            }
        });


        btnRecoverPWD = (Button) view.findViewById(R.id.btnRecoverPWD);
        btnRecoverPWD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rechecks the email so that a value typed without leaving the field is still
                // validated before any request.
                valideEmail();

                if (emailValid) {
                    // Request the password recovery
                    if (Utils.isInternetActive(activity)) {
                        recoveryAPI();
                    } else {
                        UtilsNewWelcomeBratadex.showMessageDialog(
                                activity,
                                getString(R.string.ALERT_ERR),
                                getString(R.string.ERR_NO_INTERNET_REGISTER),
                                null);
                    }
                }
            }
        });

        email_send = (TextView) view.findViewById(R.id.email_send);
    }

    private void valideEmail() {
        String userEmail = mEmail.getText().toString();
        // A valid email leaves the styling as it is, because any earlier error was already cleared
        // by the text watcher when the user edited the field.
        if (userEmail.matches(("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))) {
            emailValid = true;
        } else {
            setErrorMessage(mEmail, mErrorEmail, getString(R.string.ERR_EMAIL_INVALID));
            emailValid = false;
        }
    }


    private void setErrorMessage(EditText myEditText, TextView myTextView, String message) {
        myEditText.setBackgroundColor(Color.parseColor("#ffe8e3"));
        myTextView.setText(message);
    }

    private void removeErrorMessage(EditText myEditText, TextView myTextView) {
        myEditText.setBackgroundColor(Color.parseColor("#ffffff"));
        myTextView.setText("");
    }

    /*
     * API
     * */
    private void recoveryAPI() {
        // Checks the connection again inside the request method; offline here gives a short toast
        // instead of the dialog shown by the button.
        if (Utils.isInternetActive(activity)) {

            new ServerRequest<DefaultJson>
                    (activity, Constants.getRecoverUrl(mEmail.getText().toString(), context, activity), true) {
                @Override
                public void onCompletion(@NonNull DefaultJson json) {
                    // Only a whole-string "success" counts; any other result, including other
                    // success-like text, leads to the no-user dialog.
                    if (json.result.matches("success")) {
                        // Hiding the button prevents a second request once the recovery email has
                        // been sent.
                        btnRecoverPWD.setVisibility(View.GONE);
                        email_send.setVisibility(View.VISIBLE);

                    } else {
                        UtilsNewWelcomeBratadex.showMessageDialog(
                                RecoverPasswordMyBratadex.this.activity,
                                getString(R.string.ALERT_ERR),
                                getString(R.string.ALERT_NOUSER),
                                null);
                    }
                }
            };
        } else {
            Toast.makeText(activity, getString(R.string.ToastModeOfflineActive), Toast.LENGTH_SHORT).show();
        }

    }
}
