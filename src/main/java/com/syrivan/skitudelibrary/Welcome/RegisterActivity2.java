/*
 * Runs the second registration step. It collects a first name and surname, requires the terms box
 * to be ticked, and registers the account with the email, password and username handed over from
 * RegisterActivity. It then logs the user in and opens RegistrationConfirmed. onCreate reads the
 * three extras before initTextWatchers builds the views, so those fields are set before any click
 * can use them. Pressing next validates both names, stores them in the default shared preferences
 * and sends the register request. On success it records the usage-conditions id and calls
 * loginUser, which sends a second request. Server failures appear in dialogs, while validation
 * failures mark the fields in place.
 */
package com.syrivan.skitudelibrary.Welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Utils.UtilsNewWelcome;
import com.syrivan.skitudelibrary.Welcome.RGPD.RegistrationConfirmed;
import com.syrivan.skitudelibrary.Welcome.pojos.UserJson;
import com.syrivan.skitudelibrary.Welcome.utils.Constants;
import com.syrivan.skitudelibrary.Welcome.utils.ServerRequest;
import com.syrivan.skitudelibrary.Welcome.utils.UtilsNewWelcomeBratadex;

public class RegisterActivity2 extends WelcomesBaseActivity {

    EditText mName, mSurname;
    TextView nameError, surnameError, mTerms;
    ImageView checkConditions;

    /**
     * Written by valideName and valideSurname, which the next button calls right before reading
     * them.
     */
    boolean nameValid, surnameValid;
    /**
     * Toggled by the checkbox image, and next refuses to continue while it is false.
     */
    boolean conditionsAccepted = false;

    // datos del usuario anterior.
    String email, pass, username;

    Button next;

    /**
     * No code in this class assigns it, so loginUser passes this empty value to the login URL.
     */
    protected String loginType = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UtilsNewWelcome.setStatusBarDrawable(this, R.color.white);
        UtilsNewWelcome.changeStatusBarIconsColor(this, true);


        setContentView(R.layout.activity_register2);
        ButterKnife.bind(this);

