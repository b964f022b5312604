/*
 * Runs the welcome screen, which shows a paged intro and offers three ways in: this app's own
 * login, its own registration, or a Facebook login. The Facebook path is a chain of asynchronous
 * callbacks. The LoginButton result comes back through onActivityResult to the callback manager,
 * which starts a Graph "me" request. That request stores the profile fields in the default
 * preferences and hands the email to checkEmailInServer. That method then opens a reduced
 * registration screen, or it calls checkLoginFB, which stores the session, starts background
 * avatar and registration-id work, and restarts the main activity. The loginType, password and
 * dialog fields carry state from checkEmailInServer into checkLoginFB, so checkLoginFB relies on
 * checkEmailInServer having run first.
 */
package com.syrivan.skitudelibrary.Profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.PhotoHelper;
import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Helpers.StorageHelper;
import com.syrivan.skitudelibrary.Helpers.VolleyHelper;
import com.syrivan.skitudelibrary.Helpers.VolleyRequestHelper;
import com.syrivan.skitudelibrary.Profile.MyBratadex.RegisterMyBratadex;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.UsageConditions.UsageConditionsBratadexActivity;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.UploadQueue;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.ViewPagerIndicator.CirclePageIndicator;
import com.syrivan.skitudelibrary.Welcome.WelcomePagerAdapter;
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
 * Pantalla de registro o login
 */
public class WelcomeBratadex extends BratadexFragment{
    /**
     * Assigned from getResources() in onCreateView.
     */
    public Resources resources;
    private String TAG = "LoginUser";
    /**
     * Set to "facebook" by checkEmailInServer just before checkLoginFB sends it as the loginType
     * parameter.
     */
    protected String loginType = "";
    protected String email = "";
    /**
     * Filled from the login response in checkLoginFB and then used to build the per-user avatar
     * file name "avatar_<username>.jpg".
     */
    protected String username = ""; //Var used to store the username from the server
    /**
     * Holds the Base64 of the Facebook id, encoded with Base64.DEFAULT, which wraps lines and ends
     * with a newline, unlike the NO_WRAP encoding used for userlogged. The same string is sent to
     * the server and stored under "pass".
     */
    protected String password = "";
    SharedPreferences defaultSharedPrefs;
    /**
     * Shared by both network calls: each call replaces it with a new dialog, and each listener
     * dismisses it only if it is still visible.
     */
    ProgressDialog dialog;
    LoginButton authButton;
    /**
     * Created in onCreateView and fed by onActivityResult; without it the Facebook callback
     * registered below would never run.
     */
    private CallbackManager callbackManager;
    /**
     * Fragment arguments; only the "loginEnabled" flag is read, defaulting to true when absent.
     */
    Bundle bundle;
    private RequestQueue requestQueue;
    View view;
    private VolleyHelper volleyHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both server requests in this class go onto this single shared queue.
        volleyHelper = VolleyHelper.getInstance();
        requestQueue = volleyHelper.getRequestQueue();

        // Default preferences hold the Facebook profile fields that checkLoginFB later posts to
        // the server.
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        bundle = getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        view =  inflater.inflate(R.layout.my_bratadex, container, false);
        ViewPager viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        // Paged intro whose position is tracked by the circle indicator bound just below.
        viewpager.setAdapter(new WelcomePagerAdapter(getActivity()));
        CirclePageIndicator mIndicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
        mIndicator.setViewPager(viewpager);

        Button btn_login = (Button) view.findViewById(R.id.button_login_bratadex);
        Button btn_register = (Button) view.findViewById(R.id.button_register_bratadex);
        Button btn_start = (Button) view.findViewById(R.id.button_start);
        authButton = (LoginButton) view.findViewById(R.id.authButton);
        // The LoginButton needs a support Fragment, while this class is a native one. The wrapper
        // lets the login activity be launched from, and report back to, this fragment's own
        // onActivityResult.
        authButton.setFragment(new NativeFragmentWrapper(this));
        // Without "email" the Graph response has no email and the server check is skipped;
        // "user_birthday" feeds the birthday field stored below.
        authButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday"));

        callbackManager = CallbackManager.Factory.create();
        resources = getResources();
        getActivity().setTitle(getString(R.string.LAB_MYSKITUDE));

