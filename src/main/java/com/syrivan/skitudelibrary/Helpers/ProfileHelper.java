/*
 * Keeps a user's profile settings in SharedPreferences in step with a remote web service, using
 * Volley. setupVolley must run first, because it fills the shared static queue that the other
 * methods add to. getExtraInfo and syncronizeProfileSettings post the Base64 username. They then
 * map the JSON reply into preference values, turning Unix-second birthdays into day strings and
 * integer codes into booleans. updateExtraInfo reads those preferences back, applies the reverse
 * mapping and posts them. SENT_PREF links the two directions: a successful upload or a stored
 * download sets it, and getExtraInfo skips a download while it is false and a name is stored.
 */
package com.syrivan.skitudelibrary.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so every caller shares one queue and one last-built request.
 */
public class ProfileHelper {

    /**
     * Both endpoints pass through HTTPFunctions.getUrlWithMainBratadexParams before use, and
     * GET_EXTRA_INFO_URL serves both getExtraInfo and syncronizeProfileSettings.
     */
    public static String GET_EXTRA_INFO_URL = "https://api.example/users/getExtrainfo.php";
    public static String UPDATE_EXTRA_INFO_URL = "https://api.example/users/updateExtrainfo.php";

    /**
     * Despite the HEADER suffix, these strings are the JSON keys read from the server's reply and
     * the POST parameter names sent by updateExtraInfo, so renaming one changes both directions.
     */
    public static String USER_NAME_HEADER = "user_name";
    public static String USER_SURNAME_HEADER = "user_surname";
    public static String USER_BIRTHDAY_HEADER = "user_birthday";
    public static String GENDER_HEADER = "gender";
    public static String COUNTRY_HEADER = "country";
    public static String USER_WEIGHT_HEADER = "user_weight";
    public static String USER_HEIGHT_HEADER = "user_height";
    public static String ACTIVITY_PREFER_HEADER = "activity_prefer";
    public static String PRIVACY_MEDIA_HEADER = "privacy_media";
    public static String PRIVACY_TRACKS_HEADER = "privacy_tracks";
    public static String PRIVACITY_PROFILE_HEADER = "privacity_profile";
    public static String SHARE_POSITION_HEADER = "share_position";
    public static String BRATADEX_NEWSLETTER_HEADER = "getnewsletter";
    public static String CHALLENGES_NEWSLETTER_HEADER = "getchallengeinfo";
    public static String ACTIVITY_NEWSLETTER_HEADER = "getactivityinfo";
    public static String MODIFIED_HEADER = "modified";

    /**
     * Set to true after updateExtraInfo gets a "success" result and after getExtraInfo stores the
     * server's profile. Nothing in this class ever resets it to false.
     */
    public static String SENT_PREF = "profile_settings_sent";

    /**
     * SharedPreferences keys for the local profile: text, numbers and the birthday are stored as
     * strings, the privacy, position and newsletter flags as booleans, and MODIFIED_PREF is read
     * as a long.
     */
    public static String USER_NAME_PREF = "profile_settings_name";
    public static String USER_SURNAME_PREF = "profile_settings_surname";
    public static String USER_BIRTHDAY_PREF = "profile_settings_birthday";
    public static String GENDER_PREF = "profile_settings_gender";
    public static String COUNTRY_PREF = "profile_settings_country";
    public static String USER_WEIGHT_PREF = "profile_settings_weight";
    public static String USER_HEIGHT_PREF = "profile_settings_height";
    public static String ACTIVITY_PREFER_PREF = "profile_settings_favourite_activity";
    public static String PRIVACITY_MEDIA_PREF = "profile_settings_privacity_media";
    public static String PRIVACITY_ACTIVITIES_PREF = "profile_settings_privacity_activities";
    public static String PRIVATE_PROFILE = "profile_settings_private_profile";
    public static String SHARE_POSITION_PREF = "profile_settings_privacity_share_position";
    public static String BRATADEX_NEWSLETTER_PREF = "profile_settings_bratadex_newsletter";
    public static String CHALLENGES_NEWSLETTER_PREF = "profile_settings_challenges_newsletter";
    public static String ACTIVITY_NEWSLETTER_PREF = "profile_settings_activity_newsletter";
    public static String MODIFIED_PREF = "profile_settings_modified";

