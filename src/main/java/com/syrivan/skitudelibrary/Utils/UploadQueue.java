/*
 * Queues file uploads onto a fixed pool of ten worker threads and sends each one as a multipart
 * POST to a single upload endpoint. addOperation checks the shared tasks list for a matching id
 * and type, then submits an UploadOperation. On a pool thread, that operation either builds a KML
 * file from database coordinates (for tracks) or takes a path from its extra data. It then calls
 * makeHttpRequest and, on an accepted response, updates the matching database record and posts
 * notifications. Each operation removes itself from tasks under the queue's monitor, and the
 * remaining count is posted on EventBus from the main thread.
 */
package com.syrivan.skitudelibrary.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexGeophotos;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Helpers.StorageHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadQueue {

    /**
     * Created on the first getInstance call and returned unchanged afterwards, so every caller
     * shares the same tasks list and thread pool.
     */
    private static UploadQueue INSTANCE;
    private static String LOG_UPLOADQUEUE = "Upload";

    public static UploadQueue getInstance(){

        if(INSTANCE == null) {
            INSTANCE = new UploadQueue();
        }

        return INSTANCE;
    }

    /**
     * At most ten uploads run at once; further operations wait inside the executor until a thread
     * frees up.
     */
    private ExecutorService service;

    /**
     * Holds operations that have been submitted and have not yet finished running, both waiting
     * and executing. It is written by addOperation (synchronized on this queue) and by run (inside
     * a block on UploadQueue.this), so both use the same lock.
     */
    private ArrayList<UploadOperation> tasks = new ArrayList<>();

    private UploadQueue(){
        service = Executors.newFixedThreadPool(10);
    }

    /**
     * A new operation is skipped only when a matching entry is already executing or finished OK.
     * An entry still waiting in the pool is neither, so calling twice with photo id "7" before the
     * first starts adds a second operation.
     */
    public synchronized void addOperation(Context ctx,String type, HashMap<String,String> extra, String id){
        boolean add = true;

        for(UploadOperation uo : tasks) {
            if(uo.id.equals(id) && uo.fileType.equals(type)) {
                if(uo.finished && uo.finishOK) {
                    add = false;
                    Log.i(LOG_UPLOADQUEUE,type + "id: "+id+" finish OK, no addOperation");
                } else if(uo.executing){
                    add = false;
                    Log.i(LOG_UPLOADQUEUE,type + "id: "+id+" in queue, no addOperation");
                }
            }
        }

        if(add) {
            UploadOperation op = new UploadOperation(ctx,type, extra, id);
            tasks.add(op);
            // The posted size already counts the operation just added.
            service.execute(op);
            EventBus.getDefault().post(new UploadEvents.SendThreadPoolSize(tasks.size()));
            Log.i(LOG_UPLOADQUEUE,type + "id: "+id+" addOperation");
        } else {
            Log.i(LOG_UPLOADQUEUE,"No added operation");
        }


    }

    /**
     * Returns only the count of pending and running operations, read without taking the queue's
     * lock.
     */
    public int getTasks(){
        return tasks.size();
    }

    /**
     * One upload attempt. Its flags are written on the pool thread and read by addOperation to
     * decide whether to add a duplicate.
     */
    private class UploadOperation implements Runnable {

        Context context;
        String id;
        String fileType;
        HashMap<String,String> associatedData;
        /**
         * executing is true only while run is in progress. finished is set once the attempt ends,
         * whatever the outcome. finishOK is set only when the server response is accepted.
         */
        boolean executing;
        boolean finished;
        boolean finishOK;

        UploadOperation(Context ctx, String type,  HashMap<String,String> extra, String id){
            this.id = id;
            this.fileType = type;
            this.context = ctx;
            this.associatedData = extra;
        }

        @Override
        public void run() {
            // Set first so that an addOperation call for the same id and type is skipped while
            // this upload runs.
            executing = true;

            String fileName;


            // Only "track" builds a file. Every other type, including "photo" and "avatar", must
            // supply an existing file path under the "path" key of the extra map.
            if(fileType.equals("track")){
                Log.i("Upload"," Track");

                // Writes the KML to internal storage and returns its full path, which is then
                // opened and uploaded like any other file.
                fileName = createKml(context,associatedData.get("name"),associatedData.get("description"),id);
            } else{
                Log.i("Upload"," Photo");
                fileName = associatedData.get("path");
            }

            JSONObject jsonRespons = null;

            Log.i(LOG_UPLOADQUEUE,"fileType: "+fileType);
            Log.i(LOG_UPLOADQUEUE,"fileName: "+fileName);
            Log.i(LOG_UPLOADQUEUE,"id: "+id);

            FileInputStream fileInputStream=null;

            // If the file cannot be opened, the stream stays null, no request is made, and the
            // attempt counts as a failure.
            try {
                fileInputStream = new FileInputStream(fileName);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.i(LOG_UPLOADQUEUE, "Exception: " + ex);
            }


            String responseFromServer = null;

            if (fileInputStream != null) {
                responseFromServer = makeHttpRequest(context,fileType,
                        "https://data2.uploads.example/user_data/upload.php",
                        associatedData,
                        fileName,fileInputStream, id);
            }

            // A non-null response means makeHttpRequest has already checked it. For every type
            // except avatar, it also parsed as JSON with result "success".
            if(responseFromServer != null && !responseFromServer.isEmpty() && id != null) {

                // Avatar uploads only clear the stored avatar URL; no JSON is built and no
                // database row changes.
                if(fileType.equals("avatar")) {
                    Globalvariables.setFacebookAvatarUrl("");
                } else {
                    try {
                        jsonRespons = new JSONObject(responseFromServer);
                        // Adds the local id so notification listeners can match the server reply
                        // to the record that was uploaded.
                        jsonRespons.put("idObject", id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("Upload", "JSONException: " + e);
                    }

                    if(fileType.equals("photo")) {
                        NotificationCenter.defaultCenter().postNotification(NotificationCenter.NOTIFICATION_IMAGE_UPLOAD, jsonRespons);
                        // The database receives the raw response string as a whole, not a field
                        // extracted from it.
                        DataBaseHelperBratadexGeophotos.getInstance(context).updateGeophotoUrl(responseFromServer, id);
                    } else if(fileType.equals("track")){
                        NotificationCenter.defaultCenter().postNotification(NotificationCenter.NOTIFICATION_TRACK_UPLOAD, jsonRespons);
                        DataBaseHelperBratadexTracking.getInstance(context).updateTrackUrl(responseFromServer, id);
                    }
                    // Set for every accepted non-avatar upload, including types other than photo
                    // and track.
                    Globalvariables.setRefreshProfile(true);
                }
                finishOK = true;
                Log.i(LOG_UPLOADQUEUE,"upload ok "+fileType + ": "+id);
            } else {
                Log.i(LOG_UPLOADQUEUE,"upload fail "+fileType + ": "+id);
            }

            // Flags are set before removal so that a concurrent addOperation sees a finished entry
            // rather than an executing one.
            executing = false;
            finished = true;

            synchronized (UploadQueue.this) {
                tasks.remove(this);
            }

            // The size is read when the posted Runnable runs on the main thread, so it can already
            // reflect later additions or removals.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new UploadEvents.SendThreadPoolSize(tasks.size()));
                }
            });
        }
    }

    private String createKml(Context ctx, String nameUtils, String descriptionUtils,String idUtils){

        //Get coordinates and placemark from database
        DataBaseHelperBratadexTracking dataBaseHelperBratadexTracking = DataBaseHelperBratadexTracking.getInstance(ctx);
        // generateKml reads entries at indexes 1 and 2 of this list, so it must hold at least
        // three entries or get throws on the pool thread.
        ArrayList<String> out = dataBaseHelperBratadexTracking.getCoordinatesAndPlacemarkFromDb(idUtils);


        //Generate Kml
        String iternalFile = StorageHelper.getInternalStorageDirectory(ctx);

        String kml = generateKml(nameUtils,descriptionUtils,iternalFile,out);
        return kml;
    }

    // Escapes text placed as XML element content
    private static String escapeXml(String text) {
        // A null input stays null, which string concatenation later renders as the text "null".
        // The ampersand is replaced first so the entities added for < and > are not escaped again,
        // e.g. "a<b & c" becomes "a&lt;b &amp; c".
        if (text == null) return null;
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // Keeps text from closing its CDATA section early
    private static String escapeCdata(String text) {
        if (text == null) return null;
        // Splits each "]]>" across two CDATA sections, e.g. "x]]>y" becomes "x]]]]><![CDATA[>y",
        // which an XML parser reads back as "x]]>y".
        return text.replace("]]>", "]]]]><![CDATA[>");
    }

    /**
     * The name goes into CDATA with a trailing space and the description is entity-escaped; each
     * appears at both Document and Placemark level. The database strings are inserted unescaped as
     * Folder and MultiGeometry content.
     */
    private String generateKml(String name,String desc, String routeRecDirPath,ArrayList<String> trackCoordinatesPlacemark){

        String safeName = escapeCdata(name);
        String safeDesc = escapeXml(desc);

        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<kml xmlns=\"http://www.opengis.net/kml/2.2\">" +
                "<Document>" +
                "<name><![CDATA["+safeName+" ]]></name>" +
                "<description>"+safeDesc+"</description>" +
                "<Style id=\"yellowLineGreenPoly\">" +
                "<LineStyle>" +
                "<color>7f00ffff</color>" +
                "<width>4</width>" +
                "</LineStyle>" +
                "<PolyStyle>" +
                "<color>7f00ff00</color>" +
                "</PolyStyle>" +
                "</Style>" +
                "<Folder>"+trackCoordinatesPlacemark.get(1)+"</Folder>" +
                "<Placemark>" +
                "    <name><![CDATA["+safeName+" ]]></name>" +
                "<description>"+safeDesc+"</description>" +
                "<styleUrl>#yellowLineGreenPoly</styleUrl>" +
                "<MultiGeometry>"+trackCoordinatesPlacemark.get(2)+"</MultiGeometry>" +
                "</Placemark> " +
                "</Document>" +
                "\t</kml>";

        Log.i("Upload","Start Generating KML name...");
        // Combining the current milliseconds with a random value keeps two tracks generated in the
        // same millisecond from overwriting each other.
        final String kmlName = System.currentTimeMillis()+String.valueOf(Utils.generateSecureRandom())+".kml";
        Log.i("Upload","FileName: "+kmlName);

        // A write failure is only logged and the path is still returned. The later open then fails
        // if no file was created, so the upload counts as failed.
        try {
            FileOutputStream fos = new FileOutputStream(new File(routeRecDirPath, kmlName));
            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // declared encoding.
            fos.write(xml.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i("Upload","Exception: "+ex);
        }

        return routeRecDirPath + "/" + kmlName;
    }

    /**
     * Returns the response body only when it is accepted, and null in every other case. For track,
     * photo and avatar, a null or empty extra map returns null before any connection is opened.
     */
    private String makeHttpRequest(Context ctx,String type, String urlString, HashMap<String, String> extra, String fileName,
                                  FileInputStream fileInputStream, String id) {
        Log.i("Upload","MakeHTTp request");

        if(type.equals("track") ||
                type.equals("photo") ||
                type.equals("avatar")) {
            if(extra == null || extra.isEmpty()) {
                return null;
            }
        }

        String responseFromServer = null;

        try {
            String attachmentName = "uploadedfile";
            String crlf = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Timeouts are only logged; the connection keeps its default values.
            Log.i("Upload","Connection timeout: "+conn.getConnectTimeout());
            Log.i("Upload","Read timeout: "+conn.getReadTimeout());
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            String useremail = SharedPreferencesHelper.getInstance(ctx).getString("username","");
            String sessionid = SharedPreferencesHelper.getInstance(ctx).getString("sessionid","");

            // The version is "-" when there is no PackageManager and null when the lookup throws.
            // org.json drops a key whose put value is null, so app_version is then omitted.
            String version = "-";
            PackageManager pm = ctx.getPackageManager();
            if (pm != null) {
                try {
                    PackageInfo pinfo = pm.getPackageInfo(ctx.getPackageName(), 0);
                    version = pinfo.versionName;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.i("Upload","Excetion: "+ex);
                    version = null;
                }
            }

            // Without a stored username and session id, this returns null before any request body
            // is written.
            if (useremail.isEmpty() || sessionid.isEmpty())
                return null;

            JSONObject data = new JSONObject();
            try {
                data.put("responsetype", "json");
                data.put("username", useremail);
                data.put("sessionid", sessionid);
                data.put("app_version", version);
                String loggedUser = SharedPreferencesHelper.getInstance(ctx).getString("username","");
                if(!loggedUser.isEmpty()) {
                    // This writes into the caller's map, which is the operation's associatedData.
                    // NO_WRAP keeps the Base64 value on one line.
                    extra.put("userlogged", Base64.encodeToString(loggedUser.getBytes(), Base64.NO_WRAP));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("Upload","JSONException: "+e);
            }

            // Each extra entry is copied into data and overrides any key of the same name set
            // above, such as username.
            if(extra != null) {
                Iterator<String> iter = extra.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        data.put(key, extra.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("Upload","JSONException: "+e);
                    }
                }
            }


            conn.setRequestProperty("Content-Type" ,"multipart/form-data;boundary=" + boundary);

            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());

            //Files
            outputStream.writeBytes(twoHyphens + boundary + crlf);
            // The filename sent is the full local path, not just the file's base name.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName + "\";filename=\"" + fileName + "\"" + crlf);
            outputStream.writeBytes(crlf);

            // available() is used as the remaining size, and chunks are capped at 1024 bytes. For
            // a 2500-byte file, reads are 1024, 1024 and 452, then a zero-length read returns 0
            // and the loop stops. An empty file writes nothing.
            int bytesAvailable = fileInputStream.available();

            int bufferSize = Math.min(bytesAvailable, 1024);
            byte[] buffer = new byte[bufferSize];

            // read file and write it into form...
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                outputStream .write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, 1024);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }




            outputStream.writeBytes(crlf);

            //data
            outputStream.writeBytes(twoHyphens + boundary + crlf);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"Data\"" + crlf);
            outputStream.writeBytes(crlf);
            outputStream.writeBytes(data.toString() + crlf);


            //type
            outputStream.writeBytes(twoHyphens + boundary + crlf);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"Type\"" + crlf);
            outputStream.writeBytes(crlf);
            outputStream.writeBytes(type + crlf);

            //app package
            outputStream.writeBytes(twoHyphens + boundary + crlf);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"AppId\"" + crlf);
            outputStream.writeBytes(crlf);
            outputStream.writeBytes(ctx.getPackageName() + crlf);

            //resort id
            outputStream.writeBytes(twoHyphens + boundary + crlf);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"ResortId\"" + crlf);
            outputStream.writeBytes(crlf);
            outputStream.writeBytes(Globalvariables.getIdResort() + crlf);

            // Coordinates come from the extra map through data. The "long" key is sent under the
            // field name "lng".
            outputStream.writeBytes(twoHyphens + boundary + crlf);
            //if local -> add lat y long
            String latLocal = data.optString("lat","");
            if(latLocal != null && !latLocal.isEmpty()) {
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + "lat" + "\"" + crlf);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(latLocal + crlf);
                outputStream.writeBytes(twoHyphens + boundary + crlf);
            }

            String longLocal = data.optString("long","");
            if(longLocal != null && !longLocal.isEmpty()) {
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + "lng" + "\"" + crlf);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(longLocal + crlf);
                outputStream.writeBytes(twoHyphens + boundary + crlf);
            }




            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

            fileInputStream.close();
            outputStream.flush();

            // HttpURLConnection throws here for HTTP error statuses. The catch below then leaves
            // the result null.
            InputStream is = conn.getInputStream();

            // retrieve the response from server
            int ch;

            // Each byte is cast to a char, so multi-byte UTF-8 characters in the reply are not
            // decoded as text.
            StringBuffer b = new StringBuffer();
            while( ( ch = is.read() ) != -1 ){
                b.append( (char)ch );
            }
            responseFromServer = b.toString();

            Log.i("Upload","Tracklink "+id+" : "+responseFromServer);


            // An avatar reply is accepted if it is non-empty. Any other type must parse as JSON
            // whose "result" is "success"; for example, {"result":"error"} or non-JSON text both
            // yield null.
            if((type.equals("avatar") && !responseFromServer.isEmpty()) || (!type.equals("avatar"))) {
                if(!type.equals("avatar")) {
                    try {
                        JSONObject respons = new JSONObject(responseFromServer);
                        if(!(respons.has("result") && respons.optString("result").equals("success"))) {
                            responseFromServer = null;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Log.i("Upload", "JSONException: " + ex);
                        responseFromServer = null;
                    }
                }
            } else {
              responseFromServer = null;
            }
            outputStream.close();
        } catch (Exception ex) {
            //Exception handling
            ex.printStackTrace();
            // An exception raised before the response is read leaves the result null, so run
            // treats it as a failed upload.
            Log.i("Upload","Exception: "+ex);
        }
        return responseFromServer;
    }
}
