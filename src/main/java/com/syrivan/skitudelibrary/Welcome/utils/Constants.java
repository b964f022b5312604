/*
 * Holds the server result strings, the email and username patterns, and the factories that build
 * each welcome-flow request. Each factory puts its fields into a HashMap as multipart parts
 * through getRequestBodyParam. It then returns an unexecuted Retrofit Call from
 * UtilsNewWelcomeBratadex. ServerRequest runs such a Call by enqueueing it, and its responseValid
 * compares the result field with JSON_SUCCESS.
 */
package com.syrivan.skitudelibrary.Welcome.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Welcome.pojos.DefaultJson;
import com.syrivan.skitudelibrary.Welcome.pojos.UserJson;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class Constants {

    public static final String JSON_SUCCESS = "success";

    public static final String JSON_ERROR = "error";

    public static final String JSON_EMAIL_EXISTS = "alreadyexistsemail";

    public static final String EMAIL_VALID_PATTERN = "^[_A-Za-z0-9-\\+]+" +
            "(\\.[_A-Za-z0-9-]+)*" +
            "@[A-Za-z0-9-]+" +
            "(\\.[A-Za-z0-9]+)*" +
            "(\\.[A-Za-z]{2,})$";

    /**
     * When matched against a whole string, as String.matches does, the star accepts the empty
     * string as well as any run of ASCII letters, digits, underscores and hyphens. A space or a
     * dot anywhere makes the match fail.
     */
    public static final String USERNAME_VALID_PATTERN = "([A-Z0-9a-z_-])*";

    public static String BASE_URL = "https://data.service.example/users/";

    public static Call<DefaultJson> getCheckUsernameUrl (String username) {

        HashMap<String, RequestBody> params = new HashMap<>();

        params.put("username", getRequestBodyParam(username));

        // Builds a check request with only a username part. The email check below posts to the
        // same script with an email part, but it goes through requestApiDefault rather than
        // requestApiDefaultSocket.
        return UtilsNewWelcomeBratadex.requestApiDefaultSocket().getDefaultJson("checkUser.php", params);
    }

    public static Call<DefaultJson> getCheckEmailUrl (String email) {

        HashMap<String, RequestBody> params = new HashMap<>();

        params.put("email", getRequestBodyParam(email));

        return UtilsNewWelcomeBratadex.requestApiDefault().getDefaultJson("checkUser.php", params);
    }

    public static Call<DefaultJson> getRecoverUrl (String email, Context context, Activity activity) {

        HashMap<String, RequestBody> params = new HashMap<>();

        params.put("value", getRequestBodyParam(email));

        // The path is a template stored under url_recover_password. String.format puts the
        // language code where the template has a specifier, and the single "value" part carries
        // the email. context and activity are used only for these two lookups.
        return UtilsNewWelcomeBratadex.requestApiDefault().getDefaultJson(String.format(SharedPreferencesHelper.getInstance(context).getString("url_recover_password","") , Utils.getLang(activity)), params);
    }

    public static Call<UserJson> getLoginUrl(String username, String password, Activity activity, String loginSource) {

        HashMap<String, RequestBody> params = new HashMap<>();

        params.put("userid", getRequestBodyParam(username));
        params.put("password", getRequestBodyParam(password));
        params.put("lang", getRequestBodyParam(Utils.getLang(activity)));
        params.put("login_source", getRequestBodyParam(loginSource));
        // AppId is the host app's package name, so each app embedding this code sends its own
        // value.
        params.put("AppId", getRequestBodyParam(activity.getPackageName()));

        return UtilsNewWelcomeBratadex.requestApiDefault().getUserJson("loginUserFB.php", params);
    }


    public static Call<UserJson> getRegisterUrl(String username, String email, String password, Activity activity, String acceptInfo) {


        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);


        HashMap<String, RequestBody> params = new HashMap<>();

        params.put("username", getRequestBodyParam(username));
        params.put("email", getRequestBodyParam(email));
        params.put("password", getRequestBodyParam(password));
        params.put("lang", getRequestBodyParam(Utils.getLang(activity)));
        params.put("AppIdCorrect", getRequestBodyParam(activity.getPackageName()));
        params.put("groups", getRequestBodyParam("1,1"));
        params.put("AppId", getRequestBodyParam(activity.getPackageName()));
        // The profile fields are read from the default preferences and default to empty strings
        // when unset, so they are always sent. acceptinfo, by contrast, is added only when it is
        // non-null.
        params.put("name", getRequestBodyParam(defaultSharedPreferences.getString("profile_settings_name","")));
        params.put("surname", getRequestBodyParam(defaultSharedPreferences.getString("profile_settings_surname","")));
        params.put("gender", getRequestBodyParam(defaultSharedPreferences.getString("profile_settings_gender","")));
        params.put("birthday", getRequestBodyParam(defaultSharedPreferences.getString("profile_settings_birthday","")));
        if (acceptInfo != null)
            params.put("acceptinfo", getRequestBodyParam(acceptInfo));

        return UtilsNewWelcomeBratadex.requestApiDefault().getUserJson("registerUser.php", params);
    }

    public static Call<UserJson> getRegisterFbUrl(String username, String email) {

        HashMap<String, RequestBody> params = new HashMap<>();

        params.put("username", getRequestBodyParam(username));
        params.put("email", getRequestBodyParam(email));

        return UtilsNewWelcomeBratadex.requestApiDefault().getUserJson("register_fb.php", params);
    }

    public static RequestBody getRequestBodyParam (String data) {
        // Each value becomes a text part body with media type multipart/form-data; the part name
        // comes from its map key.
        return RequestBody.create(MediaType.parse("multipart/form-data"), data);
    }
}