    private static String TAG = "ProfileSettingsFilter";

    /**
     * Holds the last request built by getExtraInfo or updateExtraInfo; getExtraInfo's error
     * listener reads the cache entry through this field rather than through a local reference.
     */
    private static VolleyRequestHelper request;
    /**
     * Shared by all three request methods; it stays null until setupVolley runs.
     */
    private static RequestQueue requestQueue;

    public static String PRIVACY_MEDIA_PREF = "profile_settings_privacy_media";
    public static String PRIVACY_TRACKS_PREF = "profile_settings_privacy_tracks";


    /**
     * Builds the queue over a 1 MiB (1024 * 1024 bytes) disk cache in the app's internal cache
     * directory.
     */
    public static void setupVolley(Context context) {
        File cacheDir = StorageHelper.getCacheInternalStorageDirectory(context);
        VolleyCacheHelper instance = VolleyCacheHelper.getInstance(new DiskBasedCache(cacheDir, 1024 * 1024), new BasicNetwork(new HurlStack()));
        requestQueue = instance.getRequestQueue();

        // Starts the cache and network dispatchers, without which requests added to the queue are
        // not processed.
        requestQueue.start();

    }

    /**
     * POST parameter that carries the username as Base64 with NO_WRAP, so the value contains no
     * line breaks.
     */
    public static String PARAM_USERNAME_64 = "usernameb64";


