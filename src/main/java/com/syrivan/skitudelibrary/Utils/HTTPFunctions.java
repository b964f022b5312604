/*
 * Wraps HttpURLConnection in static helpers for GET and POST calls to web services. GET calls
 * return the raw response stream, which inputStreamToString turns into text, the JSON wrappers
 * parse, and makeGetUrlRequestWriteFile copies to disk. POST calls send a form body built by
 * getQuery from ContentValues and return the response text. When addMainParams is true,
 * getUrlWithMainBratadexParams first appends unit, timezone, language and locale query parameters.
 * Errors are logged and become null or an empty string rather than exceptions, so callers must
 * check results, and every call blocks the calling thread on network I/O.
 */
package com.syrivan.skitudelibrary.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPFunctions {

    /**
     * Query keys appended by getUrlWithMainBratadexParams, in the order it adds them after any
     * existing query.
     */
    private static final String LANGUAGE_PARAM = "language";
    private static final String LOCALE_PARAM = "locale";
    private static final String REFERENCE_UNIT_SYSTEM_PARAM = "reference_system";
    private static final String TEMPERATURE_UNIT_SYSTEM_PARAM = "temperature";
    private static final String TIMEZONE_PARAM = "timezone";

    /**
     * Reads the whole stream as UTF-8 line by line and re-joins the lines with '\n', so "a\r\nb"
     * becomes "a\nb\n" and any non-empty result ends with a newline. The stream is closed after a
     * full read; on an IOException the partial text is dropped and "" is returned.
     */
    public static String inputStreamToString(InputStream is){
        String line = "";
        StringBuilder total = new StringBuilder();

        // Wrap a BufferedReader around the InputStream
        try {
            // The 8-character size only sets the reader's internal buffer; readLine still returns
            // whole lines of any length.
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, "utf8"), 8);

            // Read response until the end
            while ((line = rd.readLine()) != null) {
                total.append(line).append('\n');
            }
            is.close();
        } catch(IOException e) {
            e.printStackTrace();
            return "";
        }

        return total.toString();
    }
    /**
     * Returns the open response stream, which the caller must read and close, or null when opening
     * or connecting fails. HttpURLConnection.getInputStream throws for error statuses such as 404,
     * so those also come back as null.
     */
    public static InputStream makeGetUrlRequest(String URL){

        try{
            URL url = new URL(URL);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            InputStream inputStream =  conn.getInputStream();
            return inputStream;
        }
        catch (ProtocolException protocolException){
            protocolException.printStackTrace();
        }
        catch (IOException ioException){
            ioException.printStackTrace();
        }
        return null;
    }
    /**
     * When the request fails the stream is null and "" is returned; callers should not treat ""
     * as a valid empty body.
     */
    public static String makeGetUrlRequestString(String URL){
        InputStream inputStream = makeGetUrlRequest(URL);
        if(inputStream == null) {
            return "";
        }
        return inputStreamToString(inputStream);
    }

    /**
     * Returns false without writing when the request fails or dir is null; otherwise returns the
     * result of the copy.
     */
    public static boolean makeGetUrlRequestWriteFile(String URL, String fileName, String dir){
        InputStream inputStream = makeGetUrlRequest(URL);
        if(inputStream != null && dir != null) {
            return writeInputStreamToFile(inputStream, fileName,dir);
        }else {
            return false;
        }
    }

    /**
     * Copies the stream to the file in chunks of up to 1024 bytes, replacing any existing file,
     * and returns false on the first IOException.
     */
    private static boolean writeInputStreamToFile(InputStream inputStream,String fileName,String dir){

        try {
            // dir and fileName are joined by plain concatenation, so dir must end with a
            // separator: "/data/files/" plus "a.json" gives "/data/files/a.json".
            FileOutputStream fileOutputStream = new FileOutputStream(dir+fileName);
            int read = 0;
            byte[] bytes = new byte[1024];

            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes actually read.
            while ((read = inputStream.read(bytes)) > 0) {
                fileOutputStream.write(bytes, 0, read);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * Builds the query by hand; values are URL-encoded, keys reach the server as written. The
     * params map is emptied as it is
     * consumed, so the caller cannot reuse it.
     */
    public static  InputStream makeGetUrlRequest(String URL,HashMap<String,String>  params,Context ctx,boolean addMainParams){

        // With the main params added first, the URL already holds a '?' when the loop runs, so
        // every pair below is joined with '&'.
        if(addMainParams) {
            URL = getUrlWithMainBratadexParams(URL,ctx);
        }

        Log.i("HTTPFunctions", "------------------------------------");
        Log.i("HTTPFunctions", "makePostUrlRequest" );


        if(params  != null ) {


            // A HashMap iterates in no fixed order, so the same pairs can appear in a different
            // order in the URL from one call to the next.
            Iterator it = params.entrySet().iterator();
            boolean firstNameAdd = true;

            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                // Only the first pair can open the query with '?', and only when the URL does not
                // already contain a query, e.g. "a?x=1" becomes "a?x=1&k=v".
                if(firstNameAdd && !URL.contains("?")) {
                    URL += '?'+(String)pair.getKey()+'='+Uri.encode((String)pair.getValue());
                    firstNameAdd = false;
                }else {
                    URL += '&'+(String)pair.getKey()+'='+Uri.encode((String)pair.getValue());
                }
                it.remove();
            }

        }

        Log.i("HTTPFunctions", "Url: " + URL );

        // Any failure from URL parsing to opening the response stream returns null;
        // MalformedURLException is an IOException and is caught here.
        try{
            URL url = new URL(URL);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            InputStream inputStream = conn.getInputStream();
            return inputStream;
        }
        catch (ProtocolException protocolException){
            Log.i("HTTPFunctions","ProtocolException: "+protocolException);
            protocolException.printStackTrace();
        }
        catch (IOException ioException){
            Log.i("HTTPFunctions","IOException: "+ioException);
            ioException.printStackTrace();
        }
        return null;
    }

    /**
     * Posts contentValues as a form body and returns the response text, or "" when the request
     * fails.
     */
    public static String makePostUrlRequest(String URL,ContentValues contentValues,Context context,boolean addMainParams){

        InputStream inputStream = null;

        if(addMainParams) {
            URL = getUrlWithMainBratadexParams(URL,context);
        }

        Log.i("HTTPFunctions", "------------------------------------");
        Log.i("HTTPFunctions", "makePostUrlRequest" );
        try{
            // With a context but no values, a default body of the app package name and current
            // resort id is sent; with neither, the request goes out with no body.
            if (context != null && contentValues == null) {
                contentValues = new ContentValues();
                contentValues.put("app_id", context.getPackageName());
                contentValues.put("resort_id", String.valueOf(Globalvariables.getIdResort()));
            }

            URL url = new URL(URL);
            Log.i("HTTPFunctions","url:"+url);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Writing the body through getOutputStream already opens the connection, so the later
            // connect() call has no further effect in that case.
            if(contentValues != null) {
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(contentValues));
                writer.flush();
                writer.close();
                os.close();
            }else {
                Log.i("HTTPFunctions","nameValuePairs == null");
            }
            conn.connect();
            inputStream =  conn.getInputStream();


        } catch (UnsupportedEncodingException ex){
            ex.printStackTrace();
        } catch (IOException ex){
            ex.printStackTrace();
        }

        String resultText = null;
        // When the request failed the stream is still null; reading it then throws, and the catch
        // below turns that into "" rather than null.
        try {
            resultText = inputStreamToString(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            resultText = "";
        }

        return resultText;
    }

    /**
     * Same request and error handling as makePostUrlRequest, except that no default body is filled
     * in: null contentValues sends a POST with an empty body.
     */
    public static String makePostUrlRequestRegister(String URL,ContentValues contentValues,Context context,boolean addMainParams){

        InputStream inputStream = null;

        if(addMainParams) {
            URL = getUrlWithMainBratadexParams(URL,context);
        }

        Log.i("HTTPFunctions", "------------------------------------");
        Log.i("HTTPFunctions", "makePostUrlRequest" );
        try{

            URL url = new URL(URL);
            Log.i("HTTPFunctions","url:"+url);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            if(contentValues != null) {
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(contentValues));
                writer.flush();
                writer.close();
                os.close();
            }else {
                Log.i("HTTPFunctions","nameValuePairs == null");
            }
            conn.connect();
            inputStream =  conn.getInputStream();


        } catch (UnsupportedEncodingException ex){
            ex.printStackTrace();
        } catch (IOException ex){
            ex.printStackTrace();
        }

        String resultText = null;
        try {
            resultText = inputStreamToString(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            resultText = "";
        }

        return resultText;
    }

    /**
     * Returns null when the request fails, the body is empty, or the text is not a JSON object;
     * the params map is consumed by the GET call.
     */
    public static JSONObject makeGetUrlRequestJsonObject(String URL,HashMap<String,String>  params,Context context,boolean addMainParams){
        InputStream inputStream = makeGetUrlRequest(URL,params,context,addMainParams);
        String result = "";
        if(inputStream != null) {
            result = HTTPFunctions.inputStreamToString(inputStream);
        }

        JSONObject jsonObject = null;

        try {
            if(result != null  && !result.isEmpty())
                jsonObject = new JSONObject(result);

            Log.i("HTTPFunctions", "result : "+ result );

        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("HTTPFunctions","JSONException: "+e);
        }
        return jsonObject;
    }

    /**
     * Like makeGetUrlRequestJsonObject but expects a top-level JSON array; any failure gives null.
     */
    public static JSONArray makeGetUrlRequestJsonArray(String URL,HashMap<String,String>  params,Context context,boolean addMainParams){

        InputStream inputStream = makeGetUrlRequest(URL,params,context,addMainParams);
        String result = "";
        if(inputStream != null) {
            result = HTTPFunctions.inputStreamToString(inputStream);
        }
        JSONArray jsonArray = null;


        if(result != null  && !result.isEmpty())
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return jsonArray;

    }

    /**
     * Because makePostUrlRequest yields "" on failure, a failed request and an unparsable body
     * both give null here.
     */
    public static JSONObject makePostUrlRequestJsonObject(String URL,ContentValues contentValues,Context context,boolean addMainParams){
        String result = makePostUrlRequest(URL,contentValues,context,addMainParams);

        JSONObject jsonObject = null;

        try {
            if(result != null  && !result.isEmpty())
                jsonObject = new JSONObject(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Same parsing as makePostUrlRequestJsonObject, but over makePostUrlRequestRegister, so no
     * default body is added.
     */
    public static JSONObject makePostUrlRequestJsonObjectRegister(String URL,ContentValues contentValues,Context context,boolean addMainParams){
        String result = makePostUrlRequestRegister(URL,contentValues,context,addMainParams);

        JSONObject jsonObject = null;

        try {
            if(result != null  && !result.isEmpty())
                jsonObject = new JSONObject(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Array counterpart of makePostUrlRequestJsonObject; returns null on a failed request, an
     * empty body or text that is not an array.
     */
    public static JSONArray makePostUrlRequestJsonArray(String URL,ContentValues contentValues,Context context,boolean addMainParams){
        String result = makePostUrlRequest(URL,contentValues,context,addMainParams);

        JSONArray jsonObject = null;

        try {
            if(result != null  && !result.isEmpty())
                jsonObject = new JSONArray(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds an application/x-www-form-urlencoded string, e.g. {"a b": "x&y", "n": 3} gives
     * "a+b=x%26y&n=3", with pair order following iteration of the ContentValues map. Each value
     * must be non-null, since toString is called on it.
     */
    private static String getQuery(ContentValues params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, Object> entry : params.valueSet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Sends the POST with an HTTP Basic Authorization header and otherwise behaves like
     * makePostUrlRequestRegister with addMainParams false: no default body, and "" on failure.
     */
    public static String makePostUrlRequestAlpify(String URL,ContentValues contentValues,Context context) {

        InputStream inputStream = null;

        String user = "YOUR_USERNAME";
        String pass = "YOUR_PASSWORD";
        String userpass = user + ":" + pass;
        // The header value is "Basic " plus base64 of user and password joined by ':'; NO_WRAP
        // keeps line breaks out of the encoding, since they would split the header.
        String basicAuth = "Basic " + Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);

        Log.i("HTTPFunctions", "------------------------------------");
        Log.i("HTTPFunctions", "makePostUrlRequest" );
        try{

            URL url = new URL(URL);
            Log.i("HTTPFunctions","url:"+url);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestProperty ("Authorization", basicAuth);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            if(contentValues != null) {
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(contentValues));
                writer.flush();
                writer.close();
                os.close();
            }else {
                Log.i("HTTPFunctions","nameValuePairs == null");
            }
            conn.connect();
            inputStream =  conn.getInputStream();


        } catch (UnsupportedEncodingException ex){
            ex.printStackTrace();
        } catch (IOException ex){
            ex.printStackTrace();
        }

        String resultText = null;
        try {
            resultText = inputStreamToString(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            resultText = "";
        }

        return resultText;
    }

    public static String getUrlWithMainBratadexParams(String baseUrl, Context context) {
        String referenceUnitSystem = SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem();
        String temperatureUnitSystem = SharedPreferencesHelper.getInstance(context).getPreferenceTemperature();
        Uri baseUri = Uri.parse(baseUrl);
        Uri newUri = baseUri.buildUpon()
                .appendQueryParameter(REFERENCE_UNIT_SYSTEM_PARAM, referenceUnitSystem)
                .appendQueryParameter(TEMPERATURE_UNIT_SYSTEM_PARAM, temperatureUnitSystem)
                .appendQueryParameter(TIMEZONE_PARAM, TimeZone.getDefault().getID())
                .appendQueryParameter(LANGUAGE_PARAM, Utils.getLang(context))
                .appendQueryParameter(LOCALE_PARAM, getCurrentDefaultLocaleStr(context))
                .build();

        return newUri.toString();
    }

    /**
     * Returns "en" when ctx is null; otherwise returns the default locale in Locale.toString form,
     * such as "es_ES".
     */
    private static String getCurrentDefaultLocaleStr(Context ctx) {
        String result = "en";
        if (ctx != null) {
            Locale locale = ctx.getResources().getConfiguration().locale;
            result = Locale.getDefault().toString();
        }
        return result;
    }

    /**
     * Collects the token with app, device, user and location details into a form body and posts it
     * to the device-token endpoint, discarding the response. It runs on the calling thread and
     * needs a non-null context.
     */
    public static void sendRegistrationIdToBackend(String token,Context context){
        String app_id = context.getPackageName();
        String username= SharedPreferencesHelper.getInstance(context).getString("username", "");

        ContentValues contentValues = new ContentValues();
        contentValues.put("device_token", token);
        contentValues.put("device_platform","Android");
        contentValues.put("resort_id",String.valueOf(Globalvariables.getIdResort()));
        contentValues.put("username",username);
        contentValues.put("app_id",app_id);
        contentValues.put("device_token_type","fcm");

        // The version name is looked up twice: app_version falls back to "-" when the package is
        // not found, while the descriptive text below falls back to "unknown".
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(app_id, 0);
            String version = pInfo.versionName;
            contentValues.put("app_version",version);
        } catch (PackageManager.NameNotFoundException e) {
            contentValues.put("app_version","-");
        }
        contentValues.put("device_model",Build.MANUFACTURER+", "+Build.MODEL+", "+Build.PRODUCT);
        contentValues.put("os_version","Android "+ Build.VERSION.RELEASE);
        contentValues.put("user_lang",Locale.getDefault().getLanguage());
        Location mLastLocation = Globalvariables.getmLastLocation();
        // lat and lon are sent only when a last location has been stored in Globalvariables.
        if(mLastLocation != null) {
            contentValues.put("lat", String.valueOf(mLastLocation.getLatitude()));
            contentValues.put("lon", String.valueOf(mLastLocation.getLongitude()));
        }
        contentValues.put("lang", Utils.getLang(context));

        String versionName = "unknown";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = info.versionName;
        } catch( PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String val = "Name App: "+ context.getResources().getString(R.string.legal_name)
                +". Android Version: "+ Build.VERSION.SDK_INT +", "+ Build.VERSION.CODENAME+", "+versionName
                +". Phone Model: "+ Build.MANUFACTURER+", "+ Build.PRODUCT;
        // The key of this entry is the value of the http.agent system property rather than a fixed
        // name, so the field name varies with the runtime.
        contentValues.put(System.getProperty("http.agent"), val);



        // Any runtime exception from the request, which makePostUrlRequest does not catch, is
        // logged here instead of reaching the caller.
        try {
            makePostUrlRequest("https://data.resortapp.example/users/setDeviceToken.php?", contentValues, context, false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("PushAndroid", "Exception setDeviceToken: " + e);
        }

    }
}
