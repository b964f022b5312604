/*
 * Runs a registration form with username, email and password fields and a conditions checkbox.
 * Each field is checked locally on every edit and on focus loss, and on focus loss a locally valid
 * username or email is also sent to the server to see whether it is taken. The register button
 * runs checkdata, which copies the trimmed field texts into the three value fields, then posts
 * them from a background task. On a success result it records the accepted conditions id and calls
 * checkLogin, which logs in with the same stored values, saves the session in shared preferences
 * and opens the confirmation screen. Both background steps read values that only checkdata fills,
 * so it must run first.
 */
package com.syrivan.skitudelibrary.Profile;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.syrivan.skitudelibrary.FamilyAndFriends.FamilyAndFriends_Search;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.PhotoHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Helpers.StorageHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.UploadQueue;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.WebviewGeneral;
import com.syrivan.skitudelibrary.Welcome.RGPD.RegistrationConfirmed;
import com.facebook.FacebookSdk;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUser extends BratadexFragment {

    /**
     * Each wrapper shows the error text for one field; the validators and all server callbacks
     * write through them, so they are assigned in onCreateView before any listener can fire.
     */
    TextInputLayout usernameWrapper, passwordWrapper, emailWrapper;
    CheckBox checkBox;
    /**
     * Written only by checkdata from trimmed field text, then read by the register task and by
     * checkLogin, so they hold the values last submitted rather than the current text; they stay
     * empty until the first press that reaches checkdata.
     */
    private String usernameValue = "", emailValue = "", passwordValue = "";
    /**
     * Written in the register task's doInBackground and read in its onPostExecute; it stays at its
     * previous value (null on the first run) when the activity is gone, and a null here lands in
     * the NullPointerException catch, leaving the result empty and taking the failure branch.
     */
    private JSONObject jsonRegister;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.register_user, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        getActivity().setTitle(getString(R.string.LAB_MYSKITUDE));
        sendScreenNameToAnalytics("Bratadex Profile - Register");

        usernameWrapper = (TextInputLayout) view.findViewById(R.id.usernameWrapper);
        passwordWrapper = (TextInputLayout) view.findViewById(R.id.passwordWrapper);
        emailWrapper = (TextInputLayout) view.findViewById(R.id.emailWrapper);
        final EditText R_user = (EditText) view.findViewById(R.id.R_user);
        final EditText R_mail = (EditText) view.findViewById(R.id.R_mail);
        final EditText R_pass = (EditText) view.findViewById(R.id.R_pass);
        checkBox = (CheckBox) view.findViewById(R.id.checkBoxCondicions);

        // The text watchers run on every edit and only set or clear local errors; no server
        // request starts from typing.
        R_user.addTextChangedListener(new TextValidator(R_user) {
            @Override
            public void validate(TextView textView, String text) {
                checkUsername(text);
            }
        });
        R_mail.addTextChangedListener(new TextValidator(R_mail) {
            @Override
            public void validate(TextView textView, String text) {
                checkEmailValid(text);
            }
        });
        R_pass.addTextChangedListener(new TextValidator(R_pass) {
            @Override
            public void validate(TextView textView, String text) {
                isPasswordValid(text);
            }
        });

        // On focus loss the trimmed text is checked locally, and only a passing value is sent to
        // the server, so there is one request per blur, not per keystroke. The watcher sees
        // untrimmed text: typing "abcd " shows a pattern error because space is not allowed, while
        // blur trims it to "abcd", which passes and is checked on the server.
        R_user.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String text = ((EditText) v).getText().toString().trim();
                    if (checkUsername(text)) {
                        checkUserInServer(text);
                    }
                }
            }
        });

        R_mail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String text = ((EditText) v).getText().toString().trim();
                    if (checkEmailValid(text)) {
                        checkMailInServer(text);
                    }
                }
            }
        });

        // Password blur only repeats the local length check; no server request is made for the
        // password.
        R_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String text = ((EditText) v).getText().toString().trim();
                    isPasswordValid(text);
                }
            }
        });

        // A click only clears the error when the box ends up checked; unchecking adds no error
        // until register is pressed again.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBox.isChecked()) {
                    checkBox.setError(null);
                }
            }
        });


        TextView btnRegister = (TextView) view.findViewById(R.id.register_button);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("REGISTER_BRATADEX", "clicked");

                // Checks run in order: connectivity, then checkdata (which fills the value fields
                // and sets field errors), then the checkbox. The first failing step stops
                // everything before any network call.
                if (Utils.isInternetActive(getActivity())) {
                    if (checkdata()) {
                        if (checkBox.isChecked()) {

                            AsyncTask<Integer, Integer, Boolean> mAsyncTask = new AsyncTask<Integer, Integer, Boolean>() {
                                ProgressDialog dialogCarrega;

                                @Override
                                protected void onPreExecute() {
                                    // The dialog is shown on the main thread before the request
                                    // starts and closed in onPostExecute with
                                    // dismissAllowingStateLoss, so closing it after the fragment
                                    // state is saved does not throw.
                                    dialogCarrega = new ProgressDialog();
                                    dialogCarrega.show(RegisterUser.this.mainFM, "fragment_edit_name");
                                }

                                @Override
                                protected Boolean doInBackground(Integer... params) {
                                    // When the fragment is detached no request is sent and
                                    // jsonRegister is left as it was.
                                    Activity activity = RegisterUser.this.getActivity();
                                    if (activity != null) {
                                        ContentValues valores = new ContentValues();
                                        Log.i("Register", "Username: " + RegisterUser.this.usernameValue);

                                        valores.put("username", RegisterUser.this.usernameValue);
                                        valores.put("email", RegisterUser.this.emailValue);
                                        valores.put("password", RegisterUser.this.passwordValue);
                                        // AppId is the resort id from the global settings and
                                        // AppIdCorrect is the package name; groups is always sent
                                        // as the fixed text "1,1".
                                        valores.put("AppId", String.valueOf(Globalvariables.getIdResort()));
                                        valores.put("AppIdCorrect", RegisterUser.this.getActivity().getPackageName());
                                        valores.put("groups", "1,1");
                                        String lang = Utils.getLang(activity);

                                        valores.put("lang", lang);

                                        RegisterUser.this.jsonRegister = HTTPFunctions.makePostUrlRequestJsonObjectRegister
                                                ("https://data.backend.example/users/registerUser.php?", valores, activity, false);
                                    }
                                    // The returned flag is always true and onPostExecute ignores
                                    // it; the outcome travels only through jsonRegister.
                                    return true;
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    dialogCarrega.dismissAllowingStateLoss();
                                    String result_response = "";
                                    String msg = "";
                                    try {
                                        // The two reads are separate, so a reply that has "result"
                                        // = "success" but no "message" sets result_response before
                                        // the JSONException, and the success branch still runs.
                                        result_response = RegisterUser.this.jsonRegister.getString("result");
                                        msg = RegisterUser.this.jsonRegister.getString("message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }

                                    // On success the current conditions id is saved and the global
                                    // flag cleared so acceptance counts as recorded, then login
                                    // with the same credentials starts only if the fragment is
                                    // still active.
                                    if (result_response.equals("success")) {
                                        SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(RegisterUser.this.context).getEditor();
                                        editor.putString("usageConditionsBratadexId", Globalvariables.getBratadexUsageConditionsId());
                                        editor.apply();

                                        Globalvariables.setMustShowBratadexUsageConditions(false);

                                        if(RegisterUser.this.isFragmentActive) RegisterUser.this.checkLogin();
                                    } else {
                                        // Known server messages put an error on the matching field
                                        // as well; an unknown message sets no field error and only
                                        // picks the unexpected-error text. In every failure case
                                        // the alert below is shown.
                                        if(RegisterUser.this.isFragmentActive) {
                                            int stringID;
                                            if (msg.equals("nousername")) {
                                                stringID = R.string.MSG_ALERT_NOUSERNAME;
                                                usernameWrapper.setError(getString(stringID));
                                            } else if (msg.equals("noname")) {
                                                stringID = R.string.MSG_ALERT_NONAME;
                                                usernameWrapper.setError(getString(stringID));
                                            } else if (msg.equals("noemail")) {
                                                stringID = R.string.MSG_ALERT_NOEMAIL;
                                                emailWrapper.setError(getString(stringID));
                                            } else if (msg.equals("nopassword")) {
                                                stringID = R.string.MSG_ALERT_NOPASSWORD;
                                                passwordWrapper.setError(getString(stringID));
                                            } else if (msg.equals("emailnomatch")) {
                                                stringID = R.string.MSG_ALERT_EMAILNOMATCH;
                                                emailWrapper.setError(getString(stringID));
                                            } else if (msg.equals("passwordnomatch")) {
                                                stringID = R.string.MSG_ALERT_PASSWORDNOMATCH;
                                                passwordWrapper.setError(getString(stringID));
                                            } else if (msg.equals("alreadyexistsemail")) {
                                                stringID = R.string.ERR_EMAIL_ALREADY_EXISTS;
                                                emailWrapper.setError(getString(stringID));
                                            } else if (msg.equals("alreadyexistsusername")) {
                                                stringID = R.string.ERR_USER_NAME_ALREADY_EXISTS;
                                                usernameWrapper.setError(getString(stringID));
                                            } else {
                                                stringID = R.string.MSG_ALERT_UNEXPECTED;
                                            }
                                            showAlertDialog(0, stringID, R.string.LAB_OK, 0, true);
                                        }
                                    }
                                }

                            };
                            mAsyncTask.execute();

                        } else {
                            // The error put on the checkbox here stays until the checkbox click
                            // listener sees it checked.
                            showAlertDialog(0, R.string.MSG_REGISTRY_CONDITIONS_NOT_ACCEPTED, R.string.LAB_OK, 0, true);
                            checkBox.setError(getString(R.string.MSG_REGISTRY_CONDITIONS_NOT_ACCEPTED));
                        }
                    }
                }else{
                    showAlertDialog(0, R.string.ERR_NO_INTERNET_REGISTER, R.string.LAB_OK, 0, true);
                }
            }
        });

        // The span covers the whole label, from 0 to its length, so the text looks like a link.
        SpannableString linkUsagePolicy = new SpannableString(getString(R.string.LAB_BRATADEX_CONDITIONS));
        linkUsagePolicy.setSpan(new UnderlineSpan(), 0, linkUsagePolicy.length(), 0);

        TextView usagePolicyLink = (TextView) view.findViewById(R.id.textView_usagepolicy_link);
        usagePolicyLink.setText(linkUsagePolicy);

        usagePolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WebviewGeneral webviewGeneral = new WebviewGeneral();
                Bundle args = new Bundle();

                args.putString("url", getPolicy());

                // The page title depends only on whether the legal_name resource equals the given
                // text.
                if (getString(R.string.legal_name).equals("Bratadex")) {
                    args.putString("title", getActivity().getResources().getString(R.string.LAB_SETTINGS_ITEM_LEGAL_BRATADEX));
                } else {
                    args.putString("title", getActivity().getResources().getString(R.string.LAB_SETTINGS_ITEM_LEGAL_APP));
                }

                android.app.FragmentTransaction transaction = mainFM.beginTransaction();

                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack
                webviewGeneral.setArguments(args);

                ((android.app.FragmentTransaction) transaction).replace(R.id.main_container, webviewGeneral);
                // Adding to the back stack lets Back return to this registration form from the web
                // view.
                transaction.addToBackStack(null);

