/*
 * Signs a user in on a fragment screen, either with a typed username and password or through a
 * Facebook login, then saves the returned session and opens the main activity on the profile view.
 * The typed path checks the username length, posts the credentials from an AsyncTask and shows
 * server error codes on the two input wrappers. The Facebook path reads the Graph profile and
 * stores name, gender and birthday in the default preferences. It then asks the server through
 * Volley whether the email already has an account, and either opens the reduced registration
 * fragment or logs in with the Base64-encoded Facebook id as the password. The fields loginType,
 * username and password carry state between these steps, and a separate dialog lets the user
 * request a password recovery email.
 */
package com.syrivan.skitudelibrary.Profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.FamilyAndFriends.FamilyAndFriends_Search;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.PhotoHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Helpers.StorageHelper;
import com.syrivan.skitudelibrary.Helpers.VolleyHelper;
import com.syrivan.skitudelibrary.Helpers.VolleyRequestHelper;
import com.syrivan.skitudelibrary.NativeFragmentWrapper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.UsageConditions.UsageConditionsBratadexActivity;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.UploadQueue;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses mainFM, context, activity and res, which are not declared in this class and so come from
 * BratadexFragment. mainFM hosts every loading dialog and the switch to the registration fragment.
 */
public class LoginUser extends BratadexFragment {
    private String TAG = "LoginUser";
    View view;
    /**
     * Created in onCreateView and fed by onActivityResult, so the Facebook callback registered on
     * authButton only fires once both have run.
     */
    private CallbackManager callbackManager;
    LoginButton authButton;

    /**
     * Stays empty for typed logins until checkEmailInServer sets it to "facebook". The value
     * persists for the fragment's life and is sent as loginType or login_source.
     */
    protected String loginType = "";
    protected String email = "";
    /**
     * Holds the typed name until a successful login replaces it with the name the server returns.
     */
    protected String username = "";
    /**
     * Holds either the typed password or the Base64 form of the Facebook id. After a successful
     * login it is stored under "pass".
     */
    protected String password = "";

    TextInputLayout usernameWrapper;
    TextInputLayout passwordWrapper;


    // Volley
    private VolleyHelper volleyHelper;
    /**
     * Taken once in onCreate and shared by the two Volley requests, checkEmailInServer and
     * checkLoginFB.
     */
    private RequestQueue requestQueue;


    // Dialog del login
    ProgressDialog dialog;

