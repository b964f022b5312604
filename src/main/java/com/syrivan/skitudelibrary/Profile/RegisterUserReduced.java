/*
 * Registers a new account from a username typed here plus the email and password passed in as
 * fragment arguments, then logs in with the same credentials. The user can first ask the server
 * whether the name is free. That check only changes an icon and a message, and does not block
 * registration. The register tap checks, in order, a non-empty username, connectivity and the
 * accepted-conditions box. It then posts the registration on an AsyncTask worker, adding profile
 * fields from the default preferences. On success it records the accepted conditions id and calls
 * checkLogin, which sends a Volley login. Both background paths read the R_*_value fields, so
 * those must be set before either runs.
 */
package com.syrivan.skitudelibrary.Profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.PhotoHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Helpers.StorageHelper;
import com.syrivan.skitudelibrary.Helpers.VolleyHelper;
import com.syrivan.skitudelibrary.Helpers.VolleyRequestHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.UploadQueue;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.WebviewGeneral;
import com.facebook.FacebookSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUserReduced extends BratadexFragment {

    /**
     * R_mail_value and R_pass_value are filled from the arguments when the view is created, and
     * R_user_value is re-read from the text field on every register tap. The registration task and
     * checkLogin both read these fields later, on other callbacks.
     */
    private String R_user_value = "", R_mail_value = "", R_pass_value = "", passwordValue;
    View view;
    Bundle bundle;
    /**
     * Progress dialog for the login request, kept as a field so the Volley success and error
     * listeners can dismiss it. The registration task keeps its own separate dialog with the same
     * name.
     */
    ProgressDialog dialogCarrega;
    private RequestQueue requestQueue;
    CheckBox checkBox;
    /**
     * Read by the registration task for the profile_settings_* values, so it has to be loaded
     * before any register tap.
     */
    SharedPreferences defaultSharedPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded in onCreate, which runs before onCreateView, so it is ready by the time the
        // listeners are attached.
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        final LinearLayout conditionsLayout;
        //Inflem la view
        view = inflater.inflate(R.layout.register_user_reduced, container, false);

        //Obtenim els arguments
        bundle = this.getArguments();

        //Posem el títol de l'activitat
        getActivity().setTitle(getString(R.string.LAB_MYSKITUDE));

        //Obtenim les dades
        R_mail_value = bundle.getString("email");
        // Both values come from the arguments bundle. If the fragment has no arguments this line
        // throws. A missing key gives null, which is then sent to the server as is.
        R_pass_value = bundle.getString("pass");

        // Shared queue from VolleyHelper; checkLogin adds its request to it. start() is called
        // again each time the view is created.
        requestQueue = VolleyHelper.getInstance().getRequestQueue();
        requestQueue.start();

        checkBox = (CheckBox) view.findViewById(R.id.checkBoxCondicions);
        conditionsLayout = (LinearLayout) view.findViewById(R.id.layout_conditions);
        // When the legal_name resource matches this one value, the conditions row is hidden and
        // the box is pre-checked. The register tap then passes the acceptance check without any
        // action from the user.
        if (res.getString(R.string.legal_name).equals("Grandvalira")) {
            conditionsLayout.setVisibility(View.GONE);
            checkBox.setError(null);
            checkBox.setChecked(true);
        }

        //Listener
        LinearLayout checkavail = (LinearLayout) view.findViewById(R.id.check_avail_button);
        checkavail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EditText username = (EditText) view.findViewById(R.id.R_user);
                String username_value = username.getText().toString().trim();

                // Only trimmed names longer than three characters are checked. For example, "abc"
                // (3) shows the too-short toast and sends nothing, while "abcd" (4) starts the
                // server check.
                if (username_value.length() > 3) {

                    // Returns at once; the answer later only updates the availability icon and
                    // text next to the field.
                    checkUserInServer(username_value);

                } else {

                    Toast.makeText(getActivity(), getString(R.string.ERR_NAME_SHORT), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Looks up the same checkbox view the field already holds, so this only assigns it again
        // before the listener is attached.
        checkBox = (CheckBox) view.findViewById(R.id.checkBoxCondicions);
        // Clears the error that a rejected register tap puts on the box as soon as it is ticked.
        // Unticking changes nothing.
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //Si l'usuari posa el check de confirmacio, borrem el error del check
                if (checkBox.isChecked())
                    checkBox.setError(null);
            }
        });

        //Button listener
        LinearLayout button = (LinearLayout) view.findViewById(R.id.register_button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EditText R_userName = (EditText) view.findViewById(R.id.R_user);

                // Stored in the field rather than a local, because the background registration and
                // checkLogin read R_user_value after this listener returns.
                R_user_value = R_userName.getText().toString().trim();

                //Si el nom d'usuari no es buit...
                if (!R_user_value.isEmpty()) {

                    // Each failed precondition shows its own dialog and stops there. The server is
                    // only contacted when the name is non-empty, there is a connection and the box
                    // is ticked.
                    if (Utils.isInternetActive(getActivity())) {

                        if (checkBox.isChecked()) {

                            // The registration runs on the AsyncTask worker. The dialog and the
                            // parsed response are fields of the task so that onPostExecute, on the
                            // main thread, can use them.
                            new AsyncTask<Integer, Integer, Boolean>() {

                                ProgressDialog dialogCarrega;
                                JSONObject jsonRegister = null;

                                @Override
                                protected void onPreExecute() {

                                    dialogCarrega = new ProgressDialog();
                                    dialogCarrega.show(mainFM, "fragment_edit_name");
                                }

                                @Override
                                protected Boolean doInBackground(Integer... params) {

                                    Activity activity = getActivity();

                                    // If the fragment is already detached, no request is made and
                                    // jsonRegister stays null. onPostExecute then treats this as a
                                    // failure and picks the unexpected-error alert.
                                    if (activity != null) {

                                        ContentValues params_http = new ContentValues();
                                        params_http.put("username", R_user_value);
                                        params_http.put("email", R_mail_value);
                                        params_http.put("password", R_pass_value);
                                        params_http.put("AppId", String.valueOf(Globalvariables.getIdResort()));
                                        params_http.put("AppIdCorrect", getActivity().getPackageName());
                                        params_http.put("groups", "1,1");
                                        params_http.put("lang", Utils.getLang(activity));
                                        // These profile values are read from the default
                                        // preferences and sent as empty strings when they have
                                        // never been set.
                                        params_http.put("name", defaultSharedPrefs.getString("profile_settings_name", ""));
                                        params_http.put("surname", defaultSharedPrefs.getString("profile_settings_surname", ""));
                                        params_http.put("gender", defaultSharedPrefs.getString("profile_settings_gender", ""));
                                        params_http.put("birthday", defaultSharedPrefs.getString("profile_settings_birthday", ""));

                                        //Log sense la password
                                        ContentValues logged_params = new ContentValues(params_http);
                                        // Only the copy loses the password, and the copy is what
                                        // gets logged; params_http keeps it for the request
                                        // itself.
                                        logged_params.remove("password");
                                        Log.i("tram", "Params: " + logged_params.toString());

                                        String url = "https://data.service.example/users/registerUser.php?";
                                        // Called on the worker because it returns the parsed
                                        // response synchronously, which would otherwise hold up
                                        // the main thread.
                                        jsonRegister = HTTPFunctions.makePostUrlRequestJsonObjectRegister(url, params_http, activity, false);
                                    }

                                    return true;
                                }

                                @Override
                                protected void onPostExecute(Boolean aBoolean) {

                                    // The state-loss tolerant dismissal lets the task finish after
                                    // the activity has saved its state without throwing.
                                    dialogCarrega.dismissAllowingStateLoss();

                                    String result = "";
                                    String message = "";

                                    // A null response throws NullPointerException and a missing
                                    // key throws JSONException. Both are caught, so result and
                                    // message stay empty strings and control falls to the failure
                                    // branch.
                                    try {

                                        result = jsonRegister.getString("result");
                                        message = jsonRegister.getString("message");

                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }

                                    if (result.equals("success")) {

                                        //Store the accepted bratadex usage conditions id
                                        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context);
                                        SharedPreferences.Editor editor = sharedPreferencesHelper.getEditor();
                                        // Stores the id of the conditions the user just accepted,
                                        // and the line below clears the global must-show flag for
                                        // the running process.
                                        editor.putString("usageConditionsBratadexId", Globalvariables.getBratadexUsageConditionsId());
                                        editor.apply();

                                        Globalvariables.setMustShowBratadexUsageConditions(false);

                                        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);
                                        // id_certificados defaults to "1" when it is absent. Only
                                        // the exact value "16" selects the first login type, and
                                        // every other value, including the default, selects the
                                        // second.
                                        String id_certificados = prefs.getString("id_certificados", "1");

                                        if (id_certificados.equals("16"))
                                            checkLogin("grandvalira");
                                        else
                                            checkLogin("facebook");

                                    } else {

                                        ///Avisem
                                        if (isFragmentActive) {

                                            // The alert is shown only while isFragmentActive is
                                            // set; a failure that arrives after the fragment has
                                            // gone produces no feedback.
                                            int alertString;

                                            // Maps the server's message codes to string resources.
                                            // An empty or unknown code, such as after a null
                                            // response, falls through to MSG_ALERT_UNEXPECTED.
                                            if (message.equals("nousername"))
                                                alertString = R.string.MSG_ALERT_NOUSERNAME;
                                            else if (message.equals("noname"))
                                                alertString = R.string.MSG_ALERT_NONAME;
                                            else if (message.equals("noemail"))
                                                alertString = R.string.MSG_ALERT_NOEMAIL;
                                            else if (message.equals("nopassword"))
                                                alertString = R.string.MSG_ALERT_NOPASSWORD;
                                            else if (message.equals("emailnomatch"))
                                                alertString = R.string.MSG_ALERT_EMAILNOMATCH;
                                            else if (message.equals("passwordnomatch"))
                                                alertString = R.string.MSG_ALERT_PASSWORDNOMATCH;
                                            else if (message.equals("alreadyexistsemail"))
                                                alertString = R.string.ERR_EMAIL_ALREADY_EXISTS;
                                            else if (message.equals("alreadyexistsusername"))
                                                alertString = R.string.ERR_USER_NAME_ALREADY_EXISTS;
                                            else
                                                alertString = R.string.MSG_ALERT_UNEXPECTED;

                                            showAlertDialog(0, alertString, R.string.LAB_OK, 0, true);
                                        }
                                    }
                                }
                            }.execute();

                        } else {

                            // Besides the dialog, the box itself gets an error; the checkbox
                            // listener above clears it once the box is ticked.
                            showAlertDialog(0, R.string.MSG_REGISTRY_CONDITIONS_NOT_ACCEPTED, R.string.LAB_OK, 0, true);
                            checkBox.setError(getString(R.string.MSG_REGISTRY_CONDITIONS_NOT_ACCEPTED));
                        }

                    } else {

                        showAlertDialog(0, R.string.ERR_NO_INTERNET_REGISTER, R.string.LAB_OK, 0, true);
                    }

                } else {

                    //Si no ha proporcionat el nom, mostrem un missatge d'error
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // An empty username uses a plain AlertDialog whose OK button only closes it,
                    // unlike the other failures, which go through showAlertDialog.
                    builder.setTitle(R.string.lru_alerttitle);
                    builder.setMessage(getString(R.string.rue_user) + " \n");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            }
        });

        TextView usagePolicyTextView = (TextView) view.findViewById(R.id.textView_usagepolicy);
        SpannableString content = new SpannableString(getString(R.string.LAB_BRATADEX_CONDITIONS));
        // The span covers the whole label, from index 0 to its length, underlining it so it reads
        // as a link.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        usagePolicyTextView.setText(content);
        usagePolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WebviewGeneral isw = new WebviewGeneral();
                Bundle bundle = new Bundle();
                // The URL comes from getPolicy, and the title resource depends on the legal_name
                // string.
                bundle.putString("url", getPolicy());
                if (getString(R.string.legal_name).equals("Bratadex"))
                    bundle.putString("title", getActivity().getResources().getString(R.string.LAB_SETTINGS_ITEM_LEGAL_BRATADEX));
                else
                    bundle.putString("title", getActivity().getResources().getString(R.string.LAB_SETTINGS_ITEM_LEGAL_APP));

                FragmentTransaction ft = mainFM.beginTransaction();
                isw.setArguments(bundle);
                // Replaces this screen in main_container and adds it to the back stack, so Back
                // returns to the filled-in registration form.
                ft.replace(R.id.main_container, isw);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        return view;
    }

    /**
     * Treats the stored usageConditionsBratadexURL as a format pattern and fills in the language
     * code. For example, a stored "terms_%s" with language "ca" gives "terms_ca". With nothing
     * stored the pattern is "" and so is the result.
     */
    public String getPolicy() {
        String lang = Utils.getLang(FacebookSdk.getApplicationContext());
        String url = SharedPreferencesHelper.getInstance(context).getString("usageConditionsBratadexURL", "");
        url = String.format(url, lang);
        return url;
    }

    /**
     * Starts the check and returns the username it was given straight away; the server's answer is
     * only handled later in onPostExecute.
     */
    private String checkUserInServer(final String username_value) {

        new AsyncTask<Integer, Integer, Boolean>() {

            JSONObject checkUserName;

            @Override
            protected Boolean doInBackground(Integer... params) {

                ContentValues params_http = new ContentValues();
                params_http.put("username", username_value);

                SharedPreferencesHelper Helper = SharedPreferencesHelper.getInstance(context);
                String username_logged = Helper.getString("username", "");
                // When someone is already logged in, their stored username is sent Base64-encoded
                // as userlogged. NO_WRAP keeps it on one line, so for example "abc" is sent as
                // "YWJj".
                if (!username_logged.isEmpty()) {
                    //Base64 encode
                    String encoded_user = Base64.encodeToString(username_logged.getBytes(), Base64.NO_WRAP);
                    params_http.put("userlogged", encoded_user);
                }

                String url = "https://data.service.example/users/checkUser.php";
                checkUserName = HTTPFunctions.makePostUrlRequestJsonObject(url, params_http, getActivity(), false);

                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {

                // Nothing is updated if the fragment is no longer active or the request returned
                // null.
                if (isFragmentActive && checkUserName != null) {

                    try {

                        String result = checkUserName.getString("result");
                        ImageView iv_username = (ImageView) view.findViewById(R.id.ImageViewUsername);
                        TextView tv_usernamenotAv = (TextView) view.findViewById(R.id.usernotavailable);

                        // Only the result "error" marks the name as taken. Any other value shows
                        // the available icon and clears the message text.
                        if (result.equals("error")) {

                            showAlertDialog(0, R.string.ERR_USER_NAME_ALREADY_EXISTS, R.string.LAB_OK, 0, true);
                            iv_username.setImageResource(R.drawable.icon_error);
                            tv_usernamenotAv.setText(R.string.ERR_USER_NAME_ALREADY_EXISTS);

                        } else {
                            iv_username.setImageResource(R.drawable.icon_available);
                            tv_usernamenotAv.setText("");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();


        return username_value;
    }

    /**
     * Logs in straight after a successful registration, using the username and password held in
     * the fields plus the given login type. A "success" reply opens the main activity, and an
     * "error" reply falls back to the LoginUser screen.
     */
    protected void checkLogin(final String loginType) {

        dialogCarrega = new ProgressDialog();
        dialogCarrega.show(mainFM, "fragment_dialog");

        Map<String, String> params = new HashMap<>();
        params.put("userid", R_user_value);
        params.put("password", R_pass_value);
        params.put("lang", Utils.getLang(getActivity()));
        params.put("loginType", loginType);
        params.put("AppId", getActivity().getPackageName());

        String url = "https://data.service.example/users/loginUserFB.php";
        VolleyRequestHelper jsrequest = new VolleyRequestHelper(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

            // Held in the listener so the avatar thread started below can build the file name from
            // the username returned by the server.
            String username = "";

            @Override
            public void onResponse(JSONObject response) {

                //Llegim la resposta que ens ha enviat el servidor web
                String resultat = "";

                // Dismissed only if the dialog was actually added, so a dialog that never got
                // shown is left untouched.
                if (dialogCarrega != null) {
                    if (dialogCarrega.isAdded()) {
                        dialogCarrega.dismissAllowingStateLoss();
                    }
                }

                try {
                    //Obtenim el resultat de la comprovacio
                    resultat = response.getString("result");

                    //Si s'ha pogut fer login correctament
                    if (resultat.equals("success")) {

                        //Obtenim l'username
                        username = response.getString("username");

                        //Guardem l'username i el sessionid
                        SharedPreferencesHelper Helper = SharedPreferencesHelper.getInstance(getActivity().getApplicationContext());

                        SharedPreferences.Editor edit = Helper.getEditor();
                        // Session values are written with commit(), which saves synchronously, so
                        // they are stored before the main activity is started below. The
                        // registration password is saved with them.
                        edit.putString("username", username);
                        edit.putString("sessionid", response.getString("sessionid"));
                        edit.putString("fullname", response.getString("fullname"));
                        edit.putString("pass", R_pass_value);
                        edit.commit();

                        //If comes with Avatar, then upload
                        if (!Globalvariables.getFacebookAvatarUrl().isEmpty()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap myBitmap = PhotoHelper.getBitmapFromUrlImage(Globalvariables.getFacebookAvatarUrl());
                                    if (myBitmap != null) {
                                        PhotoHelper.guardarImatgePerfil(myBitmap, StorageHelper.getInternalStorageDirectory(context), "/avatar_" + username + ".jpg");

                                        HashMap parametres = new HashMap();
                                        parametres.put("path", StorageHelper.getInternalStorageDirectory(context) + "/avatar_" + username + ".jpg");

                                        //Afegim la foto a la cua de pujada
                                        UploadQueue uq = UploadQueue.getInstance();
                                        uq.addOperation(activity, "avatar", parametres, "" + (System.currentTimeMillis() / 1000L));
                                    }
                                }
                            }).start();
                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //Get the shared prefs Helper
                                SharedPreferencesHelper Helper = SharedPreferencesHelper.getInstance(context);
                                String registration_id = Helper.getString("registration_id", "");
                                // The stored registration id is sent to the backend only when one
                                // is present and non-empty.
                                if (registration_id != null && !registration_id.isEmpty())
                                    HTTPFunctions.sendRegistrationIdToBackend(registration_id, context);
                            }
                        }).start();


                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isContentLocal", true);
                        bundle.putBoolean("isProfileView", true);

                        Intent intent = Utils.goToMainActivity(getActivity(), getResources());
                        intent.putExtras(bundle);
                        startActivity(intent);

                        // finishAffinity closes this activity and the ones below it in the task,
                        // so Back from the main activity does not return to registration.
                        getActivity().finishAffinity();

                    } else if (resultat.equals("error")) {


                        // After a successful registration, a login "error" still shows the
                        // registration-ok toast and swaps in LoginUser without a back-stack entry.
                        // Any other result does nothing beyond dismissing the dialog.
                        if (isFragmentActive) {
                            Toast.makeText(getActivity(), getString(R.string.MSG_REGISTER_OK), Toast.LENGTH_SHORT).show();
                            LoginUser isw = new LoginUser();

                            final FragmentTransaction ftTransaction = mainFM.beginTransaction();
                            ftTransaction.replace(R.id.main_container, isw);
                            ftTransaction.commitAllowingStateLoss();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {

                // On a request failure the dialog is dismissed only while the fragment is active.
                // The user sees no message; the error is only logged.
                if (isFragmentActive) {
                    if (dialogCarrega != null)
                        dialogCarrega.dismiss();
                }

                Log.i("Facebook", "error: " + error.toString());
            }
        });

        // Sets a 7.5 second timeout. retry() rethrows the error it is given, so Volley stops at
        // the first failure instead of retrying.
        jsrequest.setRetryPolicy(new RetryPolicy() {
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

        // Adding the request to the queue started in onCreateView sends it; one of the two
        // listeners above runs when it completes.
        requestQueue.add(jsrequest);
    }
}