// Commit the transaction
                transaction.commit();
            }
        });

        setupUI(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard for each of the three fields, finding them again through the
        // kept view reference.
        EditText R_user = (EditText) view.findViewById(R.id.R_user);
        FamilyAndFriends_Search.closeKeyboard(getActivity(), R_user.getWindowToken()); //amaga el teclat
        EditText R_mail = (EditText) view.findViewById(R.id.R_mail);
        FamilyAndFriends_Search.closeKeyboard(getActivity(), R_mail.getWindowToken()); //amaga el teclat
        EditText R_pass = (EditText) view.findViewById(R.id.R_pass);
        FamilyAndFriends_Search.closeKeyboard(getActivity(), R_pass.getWindowToken()); //amaga el teclat
    }

    /**
     * Formats the stored conditions URL pattern with the current language: a stored pattern
     * "terms_%s" with language "en" gives "terms_en". If nothing is stored the empty default
     * formats to an empty string.
     */
    public String getPolicy() {
        String language = Utils.getLang(FacebookSdk.getApplicationContext());

        return String.format(SharedPreferencesHelper.getInstance(context).getString("usageConditionsBratadexURL", ""), language);
    }

    // Walks the view tree recursively; no listeners are attached.
    private void setupUI(View view) {
        // Depth-first: each child is visited in index order before its next sibling.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Posts the username, and the locally stored user if there is one, to the user-check endpoint
     * in the background; a reply with result "error" marks the name as taken. Callers ignore the
     * returned value.
     */
    private String checkUserInServer(final String username) {

        AsyncTask<Integer, Integer, Boolean> mAsyncTask = new AsyncTask<Integer, Integer, Boolean>() {
            JSONObject checkUserName;

            @Override
            protected Boolean doInBackground(Integer... params) {
                ContentValues valores = new ContentValues();
                valores.put("username", username);

                // afegim l'usuari local si hi és
                String local_username = SharedPreferencesHelper.getInstance(context).getString("username", "");
                // NO_WRAP keeps the Base64 text on one line with no trailing newline; the bytes
                // use the platform default charset.
                if (!local_username.isEmpty())
                    valores.put("userlogged", Base64.encodeToString(local_username.getBytes(), Base64.NO_WRAP));


                checkUserName = HTTPFunctions.makePostUrlRequestJsonObject("https://data.backend.example/users/checkUser.php",
                        valores, getActivity(), false);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Replies are applied only while the fragment is active. A null reply, a missing
                // "result" key or any result other than "error" leaves the field error as the
                // local check left it.
                if (RegisterUser.this.isFragmentActive) {
                    if (checkUserName != null) {
                        try {
                            String success = checkUserName.getString("result");
                            if (success.equals("error")) { //username already exist
                                usernameWrapper.setError(getString(R.string.ERR_USER_NAME_ALREADY_EXISTS));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        };
        mAsyncTask.execute();
        return null;
    }

    /**
     * Same flow as checkUserInServer, but sends the email under the "email" key to the same
     * endpoint and marks the email field.
     */
    private String checkMailInServer(final String email) {
        AsyncTask<Integer, Integer, Boolean> mAsyncTask = new AsyncTask<Integer, Integer, Boolean>() {
            JSONObject checkMail;

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(Integer... params) {
                ContentValues valores = new ContentValues();
                valores.put("email", email);

                // afegim l'usuari local si hi és
                String local_username = SharedPreferencesHelper.getInstance(context).getString("username", "");
                if (!local_username.isEmpty())
                    valores.put("userlogged", Base64.encodeToString(local_username.getBytes(), Base64.NO_WRAP));

                checkMail = HTTPFunctions.makePostUrlRequestJsonObject("https://data.backend.example/users/checkUser.php",
                        valores, getActivity(), false);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(RegisterUser.this.isFragmentActive)
                {
                    if (checkMail != null) {
                        try {
                            String success = checkMail.getString("result");
                            if (success.equals("error")) { //email already exists
                                emailWrapper.setError(getString(R.string.ERR_EMAIL_ALREADY_EXISTS));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        mAsyncTask.execute();
        return null;
    }

    /**
     * The && chain stops at the first failure, so later fields are not rechecked: with username
     * "ab" only the username error is refreshed, and the email and password errors keep their old
     * state.
     */
    private boolean checkdata() {
        usernameValue = ((EditText) view.findViewById(R.id.R_user)).getText().toString().trim();
        emailValue = ((EditText) view.findViewById(R.id.R_mail)).getText().toString().trim();
        passwordValue = ((EditText) view.findViewById(R.id.R_pass)).getText().toString().trim();

        return checkUsername(usernameValue) && checkEmailValid(emailValue) && isPasswordValid(passwordValue);
    }

    /**
     * Accepts 4 to 31 characters inclusive, made only of letters, digits, underscore and hyphen.
     * "ab_c" passes; "abc" gets the short-name error; "ab c" has length 4 but fails the pattern
     * and gets the no-username message.
     */
    private boolean checkUsername(final String usernameValue) {
        if (usernameValue.length() < 4) {
            usernameWrapper.setError(getText(R.string.ERR_USER_NAME_SHORT));
            return false;
        }else if (usernameValue.length() > 31) {
            usernameWrapper.setError(getText(R.string.ERR_USER_NAME_LONG));
            return false;
        } else {
            Matcher matcher;
            Pattern pattern;
            // The star allows any count, but the length checks above already limit the count to 4
            // to 31.
            final String USERNAME_PATTERN = "([A-Z0-9a-z_-])*";

            pattern = Pattern.compile(USERNAME_PATTERN, Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(usernameValue);

            if (matcher.matches()) {
                usernameWrapper.setError(null);
                return true;
            } else {
                usernameWrapper.setError(getText(R.string.MSG_ALERT_NOUSERNAME));
                return false;
            }
        }
    }

    private boolean checkEmailValid(String emailValue) {
        String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(emailValue);
        if (matcher.matches()) {
            // The error is only touched while the fragment is added, but the boolean result is
            // returned either way.
            if (isAdded()) emailWrapper.setError(null);
            return true;
        } else {
            if (isAdded()) {
                emailWrapper.setError(getString(R.string.ERR_EMAIL_INVALID));
            }
            return false;
        }
    }

    /**
     * The only rule is a minimum of 6 characters, with no upper bound or character rule. The
     * watcher passes untrimmed text, so "12345 " passes while typing but checkdata trims it to
     * "12345" and rejects it.
     */
    private boolean isPasswordValid(String passwordValue) {
        if (passwordValue.length() < 6) {
            passwordWrapper.setError(getString(R.string.ERR_PASSWORD_SHORT));
            return false;
        } else {
            passwordWrapper.setError(null);
            return true;
        }
    }

    /**
     * Logs in with the stored username and password from a background task. On success it saves
     * the session fields with a blocking commit on the worker thread, starts avatar and
     * push-registration work on separate threads, then in onPostExecute opens the confirmation
     * screen; failures map the server message to field errors.
     */
    protected void checkLogin() {
        AsyncTask<Integer, Integer, Boolean> mAsyncTask = new AsyncTask<Integer, Integer, Boolean>() {

            ProgressDialog dialogCarrega;
            JSONObject jsonCHECKLOGIN;
            String username = "";

            @Override
            protected void onPreExecute() {
                dialogCarrega = new ProgressDialog();
                dialogCarrega.show(RegisterUser.this.mainFM, "fragment_edit_name");
            }

            @Override
            protected Boolean doInBackground(Integer... params) {

                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                ContentValues valores = new ContentValues();
                valores.put("userid", usernameValue);
                valores.put("password", passwordValue);
                String lang = Utils.getLang(getActivity());
                valores.put("lang", lang);
                // loginType is sent empty, and AppId here is the package name, whereas the
                // register request sends the resort id as AppId.
                valores.put("loginType", "");
                valores.put("AppId", getActivity().getPackageName());

                jsonCHECKLOGIN = HTTPFunctions.makePostUrlRequestJsonObject("https://data.backend.example/users/loginUserFB.php",
                        valores, getActivity(), false);

                if (jsonCHECKLOGIN != null) {
                    try {
                        String success = jsonCHECKLOGIN.getString("result");
                        if (success.equals("success")) {

                            // The username saved below is the one the server returns, not the
                            // typed value, and the avatar file name uses it too.
                            username = jsonCHECKLOGIN.getString("username");
                            SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(context).getEditor();
                            editor.putString("username", username);
                            editor.putString("sessionid", jsonCHECKLOGIN.getString("sessionid"));
                            editor.putString("fullname", jsonCHECKLOGIN.getString("fullname"));
                            editor.putString("pass", passwordValue);
                            editor.commit();

                            // Runs only when a global avatar URL is set: downloads the image,
                            // saves it in internal storage as "/avatar_" plus the username plus
                            // ".jpg" (user "user1" gives "/avatar_user1.jpg"), and queues an
                            // upload of that path stamped with the current Unix time in seconds.
                            if (!Globalvariables.getFacebookAvatarUrl().isEmpty()) {
                                //Guardem el bitmap i l'enviem
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Bitmap bm = PhotoHelper.getBitmapFromUrlImage(Globalvariables.getFacebookAvatarUrl());
                                        PhotoHelper.guardarImatgePerfil(bm, StorageHelper.getInternalStorageDirectory(context), "/avatar_" + username + ".jpg");
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("path", StorageHelper.getInternalStorageDirectory(context) + "/avatar_" + username + ".jpg");
                                        UploadQueue.getInstance().addOperation(activity, "avatar", map, "" + System.currentTimeMillis() / 1000);
                                    }
                                }).start();
                            }

                            // Sends the stored push registration id to the backend only when one
                            // is present.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String registrationId = SharedPreferencesHelper.getInstance(context).getString("registration_id", "");
                                    if (registrationId != null && !registrationId.isEmpty()) {
                                        HTTPFunctions.sendRegistrationIdToBackend(registrationId, context);
                                    }
                                }
                            }).start();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(RegisterUser.this.isFragmentActive)
                {
                    // The reply is read again here on the main thread. On success, finishAffinity
                    // closes this activity and the ones below it with the same affinity, so Back
                    // does not return to the form.
                    if (jsonCHECKLOGIN != null) {
                        try {
                            String success = jsonCHECKLOGIN.getString("result");
                            if (success.equals("success")) {
                                usernameWrapper.setError(null);

                                Intent mostrarPantalla = new Intent(getActivity(), RegistrationConfirmed.class);
                                startActivity(mostrarPantalla);
                                getActivity().finishAffinity();

                            } else if (success.equals("error")) {
                                String error = jsonCHECKLOGIN.getString("message");
                                String merrorText;
                                if (error.equals("nouserid")) {
                                    merrorText = "" + getString(R.string.ALERT_NOUSER);
                                    usernameWrapper.setError(merrorText);
                                    passwordWrapper.setError(null);
                                } else if (error.equals("nopassword")) {
                                    merrorText = "" + getString(R.string.LERR_NOPASSWORD);
                                    passwordWrapper.setError(merrorText);
                                    usernameWrapper.setError(null);
                                } else if (error.equals("usernotfound")) {
                                    merrorText = "" + getString(R.string.LERR_USERNOTFOUND);
                                    usernameWrapper.setError(merrorText);
                                    passwordWrapper.setError(null);
                                } else if (error.equals("wrongpassword")) {
                                    merrorText = "" + getString(R.string.LERR_WRONGPASSWORD);
                                    passwordWrapper.setError(merrorText);
                                    usernameWrapper.setError(null);
                                } else {
                                    merrorText = "" + getString(R.string.lru_alerttitle);
                                    usernameWrapper.setError(merrorText);
                                    passwordWrapper.setError(null);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        };
        mAsyncTask.execute();
    }


    /**
     * Turns TextWatcher into a single validate call after each change; the other two callbacks are
     * final no-ops, so subclasses only supply validate.
     */
    public abstract class TextValidator implements TextWatcher {
        private final TextView textView;

        public TextValidator(TextView textView) {
            this.textView = textView;
        }

        public abstract void validate(TextView textView, String text);

        @Override
        final public void afterTextChanged(Editable s) {
            // Reads the full, untrimmed text from the bound view instead of using the Editable
            // argument.
            String text = textView.getText().toString();
            validate(textView, text);
        }

        @Override
        final public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* Don't care */ }

        @Override
        final public void onTextChanged(CharSequence s, int start, int before, int count) { /* Don't care */ }
    }


}
