/*
 * Shows the welcome screen of the personal account area: a pager of intro slides whose images
 * crossfade between two stacked image views, plus register, login and Facebook-login controls.
 * Each control checks the network first and otherwise shows an error dialog. Register and login
 * replace the main container with another fragment, while Facebook login is handed to the host
 * activity through a listener that onAttach demands. checkLoginFB posts the Facebook id with
 * stored profile values, saves the returned session on success, starts background avatar and
 * registration-id uploads, then opens the main activity. onCreate must run before checkLoginFB,
 * because it prepares the request queue and preferences that checkLoginFB uses.
 */
package com.syrivan.skitudelibrary.Profile.MyBratadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.PhotoHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Helpers.StorageHelper;
import com.syrivan.skitudelibrary.Helpers.VolleyHelper;
import com.syrivan.skitudelibrary.Helpers.VolleyRequestHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.UsageConditions.UsageConditionsBratadexActivity;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.UploadQueue;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Welcome.utils.UtilsNewWelcomeBratadex;
import com.syrivan.skitudelibrary.WelcomeCoorp.CoorpWelcomeItem;
import com.facebook.login.widget.LoginButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the fields activity, context, mainFM and isFragmentActive, which are not declared in
 * this class.
 */
public class WelcomeMyBratadex extends BratadexFragment{


    LoginButton authButton;
    /**
     * Holds the fragment arguments captured in onCreate, so onCreateView can decide whether the
     * login controls are shown.
     */
    Bundle bundle;
    SharedPreferences defaultSharedPrefs;
    /**
     * Kept as a field so both the response listener and the error listener of checkLoginFB can
     * dismiss the same dialog.
     */
    ProgressDialog dialog;
    public Resources resources;
    /**
     * Backs both the pager adapter and the page-change listener, so a page index always maps to
     * the slide whose image is shown.
     */
    ArrayList<CoorpWelcomeItem> slides;
    ViewPager mPager;

    /**
     * Two image views stacked for the crossfade in loadImage; whichever one is transparent
     * receives the next image.
     */
    ImageView mImage;
    ImageView  mImage2;

    boolean showImage1 = true;

    private String TAG = "LoginUser";
    /**
     * Shared Volley queue from the VolleyHelper singleton, set in onCreate and used by
     * checkLoginFB.
     */
    private RequestQueue mQueue;
    private VolleyHelper mVolleyHelper;
    /**
     * Sent in the Facebook login request and, on success, password is also saved as "pass"; each
     * starts as an empty string.
     */
    protected String loginType = "", email = "", username = "", password = "";

    RelativeLayout mLoginFBbutton;
    Button mRegisterButton;
    TextView mLoginTxtVw;
    View view;
    /**
     * The host activity implements this to run the actual Facebook login when the Facebook button
     * is tapped.
     */
    public interface FacebookLoginMyBratadexListener{
        void fbLoginMyBratadex();
    }

    /**
     * Assigned in onAttach from the host activity and checked for null before use in the click
     * handler.
     */
    public FacebookLoginMyBratadexListener mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast fails for any host that does not implement the listener, so a wrong host is
            // rejected at attach time instead of at the first tap.
            mCallback = (FacebookLoginMyBratadexListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue comes from a singleton, so requests from this fragment go onto the same queue
        // as other users of VolleyHelper.
        mVolleyHelper = VolleyHelper.getInstance();
        mQueue = mVolleyHelper.getRequestQueue();
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // getArguments returns null when the fragment was created without arguments; onCreateView
        // checks for that.
        bundle = this.getArguments();
    }

