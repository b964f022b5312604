// Stand-in for the Facebook SDK's GraphRequest (com.facebook). The only request is "me": it is
// answered on the main looper with the profile of the account a test signed in with
// (LoginManager.setSignInAccount), cut down to the "fields" parameter; any other token gets an
// error response.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // No network call: the SDK asks the Graph API, while this reply is built locally.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject profile = LoginManager.getInstance().profileOf(accessToken);
                if (profile == null) {
                    callback.onCompleted(null, new GraphResponse(null, new FacebookRequestError("Invalid OAuth access token.")));
                    return;
                }
                JSONObject me = select(profile, parameters.getString("fields", "id,name"));
                callback.onCompleted(me, new GraphResponse(me, null));
            }
        });
    }

    /** The profile's id and the top-level fields named in the list, e.g. "name,picture.type(large)". */
    private static JSONObject select(JSONObject profile, String fields) {
        JSONObject me = new JSONObject();
        List<String> names = new ArrayList<>();
        names.add("id");
        int depth = 0;
        StringBuilder field = new StringBuilder();
        for (char c : (fields + ",").toCharArray()) {
            if (c == '(' || c == '{') depth++;
            if (c == ')' || c == '}') depth--;
            if (c == ',' && depth == 0) {
                // Modifiers are dropped, so the stored value comes back whole; the Graph API
                // applies them.
                names.add(field.toString().trim().split("[.({]")[0]);
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        try {
            for (String name : names) {
                if (profile.has(name)) {
                    me.put(name, profile.get(name));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }
}
