package com.syrivan.skitudelibrary.Welcome.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.PhotoHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Helpers.StorageHelper;
import com.syrivan.skitudelibrary.Profile.MyBratadex.UsernameMyBratadex;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.UploadQueue;
import com.syrivan.skitudelibrary.Utils.UtilsNewWelcome;
import com.syrivan.skitudelibrary.Welcome.UsernameActivity;
import com.syrivan.skitudelibrary.Welcome.pojos.DefaultJson;
import com.syrivan.skitudelibrary.Welcome.pojos.UserJson;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared steps of the account screens: the Retrofit services on Constants.BASE_URL, the network
 * check, message dialogs, moving to the next screen, storing a signed-in session, and the
 * Facebook sign-in, which logs in an account already known for the Facebook e-mail or else lets
 * the user choose a username for a new one.
 */
public class UtilsNewWelcomeBratadex {

    /**
     * Passed as the login source so the server records the login as a Facebook login.
     */
    private static final String TAG = "UtilsNewWelcome";
    private static final String LOGIN_SOURCE_FACEBOOK = "facebook";

    /**
     * The account service, for requests that may take a while (login, registration).
     */
    public static APIs requestApiDefault() {
        // The 30 seconds apply separately to connecting, reading and writing, so one slow request
        // can run longer than 30 seconds in total.
        return buildApi(30);
    }

    /**
     * The account service for the quick checks made while the user types (username taken or
     * not): it gives up sooner.
     */
    public static APIs requestApiDefaultSocket() {
        // Same 10-second limit for each of connecting, reading and writing.
        return buildApi(10);
    }