    /**
     * Defines layout, receives parameters (from Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.my_bratadex, container, false);

        ButterKnife.bind(activity);

        // Get resources
        resources = getResources();

        // Set Activity title
        getActivity().setTitle(getString(R.string.LAB_MYSKITUDE));

        // Each entry control below repeats the same pattern: check connectivity, then either
        // navigate or show an error dialog with a message specific to that action.
        mRegisterButton = (Button) view.findViewById(R.id.register);
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check if internet connection
                boolean network_ok = Utils.isInternetActive(activity);
                // Registration is only offered online; offline, the dialog uses the
                // register-specific no-internet message.
                if(network_ok) {
                    registerWithBratadex();
                }else{
                    UtilsNewWelcomeBratadex.showMessageDialog(activity,getString(R.string.ALERT_ERR), getString(R.string.ERR_NO_INTERNET_REGISTER), null);

                }
            }});

        mLoginFBbutton=(RelativeLayout)view.findViewById(R.id.fbLogin);
        mLoginFBbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean network_ok = Utils.isInternetActive(activity);
                if(network_ok) {
                    // No request is made here; the host activity performs the Facebook login
                    // through the callback.
                    if (mCallback != null)
                        mCallback.fbLoginMyBratadex();
                }else{
                    UtilsNewWelcomeBratadex.showMessageDialog(activity,getString(R.string.ALERT_ERR), getString(R.string.ERR_NO_INTERNET_LOGIN), null);

                }
            }
        });

        // The "already member" text and the login text below lead to the same login fragment.
        TextView alreadyMember = (TextView)view.findViewById(R.id.alreadyMember);
        alreadyMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check if internet connection
                boolean network_ok = Utils.isInternetActive(activity);
                if(network_ok) {
                    loginWithBratadex();
                }else{
                    UtilsNewWelcomeBratadex.showMessageDialog(activity,getString(R.string.ALERT_ERR), getString(R.string.ERR_NO_INTERNET_LOGIN), null);
                }
            }
        });


        mLoginTxtVw = (TextView) view.findViewById(R.id.login);
        mLoginTxtVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check if internet connection
                boolean network_ok = Utils.isInternetActive(activity);
                if(network_ok) {
                    loginWithBratadex();
                }else{
                    UtilsNewWelcomeBratadex.showMessageDialog(activity,getString(R.string.ALERT_ERR), getString(R.string.ERR_NO_INTERNET_LOGIN), null);
                }
            }


        });

        // Loading ViewPager
        mPager = (ViewPager) view.findViewById(R.id.welcome_pager);

        mImage = (ImageView) view.findViewById(R.id.image);
        mImage2 = (ImageView) view.findViewById(R.id.image_2);

        // The same font is applied again to the whole view tree by Utils.setFontToView after the
        // pager is set up.
        Typeface robotoRegular = Typeface.createFromAsset(context.getAssets(),
                "fonts/OpenSans-Regular.ttf");
        mRegisterButton.setTypeface(robotoRegular);

        // Instantiating Slides
        slides = new ArrayList<CoorpWelcomeItem>();

        // Four slides are always added, so the pager has four pages, or five when the season flag
        // below is set.
        slides.add(new CoorpWelcomeItem(R.string.WELCOME_APP_TITLE_1, R.string.WELCOME_APP_SUBTITLE_1, R.drawable.image_welcome_corpo_5));
        slides.add(new CoorpWelcomeItem(R.string.WELCOME_APP_TITLE_3, R.string.WELCOME_APP_SUBTITLE_3, R.drawable.image_welcome_2));
        slides.add(new CoorpWelcomeItem(R.string.WELCOME_APP_TITLE_4, R.string.WELCOME_APP_SUBTITLE_4, R.drawable.image_welcome_corpo_4));
        slides.add(new CoorpWelcomeItem(R.string.WELCOME_APP_TITLE_5, R.string.WELCOME_APP_SUBTITLE_5, R.drawable.image_welcome_4));


        // Season
        // if there is a real season alert
        boolean season_found = SharedPreferencesHelper.getInstance(context).getBoolean("check_season", false);
        // The flag is read from shared preferences with a default of false, so the season slide
        // appears only after something has stored true under "check_season".
        if (season_found) {
            slides.add(new CoorpWelcomeItem(R.string.LAB_MESSAGE_SEASON_TITLE, R.string.WELCOME_APP_SUBTITLE_6, R.drawable.image_welcome_6));
        }

        // Instantiating Pager
        AdapterSlidesPager adapterSlidesPager = new AdapterSlidesPager(activity, slides);

        // Adding Adapter
        mPager.setAdapter(adapterSlidesPager);

        // Selecting first animation
        loadImage(slides.get(0).getmImageResId());


        // Adding Listener to ViewPager
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page index i maps directly to slides index i, so the fifth page, when present,
                // shows the season image.
                loadImage(slides.get(i).getmImageResId());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        Utils.setFontToView(getActivity(), view, "fonts/OpenSans-Regular.ttf");

        if (bundle!=null) {
            // The flag defaults to true, so the login controls stay visible when the bundle lacks
            // "loginEnabled" and also when there are no arguments at all.
            if (!bundle.getBoolean("loginEnabled", true)) {
                // login disabled: only show the start button
                Button startNow = (Button) view.findViewById(R.id.btnStartNow);
                startNow.setVisibility(View.VISIBLE);
                startNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The start button leaves the screen the same way the back key would, with
                        // no login attempted.
                        activity.onBackPressed();
                    }
                });
                // The register, Facebook and login controls are hidden together, leaving only the
                // start button as a way out.
                mRegisterButton.setVisibility(View.GONE);
                mLoginFBbutton.setVisibility(View.GONE);

                LinearLayout loginLinear = (LinearLayout) view.findViewById(R.id.loginLinear);
                loginLinear.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Crossfades over 500 ms between the two stacked views: for example, when mImage has alpha 0,
     * the new image is loaded into mImage, which fades in while mImage2 fades out; on the next
     * call mImage has alpha 1, so the image goes into mImage2 instead.
     */
    private void loadImage(int  imageRedId) {

        // The current alpha is read directly, so a page change while mImage is still fading in,
        // with alpha between 0 and 1, takes the else branch.
        if (mImage.getAlpha()==0) {
            showImage1 = true;
            mImage.animate().alpha(1f).setDuration(500);
            mImage2.animate().alpha(0f).setDuration(500);

            mImage.setImageResource(imageRedId);
        }else{
            showImage1 = false;
            mImage.animate().alpha(0f).setDuration(500);
            mImage2.animate().alpha(1f).setDuration(500);

            mImage2.setImageResource(imageRedId);
        }

    }

