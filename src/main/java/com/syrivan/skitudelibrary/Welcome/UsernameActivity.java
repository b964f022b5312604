/*
 * Runs the sign-up step where the user picks a username, checks it locally and against the server
 * while they type, then registers and logs in the new account. onCreate reads the email and
 * password extras, and setTextWatcher wires the whole screen: the conditions and updates
 * checkboxes, the terms link, the submit button and the username watcher. Typing sets
 * usernameValid, first through local rules and then through a checkUsername request debounced by
 * 500 ms. Submit needs both conditionsAccepted and usernameValid. A successful registration stores
 * the username and the conditions id, then loginUser signs in and opens RegistrationConfirmed.
 */
package com.syrivan.skitudelibrary.Welcome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Welcome.RGPD.RegistrationConfirmed;
import com.syrivan.skitudelibrary.Welcome.pojos.DefaultJson;
import com.syrivan.skitudelibrary.Welcome.pojos.UserJson;
import com.syrivan.skitudelibrary.Welcome.utils.Constants;
import com.syrivan.skitudelibrary.Welcome.utils.ServerRequest;
import com.syrivan.skitudelibrary.Welcome.utils.UtilsNewWelcomeBratadex;

public class UsernameActivity extends WelcomesBaseActivity {
    Button mSubmit;
    EditText mUsername;
    TextView mTerms;

    TextView mErrorUsername;
    ImageView checkConditions, checkUpdatesBratadex;
    /**
     * conditionsAccepted gates the submit button; it starts false and is set true with no click
     * when the conditions box is hidden. updatesBratadexAccpeted goes into the register request as
     * the string "true" or "false".
     */
    boolean conditionsAccepted = false, updatesBratadexAccpeted = false;

    /**
     * usernameValid is written by the text watcher, by checkUsername and by loginUser's error
     * paths; submit sends no request while it is false.
     */
    boolean usernameValid, submitEnabled;
    boolean executingUsernameValidation;
    /**
     * The runnable and the handler are created on the first well-formed input and reused for every
     * later debounce.
     */
    Runnable usernameVerificationRunnable;
    Handler usernameVerificationHandler;

