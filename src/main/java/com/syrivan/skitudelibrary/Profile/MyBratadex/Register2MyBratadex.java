/*
 * Second registration step: it takes the username, email and password passed in the arguments and
 * collects a first name and surname behind a terms checkbox. Submitting saves both names to the
 * default shared preferences and sends the register request. A "success" reply records the
 * usage-conditions id and starts the login request with the same username and password. A
 * successful login replaces the screen with RegistrationConfirmedMyBratadex, which receives the
 * first name.
 */
package com.syrivan.skitudelibrary.Profile.MyBratadex;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Profile.MyBratadex.RGPD.RegistrationConfirmedMyBratadex;
import com.syrivan.skitudelibrary.Profile.MyBratadex.RGPD.TermsMyBratadex;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Welcome.pojos.UserJson;
import com.syrivan.skitudelibrary.Welcome.utils.Constants;
import com.syrivan.skitudelibrary.Welcome.utils.ServerRequest;
import com.syrivan.skitudelibrary.Welcome.utils.UtilsNewWelcomeBratadex;

public class Register2MyBratadex extends BratadexFragment {

    /**
     * Tapping this image flips conditionsAccepted and swaps the checkbox icon. Submit stays
     * blocked until the flag is true.
     */
    ImageView checkConditions;
    boolean conditionsAccepted = false;
    Button next;
    TextView mTerms;
    TextView nameError;
    EditText mName;
    /**
     * Only valideName writes this flag. The submit handler calls valideName just before reading
     * it, so the flag always reflects the current text.
     */
    boolean nameValid;
    TextView surnameError;
    EditText mSurname;
    boolean surnameValid;
    /**
     * The three values below come from the arguments and are reused unchanged for both the
     * register URL and the login URL.
     */
    String email;
    String pass;
    String username;
    /**
     * Passed as-is to the login URL; nothing in this class changes it from the empty string.
     */
    protected String loginType = "";