    /**
     * Receives the profile fields copied from Facebook, while session values (username, sessionid,
     * fullname, pass) go through SharedPreferencesHelper instead.
     */
    SharedPreferences defaultSharedPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Volley
        volleyHelper = VolleyHelper.getInstance();
        requestQueue = volleyHelper.getRequestQueue();

        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

    }


    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.login_user, container, false);

        // Show the action bar
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        sendScreenNameToAnalytics("App Profile - Login");

        final EditText txtGetUser = (EditText) view.findViewById(R.id.getUser);
        // Any edit to the username clears the error left by a previous failed check, so a stale
        // message never sits over new input.
        txtGetUser.addTextChangedListener(
                new TextValidator(txtGetUser) {
                    @Override
                    public void validate(TextView textView, String text) {
                        // This is the validation while writings in the field
                        // General Validations
                        usernameWrapper.setError(null);
                    }
                }
        );

        final EditText txtGetPass = (EditText) view.findViewById(R.id.getPass);
        txtGetPass.addTextChangedListener(
                new TextValidator(txtGetPass) {
                    @Override
                    public void validate(TextView textView, String text) {
                        // This is the validation while writings in the field
                        // General Validations
                        passwordWrapper.setError(null);
                    }
                }
        );

        usernameWrapper = (TextInputLayout) view.findViewById(R.id.usernameWrapper);
        passwordWrapper = (TextInputLayout) view.findViewById(R.id.passWrapper);


        authButton = (LoginButton) view.findViewById(R.id.authButton);

        // Set the fragment the Facebook button works with
        authButton.setFragment(new NativeFragmentWrapper(this));

        // The email permission feeds the server account check, and the birthday permission feeds
        // the profile preferences written in the Graph callback.
        authButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday"));
        // Callback registration
        callbackManager = CallbackManager.Factory.create();

        authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i("Facebook", "LoginResult" + loginResult.toString());

                // Fetches the logged-in Facebook user with the access token just granted. The
                // callback runs once the response arrives, after executeAsync below.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(final JSONObject me, GraphResponse response) {
                                Log.i("Facebook", response.toString());
                                if (response.getError() != null) {
                                    Toast.makeText(getActivity(), response.getError().toString(), Toast.LENGTH_SHORT).show();
                                } else {
                                    // optString yields an empty string when the user withheld the
                                    // email, and an empty email skips the server check further
                                    // down.
                                    String email = me.optString("email");
                                    final String id = me.optString("id");

                                    String gender = me.optString("gender", "");
                                    String birthday = me.optString("birthday", "");

                                    // Turns a slash date into day-month-year. For example,
                                    // "07/14/1990" becomes "07-14-1990", splits into three parts
                                    // and is rebuilt as "14-07-1990". A value such as "1990" or
                                    // "07/14" has fewer than three parts and is stored as an empty
                                    // string.
                                    birthday = birthday.replaceAll("/", "-");
                                    String[] birthdayBits = birthday.split("-");
                                    if (birthdayBits.length >= 3) {
                                        birthday = birthdayBits[1] + "-" + birthdayBits[0] + "-" + birthdayBits[2];
                                    } else {
                                        birthday = "";
                                    }

                                    // The picture object exists because the request asks for
                                    // picture.type(large). If is_silhouette is missing,
                                    // parseBoolean of "" gives false and the URL is kept.
                                    if (me.has("picture")) {
                                        boolean isSilhouette = Boolean.parseBoolean(me.optJSONObject("picture").optJSONObject("data").optString("is_silhouette"));
                                        if (!isSilhouette) {
                                            // a custom avatar is kept: checkLoginFB checks for it once the username is known
                                            Globalvariables.setFacebookAvatarUrl(me.optJSONObject("picture").optJSONObject("data").optString("url"));
                                        }
                                    }

                                    // Returning user object modifiers
                                    SharedPreferences.Editor editor = defaultSharedPrefs.edit();
                                    // The user's first and last names become the local profile
                                    // name and surname. Missing fields are stored as empty
                                    // strings.
                                    editor.putString("profile_settings_name", me.optString("first_name", ""));
                                    editor.putString("profile_settings_surname", me.optString("last_name", ""));
                                    editor.putString("profile_settings_gender", gender);
                                    editor.putString("profile_settings_birthday", birthday);
                                    // Marks the profile as already sent and stamps the change in
                                    // seconds, so 1700000000123 ms is stored as 1700000000.
                                    editor.putBoolean("profile_settings_sent", true);
                                    editor.putLong("profile_settings_modified", System.currentTimeMillis() / 1000L);
                                    editor.apply();



                                    // Do we have Facebook Email?
                                    if (!email.isEmpty()) {
                                        // With an empty email nothing further happens and no
                                        // message is shown. An exception while starting the check
                                        // is only printed.
                                        try {
                                            checkEmailInServer(email, id);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The Facebook session is dropped once its data has been read,
                                    // so the app continues with its own server session only.
                                    LoginManager.getInstance().logOut();
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                // These fields shape the JSON read in onCompleted. picture.type(large) supplies
                // the picture.data url and is_silhouette values.
                parameters.putString("fields", "name,email,first_name,last_name,gender,timezone,birthday,picture.type(large)"); // Parámetros que pedimos a facebook
                request.setParameters(parameters);
                request.executeAsync();
            }

            // Cancelling the Facebook dialog leaves the screen as it was.
            @Override
            public void onCancel() {

            }

            // Facebook errors are only logged, with nothing shown to the user.
            @Override
            public void onError(FacebookException exception) {
                Log.i("Facebook", "FacebookException" + exception);
            }
        });

        Button btnLogin = (Button) view.findViewById(R.id.login_button);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read at click time into the shared fields that checkLogin's
                // background task later sends.
                username = ((EditText) view.findViewById(R.id.getUser)).getText().toString();
                password = ((EditText) view.findViewById(R.id.getPass)).getText().toString();

                // Connectivity is tested before the username rule, so with no connection the user
                // sees only the offline toast.
                if (!Utils.isInternetActive(getActivity())) {
                    Toast.makeText(getActivity(), getString(R.string.ERR_NO_INTERNET_LOGIN),
                            Toast.LENGTH_LONG).show();
                } else {
                    // checkUsername sets the wrapper error itself, so a rejected name needs no
                    // further handling here.
                    if (checkUsername(username)) {
                        checkLogin();
                    }
                }
            }
        });

        TextView btnForget = (TextView) view.findViewById(R.id.button_forget);
        btnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isInternetActive(getActivity())) {
                    Toast.makeText(getActivity(), getString(R.string.ERR_NO_INTERNET),
                            Toast.LENGTH_LONG).show();
                } else {
                    // The recovery dialog opens only while a connection is available, and its send
                    // button checks the connection again.
                    dialogRestorePass();
                }
            }
        });

        return view;
    }

    // Facebook callbackManager
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login button started the Facebook flow from this fragment, so the result lands here.
        // Without this forward the FacebookCallback would never be called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Drawable facebookIcon = getResources().getDrawable(R.drawable.com_facebook_button_icon);
        // setCompoundDrawables draws using the bounds already set on the drawable, so they are
        // enlarged to 1.45 times the icon's size. For example, a 24 px icon becomes 34 px after
        // int truncation of 34.8.
        facebookIcon.setBounds(0, 0, (int) (1.45f * facebookIcon.getIntrinsicWidth()), (int) (1.45f * facebookIcon.getIntrinsicHeight()));
        authButton.setCompoundDrawables(facebookIcon, null, null, null);
        authButton.setCompoundDrawablePadding(
                getResources().getDimensionPixelSize(
                        R.dimen.fb_margin_override_textpadding));
        authButton.setPadding(
                getResources().getDimensionPixelSize(
                        R.dimen.fb_margin_override_lr),
                getResources().getDimensionPixelSize(
                        R.dimen.fb_margin_override_top),
                0,
                getResources().getDimensionPixelSize(
                        R.dimen.fb_margin_override_bottom));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hide the keyboard
        EditText txtGetUserLayout = (EditText) view.findViewById(R.id.getUser);
        // Both fields may have held focus, so the keyboard is closed through each field's window
        // token before the view goes away.
        FamilyAndFriends_Search.closeKeyboard(getActivity(), txtGetUserLayout.getWindowToken());

        EditText txtGetPassLayout = (EditText) view.findViewById(R.id.getPass);
        FamilyAndFriends_Search.closeKeyboard(getActivity(), txtGetPassLayout.getWindowToken());
    }

    /**
     * Builds a title-less dialog from the restorepass layout. Its send button reads the email
     * field and passes it to restorePassword.
     */
    private void dialogRestorePass() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.restorepass);

        Button btnSend = (Button) dialog.findViewById(R.id.button_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes in both branches, so an offline user must reopen it to try
                // again. An empty email is still sent.
                if (Utils.isInternetActive(getActivity())) {
                    EditText editText_mail = (EditText) dialog.findViewById(R.id.editText_mail);
                    String EMAIL = editText_mail.getText().toString();
                    restorePassword(EMAIL);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.ToastModeOfflineActive), Toast.LENGTH_SHORT).show();
                }

                // Close the dialog
                dialog.dismiss();
            }
        });

        // Show the dialog
        dialog.show();
    }

    /**
     * Posts the email to the recovery URL off the UI thread and reports the outcome with a toast.
     * A loading dialog shows from onPreExecute until onPostExecute.
     */
    private void restorePassword(final String EMAIL) {
        new AsyncTask<Integer, Integer, Boolean>() {
            JSONObject jsonForgetPass;
            ProgressDialog dialogCarrega;

            @Override
            protected void onPreExecute() {
                dialogCarrega = new ProgressDialog();
                dialogCarrega.show(mainFM, "fragment_edit_name");
            }

            @Override
            protected Boolean doInBackground(Integer... integers) {
                final Activity activity = getActivity();
                // When the fragment is detached no request is made, jsonForgetPass stays null and
                // onPostExecute only closes the dialog.
                if (activity != null) // in case for some reason the fragment is not attached
                {
                    ContentValues args = new ContentValues();
                    args.put("value", EMAIL);
                    // The URL is a format template stored under "url_recover_password", filled
                    // with the current language code. The email is sent as the "value" parameter.
                    jsonForgetPass = HTTPFunctions.makePostUrlRequestJsonObject(String.format(SharedPreferencesHelper.getInstance(context).getString("url_recover_password", ""), Utils.getLang(LoginUser.this.activity)), args, activity, false);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                //avisem que pot continuar executant-se l'activity
                dialogCarrega.dismissAllowingStateLoss();

                if (jsonForgetPass != null) {
                    try {
                        // Both result and message must be present. If either is missing, getString
                        // throws, the catch prints it and no toast is shown. Result and message
                        // pairs other than the two handled also show nothing.
                        String result = jsonForgetPass.getString("result");
                        String message = jsonForgetPass.getString("message");
                        if (result.equals("success")) {
                            Toast.makeText(getActivity(), R.string.ALERT_EMAILSENT, Toast.LENGTH_SHORT).show();
                        } else if (result.equals("error") && message.equals("nouser")) {
                            Toast.makeText(getActivity(), R.string.ALERT_NOUSER, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Shows a loading dialog and posts the Facebook email to the server to learn whether an
     * account already uses it. The response then decides between registering and logging in, and
     * id is turned into the password for either path.
     */
    protected void checkEmailInServer(final String email, final String id) {
        // Show loading dialog
        dialog = new ProgressDialog();
        dialog.show(mainFM, "loginDialog");

        Map<String, String> params = new HashMap<>();

        params.put("email", email);

        // When someone is already signed in, their name is sent as Base64 without line breaks. For
        // example, "ana" becomes "YW5h".
        String userlogged = SharedPreferencesHelper.getInstance(context).getString("username", "");
        if (!userlogged.isEmpty()) {
            String encoded = Base64.encodeToString(userlogged.getBytes(), Base64.NO_WRAP);
            params.put("userlogged", encoded);
        }

        // Request Volley
        VolleyRequestHelper jsObjRequest = new VolleyRequestHelper(
                Request.Method.POST,
                "https://data.appservice.example/users/checkUser.php",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Close loading dialog
                        if (dialog != null && dialog.isVisible()) dialog.dismiss();

                        // Stays empty unless the server answers error with alreadyexistsemail. A
                        // "notexists" answer, any other pair or a JSON failure all lead to
                        // registration below.
                        String username = "";
                        try {
                            // Get result and message
                            String result = response.getString("result");
                            String message = response.getString("message");

                            // Action depends on result and message
                            if (result.equals("success") && message.equals("notexists")) {
                                username = "";
                            } else if (result.equals("error") && message.equals("alreadyexistsemail")) {
                                username = response.getString("username");
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }


                        loginType = "facebook";
                        // Base64.DEFAULT ends the output with a newline, so id "123" becomes
                        // "MTIz\n". This exact string is what RegisterUserReduced receives and
                        // what checkLoginFB and the "pass" preference get.
                        password = Base64.encodeToString(id.getBytes(), Base64.DEFAULT);

                        // An empty username means no account holds this email, so the reduced
                        // registration form opens with the email and derived password. Otherwise
                        // the existing account is logged into.
                        if (username.isEmpty()) {
                            // No user registered in the server
                            RegisterUserReduced registerUserReduced = new RegisterUserReduced();
                            Bundle bundle = new Bundle();
                            bundle.putString("email", email);
                            bundle.putString("pass", password);
                            registerUserReduced.setArguments(bundle);

                            FragmentTransaction transaction = mainFM.beginTransaction();
                            transaction.replace(R.id.main_container, registerUserReduced, "fragmentRegisterFacebook");
                            // replace is committed without addToBackStack, so back does not return
                            // to this login screen through this transaction.
                            transaction.commit();
                        } else {
                            // Check the login
                            checkLoginFB(username);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast needs an attached activity, while the log and the dialog dismissal run
                // either way.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                Log.i("Facebook", "error: " + error.toString());

                // Close loading dialog
                if (dialog != null && dialog.isVisible()) dialog.dismiss();
            }

        });

// Retry policies
        jsObjRequest.setRetryPolicy(new RetryPolicy() {
                                        // Each attempt waits 7500 ms. retry rethrows the error, so
                                        // Volley gives up after the first failure and the reported
                                        // retry count of 1 never leads to a second attempt.
                                        @Override
                                        public int getCurrentTimeout() {
                                            return 7500;
                                        }

                                        @Override
                                        public int getCurrentRetryCount() {
                                            return 1;
                                        }

                                        @Override
                                        public void retry(VolleyError error) throws VolleyError {
                                            throw error;
                                        }
                                    }
        );

        // Add the request
        requestQueue.add(jsObjRequest);

    }

    /**
     * Logs into an existing account found by checkEmailInServer. It expects password and loginType
     * to be set already, and username here is the account name the server reported, which shadows
     * the field of the same name inside the callbacks.
     */
    public void checkLoginFB(String username) {
        Map<String, String> params = new HashMap<>();

        params.put("userid", username);
        params.put("password", password);
        params.put("lang", Utils.getLang(getActivity()));
        params.put("loginType", loginType);
        // The package name tells the server which app is calling.
        params.put("AppId", getActivity().getPackageName());

        // Show loading dialog
        dialog = new ProgressDialog();
        // Replaces the dialog reference left by checkEmailInServer, which was dismissed in its
        // response handler before this call.
        dialog.show(mainFM, "loginDialog");

        // Request Volley
        VolleyRequestHelper jsObjRequest = new VolleyRequestHelper(
                Request.Method.POST,
                "https://data.appservice.example/users/loginUserFB.php",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Close loading dialog
                        if (dialog != null && dialog.isVisible()) dialog.dismiss();

                        String result = "";

                        try {
                            result = response.getString("result");

                            if (result.equals("success")) {
                                // Only the field takes the server's name. The bare username used
                                // below still refers to this method's parameter.
                                LoginUser.this.username = response.getString("username");

                                // commit writes synchronously, so the main activity started below
                                // already sees the new session values.
                                SharedPreferences.Editor edit = SharedPreferencesHelper.getInstance(context).getEditor();
                                edit.putString("username", username);
                                edit.putString("sessionid", response.getString("sessionid"));
                                edit.putString("fullname", response.getString("fullname"));
                                edit.putString("pass", password);
                                edit.commit();

                                // Keep a custom avatar the user already has
                                if (new File(StorageHelper.getInternalStorageDirectory(context) + "/avatar_" + LoginUser.this.username + ".jpg").exists()) {
                                    // Clearing the URL makes the empty check below skip both the
                                    // download and the upload.
                                    Globalvariables.setFacebookAvatarUrl("");
                                }
                                // Perform avatar upload
                                if (!Globalvariables.getFacebookAvatarUrl().isEmpty()) {
                                    // Avatar is being uploaded in background
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Runs on its own thread because it downloads the
                                            // image. The bitmap is saved as avatar_<username>.jpg
                                            // in internal storage, and that path is queued for
                                            // upload with a seconds timestamp as the last
                                            // argument.
                                            Bitmap avatarBitmap = PhotoHelper.getBitmapFromUrlImage(Globalvariables.getFacebookAvatarUrl());
                                            PhotoHelper.guardarImatgePerfil(avatarBitmap, StorageHelper.getInternalStorageDirectory(context), "/avatar_" + username + ".jpg");


                                            // Operation params
                                            HashMap<String, String> params = new HashMap<String, String>();
                                            params.put("path", StorageHelper.getInternalStorageDirectory(context) + "/avatar_" + username + ".jpg");

                                            // Upload the avatar in background
                                            UploadQueue.getInstance().addOperation(activity, "avatar", params, (System.currentTimeMillis() / 1000L) + "");
                                        }
                                    }).start();

                                }

                                // The push registration id, if one was stored, is sent on a
                                // background thread and is not awaited before navigation.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String registrationId = SharedPreferencesHelper.getInstance(context).getString("registration_id", "");
                                        if (registrationId != null && !registrationId.isEmpty()) {
                                            HTTPFunctions.sendRegistrationIdToBackend(registrationId, context);
                                        }
                                    }
                                }).start();


                                try {
                                    final String usernameFinal = response.getString("username");
                                    // Navigation happens only when the server's username equals
                                    // the name passed in. Otherwise the session is saved but the
                                    // screen stays.
                                    if (username.equals(usernameFinal)) {

                                        // The back stack is cleared and finishAffinity closes this
                                        // task's activities, so back from the profile view cannot
                                        // reach the login screen.
                                        clearBackStack();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isContentLocal", true);
                                        bundle.putBoolean("isProfileView", true); // Go to the profile main

                                        Intent intent = Utils.goToMainActivity(getActivity(), res);
                                        intent.putExtras(bundle);
                                        startActivity(intent);

                                        getActivity().finishAffinity();

                                        DataBaseHelperAppData.getInstance(activity.getApplicationContext()).getMetadataInfo(activity.getApplicationContext());


                                        // The usage conditions activity starts after the main
                                        // activity when the global flag asks for it, so it opens
                                        // on top.
                                        if (Globalvariables.isMustShowBratadexUsageConditions()) {
                                            Intent usageCondIntent = new Intent(activity, UsageConditionsBratadexActivity.class);
                                            startActivity(usageCondIntent);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (result.equals("error")) {
                                // There was an error
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                // A result of "error" gets a modal alert whose OK button only
                                // closes it. Any other result value shows nothing.
                                builder.setTitle(R.string.lru_alerttitle);
                                builder.setMessage(getString(R.string.LERR_LOGINERROR));
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.show();
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same handling as the email check: a toast when attached, a log line, then
                // dismissal of the loading dialog.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                Log.i("Facebook", "error: " + error.toString());

                // Close loading dialog
                if (dialog != null && dialog.isVisible()) dialog.dismiss();
            }

        });

// Retry policies
        jsObjRequest.setRetryPolicy(new RetryPolicy() {
                                        // Same single-attempt policy as the email check, 7500 ms
                                        // with no retry.
                                        @Override
                                        public int getCurrentTimeout() {
                                            return 7500;
                                        }

                                        @Override
                                        public int getCurrentRetryCount() {
                                            return 1;
                                        }

                                        @Override
                                        public void retry(VolleyError error) throws VolleyError {
                                            throw error;
                                        }
                                    }
        );

        // Add the request
        requestQueue.add(jsObjRequest);

    }


    /**
     * Posts the typed credentials on a background thread. On success it saves the session and
     * sends the push id there, then navigates in onPostExecute. On failure it maps the server
     * message onto the username or password wrapper.
     */
    protected void checkLogin() {

        new AsyncTask<Integer, Integer, Boolean>() {
            JSONObject jsonCHECKLOGIN;
            // Field initialisers run when the task object is created in checkLogin, so the
            // language is read on the UI thread before doInBackground starts.
            String lang = Utils.getLang(getActivity());
            ProgressDialog dialogCarrega;


            @Override
            protected void onPreExecute() {
                //mostrem al dialeg que l'activity s'esta executant
                dialogCarrega = new ProgressDialog();
                dialogCarrega.show(mainFM, "fragment_edit_name");
            }

            @Override
            protected Boolean doInBackground(Integer... integers) {
                // Raises the priority of the worker thread that runs this task.
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                ContentValues args = new ContentValues();
                args.put("userid", username);
                args.put("password", password);
                args.put("lang", lang);
                args.put("login_source", loginType);
                args.put("AppId", getActivity().getPackageName());
                // The request blocks this worker thread. A null result, for example with no
                // response, skips everything and leaves onPostExecute to just close the dialog.
                jsonCHECKLOGIN = HTTPFunctions.makePostUrlRequestJsonObject("https://data.appservice.example/users/loginUserFB.php", args, getActivity(),false);

                if (jsonCHECKLOGIN != null) {
                    try {
                        String result = jsonCHECKLOGIN.getString("result");
                        if (result.equals("success")) {
                            // Writes the shared field from the worker thread. The field now holds
                            // the server's spelling of the name.
                            username = jsonCHECKLOGIN.getString("username");

                            // Login Preferences
                            SharedPreferences.Editor edit = SharedPreferencesHelper.getInstance(context).getEditor();
                            edit.putString("username", username);
                            edit.putString("sessionid", jsonCHECKLOGIN.getString("sessionid"));
                            edit.putString("fullname", jsonCHECKLOGIN.getString("fullname"));
                            edit.putString("pass", password);
                            edit.commit();

                            // Enviar el registration key al servidor
                            String registrationId = SharedPreferencesHelper.getInstance(context).getString("registration_id", "");
                            // The push id is sent on this same worker thread, so onPostExecute
                            // runs only after that call returns.
                            if (registrationId != null && !registrationId.isEmpty()) {
                                HTTPFunctions.sendRegistrationIdToBackend(registrationId, context);
                            }


                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {

                //avisem que pot continuar executant-se l'activity
                if (dialogCarrega != null) {
                    // dismissAllowingStateLoss lets the dialog close even if the fragment state
                    // has already been saved.
                    dialogCarrega.dismissAllowingStateLoss();
                }

                if (jsonCHECKLOGIN != null) {
                    try {
                        // The result is read again here because doInBackground cannot touch views,
                        // and the UI reaction must run on the main thread.
                        String result = jsonCHECKLOGIN.getString("result");
                        if (result.equals("success")) {
                            // Clears a leftover username error from an earlier attempt before
                            // leaving the screen.
                            usernameWrapper.setError(null);

                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isContentLocal", true);
                            bundle.putBoolean("isProfileView", true); // Go to the profile main

                            // Same landing as the Facebook path: profile view of the main
                            // activity, with isContentLocal set. finishAffinity then closes the
                            // login task.
                            Intent intent = Utils.goToMainActivity(getActivity(), res);
                            intent.putExtras(bundle);
                            startActivity(intent);

                            getActivity().finishAffinity();

                            DataBaseHelperAppData.getInstance(activity.getApplicationContext()).getMetadataInfo(activity.getApplicationContext());

                            // show the bratadex user condition if necessary
                            if (Globalvariables.isMustShowBratadexUsageConditions()) {
                                Intent usageCondIntent = new Intent(activity, UsageConditionsBratadexActivity.class);
                                startActivity(usageCondIntent);
                            }

                        } else {
                            // Errors
                            if (result.equals("error")) {
                                // Each known message marks one wrapper and clears the other, so
                                // only one error shows at a time. An unknown message puts the
                                // generic title on the username wrapper. A result other than
                                // success or error leaves both wrappers unchanged.
                                String message = jsonCHECKLOGIN.getString("message");
                                if (message.equals("nouserid")) {
                                    String strMsg = getString(R.string.ALERT_NOUSER);
                                    usernameWrapper.setError(strMsg + "");
                                    passwordWrapper.setError(null);
                                } else if (message.equals("nopassword")) {
                                    String strMsg = getString(R.string.LERR_NOPASSWORD);
                                    passwordWrapper.setError(strMsg);
                                    usernameWrapper.setError(null);
                                } else if (message.equals("usernotfound")) {
                                    String strMsg = getString(R.string.LERR_USERNOTFOUND);
                                    usernameWrapper.setError(strMsg + "");
                                    passwordWrapper.setError(null);
                                } else if (message.equals("wrongpassword")) {
                                    String strMsg = getString(R.string.LERR_WRONGPASSWORD);
                                    passwordWrapper.setError(strMsg + "");

                                    usernameWrapper.setError(null);
                                } else {
                                    String strMsg = getString(R.string.lru_alerttitle);
                                    usernameWrapper.setError(strMsg + "");
                                    passwordWrapper.setError(null);
                                }
                            }
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }.execute();

    }

    /**
     * Accepts names of 4 to 31 characters and clears the error, otherwise it sets the matching
     * message and returns false. For example, "abc" (3) is too short, "abcd" (4) passes and an
     * empty name counts as too short.
     */
    private boolean checkUsername(String username) {
        CharSequence strMsg;
        if (username.length() < 4) {
            strMsg = getText(R.string.ERR_USER_NAME_SHORT);
            usernameWrapper.setError(strMsg);
        } else if (username.length() > 31) {
            strMsg = getText(R.string.ERR_USER_NAME_LONG);
            usernameWrapper.setError(strMsg);
        } else {
            usernameWrapper.setError(null);
            return true;
        }
        return false;
    }

    /**
     * Adapts TextWatcher so that subclasses only implement validate. The other two callbacks are
     * final no-ops, so subclasses cannot react before or during a change.
     */
    public abstract class TextValidator implements TextWatcher {
        private final TextView textView;

        public TextValidator(TextView textView) {
            this.textView = textView;
        }


        public abstract void validate(TextView textView, String text);

        @Override
        public final void afterTextChanged(Editable s) {
            // Reads the whole current text from the bound view rather than from the Editable
            // argument, then hands it to validate after each change.
            String text = textView.getText().toString();
            validate(textView, text);
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            /* Don't care */
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            /* Don't care */
        }
    }

}
