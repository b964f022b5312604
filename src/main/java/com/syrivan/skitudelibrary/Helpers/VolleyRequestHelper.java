package com.syrivan.skitudelibrary.Helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request that sends its parameters as a form body and reads the reply as a JSON
 * object, which goes to the listener. The reply is cached as its headers allow, so ProfileHelper
 * can parse and deliver the cached body itself when offline.
 */
public class VolleyRequestHelper extends Request<JSONObject> {

    private final Response.Listener<JSONObject> listener;
    private final Map<String, String> params;

    public VolleyRequestHelper(int method, String url, Map<String, String> params,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes this map as the request body. A null or empty map sends no body.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header. Volley falls back to ISO-8859-1 when
            // the header names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry built from the reply headers is what lets the same body be read back
            // later without the network.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // With no listener the parsed reply is dropped without a sign.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