    /**
     * Holds the inflated layout, and initTextWatchers looks up every widget through it, so it must
     * be assigned first.
     */
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_register2, container, false);
        sendScreenNameToAnalytics("Bratadex Profile - Register2");
        // The arguments are expected to be the Bundle built by RegisterMyBratadex; a missing key
        // yields null for that value.
        email = getArguments().getString("email");
        pass = getArguments().getString("pass");
        username = getArguments().getString("username");
        initTextWatchers();

        return view;
    }

    private void initTextWatchers() {
        RelativeLayout topBar = (RelativeLayout) view.findViewById(R.id.topbar);
        topBar.setVisibility(View.GONE);

        checkConditions = (ImageView) view.findViewById(R.id.checkConditions);
        checkConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!conditionsAccepted){
                    conditionsAccepted = true;
                    checkConditions.setImageResource(R.drawable.icon_checkbox_on);
                }else{
                    conditionsAccepted = false;
                    checkConditions.setImageResource(R.drawable.icon_checkbox_off);
                }
            }
        });

        mTerms = (TextView) view.findViewById(R.id.terms);

        SpannableString spanTxt = new SpannableString(getString(R.string.LAB_LOGIN_REGISTER_TERMS_ACCEPT));
        String allText = spanTxt.toString();
        int aStart = allText.indexOf(getString(R.string.LAB_LOGIN_REGISTER_TERMS_ACCEPT_LINK));
        int aEnd = aStart + getString(R.string.LAB_LOGIN_REGISTER_TERMS_ACCEPT_LINK).length();

        SpannableString ss = new SpannableString(spanTxt);
        // The anonymous subclass adds the click behaviour. Its updateDrawState defers to
        // MyClickableSpan, which removes the underline and colours the link blue.
        ss.setSpan(new MyClickableSpan(allText) {
            @Override
            public void onClick(View view) {

                // The terms screen opens only when the device is online; otherwise an error dialog
                // appears and nothing is pushed.
                if (Utils.isInternetActive(activity)) {
                    TermsMyBratadex terms = new TermsMyBratadex();

                    FragmentTransaction transaction = mainFM.beginTransaction();
                    transaction.replace(R.id.main_container, terms);
                    // Adding the transaction to the back stack lets Back return to this form with
                    // its entries kept.
                    transaction.addToBackStack(null);
                    transaction.commit();

                }else{
                    UtilsNewWelcomeBratadex.showMessageDialog(activity,
                            getString(R.string.ALERT_ERR), getString(R.string.LAB_PLACEHOLDER_NO_INTERNET), null);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        },aStart,aEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTerms.setText(ss);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod. The
        // transparent highlight hides the tap background.
        mTerms.setMovementMethod(LinkMovementMethod.getInstance());
        mTerms.setHighlightColor(Color.TRANSPARENT);
        mTerms.setEnabled(true);

        nameError = (TextView) view.findViewById(R.id.name_error);
        mName = (EditText) view.findViewById(R.id.name);
        mName.setHint(getResources().getString(R.string.LAB_USER_FIRSTNAME).toUpperCase());

        mName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each field is checked when it loses focus, which shows an empty-field error as
                // soon as the user moves on.
                if (!hasFocus) {
                    valideName();
                }
            }
        });

        surnameError = (TextView) view.findViewById(R.id.surname_error);
        mSurname = (EditText) view.findViewById(R.id.surname);
        mSurname.setHint(getResources().getString(R.string.LAB_USER_SURNAME).toUpperCase());

        mSurname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    valideSurname();
                }
            }
        });

        next = (Button) view.findViewById(R.id.submit);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms checkbox is tested first. Both validators then run unconditionally, so
                // each empty field shows its own error before the combined test.
                if(conditionsAccepted) {

                    valideName();
                    valideSurname();
                    if (nameValid && surnameValid) {
                        // The names are stored before the request is sent, so they stay saved even
                        // when registration fails.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                        editor.putString("profile_settings_name", mName.getText().toString());
                        editor.putString("profile_settings_surname", mSurname.getText().toString());
                        editor.commit();
                        new ServerRequest<UserJson>(activity, Constants.getRegisterUrl(username, email, pass, activity, null),true) {
                            @Override
                            public void onCompletion(@NonNull UserJson json) {

                                // matches treats "success" as a whole-string pattern, so only that
                                // exact result counts as success.
                                if (json.result.matches("success")) {
                                    SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(context).getEditor();
                                    // Storing the current usage-conditions id and clearing the
                                    // global flag record that this user has accepted the present
                                    // conditions.
                                    editor.putString("usageConditionsBratadexId",Globalvariables.getBratadexUsageConditionsId());
                                    editor.apply();
                                    Globalvariables.setMustShowBratadexUsageConditions(false);

                                    // Registration alone does not sign the user in; a separate
                                    // login request with the same credentials follows.
                                    loginUser();

                                }else {
                                    UtilsNewWelcomeBratadex.showMessageDialog(activity, "", json.message, null);
                                }
                            }
                        };
                    }
                }else{
                    // When the box is unchecked, the accept sentence itself is reused as the alert
                    // text.
                    UtilsNewWelcomeBratadex.showMessageDialog(activity, "", getString(R.string.LAB_LOGIN_REGISTER_TERMS_ACCEPT), null);
                }
            }
        });

        // The font is applied once at the end, covering every view set up above.
        Utils.setFontToView(context, view, "fonts/OpenSans-Regular.ttf");
    }

    /**
     * Base span that gives the terms link its look; its own onClick does nothing. The constructor
     * argument is stored in clicked.
     */
    class MyClickableSpan extends ClickableSpan {

        String clicked;

        public MyClickableSpan(String aString) {
            clicked = aString;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#1c56ff"));
        }

        @Override
        public void onClick(View widget) {

        }
    }

    /**
     * Only emptiness is rejected, so a name made only of spaces, such as "  " with length 2,
     * passes.
     */
    private void valideName() {
        String name = mName.getText().toString();
        if (name.length() == 0) {
            setErrorMessage(mName, nameError, getString(R.string.LAB_LOGIN_REGISTER_EMPTY_FIELD));
            nameValid = false;
        } else {
            nameValid = true;
            removeErrorMessage(mName, nameError);
        }
    }

    private void valideSurname() {
        String surname = mSurname.getText().toString();
        if (surname.length() == 0) {
            setErrorMessage(mSurname, surnameError, getString(R.string.LAB_LOGIN_REGISTER_EMPTY_FIELD));
            surnameValid = false;
        } else {
            surnameValid = true;
            removeErrorMessage(mSurname, surnameError);
        }
    }

    /**
     * A null EditText makes this a no-op. A null or empty message still tints the field but clears
     * the error text.
     */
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

    /**
     * The login reply is handled in onCompletion. Only "success" and "error" results lead to any
     * visible action.
     */
    private void loginUser() {
        new ServerRequest<UserJson>(activity, Constants.getLoginUrl(username, pass, activity, loginType), true) {
            @Override
            public void onCompletion(@NonNull UserJson json) {

                if (json.result.matches("success")) {

                    // The session is stored locally first. The confirmation screen then receives
                    // the first name typed on this form.
                    UtilsNewWelcomeBratadex.loginUser(json, context, activity, pass, false);

                    RegistrationConfirmedMyBratadex dialogFragment = new RegistrationConfirmedMyBratadex();
                    FragmentTransaction transaction = mainFM.beginTransaction();

                    Bundle bundle = new Bundle();
                    bundle.putString("name", mName.getText().toString());
                    dialogFragment.setArguments(bundle);

                    transaction.replace(R.id.main_container, dialogFragment);
                    transaction.addToBackStack(null);
                    // commitAllowingStateLoss lets the transaction commit even if this server
                    // callback arrives after the activity saved its state.
                    transaction.commitAllowingStateLoss();

                }else if (json.result.matches("error")) {

                    // Known error codes map to their own strings; for example "wrongpassword"
                    // shows LERR_WRONGPASSWORD. Any other code shows lru_alerttitle.
                    String alertMsg = "";
                    if (json.message.equals("nouserid")) {
                        alertMsg += getString(R.string.ALERT_NOUSER);
                    } else if (json.message.equals("nopassword")) {
                        alertMsg += getString(R.string.LERR_NOPASSWORD);
                    } else if (json.message.equals("usernotfound")) {
                        alertMsg += getString(R.string.LERR_USERNOTFOUND);
                    } else if (json.message.equals("wrongpassword")) {
                        alertMsg = getString(R.string.LERR_WRONGPASSWORD);
                    } else {
                        alertMsg = getString(R.string.lru_alerttitle);
                    }

                    UtilsNewWelcomeBratadex.showMessageDialog(activity, "", alertMsg, null);
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();

        // The soft keyboard is closed when the fragment pauses, but only if some view in the
        // activity still holds focus.
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

    }
}