    private String R_user_value = "", R_mail_value = "", R_pass_value = "";
    private boolean loginPropi = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_username);

        ButterKnife.bind(this);

        setTitle(getString(R.string.LAB_MYSKITUDE));

        // Both reads call getExtras() with no null check, so the starting intent must carry an
        // extras bundle. A missing key leaves the field null, and that value then goes into the
        // register and login URLs.
        R_mail_value = getIntent().getExtras().getString("email");
        R_pass_value = getIntent().getExtras().getString("pass");

        setTextWatcher();
    }

    private void setTextWatcher() {

        // loginPropi defaults to false when the extra is absent. Only when it is true are the
        // titles changed and the two extra strings read; otherwise both stay empty.
        loginPropi = (Boolean) getIntent().getExtras().getBoolean("loginPropi", false);
        String conditionsaccepted = "";
        String acceptinfo = "";
        if (loginPropi) {
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(getString(R.string.LAB_USER_NAME));
            TextView title1 = (TextView) findViewById(R.id.title1);
            title1.setText(getString(R.string.LAB_CHOOSE_BRATADEX_USERNAME));
            conditionsaccepted = getIntent().getExtras().getString("conditionsaccepted", "");
            acceptinfo = getIntent().getExtras().getString("acceptinfo", "");
        }

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeConditions);
        // The conditions box is skipped only when loginPropi is set and conditionsaccepted is
        // exactly "true" or "false"; either value counts as accepted here. Any other value, or
        // loginPropi false, shows the box unticked.
        if (loginPropi && conditionsaccepted != null && !conditionsaccepted.isEmpty() && (conditionsaccepted.equals("true") || conditionsaccepted.equals("false"))) {
            //ya mostró conditions, no mostrar condiciones
            relativeLayout.setVisibility(View.GONE);
            conditionsAccepted = true;

        } else {
            // Before the box is shown, the three newsletter preferences are written true and saved
            // with commit().
            SharedPreferences.Editor profile_settings = PreferenceManager.getDefaultSharedPreferences(this).edit();
            profile_settings.putBoolean(ProfileHelper.BRATADEX_NEWSLETTER_PREF, true);
            profile_settings.putBoolean(ProfileHelper.CHALLENGES_NEWSLETTER_PREF, true);
            profile_settings.putBoolean(ProfileHelper.ACTIVITY_NEWSLETTER_PREF, true);
            profile_settings.commit();

            relativeLayout.setVisibility(View.VISIBLE);
            checkConditions = (ImageView) findViewById(R.id.checkConditions);
            checkConditions.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Each tap flips conditionsAccepted, swaps the checkbox icon and rewrites all
                    // three newsletter preferences with commit().
                    if (!conditionsAccepted) {
                        conditionsAccepted = true;
                        checkConditions.setImageResource(R.drawable.icon_checkbox_on);
                        SharedPreferences.Editor profile_settings = PreferenceManager.getDefaultSharedPreferences(UsernameActivity.this).edit();
                        profile_settings.putBoolean(ProfileHelper.BRATADEX_NEWSLETTER_PREF, false);
                        profile_settings.putBoolean(ProfileHelper.CHALLENGES_NEWSLETTER_PREF, false);
                        profile_settings.putBoolean(ProfileHelper.ACTIVITY_NEWSLETTER_PREF, false);
                        profile_settings.commit();
                    } else {
                        SharedPreferences.Editor profile_settings = PreferenceManager.getDefaultSharedPreferences(UsernameActivity.this).edit();
                        profile_settings.putBoolean(ProfileHelper.BRATADEX_NEWSLETTER_PREF, true);
                        profile_settings.putBoolean(ProfileHelper.CHALLENGES_NEWSLETTER_PREF, true);
                        profile_settings.putBoolean(ProfileHelper.ACTIVITY_NEWSLETTER_PREF, true);
                        profile_settings.commit();

                        conditionsAccepted = false;
                        checkConditions.setImageResource(R.drawable.icon_checkbox_off);
                    }
                }
            });
        }

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeUpdatesBratadex);
        // The updates box is shown only for loginPropi with an acceptinfo that is neither "true"
        // nor "false"; otherwise updatesBratadexAccpeted stays false and is sent as "false" at
        // registration.
        if (loginPropi && acceptinfo != null && !(acceptinfo.equals("true")) && !(acceptinfo.equals("false"))) {
            relativeLayout.setVisibility(View.VISIBLE);
            checkUpdatesBratadex = (ImageView) findViewById(R.id.checkUpdatesBratadex);
            checkUpdatesBratadex.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // This only toggles the flag and the icon; nothing is saved until submit reads
                    // the flag.
                    if (!updatesBratadexAccpeted) {
                        updatesBratadexAccpeted = true;
                        checkUpdatesBratadex.setImageResource(R.drawable.icon_checkbox_on);
                    } else {
                        updatesBratadexAccpeted = false;
                        checkUpdatesBratadex.setImageResource(R.drawable.icon_checkbox_off);
                    }
                }
            });

        }

        mTerms = (TextView) findViewById(R.id.terms);
        String terms = getString(R.string.LAB_LOGIN_REGISTER_TERMS_ACCEPT);
        // initialization of SpannableString with our terms and conditions string
        SpannableString ss = new SpannableString(terms);
        terms = ss.toString();
        int startIndexOfLinkTC = terms.indexOf(getString(R.string.LAB_LOGIN_REGISTER_TERMS_ACCEPT_LINK));
        int endIndexOfLinkTC = startIndexOfLinkTC + getString(R.string.LAB_LOGIN_REGISTER_TERMS_ACCEPT_LINK).length();

        // using of the custom MyClickableSpan with our custom click event
        MyClickableSpan clickableSpan2TC = new MyClickableSpan(terms) {
            @Override
            public void onClick(View widget) {
                // The terms screen opens only when Utils reports an active connection; otherwise
                // an error dialog is shown.
                if (Utils.isInternetActive(UsernameActivity.this)) {
                    UtilsNewWelcomeBratadex.intentToActivity(UsernameActivity.this, TermsActivity.class, false);
                } else {
                    UtilsNewWelcomeBratadex.showMessageDialog(UsernameActivity.this, getString(R.string.ALERT_ERR), getString(R.string.LAB_PLACEHOLDER_NO_INTERNET), null);
                }
            }

            // Calls MyClickableSpan.updateDrawState, which removes the underline and applies the
            // blue colour.
            public void updateDrawState(TextPaint ds) {
                // display the Text Color
                super.updateDrawState(ds);
            }
        };
        ss = new SpannableString(ss);
        ss.setSpan(clickableSpan2TC, startIndexOfLinkTC, endIndexOfLinkTC, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // set the SpannableString to TextView
        mTerms.setText(ss);
        // LinkMovementMethod is what delivers taps to the ClickableSpan, and the transparent
        // highlight hides the tap highlight on the link.
        mTerms.setMovementMethod(LinkMovementMethod.getInstance());
        mTerms.setHighlightColor(Color.TRANSPARENT);
        mTerms.setEnabled(true);

        mSubmit = (Button) findViewById(R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The checks run in this order: conditions first, with a dialog if they are not
                // accepted; then, for loginPropi, a profile settings sync with the stored
                // username; then the register request, sent only if usernameValid.
                if (conditionsAccepted) {

                    if (loginPropi) {
                        SharedPreferences pref_profile_settings = PreferenceManager.getDefaultSharedPreferences(UsernameActivity.this);
                        SharedPreferences.Editor profile_settings = pref_profile_settings.edit();
                        ProfileHelper.syncronizeProfileSettings(SharedPreferencesHelper.getInstance(UsernameActivity.this).getString("username", ""), pref_profile_settings, UsernameActivity.this.getApplicationContext(), true);
                    }


                    if (usernameValid) {
                        // The register URL is built from the typed username, the email and
                        // password extras, and updatesBratadexAccpeted as a string.
                        new ServerRequest<UserJson>(UsernameActivity.this, Constants.getRegisterUrl(mUsername.getText().toString(), R_mail_value, R_pass_value, UsernameActivity.this, String.valueOf(updatesBratadexAccpeted)), true) {
                            @Override
                            public void onCompletion(@NonNull UserJson value) {
                                // matches() needs the whole result to equal "success", because the
                                // pattern has no special characters. Any other result shows the
                                // server's message.
                                if (value.result.matches("success")) {

                                    SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance((UsernameActivity.this.getApplicationContext()));
                                    SharedPreferences.Editor edit = sph.getEditor();
                                    // These values are stored with commit() before loginUser is
                                    // called, so the username and the usage-conditions id are
                                    // saved before the login request starts.
                                    edit.putString("username", mUsername.getText().toString());
                                    edit.putString("usageConditionsBratadexId", Globalvariables.getBratadexUsageConditionsId());
                                    edit.commit();
                                    Globalvariables.setMustShowBratadexUsageConditions(false);

                                    loginUser();

                                } else {
                                    UtilsNewWelcomeBratadex.showMessageDialog(UsernameActivity.this, "", value.message, null);
                                }

                            }
                        };
                    }
                } else {
                    //show conditions alert
                    UtilsNewWelcomeBratadex.showMessageDialog(UsernameActivity.this, "", getString(R.string.LAB_LOGIN_REGISTER_TERMS_ACCEPT), null);
                }

            }
        });

        mErrorUsername = (TextView) findViewById(R.id.username_error);
        mUsername = (EditText) findViewById(R.id.username);
        mUsername.setHint(getResources().getString(R.string.LAB_USER_NAME).toUpperCase());
        mUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // show error message if username is incorrect,
                // otherwise check its availability after a short delay
                if (s.length() < 4) {
                    setErrorMessage(mUsername, mErrorUsername, getString(R.string.ERR_USER_NAME_SHORT));
                    usernameValid = false;
                } else {
                    // matches() tests the whole text, so only ASCII letters, digits, underscore
                    // and hyphen are allowed.
                    if (!s.toString().matches("([A-Z0-9a-z_-])*")) {
                        setErrorMessage(mUsername, mErrorUsername, getString(R.string.MSG_ALERT_NOUSERNAME));
                        usernameValid = false;
                    } else {
                        if (s.length() > 31) {
                            setErrorMessage(mUsername, mErrorUsername, getString(R.string.ERR_USER_NAME_LONG));
                            usernameValid = false;
                        } else {
                            // This is a debounce: any pending check is removed and a new one is
                            // posted 500 ms later, so a burst of typing ends in a single
                            // checkUsername call with the final text.
                            executingUsernameValidation = true;
                            if (usernameVerificationRunnable == null) {
                                usernameVerificationRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        executingUsernameValidation = false;
                                        checkUsername();
                                    }
                                };
                            }
                            if (usernameVerificationHandler == null) {

                                usernameVerificationHandler = new Handler();
                            }
                            if (executingUsernameValidation) {
                                usernameVerificationHandler.removeCallbacks(usernameVerificationRunnable);
                            }
                            usernameVerificationHandler.postDelayed(usernameVerificationRunnable, 500);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Gives the field a light red background and shows the message; removeErrorMessage undoes
     * both.
     */
    private void setErrorMessage(EditText input, TextView tvError, String string) {
        input.setBackgroundColor(Color.parseColor("#ffe8e3"));
        tvError.setText(string);
    }

    private void removeErrorMessage(EditText input, TextView tvError) {
        input.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        tvError.setText("");
    }

    //    NETWORK REQUEST_________________________________________________________________
    private void checkUsername() {
        // Sends the text as it stands when the runnable fires to the availability endpoint, using
        // the application context. On success the field turns white, usernameValid becomes true
        // and the error clears; otherwise the field turns pink and shows the unavailable message.
        new ServerRequest<DefaultJson>(getApplicationContext(), Constants.getCheckUsernameUrl(mUsername.getText().toString()), false) {
            @Override
            public void onCompletion(@NonNull DefaultJson value) {
                if (value.result.matches("success")) {
                    mUsername.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    usernameValid = true;
                    removeErrorMessage(mUsername, mErrorUsername);
                } else {
                    mUsername.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.pink_light));
                    mErrorUsername.setText(R.string.usernotavailable);
                    usernameValid = false;
                }
            }
        };
    }


    private void loginUser() {
        // Signs in with the chosen username and the password extra right after registration. On
        // "success", UtilsNewWelcomeBratadex.loginUser receives the user data, then
        // RegistrationConfirmed opens with the profile name from the default preferences, and
        // fromLogin is set only for loginPropi.
        new ServerRequest<UserJson>(this, Constants.getLoginUrl(mUsername.getText().toString(), R_pass_value, this, "facebook"), true) {
            @Override
            public void onCompletion(@NonNull UserJson value) {
                if (value.result.matches("success")) {
                    UtilsNewWelcomeBratadex.loginUser(value, getApplicationContext(), UsernameActivity.this, R_pass_value, false);

                    Intent intent = new Intent(mContext, RegistrationConfirmed.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("name", PreferenceManager.getDefaultSharedPreferences(UsernameActivity.this).getString("profile_settings_name", ""));
                    if(loginPropi) {
                        mBundle.putBoolean("fromLogin", true);
                    }
                    intent.putExtras(mBundle);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                } else if (value.result.matches("error")) {
                    String errorMessage = value.message;
                    //nouserid
                    if (errorMessage.equals("nouserid")) {
                        errorMessage = "" + getString(R.string.ALERT_NOUSER);
                        setErrorMessage(mUsername, mErrorUsername, errorMessage);
                        usernameValid = false;
                    } else if (errorMessage.equals("usernotfound")) {
                        errorMessage = "" + getString(R.string.LERR_USERNOTFOUND);
                        setErrorMessage(mUsername, mErrorUsername, errorMessage);
                        usernameValid = false;
                    } else {
                        errorMessage = getString(R.string.lru_alerttitle);
                        setErrorMessage(mUsername, mErrorUsername, errorMessage);
                        usernameValid = false;
                    }
                }
            }
        };
    }
    /**
     * A link span whose styling, with no underline and a fixed blue, is shared by its subclasses.
     * Its own onClick does nothing, so callers override it, as the terms link does.
     */
    class MyClickableSpan extends ClickableSpan {

        String clicked;

        public MyClickableSpan(String clicked) {
            this.clicked = clicked;
        }

        @Override
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            ds.setUnderlineText(false); // set to false to remove underline
            ds.setColor(Color.parseColor("#1c56ff"));

        }

        @Override
        public void onClick(View textView) {}
    }
}