    /**
     * If register button pushed, user will be taken to an interface for registering a new account
     */
    public void registerWithBratadex() {
        // Adding to the back stack makes the back key return to this welcome screen instead of
        // leaving the host activity.
        RegisterMyBratadex rgstr = new RegisterMyBratadex();
        FragmentTransaction ft = mainFM.beginTransaction();
        ft.replace(R.id.main_container, rgstr);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void loginWithBratadex(){

        LoginMyBratadex loginMyBratadex = new LoginMyBratadex();
        FragmentTransaction ft = mainFM.beginTransaction();
        ft.replace(R.id.main_container, loginMyBratadex);
        ft.addToBackStack(null);
        ft.commit();


    }

    /**
     * The id comes from the caller; on success the user is sent to the main activity, and the
     * current task's activities are closed.
     */
    public void checkLoginFB(String id){

        Map<String, String> loginFBParams = new HashMap<String, String>();
        loginFBParams.put("userid", id); //facebook open id code
        loginFBParams.put("password", password);
        loginFBParams.put("lang", Utils.getLang(getActivity()));
        loginFBParams.put("loginType", loginType);
        loginFBParams.put("AppId", getActivity().getPackageName());
        // Profile values come from default shared preferences and are sent as empty strings when
        // they were never saved.
        loginFBParams.put("name", defaultSharedPrefs.getString("profile_settings_name", ""));
        loginFBParams.put("surname", defaultSharedPrefs.getString("profile_settings_surname", ""));
        loginFBParams.put("gender", defaultSharedPrefs.getString("profile_settings_gender", ""));
        loginFBParams.put("birthday", defaultSharedPrefs.getString("profile_settings_birthday", ""));

        // The dialog stays up until a response or an error arrives; both listeners dismiss it only
        // if it is still visible.
        dialog = new ProgressDialog();
        dialog.show(mainFM, "loginDialog");

        //url of facebook login
        String urlst = "https://data.app.example/users/loginUserFB.php";
        //post request to log in
        VolleyRequestHelper req = new VolleyRequestHelper(Request.Method.POST, urlst, loginFBParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Responses that arrive after the fragment is no longer active are ignored
                // entirely, including dismissing the dialog and saving the session.
                if (isFragmentActive == true) {
                    // Called when response from server received
                    // dismiss progressdialog
                    if ((dialog != null) && dialog.isVisible())
                        dialog.dismiss();

                    JSONObject jsonCode = null;
                    String result = null;
                    try {
                        //Receive response message and display
                        jsonCode = response;
                        // getString throws JSONException when a key is missing; the outer catch
                        // then only prints the stack trace, leaving the user on this screen.
                        result = jsonCode.getString("result");

                        // Only "success" and "error" are handled; any other result value closes
                        // the progress dialog and does nothing else.
                        if (result.equals("success"))
                        {
                            username = jsonCode.getString("username");

                            // If sessionid or fullname is missing, getString throws before commit,
                            // so none of the puts in this block are written.
                            SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(context).getEditor();
                            editor.putString("username", username);
                            editor.putString("sessionid", jsonCode.getString("sessionid"));
                            editor.putString("fullname", jsonCode.getString("fullname"));
                            editor.putString("pass", password);
                            // commit writes synchronously, so the session values are stored before
                            // the main activity is started below.
                            editor.commit();

                            // The avatar is processed only when a Facebook avatar URL has been
                            // stored globally; the image work runs on a new thread, off the main
                            // thread where Volley delivers this response.
                            if (!Globalvariables.getFacebookAvatarUrl().isEmpty()) {
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap avatarBmp = PhotoHelper.getBitmapFromUrlImage(Globalvariables.getFacebookAvatarUrl());
                                        PhotoHelper.guardarImatgePerfil(avatarBmp, StorageHelper.getInternalStorageDirectory(context), "/avatar_" + username + ".jpg");

                                        HashMap<String, String> params = new HashMap<String, String>();
                                        params.put("path", StorageHelper.getInternalStorageDirectory(context) + "/avatar_" + username + ".jpg");
                                        // The upload is queued rather than sent here, with the
                                        // current time in whole seconds as a string.
                                        UploadQueue.getInstance().addOperation(activity, "avatar", params, System.currentTimeMillis()/1000 + "");
                                    }
                                });
                                thread.start();
                            }
                            // Sends a stored push registration id to the backend in the
                            // background; an empty or missing id skips the call.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run () {
                                    String registration_id = SharedPreferencesHelper.getInstance(context).getString("registration_id", "");
                                    // If exists a registration_id already computed, store in server
                                    if (registration_id != null && !registration_id.isEmpty())
                                        HTTPFunctions.sendRegistrationIdToBackend(registration_id, context);
                                }
                            });
                            thread.start();

