/*
 * Runs one registration step: the user picks a username for an email and password that arrive as
 * fragment arguments, accepts the terms and submits. Each edit is checked against local rules
 * first. Text that passes gets a debounced server availability check, and its outcome sets the
 * usernameValid flag that submit relies on. A successful submit sends the registration request,
 * saves the username locally, logs the user in, and replaces this screen with the confirmation
 * fragment. The checkbox, the submit button and the text watcher share state through the
 * conditionsAccepted and usernameValid flags.
 */
package com.syrivan.skitudelibrary.Profile.MyBratadex;

import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Profile.MyBratadex.RGPD.RegistrationConfirmedMyBratadex;
import com.syrivan.skitudelibrary.Profile.MyBratadex.RGPD.TermsMyBratadex;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Welcome.pojos.DefaultJson;
import com.syrivan.skitudelibrary.Welcome.pojos.UserJson;
import com.syrivan.skitudelibrary.Welcome.utils.Constants;
import com.syrivan.skitudelibrary.Welcome.utils.ServerRequest;
import com.syrivan.skitudelibrary.Welcome.utils.UtilsNewWelcomeBratadex;

public class UsernameMyBratadex extends BratadexFragment{

    View view;
    EditText mUsername;
    Button mSubmit;
    /**
     * Toggled by the checkbox image; submit sends nothing and shows the terms text in a dialog
     * while this is false.
     */
    boolean conditionsAccepted = false;
    /**
     * usernameValid becomes true only when checkUsername gets a success response. It is set back
     * to false by a failed local rule, an unavailable name or any login error.
     */
    boolean usernameValid,executingUsernameValidation,submitEnabled;
    TextView mErrorUsername, mTerms;
    ImageView checkConditions;
    /**
     * Created lazily on the first edit that passes the local rules, then reused so later edits can
     * cancel the pending check.
     */
    Handler usernameVerificationHandler;
    Runnable usernameVerificationRunnable;