        // recupera los datos de la página anterior
        Bundle extras = getIntent().getExtras();
        // getExtras relies on the launching intent carrying extras, as RegisterActivity's does,
        // and these keys must match the ones used there.
        email = extras.getString("email");
        pass = extras.getString("pass");
        username = extras.getString("username");
        sendScreenNameToAnalytics("Bratadex Profile - Register2");
        initTextWatchers();
    }

    // Inicia la capa UI y añade los listeners de textos
    private void initTextWatchers() {

        // The checkbox is an ImageView whose picture is swapped to show its state, while
        // conditionsAccepted holds the real state.
        checkConditions = (ImageView)findViewById(R.id.checkConditions);

        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/OpenSans-Regular.ttf");
        checkConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and the icon together, so the two stay in step.
                if (!conditionsAccepted) {
                    conditionsAccepted = true;
                    // Setting image using id
                    checkConditions.setImageResource(R.drawable.icon_checkbox_on);
                } else {
                    conditionsAccepted = false;
                    // Setting image using id
                    checkConditions.setImageResource(R.drawable.icon_checkbox_off);
                }
            }
        });

        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setTypeface(typeface);

        mTerms = (TextView)findViewById(R.id.terms);
        mTerms.setTypeface(typeface);
        SpannableString cs =  new SpannableString(getString(R.string.LAB_LOGIN_REGISTER_TERMS_ACCEPT));

        String start = cs.toString();
        int startIndex = start.indexOf(getString(R.string.LAB_LOGIN_REGISTER_TERMS_ACCEPT_LINK));
        int endIndex = startIndex + getString(R.string.LAB_LOGIN_REGISTER_TERMS_ACCEPT_LINK).length();

        SpannableString ss = new SpannableString(cs);
        // MyClickableSpan supplies the link styling, and this anonymous subclass adds the click
        // action.
        ClickableSpan clickableSpan = new MyClickableSpan(start) {
            @Override
            public void onClick(View textView) {
                // Without a connection a dialog is shown instead of opening TermsActivity, which
                // loads its page from the web.
                if (Utils.isInternetActive(RegisterActivity2.this) ) {
                    UtilsNewWelcomeBratadex.intentToActivity(RegisterActivity2.this, TermsActivity.class, false);

                } else {
                    UtilsNewWelcomeBratadex.showMessageDialog(RegisterActivity2.this,
                            getString(R.string.ALERT_ERR),
                            getString(R.string.LAB_PLACEHOLDER_NO_INTERNET),
                            null);
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {			// override updateDrawState
                // Calling super keeps MyClickableSpan's colour and no-underline styling.
                super.updateDrawState(ds);
            }
        };
        ss.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTerms.setText(ss);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps, and the transparent
        // highlight colour hides the press highlight on the link.
        mTerms.setMovementMethod(LinkMovementMethod.getInstance());
        mTerms.setHighlightColor(Color.TRANSPARENT);
        mTerms.setEnabled(true);

        nameError = (TextView) findViewById(R.id.name_error);
        nameError.setTypeface(typeface);

        mName = (EditText) findViewById(R.id.name);
        mName.setHint(getResources().getString(R.string.LAB_USER_FIRSTNAME).toUpperCase());

        //Validate the name when the field loses focus
        mName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    // The name is validated on blur and again when next is pressed.
                    valideName();
                }
            }
        });


        mName.setTypeface(typeface);


        surnameError = (TextView) findViewById(R.id.surname_error);
        surnameError.setTypeface(typeface);


        mSurname = (EditText) findViewById(R.id.surname);
        mSurname.setHint(getResources().getString(R.string.LAB_USER_SURNAME).toUpperCase());

        //Validate the surname when the field loses focus
        mSurname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    valideSurname();
                }
            }
        });

        mSurname.setTypeface(typeface);


        // El pulsar el botón de "siguiente", avanza a la siguiente página
        next = (Button) findViewById(R.id.submit);
        next.setTypeface(typeface);
        next.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The terms must be ticked first; otherwise the dialog
                                        // shows the accept sentence itself as the reason.
                                        if (conditionsAccepted) {
                                            // Both validators run before the test, so both fields
                                            // show their errors at once rather than only the first
                                            // failing one.
                                            valideName();
                                            valideSurname();
                                            if (nameValid && surnameValid) {
                                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RegisterActivity2.this);
                                                SharedPreferences.Editor editor = settings.edit();
                                                // The names are saved locally before the server
                                                // call, so they stay stored even if registration
                                                // then fails.
                                                editor.putString("profile_settings_name", mName.getText().toString());
                                                editor.putString("profile_settings_surname", mSurname.getText().toString());
                                                // commit writes synchronously, so the values are
                                                // stored before the request starts.
                                                editor.commit();

                                                // The register URL receives only the username, email
                                                // and password from the first screen; the names are
                                                // not among its arguments.
                                                new ServerRequest<UserJson>(RegisterActivity2.this, Constants.getRegisterUrl(username, email, pass, RegisterActivity2.this, null), true) {
                                                    @Override
                                                    public void onCompletion(@NonNull UserJson result) {
                                                        // On success the current usage-conditions id is
                                                        // saved and the must-show flag is turned off. Login
                                                        // then runs as a separate request.
                                                        if (result.result.matches("success")) {
                                                            //Update shared preferences
                                                            SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor();
                                                            editor.putString("usageConditionsBratadexId", Globalvariables.getBratadexUsageConditionsId());
                                                            editor.apply();
                                                            Globalvariables.setMustShowBratadexUsageConditions(false);
                                                            loginUser();
                                                        } else {
                                                            // Any other result shows the server's message text
                                                            // directly in the dialog.
                                                            UtilsNewWelcomeBratadex.showMessageDialog(RegisterActivity2.this, "", result.message, null);
                                                        }
                                                    }
                                                };
                                            }
                                        } else {
                                            UtilsNewWelcomeBratadex.showMessageDialog(RegisterActivity2.this, "", getString(R.string.LAB_LOGIN_REGISTER_TERMS_ACCEPT), null);
                                        }
                                    }
                                }

        );
    }

    /**
     * Draws its span without an underline and in a fixed colour. Its own onClick does nothing, so
     * a click action needs a subclass like the one in initTextWatchers.
     */
    class MyClickableSpan extends ClickableSpan {
        String clicked;
        public MyClickableSpan(String string) {
            clicked=string;
        }

        public void onClick(View textView) {
            // The click is handled by the anonymous subclass
        }

        @Override
        public void updateDrawState(TextPaint ds) {			// override updateDrawState
            ds.setUnderlineText(false);	// set to false to remove underline
            int color = Color.parseColor("#1c56ff");
            ds.setColor(color);
        }
    }

    //Validation of the form fields
    private void valideName() {

        // Only an empty field fails, so a name made of spaces counts as filled.
        if (mName.getText().toString().length() == 0) {
            setErrorMessage(mName, nameError, getString (R.string.LAB_LOGIN_REGISTER_EMPTY_FIELD));
            nameValid = false;

        } else {
            nameValid = true;
            removeErrorMessage (mName, nameError);
        }
    }


    private void valideSurname() {
        // Same rule as valideName: an empty field fails and anything else passes.
        if (mSurname.getText().toString().length()==0) {
            setErrorMessage(mSurname, surnameError, getString (R.string.LAB_LOGIN_REGISTER_EMPTY_FIELD));
            surnameValid = false;

        } else {
            surnameValid = true;
            removeErrorMessage (mSurname, surnameError);
        }
    }

    // Pone la caja del edit text de color rojo y añade el mensaje de error. Si recibe un null
    // o un texto vacío, solo pone el color y vacía el mensaje
    private void setErrorMessage(EditText editText, TextView errorTV, String msg) {
        // A null editText leaves both views untouched. A null or empty msg still marks the field
        // but blanks the label.
        if (editText != null) {
            editText.setBackgroundColor(Color.parseColor("#ffe8e3"));
            if (msg!=null && !msg.isEmpty()) {
                errorTV.setText(msg);
            } else {
                errorTV.setText("");
            }
        }
    }

    // Dado un edit text, hace que su caja vuelva al blanco y elimina el error de su llamador
    // de esta forma no molesta con los errores y se le vuelve a la caja su color
    private void removeErrorMessage(EditText editText, TextView errorTV) {
        // Restores the white background and clears the label, but leaves the validity flags to the
        // callers.
        editText.setBackgroundColor(ContextCompat.getColor(RegisterActivity2.this, R.color.white));
        errorTV.setText("");
    }

    // Loggea al usuario en el sistema pasándole el nombre, la contraseña y el tipo por defecto
    private void loginUser() {
        // Logs in right after registration with the username and password from the first screen,
        // plus loginType.
        new ServerRequest<UserJson>(this, Constants.getLoginUrl(username, pass, this, loginType), true) {
            @Override
            public void onCompletion(@NonNull UserJson result) {
                // On success the login helper receives the response and the password.
                // RegistrationConfirmed then opens with the entered first name under the key name.
                if (result.result.matches("success")) {
                    UtilsNewWelcomeBratadex.loginUser(result, getApplicationContext(), RegisterActivity2.this, pass, false);
                    Bundle b = new Bundle();
                    b.putString("name", mName.getText().toString());
                    Intent intentActivity = new Intent(mContext, RegistrationConfirmed.class);
                    intentActivity.putExtras(b);
                    mContext.startActivity(intentActivity);

                    ((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

                } else if (result.result.matches("error")) {
                    // Only an error result shows a dialog; any other result value leaves the
                    // screen unchanged.
                    String alert_message = "";
                    String tmp_errtype = result.message;
                    // Known error codes in message map to specific strings, and any other code
                    // gets the generic alert text.
                    if(tmp_errtype.equals("nouserid")) alert_message = "" + getString(R.string.ALERT_NOUSER);
                    else if(tmp_errtype.equals("nopassword")) alert_message = "" + getString(R.string.LERR_NOPASSWORD);
                    else if(tmp_errtype.equals("usernotfound")) alert_message = "" + getString(R.string.LERR_USERNOTFOUND);
                    else if(tmp_errtype.equals("wrongpassword")) alert_message = "" + getString(R.string.LERR_WRONGPASSWORD);
                    else alert_message = getString(R.string.lru_alerttitle);

                    UtilsNewWelcomeBratadex.showMessageDialog(RegisterActivity2.this, "", alert_message, null);
                }
            }
        };
    }

    /**
     * Called as part of the activity lifecycle when an activity is about to go
     * into the background as the result of user choice.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Hide the soft keyboard
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through each field's window token whenever the screen is left,
        // including when the next screen opens.
        inputManager.hideSoftInputFromWindow(mSurname.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(mName.getWindowToken(), 0);
    }

}