    /**
     * Fetches the profile and writes it to local preferences. An empty username logs a message and
     * sends nothing. The result is applied asynchronously on the Volley callback, not before this
     * method returns, and not while a change made since an earlier reply is left unsent, so that
     * change is kept; before any reply the local values are only defaults, so the reply is taken.
     */
    public static void getExtraInfo(String username, final SharedPreferences defaultSharedPrefs, final Context context) {
        // The username must not be null, because calling isEmpty on null throws
        // NullPointerException.
        if (!username.isEmpty()) {
            // getBytes uses the platform default charset; for example, "abc" is sent as "YWJj".
            String username64 = Base64.encodeToString(username.getBytes(), Base64.NO_WRAP);
            Map<String, String> params = new HashMap<String, String>();
            params.put(PARAM_USERNAME_64, username64);

            String url = HTTPFunctions.getUrlWithMainBratadexParams(GET_EXTRA_INFO_URL, context);

            // The request is stored in the static field before any listener can run, which the
            // error listener below relies on.
            request = new VolleyRequestHelper(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject object = response;
                        // A missing "result" key throws JSONException into the catch below.
                        if (object.getString("result").equals("success")) {
                            // SENT_PREF defaults to true when absent, so on a fresh install the
                            // reply is stored; it is skipped only when SENT_PREF was explicitly
                            // set false and a name already exists.
                            if (!defaultSharedPrefs.getBoolean(SENT_PREF, true) && defaultSharedPrefs.contains(USER_NAME_PREF)) return;
                            // All writes go into one editor that is applied at the end, so a
                            // JSONException from a missing or non-integer field leaves every
                            // preference untouched.
                            SharedPreferences.Editor editor = defaultSharedPrefs.edit();

                            editor.putString(USER_NAME_PREF, object.getString(USER_NAME_HEADER));
                            editor.putString(USER_SURNAME_PREF, object.getString(USER_SURNAME_HEADER));

                            String birthdayString = object.getString(USER_BIRTHDAY_HEADER);
                            // "0" marks no birthday. The fallback "1-1-2000" has no leading zeros
                            // but still parses in updateExtraInfo, because SimpleDateFormat
                            // ignores the pattern's digit count when parsing numbers.
                            if (birthdayString.equals("0")){
                                birthdayString = "1-1-2000";
                            } else {
                                // The server sends seconds and the formatter expects milliseconds.
                                // For example, 946684800 becomes 946684800000, which formats as
                                // 01-01-2000. Like updateExtraInfo, this formatter uses London
                                // time, so the date does not shift with the device time zone.
                                long time_stamp = Long.parseLong(birthdayString);
                                time_stamp = time_stamp * 1000;
                                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                                format.setTimeZone(TimeZone.getTimeZone("Europe/London"));
                                // The long is boxed and handled by DateFormat.format(Object),
                                // which treats a Number as milliseconds since the epoch.
                                birthdayString = format.format(time_stamp);
                            }
                            editor.putString(USER_BIRTHDAY_PREF,birthdayString);

                            editor.putString(GENDER_PREF, object.getString(GENDER_HEADER));
                            editor.putString(COUNTRY_PREF, object.getString(COUNTRY_HEADER));
                            // discardUnits keeps only the text before the first space, so "70 kg"
                            // is stored as "70".
                            editor.putString(USER_WEIGHT_PREF, discardUnits(String.valueOf(object.getString(USER_WEIGHT_HEADER))));
                            editor.putString(USER_HEIGHT_PREF, discardUnits(String.valueOf(object.getString(USER_HEIGHT_HEADER))));
                            editor.putString(ACTIVITY_PREFER_PREF, String.valueOf(object.getString(ACTIVITY_PREFER_HEADER)));
                            // Any privacy code except 2 becomes true. updateExtraInfo sends true
                            // back as "0" and false as "2", so a server value of 1 would return to
                            // the server as 0.
                            editor.putBoolean(PRIVACITY_MEDIA_PREF, object.getInt(PRIVACY_MEDIA_HEADER) != 2); // TODO: classe constant
                            editor.putBoolean(PRIVACITY_ACTIVITIES_PREF, object.getInt(PRIVACY_TRACKS_HEADER) != 2);
                            // The profile flag is true for any value except 1; updateExtraInfo
                            // sends false as 1 and true as 0, so 0 and 1 round-trip unchanged.
                            editor.putBoolean(PRIVATE_PROFILE, object.getInt(PRIVACITY_PROFILE_HEADER) != 1);
                            // Only exactly 1 turns position sharing on; any other value stores
                            // false.
                            editor.putBoolean(SHARE_POSITION_PREF, object.getInt(SHARE_POSITION_HEADER) == 1);
                            // Newsletter codes are inverted: 0 stores true and any other value
                            // stores false, which matches the 0/1 values updateExtraInfo sends.
                            editor.putBoolean(BRATADEX_NEWSLETTER_PREF, object.getInt(BRATADEX_NEWSLETTER_HEADER) == 0);
                            editor.putBoolean(CHALLENGES_NEWSLETTER_PREF, object.getInt(CHALLENGES_NEWSLETTER_HEADER) == 0);
                            editor.putBoolean(ACTIVITY_NEWSLETTER_PREF, object.getInt(ACTIVITY_NEWSLETTER_HEADER) == 0);

                            editor.apply();
                            // The prefs now hold the server's profile: the screens' listeners
                            // marked these writes unsent, but there is nothing to send.
                            defaultSharedPrefs.edit().putBoolean(SENT_PREF, true).apply();

                        } else {
                            // A non-success result only logs; the preferences and SENT_PREF keep
                            // their current values.
                            Log.i(TAG, "Error enviant sharedPreferences a " + GET_EXTRA_INFO_URL + " amb els parametres " + String.valueOf(params));
                        }
                    } catch (JSONException e) {
                        // Logs the raw reply; because apply() never ran, nothing from this reply
                        // is written.
                        e.printStackTrace();
                        Log.i(TAG, "JSON Exception, response is:" + response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only a lost connection falls back to the cached reply; a timeout or server
                    // error shows the generic alert instead.
                    if (error instanceof NoConnectionError){
                        // Read through the shared static field, so it refers to the request most
                        // recently built by getExtraInfo or updateExtraInfo.
                        Cache.Entry cache = request.getCacheEntry();

                        if (cache!=null) {
                            Toast.makeText(context, context.getString(R.string.GUA_INTERNET_NOT_AVAILABLE), Toast.LENGTH_SHORT).show();
                            Toast.makeText(context, context.getString(R.string.GUA_INFO_CACHE), Toast.LENGTH_SHORT).show();

                            // The cached body and headers are rebuilt into a NetworkResponse,
                            // parsed by the request's own parser and passed to its
                            // deliverResponse, the same step Volley takes for a reply from the
                            // network.
                            NetworkResponse networkResponse = new NetworkResponse(cache.data, cache.responseHeaders);
                            Response<JSONObject> parsed = request.parseNetworkResponse(networkResponse);

                            request.deliverResponse(parsed.result);

                        } else {
                            // With no cached copy, a long toast reports the missing data and the
                            // preferences are left unchanged.
                            Toast.makeText(context, context.getString(R.string.LAB_DATA_MISSING), Toast.LENGTH_LONG).show();

                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.MSG_ALERT_UNEXPECTED), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Rethrowing in retry() means Volley makes no second attempt: the first failure, or no
            // reply within 7500 ms, goes straight to the error listener.
            request.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentRetryCount() {
                    return 1;
                }

                @Override
                public int getCurrentTimeout() {
                    return 7500;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });

            // A NullPointerException is thrown here if setupVolley has not yet set the queue.
            requestQueue.add(request);
        } else {
            Log.i(TAG, "the username is empty!");
        }
    }

    /**
     * Returns the text before the first space, or the input unchanged when it has no space. For
     * example, "70 kg" gives "70", "" gives "", and " 70" gives an empty string. A null input
     * throws NullPointerException.
     */
    private static String discardUnits(String input){
        String divider = " ";

        if (!input.isEmpty())
            if (input.length() > 0)
                if (input.contains(divider)) {
                    return input.substring(0, input.indexOf(divider));
                }
        return input;
    }

    /**
     * Uploads the stored profile. Each preference is read with a default, converted to the
     * server's code and posted. The only local change is SENT_PREF, which is set to true when the
     * reply's result is "success". An empty username only logs and sends nothing.
     */
    public static void updateExtraInfo(String username, final SharedPreferences defaultSharedPrefs, final Context context) {
        if (!username.isEmpty()) {

            String username64 = Base64.encodeToString(username.getBytes(), Base64.NO_WRAP);

            Map<String, String> params = new HashMap<String, String>();
            params.put(PARAM_USERNAME_64,username64);

            params.put(USER_NAME_HEADER,defaultSharedPrefs.getString(USER_NAME_PREF,""));
            params.put(USER_SURNAME_HEADER,defaultSharedPrefs.getString(USER_SURNAME_PREF,""));

            try {
                String bornDate = defaultSharedPrefs.getString(USER_BIRTHDAY_PREF,"");
                // hh is the 1-12 hour field, and with no AM/PM marker " 05:00" parses as five in
                // the morning, London time. For example, "01-01-2000" gives 946702800000 ms, so
                // 946702800 seconds is sent, and getExtraInfo formats that back as 01-01-2000.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/London"));
                bornDate += " 05:00";
                // An empty or malformed stored birthday, including the default "", throws
                // ParseException. The birthday parameter is then left out while the other fields
                // are still sent.
                long t = simpleDateFormat.parse(bornDate).getTime();
                params.put(USER_BIRTHDAY_HEADER,String.valueOf(t / 1000));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            params.put(GENDER_HEADER,defaultSharedPrefs.getString(GENDER_PREF,""));
            params.put(COUNTRY_HEADER,defaultSharedPrefs.getString(COUNTRY_PREF,""));
            params.put(USER_WEIGHT_HEADER,defaultSharedPrefs.getString(USER_WEIGHT_PREF,""));
            params.put(USER_HEIGHT_HEADER,defaultSharedPrefs.getString(USER_HEIGHT_PREF,""));
            params.put(ACTIVITY_PREFER_HEADER,defaultSharedPrefs.getString(ACTIVITY_PREFER_PREF,""));
            // The privacy flags default to true, which is sent as "0"; false is sent as "2", the
            // value getExtraInfo reads back as false.
            params.put(PRIVACY_MEDIA_HEADER,defaultSharedPrefs.getBoolean( PRIVACITY_MEDIA_PREF, true) ? "0": "2");
            params.put(PRIVACY_TRACKS_HEADER,defaultSharedPrefs.getBoolean( PRIVACITY_ACTIVITIES_PREF, true) ? "0": "2");
            // The private-profile flag defaults to false, which sends 1; true sends 0.
            params.put(PRIVACITY_PROFILE_HEADER,String.valueOf(!defaultSharedPrefs.getBoolean(PRIVATE_PROFILE, false) ? 1:0));
            // Position sharing sends 1 only when the flag is true; false or absent sends 0.
            params.put(SHARE_POSITION_HEADER,String.valueOf(defaultSharedPrefs.getBoolean( SHARE_POSITION_PREF, false) ? 1:0));
            // 1= NO, 0 = SI
            params.put(BRATADEX_NEWSLETTER_HEADER,String.valueOf(!defaultSharedPrefs.getBoolean( BRATADEX_NEWSLETTER_PREF, false) ? 1:0));
            params.put(CHALLENGES_NEWSLETTER_HEADER,String.valueOf(!defaultSharedPrefs.getBoolean( CHALLENGES_NEWSLETTER_PREF, false) ? 1:0));
            params.put(ACTIVITY_NEWSLETTER_HEADER,String.valueOf(!defaultSharedPrefs.getBoolean( ACTIVITY_NEWSLETTER_PREF, false) ? 1:0));
            // When MODIFIED_PREF was never stored, the current time in seconds is sent instead;
            // neither download method in this class writes this key.
            params.put(MODIFIED_HEADER,String.valueOf(defaultSharedPrefs.getLong(MODIFIED_PREF,System.currentTimeMillis() / 1000)));


            // A second username is read from SharedPreferencesHelper's "username" entry. It is
            // encoded the same way and added as "userlogged" only when non-empty.
            String usernameb = SharedPreferencesHelper.getInstance(context).getString("username", "");

            if (!usernameb.isEmpty()){
                String username64b = Base64.encodeToString(usernameb.getBytes(), Base64.NO_WRAP);
                params.put("userlogged",username64b);
            }

            String url = HTTPFunctions.getUrlWithMainBratadexParams(UPDATE_EXTRA_INFO_URL, context);

            // Replaces the shared static request field with this upload request.
            request = new VolleyRequestHelper(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject object = response;
                        // On a non-success result, SENT_PREF keeps its value, so if it was false,
                        // getExtraInfo keeps skipping server data.
                        if (object.getString("result").equals("success")) {
                            Log.i(TAG,"WS returned success");
                            defaultSharedPrefs.edit().putBoolean(SENT_PREF,true).apply();
                        } else {
                            Log.i(TAG,"WS returned: " + object);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                        Log.i(TAG, "JSON Exception, response is:" + response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any failure, whether a lost connection, a timeout or a server error, only
                    // shows the generic alert, and SENT_PREF is not changed.
                    Toast.makeText(context,context.getString(R.string.MSG_ALERT_UNEXPECTED),Toast.LENGTH_SHORT).show();
                }
            });

            // The same 7500 ms timeout as the read request, and no retry either.
            request.setRetryPolicy(new RetryPolicy() {
                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 1;
                }

                @Override
                public int getCurrentTimeout() {
                    return 7500;
                }
            });

            requestQueue.add(request);

        } else {
            Log.i(TAG, "the username is empty!");
        }
    }

    /**
     * Downloads the profile like getExtraInfo, but with no empty-username check and no SENT_PREF
     * guard, so a successful reply always overwrites the stored values. With SyncroSlides false,
     * the newsletter flags also come from the server. With it true, the local flags are kept and
     * the whole profile is uploaded again through updateExtraInfo.
     */
    public static void syncronizeProfileSettings(String username, final SharedPreferences defaultSharedPrefs, final Context context, final boolean SyncroSlides) {

        Log.i("MainActivity","syncronizeProfileSettings");
        // A null username throws NullPointerException here; an empty one is still sent, encoded as
        // an empty string.
        String username64 = Base64.encodeToString(username.getBytes(), Base64.NO_WRAP);

        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAM_USERNAME_64, username64);

        String url = HTTPFunctions.getUrlWithMainBratadexParams(GET_EXTRA_INFO_URL, context);

        // Held in a local variable, so this call does not replace the static request field, though
        // updateExtraInfo does replace it when triggered below.
        VolleyRequestHelper requestHelper = new VolleyRequestHelper(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject object = response;
                    // Any other result value is ignored without logging.
                    if (object.getString("result").equals("success")){
                        Log.i("MainActivity",GET_EXTRA_INFO_URL + " returned " +  object);

                        SharedPreferences.Editor editor = defaultSharedPrefs.edit();

                        String strTimestamp = object.getString(USER_BIRTHDAY_HEADER);
                        if (strTimestamp.equals("0")){
                            strTimestamp = "1-1-2000";
                        }else{
                            long timeStamp = Long.parseLong(strTimestamp);
                            timeStamp = timeStamp * 1000;
                            // d-M-yyyy writes no leading zeros, so 946684800 becomes "1-1-2000"
                            // rather than getExtraInfo's "01-01-2000"; updateExtraInfo parses both
                            // forms.
                            SimpleDateFormat sdf = new SimpleDateFormat("d-M-yyyy");
                            sdf.setTimeZone(TimeZone.getTimeZone("Europe/London"));
                            strTimestamp = sdf.format(timeStamp);
                        }
                        editor.putString(USER_BIRTHDAY_PREF,strTimestamp);

                        editor.putString(USER_NAME_PREF, object.getString(USER_NAME_HEADER));
                        editor.putString(USER_SURNAME_PREF, object.getString(USER_SURNAME_HEADER));
                        editor.putString(GENDER_PREF, object.getString(GENDER_HEADER));
                        editor.putString(COUNTRY_PREF, object.getString(COUNTRY_HEADER));
                        editor.putString(USER_WEIGHT_PREF, discardUnits(String.valueOf(object.getString(USER_WEIGHT_HEADER))));
                        editor.putString(USER_HEIGHT_PREF, discardUnits(String.valueOf(object.getString(USER_HEIGHT_HEADER))));
                        editor.putString(ACTIVITY_PREFER_PREF,String.valueOf(object.getString(ACTIVITY_PREFER_HEADER)));
                        // Uses the same code-to-boolean mapping as getExtraInfo.
                        editor.putBoolean(PRIVACITY_MEDIA_PREF, object.getInt(PRIVACY_MEDIA_HEADER) != 2); // TODO: classe constant
                        editor.putBoolean(PRIVACITY_ACTIVITIES_PREF, object.getInt(PRIVACY_TRACKS_HEADER) != 2);
                        editor.putBoolean(PRIVATE_PROFILE, object.getInt(PRIVACITY_PROFILE_HEADER) != 1);
                        editor.putBoolean(SHARE_POSITION_PREF, object.getInt(SHARE_POSITION_HEADER) == 1);
                        if (!SyncroSlides){
                            editor.putBoolean(BRATADEX_NEWSLETTER_PREF, object.getInt(BRATADEX_NEWSLETTER_HEADER) == 0);

                            editor.putBoolean(CHALLENGES_NEWSLETTER_PREF, object.getInt(CHALLENGES_NEWSLETTER_HEADER) == 0);
                            editor.putBoolean(ACTIVITY_NEWSLETTER_PREF, object.getInt(ACTIVITY_NEWSLETTER_HEADER) == 0);
                            editor.apply();
                        } else {
                            // Keep the local newsletter settings and push them back to the server
                            editor.commit();
                            // The synchronous commit above means updateExtraInfo posts the merged
                            // values: server fields plus the local newsletter flags. A success
                            // there sets SENT_PREF.
                            updateExtraInfo(username,defaultSharedPrefs,context);
                        }
                    }
                } catch (Exception e){
                    // This catches JSONException and also NumberFormatException from a non-numeric
                    // birthday. In both cases the editor was never applied, so nothing is written.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only printed: there is no toast and no cache fallback, unlike
                // getExtraInfo.
                error.printStackTrace();
            }
        });

        // Uses the same 7500 ms timeout and no-retry policy as the other two requests.
        requestHelper.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }

            @Override
            public int getCurrentTimeout() {
                return 7500;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        requestQueue.add(requestHelper);
    }
}