    /**
     * The mail and pass values are filled from the arguments and sent with the chosen username in
     * the register and login requests.
     */
    private String R_user_value  = "";
    private String R_mail_value  = "";
    private String R_pass_value  = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_username, container, false);

        activity.setTitle(getString(R.string.LAB_MYSKITUDE));

        // The fragment must be created with an arguments bundle, because getArguments returns null
        // otherwise.
        R_mail_value =  getArguments().getString( "email" );
        R_pass_value =  getArguments().getString( "pass" );

        // Must run after inflation, since it looks up every widget inside view.
        setTextWatcher();

        return (view);
    }

    private void setTextWatcher() {

        checkConditions = (ImageView) view.findViewById(R.id.checkConditions);
        checkConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and swaps the checkbox icon to match.
                if (!conditionsAccepted){
                    conditionsAccepted = true;
                    checkConditions.setImageResource(R.drawable.icon_checkbox_on);
                }
                else{
                    conditionsAccepted = false;
                    checkConditions.setImageResource(R.drawable.icon_checkbox_off);
                }
            }
        });

        mTerms = (TextView) view.findViewById(R.id.terms);
        final SpannableString txtSpannable= new SpannableString(getString(R.string.LAB_LOGIN_REGISTER_TERMS_ACCEPT));
        String text = txtSpannable.toString();
        int beginSpan = text.indexOf(getString(R.string.LAB_LOGIN_REGISTER_TERMS_ACCEPT_LINK));
        int endSpan = beginSpan + getString(R.string.LAB_LOGIN_REGISTER_TERMS_ACCEPT_LINK).length();
        SpannableString ss = new SpannableString(txtSpannable);
        // Overrides only the click; updateDrawState calls super, so the link keeps
        // MyClickableSpan's blue, non-underlined style.
        ClickableSpan clickableSpan = new MyClickableSpan(text){
            @Override
            public void onClick(View widget) {
                // The terms screen opens only with an active connection; otherwise an error dialog
                // is shown instead.
                if (Utils.isInternetActive(activity)) {
                    TermsMyBratadex fr = new TermsMyBratadex();
                    FragmentTransaction transaction = mainFM.beginTransaction();
                    transaction.replace(R.id.main_container, fr);
                    // Added to the back stack so pressing back returns to this form.
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    UtilsNewWelcomeBratadex.showMessageDialog(activity, getString(R.string.ALERT_ERR), getString(R.string.LAB_PLACEHOLDER_NO_INTERNET), null);
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
        ss.setSpan(clickableSpan, beginSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTerms.setText(ss);
        // ClickableSpan receives taps only with LinkMovementMethod set; the transparent highlight
        // hides the tap highlight.
        mTerms.setMovementMethod(LinkMovementMethod.getInstance());
        mTerms.setHighlightColor(Color.TRANSPARENT);
        mTerms.setEnabled(true);

        mSubmit = (Button) view.findViewById(R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Terms acceptance is checked first, and the request is sent only if the last
                    // availability check succeeded.
                    if (conditionsAccepted) {
                        if (usernameValid) {
                            //send registration
                            new ServerRequest<UserJson>(activity, Constants.getRegisterUrl(mUsername.getText().toString(), R_mail_value, R_pass_value, activity, null), true) {
                                @Override
                                public void onCompletion(@NonNull UserJson result) {
                                    // matches with a plain word needs the whole result to be
                                    // exactly "success".
                                    if (result.result.matches("success")) {

                                        // The username and usage-conditions id are stored and the
                                        // global must-show flag is cleared before the login
                                        // request starts.
                                        SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(context).getEditor();
                                        editor.putString("username", mUsername.getText().toString());
                                        // Add bratadexUsageConditions
                                        editor.putString("usageConditionsBratadexId", Globalvariables.getBratadexUsageConditionsId());
                                        editor.commit();
                                        Globalvariables.setMustShowBratadexUsageConditions(false);

                                        loginUser();
                                    } else {
                                        UtilsNewWelcomeBratadex.showMessageDialog(activity, "", result.message, null);
                                    }
                                }
                            };
                        }

                    } else {
                        UtilsNewWelcomeBratadex.showMessageDialog(activity, "", getString(R.string.LAB_LOGIN_REGISTER_TERMS_ACCEPT), null);
                    }
            }
        });

        mErrorUsername = (TextView) view.findViewById(R.id.username_error);
        mUsername = (EditText) view.findViewById(R.id.username);
        mUsername.setHint(getResources().getString(R.string.LAB_USER_NAME).toUpperCase());
        mUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged (CharSequence s,
                                       int start,
                                       int before,
                                       int count)
            {
                // The rules apply in order. "ab" fails on length first, "ab cd" fails on the
                // space, and 32 allowed characters fail on the upper limit. Only names of 4 to 31
                // letters, digits, underscores or hyphens reach the server check.
                if (s.length()<4){
                    setErrorMessage(mUsername,mErrorUsername, getString(R.string.ERR_USER_NAME_SHORT));
                    usernameValid = false;
                } else if (!s.toString().matches("([A-Z0-9a-z_-])*")){
                    setErrorMessage(mUsername,mErrorUsername, getString(R.string.MSG_ALERT_NOUSERNAME));
                    usernameValid = false;
                } else if (s.length()>31){
                    setErrorMessage(mUsername,mErrorUsername, getString(R.string.ERR_USER_NAME_LONG));
                    usernameValid = false;
                } else {

                    // Debounce the server availability check while the user types
                    executingUsernameValidation = true;
                    if (usernameVerificationRunnable == null) {
                        // The runnable reads the field when it runs, so the server sees the text
                        // as it stands after the pause, not as it was at the keystroke.
                        usernameVerificationRunnable = new Runnable() {
                            @Override
                            public void run() {
                                executingUsernameValidation = false;

                                checkUsername();
                            }
                        };
                    }
                    if (usernameVerificationHandler == null)
                        usernameVerificationHandler = new Handler();

                    if (executingUsernameValidation) {
                        usernameVerificationHandler.removeCallbacks(usernameVerificationRunnable);
                    }
                    usernameVerificationHandler.postDelayed(usernameVerificationRunnable, 500);
                }
            }

            @Override
            public void beforeTextChanged (CharSequence s,
                                           int start,
                                           int count,
                                           int after)
            {}

            @Override
            public void afterTextChanged (Editable s)
            {}
        });
    }

    /**
     * Marks a field invalid with a light red background and shows the message in the paired label.
     */
    private void setErrorMessage(EditText edit, TextView text, String message){
        edit.setBackgroundColor(Color.parseColor("#ffe8e3"));
        text.setText(message);
    }

    /**
     * Restores the white background and empties the label.
     */
    private void removeErrorMessage(EditText edit, TextView text){
        edit.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        text.setText("");
    }

    /**
     * Asks the server whether the current username is free. Success marks it valid and clears the
     * error; any other result tints the field pink, shows the unavailable message and marks it
     * invalid.
     */
    private void checkUsername(){
        new ServerRequest<DefaultJson>(context, Constants.getCheckUsernameUrl(mUsername.getText().toString()), false) {
            @Override
            public void onCompletion(@NonNull DefaultJson result) {
                if (result.result.matches("success")) {
                    mUsername.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    usernameValid = true;
                    removeErrorMessage(mUsername,mErrorUsername);
                }else {
                    mUsername.setBackgroundColor(ContextCompat.getColor(context, R.color.pink_light));
                    mErrorUsername.setText(R.string.usernotavailable);
                    usernameValid = false;
                }
            }
        };
    }

    /**
     * Logs in with the new username and the password from the arguments. On success it hands the
     * result to UtilsNewWelcomeBratadex.loginUser, then opens the confirmation screen and passes
     * it the saved profile name.
     */
    private void loginUser(){

        new ServerRequest<UserJson>(activity, Constants.getLoginUrl(mUsername.getText().toString(), R_pass_value, activity, "facebook"), true) {
            @Override
            public void onCompletion(@NonNull UserJson result) {
                if (result.result.matches("success")) {
                    UtilsNewWelcomeBratadex.loginUser(result, context, activity, R_pass_value, false );

                    //load Confirm Fragment
                    RegistrationConfirmedMyBratadex fr = new RegistrationConfirmedMyBratadex();
                    FragmentTransaction transaction = mainFM.beginTransaction();
                    Bundle args = new Bundle();
                    SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(activity);
                    // The name comes from default shared preferences and falls back to an empty
                    // string if unset.
                    args.putString("name", sP.getString("profile_settings_name",""));
                    fr.setArguments(args);
                    transaction.replace(R.id.main_container, fr);
                    transaction.addToBackStack(null);
                    // commitAllowingStateLoss avoids the IllegalStateException that commit throws
                    // if the response arrives after the activity saved its state.
                    transaction.commitAllowingStateLoss();
                } else if (result.result.matches("error")) {
                    String errorMessage = result.message;
                    // The two known server codes map to their own messages, and any other error
                    // shows a generic text. Each branch marks the username invalid, so
                    // resubmitting needs a new successful availability check.
                    if (errorMessage.equals("nouserid")) {
                        errorMessage = "" + getString(R.string.ALERT_NOUSER);
                        setErrorMessage(mUsername,mErrorUsername, errorMessage);
                        usernameValid = false;
                    } else if (errorMessage.equals("usernotfound")) {
                        errorMessage = "" + getString(R.string.LERR_USERNOTFOUND);
                        setErrorMessage(mUsername,mErrorUsername, errorMessage);
                        usernameValid = false;
                    } else {
                        errorMessage = getString(R.string.lru_alerttitle);
                        setErrorMessage(mUsername,mErrorUsername, errorMessage);
                        usernameValid = false;
                    }
                }
            }
        };
    }

    /**
     * Link style used by the terms text: no underline and a fixed blue colour. Its onClick does
     * nothing, so each use supplies its own click action.
     */
    class MyClickableSpan extends ClickableSpan {
        String mString;
        public MyClickableSpan(String str) {
            mString = str;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#1c56ff"));
        }
        @Override
        public void onClick(View widget) {
            // Click handling is provided by subclasses
        }

    }
}