        // Runs after the Facebook login activity returns through onActivityResult and
        // callbackManager.
        authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                    // A successful login only yields a token; the profile itself comes from the
                    // asynchronous Graph request built here.
                    Log.i("Facebook", "LoginResult" + loginResult.toString());
                    GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject me, GraphResponse response) {

                                    Log.i("Facebook", "response: " + response.toString());
                                    Log.i("Facebook", "me: " + me);

                                    // On a Graph error only a toast is shown: nothing is stored
                                    // and no server call is made.
                                    if (response.getError() != null){

                                        Toast.makeText(getActivity(), response.getError().toString(), Toast.LENGTH_SHORT).show();

                                    }else {

                                        // optString gives "" when the key is missing, so a profile
                                        // without email never reaches checkEmailInServer.
                                        String email = me.optString("email");
                                        String facebookID = me.optString("id");
                                        String birthday = me.optString("birthday", "");

                                        // Reorders a slash date into day-month-year: "03/25/1990"
                                        // becomes "03-25-1990", splits into ["03","25","1990"] and
                                        // ends as "25-03-1990".
                                        String fixedBirthday = birthday.replaceAll("/", "-");

                                        String fixedBirthdayDayMonthYear[] = fixedBirthday.split("-");

                                        String finishedBirthDay = "";

                                                // Fewer than three parts, for example an empty or
                                                // year-only birthday, leaves finishedBirthDay as "".
                                                if (fixedBirthdayDayMonthYear.length >= 3) {
                                                    finishedBirthDay = fixedBirthdayDayMonthYear[1] + "-" + fixedBirthdayDayMonthYear[0] + "-" + fixedBirthdayDayMonthYear[2];
                                                }

                                                //Before download any new avatar
                                                if (me.has("picture"))
                                                {
                                                    // Only the exact string "true" (ignoring case)
                                                    // counts as a silhouette; a missing flag parses as
                                                    // false, so the picture URL is kept.
                                                    boolean isSilhouette = Boolean.parseBoolean(me.optJSONObject("picture").optJSONObject("data").optString("is_silhouette"));
                                                    if (isSilhouette){
                                                        //What we get is the default facebook avatar. No need to download it
                                                    }else{

                                                        //Whether the user already has a custom avatar is checked at login, once the username is known
                                                        Globalvariables.setFacebookAvatarUrl(me.optJSONObject("picture").optJSONObject("data").optString("url"));

                                                    }
                                                }


                                                //Save data sent from facebook
                                                SharedPreferences.Editor edit = defaultSharedPrefs.edit();
                                                // The first five of these keys are read back by
                                                // checkLoginFB and posted to the server, so they
                                                // must be written before that call.
                                                edit.putString("profile_settings_name", me.optString("first_name", ""));
                                                edit.putString("profile_settings_surname", me.optString("last_name", ""));
                                                edit.putString("profile_settings_gender", me.optString("gender", ""));
                                                edit.putString("profile_settings_birthday", finishedBirthDay);
                                                edit.putBoolean("profile_settings_sent", true);
                                                // Modification time is stored in seconds, not
                                                // milliseconds.
                                                edit.putLong("profile_settings_modified", System.currentTimeMillis()/1000);
                                                // commit writes synchronously, so the values are in
                                                // place before checkEmailInServer starts its
                                                // request.
                                                edit.commit();


                                                if (!email.isEmpty()){
                                                    try {
                                                        // Exceptions thrown while building or queuing the
                                                        // request are logged and swallowed; the user stays
                                                        // on this screen.
                                                        checkEmailInServer(email, facebookID);
                                                    }
                                                    catch (Exception e){
                                                        e.printStackTrace();
                                                    }

                                                }

                                                // Runs straight after the check is queued, so the
                                                // Facebook session is not kept; later steps rely
                                                // only on the id-derived password.
                                                LoginManager.getInstance().logOut();
                                            }


                                }
                            });
                    Bundle parameters = new Bundle();
                    // "picture.type(large)" makes the response carry picture.data.url and
                    // is_silhouette, which the avatar step above reads.
                    parameters.putString("fields", "name,email,first_name,last_name,gender,timezone,birthday,picture.type(large)");
                    request.setParameters(parameters);
                    // The request completes asynchronously, which is when the onCompleted body
                    // above runs.
                    request.executeAsync();


            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                Log.i("Facebook", "FacebookException" + exception);
            }
        });

        //If login is disabled, only the start button is shown
        if (bundle != null && !bundle.getBoolean("loginEnabled", true)){
            // With "loginEnabled" false, only the start button is left visible.
            btn_start.setVisibility(View.VISIBLE);
            btn_login.setVisibility(View.GONE);
            btn_register.setVisibility(View.GONE);
            authButton.setVisibility(View.GONE);
        }

        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Start simply leaves this screen by popping the back stack.
                popBackStack();
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                loginWithBratadex();
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                registerWithBratadex();
            }
        });


        return view;
    }

    public void registerWithBratadex(){
        RegisterMyBratadex register = new RegisterMyBratadex();
        // Adding the transaction to the back stack lets Back return to this welcome screen; the
        // same pattern is used for login.
        FragmentTransaction transaction2 = mainFM.beginTransaction();
        transaction2.replace(R.id.main_container, register);
        transaction2.addToBackStack(null);
        transaction2.commit();
    }

    public void loginWithBratadex(){

        // Opens the app's own login form in the main container.
        LoginUser login = new LoginUser();
        FragmentTransaction transaction2 = mainFM.beginTransaction();
        transaction2.replace(R.id.main_container, login);
        transaction2.addToBackStack(null);
        transaction2.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The icon is resized here, once the view from onCreateView exists, because authButton is
        // only assigned there.
        super.onActivityCreated(savedInstanceState);

         Drawable originalIcon = getResources().getDrawable(R.drawable.com_facebook_button_icon);
         // setCompoundDrawables uses the bounds as given, so the icon is scaled explicitly: a
         // 20×20 px icon becomes 29×29.
         originalIcon.setBounds(0, 0,
                 (int) (originalIcon.getIntrinsicWidth() * 1.45f),
                 (int) (originalIcon.getIntrinsicHeight() * 1.45f));
         authButton.setCompoundDrawables(originalIcon, null, null, null);
         authButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.fb_margin_override_textpadding));
         // The right padding is 0, and the other sides come from dimension resources.
         authButton.setPadding(
                getResources().getDimensionPixelSize(R.dimen.fb_margin_override_lr),
                getResources().getDimensionPixelSize(R.dimen.fb_margin_override_top),
                0,
                getResources().getDimensionPixelSize(R.dimen.fb_margin_override_bottom)
         );
    }

    @SuppressLint("ValidFragment")
    public class NativeFragmentWrapper extends Fragment {
        /**
         * Receives the results that the LoginButton routes through this wrapper.
         */
        private final android.app.Fragment nativeFragment;
        public NativeFragmentWrapper(android.app.Fragment fragment) {
            nativeFragment = fragment;
        }
        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            // The login activity is started from the real fragment, so its result arrives in the
            // outer onActivityResult.
            nativeFragment.startActivityForResult(intent, requestCode);
        }
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Forwards any result that reaches the wrapper to the real fragment.
            nativeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handing the result to callbackManager is what triggers the FacebookCallback's onSuccess,
        // onCancel or onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Login with facebook: First step, we check if there is already an account with this email (facebook email)
     */
    protected void checkEmailInServer(final String email, final String id){

        // Replaces any earlier dialog reference; the listeners dismiss whichever one this field
        // holds when they run.
        dialog = new ProgressDialog();
        dialog.show(mainFM, "loginDialog");

        //Setup of the email
        Map<String, String> params = new HashMap<String,String>();
        params.put("email", email);

        // The currently stored username, if any, is sent Base64-encoded with NO_WRAP as
        // "userlogged"; an empty username sends nothing.
        String userLogged = SharedPreferencesHelper.getInstance(context).getString("username", "");

        if (!userLogged.isEmpty()){
            params.put("userlogged", Base64.encodeToString(userLogged.getBytes(), Base64.NO_WRAP));
        }

        VolleyRequestHelper checkEmail = new VolleyRequestHelper(Request.Method.POST, "https://data.slopeapp.example/users/checkUser.php", params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {
                        // Ignores the response once the fragment is inactive, so no fragment
                        // transaction is attempted on a detached screen.
                        if (isFragmentActive) {
                            //Hide progress dialog from login

                            if (dialog != null) {
                                if (dialog.isVisible()){
                                    dialog.dismiss();
                                }
                            }

                            String result;
                            String message;
                            String username = "";

                            // Only "error" with "alreadyexistsemail" yields a username. "success"
                            // with "notexists", any other pair, or a missing key leaves username
                            // "" and leads to the registration branch.
                            try {
                                result = json.getString("result");
                                message = json.getString("message");

                                if (result.equals("success") && message.equals("notexists")){
                                    //Not exist, so we are going to register it
                                    username = "";

                                }
                                else if (result.equals("error") && message.equals("alreadyexistsemail")){
                                    username = json.getString("username");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Set before the branch, so both the registration screen and
                            // checkLoginFB receive the same loginType and password.
                            loginType = "facebook";
                            password = Base64.encodeToString(id.getBytes(), Base64.DEFAULT);


                            //Alreadyexist = no zero
                            if (username.isEmpty()){

                                // A new account gets the reduced registration form, prefilled with
                                // the email and the id-derived password and tagged
                                // "fragmentRegisterFacebook".
                                RegisterUserReduced reduced = new RegisterUserReduced();
                                Bundle bundle = new Bundle();
                                bundle.putString("email", email);
                                bundle.putString("pass", password);
                                reduced.setArguments(bundle);
                                FragmentTransaction transaction = mainFM.beginTransaction();
                                transaction.replace(R.id.main_container, reduced, "fragmentRegisterFacebook");
                                transaction.addToBackStack(null);
                                transaction.commit();

                            }
                            else{

                                // Extra profile data is pushed only while the flag under
                                // ProfileHelper.SENT_PREF is false.
                                if (!defaultSharedPrefs.getBoolean(ProfileHelper.SENT_PREF, false)){
                                    ProfileHelper.updateExtraInfo(WelcomeBratadex.this.username, defaultSharedPrefs, getActivity()); //Save facebook data
                                }
                                // An existing account logs in with the username the server
                                // returned.
                                checkLoginFB(username);

                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the success path, this runs whether or not the fragment is active; only
                // the toast is guarded by the getActivity() null check.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();

                if (dialog != null) {
                    if (dialog.isVisible()){
                        dialog.dismiss();
                    }
                }

            }
        });

        //Set retry policy
        checkEmail.setRetryPolicy(new RetryPolicy() {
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
        });
        requestQueue.add(checkEmail);
    }
    /**
     * Logs an existing account in with the Facebook credentials. Precondition: password and
     * loginType were set by checkEmailInServer, and the profile preferences were written by the
     * Graph callback.
     */
    public void checkLoginFB(final String usernameParam){
        //Descarregar JSON del portal
        Map<String, String> params = new HashMap<String,String>();
        params.put("userid", usernameParam);
        params.put("password", password);
        params.put("lang", Utils.getLang(getActivity()));
        params.put("loginType", loginType);
        params.put("AppId", getActivity().getPackageName());
        // The Facebook profile saved earlier is sent with the login, so the server gets the name,
        // surname, gender and day-month-year birthday.
        params.put("name", defaultSharedPrefs.getString("profile_settings_name", ""));
        params.put("surname", defaultSharedPrefs.getString("profile_settings_surname", ""));
        params.put("gender", defaultSharedPrefs.getString("profile_settings_gender", ""));
        params.put("birthday", defaultSharedPrefs.getString("profile_settings_birthday", ""));

        dialog = new ProgressDialog();
        dialog.show(mainFM, "loginDialog");

        VolleyRequestHelper jsObjRequest = new VolleyRequestHelper(Request.Method.POST,
                "https://data.slopeapp.example/users/loginUserFB.php", params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // Same guard as in checkEmailInServer: nothing is stored or shown if the fragment
                // has gone.
                if (isFragmentActive) {

                    if (dialog != null) {
                        if (dialog.isVisible()){
                            dialog.dismiss();
                        }
                    }

                    try {
                        //Obtenim els valors de la resposta del servidor
                        final String result = response.getString("result");


                        if (result.equals("success")) {
                            // Overwrites the field so that the avatar file name and the stored
                            // session both use the server's username.
                            username = response.getString("username");


                            SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance(context);
                            SharedPreferences.Editor editor = sp.getEditor();
                            // The session is kept in the helper's preferences: username,
                            // sessionid, fullname and the id-derived password.
                            editor.putString("username", username);
                            editor.putString("sessionid", response.getString("sessionid"));
                            editor.putString("fullname", response.getString("fullname"));
                            editor.putString("pass", password);
                            editor.commit();

                            //Keep a custom avatar the user already has
                            if (new File(StorageHelper.getInternalStorageDirectory(context) + "/avatar_" + username + ".jpg").exists()) {
                                Globalvariables.setFacebookAvatarUrl("");
                            }
                            //Upload the picture if register with facebook
                            if (!Globalvariables.getFacebookAvatarUrl().isEmpty()) {

                                // Network download and file writing run off the main thread: the
                                // bitmap is fetched, saved as the user's avatar, then queued for
                                // upload.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Bitmap facebookBitMapDownloads = null;

                                        facebookBitMapDownloads = PhotoHelper.getBitmapFromUrlImage(Globalvariables.getFacebookAvatarUrl());

                                        PhotoHelper.guardarImatgePerfil(facebookBitMapDownloads, StorageHelper.getInternalStorageDirectory(context), "/avatar_" + username + ".jpg");

                                        HashMap<String, String> paramsAvatarUpload = new HashMap<String, String>();
                                        paramsAvatarUpload.put("path", StorageHelper.getInternalStorageDirectory(context) + "/avatar_" + username + ".jpg");

                                        // The upload is keyed by the current time in seconds and
                                        // reads the file saved just above.
                                        UploadQueue.getInstance().addOperation(activity, "avatar", paramsAvatarUpload, ""+System.currentTimeMillis()/1000);

                                    }
                                }).start();

                            }



                            //Send registration ID only if there is one set
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on its own thread and sends the stored registration id
                                    // only when it is non-empty.
                                    String registrationID = SharedPreferencesHelper.getInstance(context)
                                            .getString("registration_id", "");
                                    if (registrationID != null && !registrationID.isEmpty()) {
                                        HTTPFunctions.sendRegistrationIdToBackend(registrationID, context);
                                    }
                                }
                            });
                            thread.start();


                            try {
                                if (username.equals(response.getString("username"))) {

                                    Bundle args = new Bundle();
                                    args.putBoolean("isContentLocal", true);
                                    args.putBoolean("isProfileView", true);
                                    // Starts the main activity in its profile view with local
                                    // content.
                                    Intent intent = Utils.goToMainActivity(getActivity(), getResources());
                                    intent.putExtras(args);
                                    startActivity(intent);
                                    // finishAffinity closes this activity and those below it with
                                    // the same affinity, so Back cannot return to the welcome
                                    // flow.
                                    getActivity().finishAffinity();
                                    // Loads app metadata after the main activity is started,
                                    // through the application context, since this activity is
                                    // finishing.
                                    DataBaseHelperAppData.getInstance(activity.getApplicationContext()).getMetadataInfo(activity.getApplicationContext());

                                    // When the global flag is set, the usage-conditions screen is
                                    // opened on top of the main activity.
                                    if (Globalvariables.isMustShowBratadexUsageConditions()) {
                                        Intent intent2 = new Intent(activity, UsageConditionsBratadexActivity.class);
                                        startActivity(intent2);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (result.equals("error")) {
                            // An "error" result shows a login-error alert with a single OK button;
                            // any other result value only dismisses the progress dialog.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setTitle(R.string.lru_alerttitle);

                            alertDialogBuilder
                                    .setMessage(getString(R.string.LERR_LOGINERROR))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Toasts the error only while an activity is attached, then dismisses the progress
                // dialog if visible.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();

                if (dialog != null) {
                    if (dialog.isVisible()){
                        dialog.dismiss();
                    }
                }

            }
        });

        //Policy
        jsObjRequest.setRetryPolicy(new RetryPolicy() {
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
        });

        // Access the RequestQueue through your singleton class.
        requestQueue.add(jsObjRequest);
    }


}