    /** Replies reach the screens on the main thread (Retrofit picks it itself only on a Dalvik VM). */
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Posting to the main looper runs each reply after the main thread's current work,
            // whichever thread delivered it.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * Each call builds its own client and Retrofit instance, so the two services never share
     * timeouts.
     */
    private static APIs buildApi(int timeoutSeconds) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .client(client)
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(APIs.class);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as offline. A true result does not
        // prove the server is reachable.
        NetworkInfo activeNetwork = manager != null ? manager.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Shows the message in a dialog with an OK button, which calls listener when given. A context
     * that is not a running activity cannot hold a dialog, so the message is shown as a toast.
     */
    public static void showMessageDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        // A finishing activity can no longer show a window. The toast uses the application context
        // so it does not hold the activity.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Callers pass "" to get a dialog with the message only and no title.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // A null listener leaves OK to just dismiss the dialog.
        builder.setPositiveButton(context.getString(R.string.LAB_OK), listener);
        builder.show();
    }

    /**
     * Opens the screen with a slide from the right; closes the current one when finish is set.
     */
    public static void intentToActivity(Activity activity, Class<?> screen, boolean finish) {
        activity.startActivity(new Intent(activity, screen));
        // The transition must follow startActivity directly to apply to this change of screen.
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Stores the session of a successful login (username, session id, full name and password),
     * uploads the Facebook avatar if there is one to take, sends the push token, and opens the
     * app when continueToApp is set.
     */
    public static void loginUser(UserJson user, final Context appContext, Activity activity, String password, boolean continueToApp) {
        final String username = user.username;

        SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(appContext).getEditor();
        editor.putString("username", username);
        editor.putString("sessionid", user.sessionid);
        editor.putString("fullname", user.fullname);
        editor.putString("pass", password);
        // commit writes synchronously, so the session is stored before the worker threads start
        // and before the app opens.
        editor.commit();

        final String facebookAvatarUrl = Globalvariables.getFacebookAvatarUrl();
        if (facebookAvatarUrl != null && !facebookAvatarUrl.isEmpty()) {
            // The avatar is downloaded off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String dir = StorageHelper.getInternalStorageDirectory(appContext);
                    // The leading slash joins the name to the directory, e.g. dir +
                    // "/avatar_anna.jpg" for the user anna.
                    String avatarName = "/avatar_" + username + ".jpg";
                    Bitmap avatar = PhotoHelper.getBitmapFromUrlImage(facebookAvatarUrl);
                    // If the download fails, nothing is saved and no upload is queued.
                    if (avatar != null) {
                        PhotoHelper.guardarImatgePerfil(avatar, dir, avatarName);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("path", dir + avatarName);
                        // The key is the time in seconds as text, e.g. 1700000000123 ms gives
                        // "1700000000".
                        UploadQueue.getInstance().addOperation(appContext, "avatar", params, System.currentTimeMillis() / 1000 + "");
                    }
                }
            }).start();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String registrationId = SharedPreferencesHelper.getInstance(appContext).getString("registration_id", "");
                // With no stored push token yet, nothing is sent.
                if (registrationId != null && !registrationId.isEmpty()) {
                    HTTPFunctions.sendRegistrationIdToBackend(registrationId, appContext);
                }
            }
        }).start();

        if (continueToApp) {
            UtilsNewWelcome.openApp(activity, appContext);
        }
    }

    /**
     * Signs in with Facebook. The profile's names, gender, birthday and picture are stored as
     * the legacy sign-in did; the password of a Facebook account is the Base64 of its Facebook
     * id. When the Facebook e-mail already has an account, that account is logged in and the app
     * opens; otherwise the user picks a username for a new account, in UsernameActivity when
     * coming from the welcome activity, else in UsernameMyBratadex inside the main activity.
     * The result of the Facebook screen must reach callbackManager.onActivityResult.
     */
    public static void fbLogin(final Activity activity, CallbackManager callbackManager, final boolean fromWelcomeActivity) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Asks the Graph API for the signed-in user's own profile using the new access
                // token.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject me, GraphResponse response) {
                                // A failed request or an empty body gets the generic error, and no
                                // profile is stored.
                                if (response.getError() != null || me == null) {
                                    showMessageDialog(activity, activity.getString(R.string.ALERT_ERR), activity.getString(R.string.MSG_ALERT_UNEXPECTED), null);
                                } else {
                                    onFacebookProfile(activity, me, fromWelcomeActivity);
                                }
                                // Logs out of Facebook whatever the outcome, so the next fbLogin
                                // shows the Facebook sign-in again. The app keeps its own session.
                                LoginManager.getInstance().logOut();
                            }
                        });
                Bundle parameters = new Bundle();
                // These fields must cover what onFacebookProfile reads. email and birthday come
                // only with the permissions requested below.
                parameters.putString("fields", "name,email,first_name,last_name,gender,birthday,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // A cancelled sign-in ends quietly, with no message.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                Log.i(TAG, "Facebook login: " + exception);
                showMessageDialog(activity, activity.getString(R.string.ALERT_ERR), activity.getString(R.string.MSG_ALERT_UNEXPECTED), null);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email", "user_birthday"));
    }

    private static void onFacebookProfile(final Activity activity, JSONObject me, final boolean fromWelcomeActivity) {
        // The e-mail is "" when the profile has none or it was not granted. That case is refused
        // below, after the profile has been stored.
        final String email = me.optString("email", "");
        String id = me.optString("id", "");
        // Base64.DEFAULT ends the text with a newline, e.g. id "12345" gives "MTIzNDU=\n". The
        // login and the username screens get exactly this value.
        final String password = Base64.encodeToString(id.getBytes(), Base64.DEFAULT);

        // Birthday comes as MM/DD/YYYY and is stored as DD-MM-YYYY
        String[] birthdayBits = me.optString("birthday", "").replaceAll("/", "-").split("-");
        // "07/24/1990" splits into 07, 24 and 1990 and gives "24-07-1990". Fewer than three parts
        // gives "".
        String birthday = birthdayBits.length >= 3 ? birthdayBits[1] + "-" + birthdayBits[0] + "-" + birthdayBits[2] : "";

        JSONObject picture = me.optJSONObject("picture");
        JSONObject pictureData = picture != null ? picture.optJSONObject("data") : null;
        // A silhouette is the default picture, so its URL is not kept as an avatar.
        if (pictureData != null && !pictureData.optBoolean("is_silhouette", false)) {
            Globalvariables.setFacebookAvatarUrl(pictureData.optString("url", ""));
        }

        // This is the default preferences file, not the SharedPreferencesHelper store that holds
        // the session.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putString("profile_settings_name", me.optString("first_name", ""));
        editor.putString("profile_settings_surname", me.optString("last_name", ""));
        editor.putString("profile_settings_gender", me.optString("gender", ""));
        editor.putString("profile_settings_birthday", birthday);
        // Stored in seconds.
        editor.putLong("profile_settings_modified", System.currentTimeMillis() / 1000L);
        editor.apply();

        if (email.isEmpty()) {
            showMessageDialog(activity, activity.getString(R.string.ALERT_ERR), activity.getString(R.string.MSG_ALERT_UNEXPECTED), null);
            return;
        }

        new ServerRequest<DefaultJson>(activity, Constants.getCheckEmailUrl(email), true) {
            @Override
            public void onCompletion(@NonNull DefaultJson value) {
                // "E-mail exists" together with a username means the account already exists, so it
                // is logged in. Success means the e-mail is free, so a new account is made.
                if (Constants.JSON_ERROR.equals(value.result) && Constants.JSON_EMAIL_EXISTS.equals(value.message)
                        && value.username != null && !value.username.isEmpty()) {
                    loginFacebookAccount(activity, value.username, password);
                } else if (Constants.JSON_SUCCESS.equals(value.result)) {
                    chooseUsername(activity, email, password, fromWelcomeActivity);
                } else {
                    // Any other reply shows the server's message.
                    showMessageDialog(activity, "", value.message, null);
                }
            }
        };
    }

    private static void loginFacebookAccount(final Activity activity, String username, final String password) {
        new ServerRequest<UserJson>(activity, Constants.getLoginUrl(username, password, activity, LOGIN_SOURCE_FACEBOOK), true) {
            @Override
            public void onCompletion(@NonNull UserJson value) {
                if (Constants.JSON_SUCCESS.equals(value.result)) {
                    // The application context goes to the worker threads so they do not hold the
                    // activity.
                    loginUser(value, activity.getApplicationContext(), activity, password, true);
                } else {
                    showMessageDialog(activity, "", value.message, null);
                }
            }
        };
    }

    private static void chooseUsername(Activity activity, String email, String password, boolean fromWelcomeActivity) {
        if (fromWelcomeActivity) {
            Intent intent = new Intent(activity, UsernameActivity.class);
            intent.putExtra("email", email);
            intent.putExtra("pass", password);
            // The current activity stays open, so Back returns to it.
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else {
            Bundle arguments = new Bundle();
            arguments.putString("email", email);
            arguments.putString("pass", password);
            UsernameMyBratadex fragment = new UsernameMyBratadex();
            fragment.setArguments(arguments);
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, fragment, "fragmentUsernameMyBratadex");
            // Back removes the username screen and shows the previous fragment.
            transaction.addToBackStack(null);
            // The reply can arrive after the activity saved its state. A plain commit would throw
            // then.
            transaction.commitAllowingStateLoss();
        }
    }
}