                            //allow access to login user
                            try {
                                // The username was just read from the same response key, so this
                                // branch runs whenever the success block gets this far.
                                if (username.equals(jsonCode.getString("username")))
                                {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isContentLocal",true);
                                    bundle.putBoolean("isProfileView",true);

                                    // The extras tell the main activity to open the local profile
                                    // view.
                                    Intent i = Utils.goToMainActivity(getActivity(),getResources());
                                    i.putExtras(bundle);

                                    startActivity(i);
                                    // finishAffinity closes this activity and those below it in
                                    // the same task, so back does not return to the welcome
                                    // screen.
                                    getActivity().finishAffinity();

                                    //Load app metadata
                                    DataBaseHelperAppData brataDexDataBaseHelperAppData = DataBaseHelperAppData.getInstance(activity.getApplicationContext());
                                    // App metadata is loaded with the application context, which
                                    // remains valid after this activity is finished.
                                    brataDexDataBaseHelperAppData.getMetadataInfo(activity.getApplicationContext());

                                    // The usage-conditions screen is opened on top of the main
                                    // activity only when the global flag requires it.
                                    if (Globalvariables.isMustShowBratadexUsageConditions()) {
                                        Intent i1 = new Intent(activity, UsageConditionsBratadexActivity.class);
                                        startActivity(i1);
                                    }
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else if (result.equals("error"))
                        {
                            //otherwise alert pops up to try again
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            // The OK button has an empty handler, so it only closes the alert and
                            // the user can try again.
                            builder.setTitle(R.string.lru_alerttitle);
                            builder.setMessage(getString(R.string.LERR_LOGINERROR));
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        },
                // Listen specifically if the request fail, and display toast
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getActivity returns null once the fragment is detached, so the toast is
                        // skipped then, while the dialog is still dismissed.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();

                        // dismiss progressdialog
                        if ((dialog != null) && dialog.isVisible())
                            dialog.dismiss();
                    }

                }
        );
        // Set request policy: timeout and retry count
        final int MY_SOCKET_TIMEOUT_MS = 7500;
        // Each attempt waits up to 7500 ms; retry rethrows the error, so Volley makes no further
        // attempt and the error listener runs after the first failure.
        req.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                // no further attempts: the error listener reports the failure
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                // This count is reported to Volley, but retry never allows a second attempt
                // whatever it returns.
                return 1;
            }

            @Override
            public int getCurrentTimeout() {
                // The timeout is a final local, so the anonymous policy class can read it.
                return MY_SOCKET_TIMEOUT_MS;
            }
        });

        // Starting request by adding it to queue
        mQueue.add(req);
    }

}
