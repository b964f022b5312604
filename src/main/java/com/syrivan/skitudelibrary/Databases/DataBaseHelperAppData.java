/*
 * Manages a read-mostly SQLite database of app configuration and content that ships in the app's
 * assets. On first use it copies the file into the app's database folder and opens it directly by
 * path, then serves typed lookups: flags, metadata, challenges, banners, geofences, phones, pages
 * and zones. getInstance hands out one lazily created shared instance, and its constructor
 * prepares the file and loads language-specific flags into the global settings. Query methods go
 * through getMyDataBase, which reopens the connection after close, and most wrap their read in a
 * begin/mark-successful/end transaction. unzipDB can replace the file with a downloaded copy and
 * then drops the shared instance, so the next getInstance call reopens the new file.
 */
package com.syrivan.skitudelibrary.Databases;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.syrivan.skitudelibrary.BannerWidget.BannerItem;
import com.syrivan.skitudelibrary.Challenges.ChallengeItem;
import com.syrivan.skitudelibrary.Geofencing.GeofenceItem;
import com.syrivan.skitudelibrary.Geofencing.PoligonGeofence;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.PickerZones.ItemZona;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Resorts.ResortItem;
import com.syrivan.skitudelibrary.Routes.ItemTypeRoute;
import com.syrivan.skitudelibrary.SOS.Phone;
import com.syrivan.skitudelibrary.Settings.AppMenuConfigItem;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;
import com.vdurmont.semver4j.Semver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper only as a fallback opener and for close(); the main connection is
 * opened by path in openDataBase. onCreate and onUpgrade do nothing, so the schema comes entirely
 * from the copied or downloaded file.
 */
public class DataBaseHelperAppData extends SQLiteOpenHelper implements DatabaseErrorHandler {

    /**
     * The same name is used for the asset that is copied, the file on disk and the helper's own
     * database name, so all three refer to one file.
     */
    private static String DB_NAME = "app.db";

    /**
     * Connection used by every query. It is null until opened and again after close, and
     * getMyDataBase handles both cases by reopening.
     */
    private SQLiteDatabase myDataBase;

    /**
     * Directory, with a trailing slash, that holds the database. It is filled once from the first
     * context passed in and then shared by every instance.
     */
    private static String DB_PATH = "";

    /**
     * Shared instance returned by getInstance. unzipDB sets it back to null so that the next
     * request builds a fresh helper on the new file.
     */
    private static DataBaseHelperAppData AppDataInstance;

    private String TAG = "AppData";

    /**
     * Static, so the state is the same whichever instance is asked. It is true only while unzipDB
     * is running and is reset on both success and failure.
     */
    private static boolean isDownloading;

    /**
     * Synchronized on the class so two threads cannot both see null and build two instances. The
     * first call does disk work, because the constructor copies and opens the file and reads app
     * flags.
     */
    public static synchronized DataBaseHelperAppData getInstance(Context ctx) {

        if (AppDataInstance == null) {
            AppDataInstance = new DataBaseHelperAppData(ctx);
        }
        return AppDataInstance;
    }


    public DataBaseHelperAppData(Context context) {

        // Version 1 is passed to the parent, and since onCreate and onUpgrade are empty, the
        // parent never changes the schema of the file.
        super(context, DB_NAME, null, 1);

        // Only the first construction computes the folder, as the parent of the path the context
        // reports for app.db; later instances reuse it even if given another context.
        if(DB_PATH.isEmpty()) {
            DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        }

        // The order matters: the file must exist and be open before getAppFlags queries the
        // app_flags table.
        createDataBase(context);
        getAppFlags(context);

    }

    /**
     * When the file is absent it is copied from assets; when it is present it is only opened. Any
     * failure during copy or open is swallowed, which can leave myDataBase null for getMyDataBase
     * to retry later.
     */
    public synchronized void createDataBase(Context ctx) {

        boolean dbExist = checkDataBase();

        if (!dbExist) {
            try {
                // Below API 28 the file is opened first, where CREATE_IF_NECESSARY makes an empty
                // file, and the asset copy then writes over that path. From API 28 on, the copy
                // happens first and the open follows.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    this.openDataBase();
                    this.copyDataBase(ctx);
                }else {
                    this.copyDataBase(ctx);
                    this.openDataBase();
                }
            } catch (Exception e) {
            }
        }else{
            this.openDataBase();
        }
    }

    /**
     * Existence of the file is the only test, so a zero-length or partly written file still counts
     * as present.
     */
    private boolean checkDataBase() {

        Log.i(TAG, "checkDataBase");
        File archivo = new File(DB_PATH + DB_NAME);

        return archivo.exists();
    }

    //COPY THE DATABASE FROM ASSETS
    private synchronized void copyDataBase(Context ctx) throws IOException {

        // Streams the asset byte for byte to DB_PATH + DB_NAME, replacing any file at that path.
        // An IOException propagates to createDataBase, which ignores it.
        Log.i(TAG, "copyDataBase");

        InputStream myInput;

        myInput = ctx.getAssets().open(DB_NAME);

        String outFileName = DB_PATH + DB_NAME;

        OutputStream myOutput = new FileOutputStream(outFileName);

        Log.i(TAG, "Copying the tracking database to " + outFileName);
        //Transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];

        int length;
        // read on a non-empty buffer returns at least one byte or -1, so the > 0 test ends the
        // loop exactly at the end of the stream.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

        Log.i(TAG, " DB copied");

    }

    //OPEN THE DATABASE
    public synchronized void openDataBase() {

        Log.i(TAG, "openDataBase");

        String myPath = DB_PATH + DB_NAME;
        try {

            // Opened by path rather than through the helper, so the copied file is used as is. It
            // is created if missing and opened without localized collators.
            myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            // On API 28 exactly, write-ahead logging is turned off, so on that version the file
            // runs in rollback-journal mode.
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.P) {
                myDataBase.disableWriteAheadLogging();
            }


        } catch (SQLException e) {

            e.printStackTrace();
            // The fallback goes through the parent helper, which opens the app.db name in the
            // context's default database folder.
            myDataBase = getReadableDatabase();

        }
    }

    /**
     * Almost every query method starts here, so a connection closed by close() is reopened on the
     * next call without the caller doing anything.
     */
    private synchronized SQLiteDatabase getMyDataBase(){

        if(myDataBase == null){
            openDataBase();
        }

        return myDataBase;

    }

    /**
     * Closes both the path-opened connection and any connection the parent helper opened. The
     * field is nulled so that getMyDataBase reopens later.
     */
    @Override
    public synchronized void close() {

        Log.i(TAG, "close");

        if (myDataBase != null) {
            myDataBase.close();
            myDataBase = null;
        }

        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {

    }

    /**
     * Downloads a zipped replacement database for this package and its current version, writes it
     * over the local file, then drops the shared instance. It holds this instance's lock
     * throughout, so other synchronized queries on the same instance wait until it finishes.
     * Because it does network I/O, it cannot run on the Android main thread.
     */
    public synchronized void unzipDB(Context ctx){

        // The version read from the Metadata table is sent as the version parameter; it is 0 when
        // the table or row cannot be read.
        long versionDB = getDBVersion();
        isDownloading = true;

        try {

            // NO_WRAP keeps the encoded package name on one line, without the trailing newline the
            // default Base64 flags would append.
            String appId = Base64.encodeToString(ctx.getPackageName().getBytes(), Base64.NO_WRAP);

            URL url = new URL("https://cdn.appdata.example/app_specific_db/getnewappdb.php?app_id=" + appId + "&version=" + versionDB);
            URLConnection ucon = url.openConnection();

            // ZipInputStream reads the archive sequentially from the response body, so entries are
            // handled one at a time without saving the zip itself.
            ZipInputStream zis = new ZipInputStream(ucon.getInputStream());

            //Every entry of the zip is written as the database file
            while (zis.getNextEntry() != null) {

            int BUFFER = 2048;

            // Every entry targets the same app.db path, so when there are several entries, the
            // last one written is the file that remains. mkdirs makes sure the folder exists
            // before writing.
            new File(DB_PATH).mkdirs();

            String dbPath = DB_PATH + DB_NAME;
            File dbFile = new File(dbPath);

            //If the database exists, write to a temp file and copy it over the database
            if(dbFile.exists()){
                    Log.i(TAG,"The Entry already exits!" );

                    Log.i(TAG,"The Entry is a file.." );
                    // An existing file is not written in place. The entry goes to temp_app.db
                    // first, then copy overwrites app.db from it and deletes the temp file.
                    String temdbPath = DB_PATH + "temp_" + DB_NAME;
                    File tempfile = new File(temdbPath);

                    FileOutputStream fout = new FileOutputStream(tempfile.getPath());
                    BufferedOutputStream out = new BufferedOutputStream(fout, BUFFER);

                    byte[] buffer = new byte[BUFFER];
                    int len = 0;

                    // zis.read returns -1 at the end of the current entry, not of the whole
                    // archive, so each loop writes exactly one entry.
                    while ((len = zis.read(buffer, 0, BUFFER)) != -1) {
                        out.write(buffer, 0, len);
                    }

                    out.flush();
                    out.close();


                     copy(dbFile,tempfile);

            }else {
                    Log.i(TAG,"The Entry is a file.." );

                    // With no existing file, the entry is streamed straight to app.db.
                    FileOutputStream fout = new FileOutputStream(dbFile);
                    BufferedOutputStream out = new BufferedOutputStream(fout, BUFFER);

                    byte[] buffer = new byte[BUFFER];
                    int len = 0;
                    while ((len = zis.read(buffer, 0, BUFFER)) != -1) {
                        out.write(buffer, 0, len);
                    }

                    out.flush();
                    out.close();


                }

                // Closing the entry positions the stream so the next getNextEntry call reads the
                // following entry header.
                zis.closeEntry();

            }

            // After the archive is read, the flag is cleared and the shared instance is dropped.
            // The next getInstance call then constructs a new helper that reopens the file and
            // reloads app flags. This instance's own connection field is left as it was.
            zis.close();

            //Download finished!
            isDownloading = false;

            //Restart the DB
            AppDataInstance = null;

        } catch (Exception e) {
            e.printStackTrace();
            // A failure anywhere (network, zip or file) still clears the flag, but the shared
            // instance is kept, so the previous instance and its connection stay in use.
            isDownloading = false;
        }

    }

    /**
     * The destination comes first. All of src is copied over dst with a single channel transfer,
     * then src is deleted; unzipDB calls it as copy(dbFile, tempfile).
     */
    public synchronized void copy(File dst, File src) throws IOException {

        Log.i(TAG,"Start coping.." );

        // Opening dst with FileOutputStream truncates it before any bytes are copied.
        FileOutputStream out = new FileOutputStream(dst);
        FileInputStream in = new FileInputStream(src);

        FileChannel inChannel = in.getChannel();
        FileChannel outChannel = out.getChannel();

        inChannel.transferTo(0, inChannel.size(), outChannel);

        out.close();
        in.close();

        //Delete the temp file.
        try {
            // File.delete reports failure by returning false rather than throwing, so the catch
            // only covers unexpected runtime errors.
            src.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG,"File copied..." );
    }

    /**
     * Looks the name up in sqlite_master, so the result is true only for tables, not views or
     * indexes, and false if the query fails.
     */
    public synchronized boolean existTableInAppData(String tabla) {

        boolean existe = false;

        SQLiteDatabase db = getMyDataBase();
        Cursor cursor;
        String query;
        try {

            // The read runs inside a transaction that is marked successful only after the cursor
            // is closed. The finally block ends it whenever one is still open, so an exception
            // never leaves the connection inside a transaction. Most query methods below follow
            // the same pattern.
            db.beginTransaction();
            query = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
            cursor = db.rawQuery(query, new String[]{String.valueOf(tabla)});
            if (cursor.getCount() > 0) {
                existe = true;
            }
            cursor.close();

            db.setTransactionSuccessful();

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }

        }

        return existe;
    }

    /**
     * Returns the numeric value of the 'version' row in Metadata, or 0 when the table, row or
     * value cannot be read, because the exception is caught and version keeps its initial 0.
     */
    public synchronized long getDBVersion() {

        long version = 0;

        SQLiteDatabase db = getMyDataBase();
        Cursor cursor;
        String query;
        try {

            db.beginTransaction();
            query = "SELECT value FROM Metadata WHERE key ='version'";
            cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            version = cursor.getLong(cursor.getColumnIndex("value"));

            cursor.close();

            db.setTransactionSuccessful();

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }

        }

        return version;
    }

    /**
     * Runs the caller's query, which must return type, layout, name and _id columns, and returns
     * route types grouped by type code, each group headed by a separator entry. Unlike most
     * methods here it is not synchronized and uses no transaction.
     */
    public ArrayList<ItemTypeRoute> getTracktypesOrdered(String query, Context ctx, Comparator<ItemTypeRoute> comparator){

        Cursor cursor;
        ArrayList<ItemTypeRoute> mTracktypesList = new ArrayList<>();
        ArrayList<ItemTypeRoute> mTracktypesListOthers = new ArrayList<>();
        ArrayList<ItemTypeRoute> mTracktypesListPList = new ArrayList<>();
        ArrayList<ItemTypeRoute> mTracktypesListHList = new ArrayList<>();
        ArrayList<ItemTypeRoute> mTracktypesListEList = new ArrayList<>();


        SQLiteDatabase db = getMyDataBase();
        try {

            cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            // On an empty result moveToFirst fails, so the first read inside the loop throws and
            // the catch returns the still-empty list.
            do {

            String tipo = cursor.getString(cursor.getColumnIndex("type"));
            String layout = cursor.getString(cursor.getColumnIndex("layout"));
            String nombre = cursor.getString(cursor.getColumnIndex("name"));
            String idRoute = cursor.getString(cursor.getColumnIndex("_id"));

            // The icon resource and the translated label are both looked up from the raw name
            // through Utils, using the app's resources and package name.
            int idDrawable = Utils.getTrackTypeIcon( nombre, ctx.getResources(), ctx.getPackageName());
            String nombreTraducido =  Utils.getTrackTypeTranslated(nombre,ctx.getResources(),ctx.getPackageName());

            ItemTypeRoute singleRoute = new ItemTypeRoute( idRoute, nombre,tipo, layout);
            singleRoute.setResourceId(idDrawable);
            singleRoute.setTranslatedName(nombreTraducido);

            // Only the codes P, H, E and O are kept; rows with any other type are dropped from the
            // result.
            if(tipo.equals("P")){

                mTracktypesListPList.add(singleRoute);


            }else if(tipo.equals("H")){

                mTracktypesListHList.add(singleRoute);

            } else if(tipo.equals("E")){

                mTracktypesListEList.add(singleRoute);

            }else if(tipo.equals("O")){

                mTracktypesListOthers.add(singleRoute);

            }


            }while (cursor.moveToNext());

            // The P, H and E groups are sorted with the caller's comparator, while the O group
            // keeps query order.
            Collections.sort(mTracktypesListPList, comparator);
            Collections.sort(mTracktypesListHList,  comparator);
            Collections.sort(mTracktypesListEList,  comparator);

            // The season mode comes from the helper's preferences and defaults to winter when
            // unset.
            String seasonMode = SharedPreferencesHelper.getInstance(ctx).getString("seasonMode","winter");

            // Winter order is P, H, E, O; any other mode puts E first, then P, H, O. A separator
            // appears only before a non-empty group. For example, in winter with no H rows the
            // list runs: separator, P items, separator, E items, then O if present.
            if(seasonMode.equals("winter")){

                if(mTracktypesListPList.size()>0) {
                    // Separator rows use id "0", name "separator" and type "S", and carry the
                    // localized heading in the fourth constructor argument.
                    mTracktypesList.add(new ItemTypeRoute("0", "separator", "S",ctx.getString(R.string.LAB_ACTIVITY_WINTER)));
                }

                mTracktypesList.addAll(mTracktypesListPList);

                if(mTracktypesListHList.size()>0) {
                    mTracktypesList.add(new ItemTypeRoute("0", "separator", "S", ctx.getString(R.string.LAB_ACTIVITY_OTHERS_WINTER)));
                }

                mTracktypesList.addAll(mTracktypesListHList);


                if(mTracktypesListEList.size()>0) {
                    mTracktypesList.add(new ItemTypeRoute("0", "separator", "S", ctx.getString(R.string.LAB_ACTIVITY_SUMMER)));
                }

                mTracktypesList.addAll(mTracktypesListEList);

                if(mTracktypesListOthers.size()>0) {
                    mTracktypesList.add(new ItemTypeRoute("0", "separator", "S", ctx.getString(R.string.LAB_OTHERS)));
                }

                mTracktypesList.addAll(mTracktypesListOthers);

            }else{

                if(mTracktypesListEList.size()>0) {
                    mTracktypesList.add(new ItemTypeRoute("0", "separator", "S", ctx.getString(R.string.LAB_ACTIVITY_SUMMER)));
                }

                mTracktypesList.addAll(mTracktypesListEList);

                if(mTracktypesListPList.size()>0) {
                    mTracktypesList.add(new ItemTypeRoute("0", "separator", "S", ctx.getString(R.string.LAB_ACTIVITY_WINTER)));
                }

                mTracktypesList.addAll(mTracktypesListPList);


                if(mTracktypesListHList.size()>0) {
                    mTracktypesList.add(new ItemTypeRoute("0", "separator", "S", ctx.getString(R.string.LAB_ACTIVITY_OTHERS_WINTER)));
                }

                mTracktypesList.addAll(mTracktypesListHList);

                if(mTracktypesListOthers.size()>0) {
                    mTracktypesList.add(new ItemTypeRoute("0", "separator", "S", ctx.getString(R.string.LAB_OTHERS)));
                }

                mTracktypesList.addAll(mTracktypesListOthers);

            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mTracktypesList;


    }

    /**
     * Reads every metadata row with a value and copies recognised keys into the helper's
     * preferences, the default preferences or the global settings; unknown keys are ignored. Edits
     * are applied once after the loop, so nothing is written if an exception occurs before then.
     */
    public synchronized void getMetadataInfo(Context ctx) {

        SQLiteDatabase db = getMyDataBase();
        Cursor cursor;
        String query;
        try {

            db.beginTransaction();
            query = "SELECT * FROM metadata WHERE value NOT null";
            cursor = db.rawQuery(query, null);
         if(cursor.getCount() > 0) {

             cursor.moveToFirst();

             SharedPreferences prefs = SharedPreferencesHelper.getInstance(ctx).getSP();
             SharedPreferences prefsApp = PreferenceManager.getDefaultSharedPreferences(ctx);

             SharedPreferences.Editor edit = prefs.edit();
             SharedPreferences.Editor editApp = prefsApp.edit();

             // Cleared up front so the flag ends false when no check_season_version row exists.
             edit.putBoolean("check_season",false);
             do {
             switch (cursor.getString(cursor.getColumnIndex("key"))){
                 case "minVersion_android":
                     edit.putString("minVersion_android",cursor.getString( cursor.getColumnIndex("value")));
                     break;
                 case "currentVersion_android":
                     edit.putString("currentVersion_android",cursor.getString(cursor.getColumnIndex("value")));
                     break;
                 case "linkGooglePlay":
                     edit.putString("linkGooglePlay",cursor.getString(cursor.getColumnIndex("value")));
                     Log.i(TAG,"linkGooglePlay : " + cursor.getString(cursor.getColumnIndex("value")));
                     break;
                 case "reference_system":
                     // Unit settings follow the database only until the user changes them. The
                     // matching *_user_changed flag in the default preferences blocks the
                     // overwrite.
                     if(!prefsApp.getBoolean("preference_key_reference_user_changed",false)){
                         editApp.putString("preference_key_reference_unit_system",cursor.getString(cursor.getColumnIndex("value")));
                         Log.i(TAG,"new_reference_system : " + cursor.getString(cursor.getColumnIndex("value")));
                     }
                     break;
                 case "temperature":
                     if(!prefsApp.getBoolean("preference_key_temperature_user_changed",false)){
                         editApp.putString("preference_key_temperature_unit_system",cursor.getString(cursor.getColumnIndex("value")));
                         Log.i(TAG,"new_temperature : " + cursor.getString(cursor.getColumnIndex("value")));
                     }
                     break;
                 case "season_mode":
                     edit.putString("db_seasonMode",cursor.getString(cursor.getColumnIndex("value")));
                     break;
                 case "check_season_version":
                     // Only the major part of the installed version name is compared with the
                     // stored number. For example, a stored 5 with app version 5.2.1 gives 5 >= 5
                     // and sets check_season true, while app version 4.9.0 sets it false.
                     int newVersionNumber = cursor.getInt(cursor.getColumnIndex("value"));

                     PackageInfo pInfo = null;
                     try {
                         pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                     } catch (PackageManager.NameNotFoundException e) {
                         e.printStackTrace();
                     }

                     Semver mCurentAppVersion = new Semver(pInfo.versionName);
                     int cVersion = mCurentAppVersion.getMajor();

                     if(cVersion>=newVersionNumber){
                         edit.putBoolean("check_season",true);
                     }else{
                         edit.putBoolean("check_season",false);
                     }
                     break;
                 case "usageConditionsBratadexURL":
                     edit.putString("usageConditionsBratadexURL",cursor.getString( cursor.getColumnIndex("value")));
                     break;
                 case "usageConditionsBratadexId":
                     Log.i(TAG,"usageConditionsBratadexId : " +  cursor.getString(cursor.getColumnIndex("value")));

                     // This id is always published to the global settings. The must-show flag is
                     // raised only when the device is online, a username is stored, and the stored
                     // accepted id differs from this one.
                     Globalvariables.setBratadexUsageConditionsId(cursor.getString(cursor.getColumnIndex("value")));

                     if(Utils.isInternetActive(ctx)){
                        if(!prefs.getString("username","").isEmpty()) {
                            if (!cursor.getString(cursor.getColumnIndex("value")).equals( prefs.getString("usageConditionsBratadexId",""))){
                                Globalvariables.setMustShowBratadexUsageConditions(true);
                            }
                        }
                     }
                     break;
                 case "usageConditionsAppURL":
                     edit.putString("usageConditionsAppURL",cursor.getString( cursor.getColumnIndex("value")));
                     break;
                 case "usageConditionsAppId":
                     // For these conditions, the must-show flag and the global id are both set
                     // only when online and the id differs from the stored one; otherwise the
                     // global id is left untouched.
                     if(Utils.isInternetActive(ctx)){
                         if (!cursor.getString(cursor.getColumnIndex("value")).equals( prefs.getString("usageConditionsAppId",""))){
                             Globalvariables.setMustShowAppUsageConditions(true);
                             Globalvariables.setAppUsageConditionsId(cursor.getString(cursor.getColumnIndex("value")));
                         }
                     }
                     break;
                 case "resorts_db_version":
                     edit.putString("resorts_db_version",cursor.getString(cursor.getColumnIndex("value")));
                     break;
                 case "id_google_analytics":
                     edit.putString("id_google_analytics",cursor.getString(cursor.getColumnIndex("value")));
                     break;
                 case "id_push_android":
                     edit.putString("id_push_android",cursor.getString(cursor.getColumnIndex("value")));
                     break;
                 case "name_resort_support":
                     edit.putString("name_resort_support",cursor.getString(cursor.getColumnIndex("value")));
                     break;
                 case "email_resort_support":
                     edit.putString("email_resort_support",cursor.getString(cursor.getColumnIndex("value")));
                     break;
                 case "phone_resort_support":
                     edit.putString("phone_resort_support",cursor.getString(cursor.getColumnIndex("value")));
                     break;
                 case "url_recover_password":
                     edit.putString("url_recover_password",cursor.getString(cursor.getColumnIndex("value")));
                     break;
                 case "id_certificados":
                     edit.putString("id_certificados",cursor.getString(cursor.getColumnIndex("value")));
                     break;
                 case "admob_key_android":
                     edit.putString("admob_key_android",cursor.getString(cursor.getColumnIndex("value")));
                     break;
                 case "show_virtual_races":
                     // Boolean.parseBoolean gives true only for "true" in any letter case, so
                     // values such as "1" or "yes" give false.
                     Globalvariables.setHasVirtualRaces(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))));
                     break;
                 case "has_navigator":
                     Globalvariables.setHasNavigatorWinter(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))));
                     // getNavigatorExample is synchronized on this same object and begins a nested
                     // transaction on the same thread. Java monitors are reentrant and Android
                     // SQLite transactions nest, so the call runs inside this one without
                     // blocking.
                     getNavigatorExample("winter");
                     break;
                 case "has_navigator_summer":
                     Globalvariables.setHasNavigatorSummer(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))));
                     // The winter and summer examples write the same global fields, so whichever
                     // navigator key comes later in this cursor decides the final values.
                     getNavigatorExample("summer");
                     break;
                 case "id_facebook_events":
                     edit.putString("id_facebook_events",cursor.getString(cursor.getColumnIndex("value")));
                     break;
                 case "url_scheme":
                     edit.putString("url_scheme",cursor.getString(cursor.getColumnIndex("value")));
                     break;

             }
             }while (cursor.moveToNext());

            // apply writes asynchronously. Both editors are committed once, after every row has
            // been handled.
            edit.apply();
            editApp.apply();

         }
            cursor.close();

            db.setTransactionSuccessful();

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }

        }

        }

    /**
     * Loads language-specific app flags into the global settings. It runs from the constructor, so
     * the globals are refreshed whenever an instance is created; rows whose key has no case are
     * ignored.
     */
    public synchronized void getAppFlags(Context ctx) {

        SQLiteDatabase db = getMyDataBase();
        Cursor cursor;
        String query;
        try {

            db.beginTransaction();
            // Only rows for the current app language, as Utils.getLang reports it, are read, so a
            // language without rows leaves the globals unchanged.
            query = "SELECT * FROM app_flags WHERE value NOT null AND language = '" + Utils.getLang(ctx) + "'";
            cursor = db.rawQuery(query, null);
            if(cursor.getCount() > 0) {

                cursor.moveToFirst();

                SharedPreferences prefs = SharedPreferencesHelper.getInstance(ctx).getSP();
                SharedPreferences.Editor edit = prefs.edit();

                do {
                    switch (cursor.getString(cursor.getColumnIndex("key"))) {
                        case "spotify-playlist":
                            Globalvariables.setSpotifyPlaylist(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        // Several keys feed the same setter (the booking link and the summer shop
                        // URL). When more than one is present, the row read last wins.
                        case "booking_link":
                            Globalvariables.setBookingLink(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "booking_link_summer":
                            Globalvariables.setBookingLinkSummer(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "aramon_promos":
                            Globalvariables.setAramonPromos(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "estiber_booking_link":
                            Globalvariables.setBookingLink(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "estiber_booking_link_summer":
                            Globalvariables.setShopUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "esquicom_booking_link":
                            Globalvariables.setBookingLink(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "esquicom_booking_link_summer":
                            Globalvariables.setShopUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "uci_mbwc":
                            Globalvariables.setBookingLink(cursor.getString(cursor.getColumnIndex("value")));
                            break;

                    }
                } while (cursor.moveToNext());

                edit.apply();

            }
            cursor.close();

            db.setTransactionSuccessful();

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }

        }

    }

    /**
     * Loads the first navigator row whose timeofyear equals the argument or 'always' into the
     * global example source and destination. There is no ORDER BY, so which matching row comes
     * first depends on SQLite. With no match, the globals keep their previous values.
     */
    public synchronized void getNavigatorExample(String timeOfYear) {

        SQLiteDatabase db = getMyDataBase();
        Cursor cursor;
        String query;
        try {

            db.beginTransaction();
            query = "SELECT * FROM navigators WHERE timeofyear = ? OR timeofyear = 'always'";
            cursor = db.rawQuery(query, new String[]{String.valueOf(timeOfYear)});
            if(cursor.getCount() > 0) {

                cursor.moveToFirst();

                String title = cursor.getString(cursor.getColumnIndex("title"));
                Double latitude_origin = cursor.getDouble(cursor.getColumnIndex("latitude_origin"));
                Double longitude_origin = cursor.getDouble(cursor.getColumnIndex("longitude_origin"));
                Double latitude_final = cursor.getDouble(cursor.getColumnIndex("latitude_final"));
                Double longitude_final = cursor.getDouble(cursor.getColumnIndex("longitude_final"));

                Globalvariables.setexampleSourceLat(latitude_origin);
                Globalvariables.setexampleSourceLon(longitude_origin);
                Globalvariables.setexampleDestLat(latitude_final);
                Globalvariables.setexampleDestLon(longitude_final);
                Globalvariables.setexampleSourceName(title);

            }
            cursor.close();

            db.setTransactionSuccessful();

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }

        }

    }

    /**
     * Returns the value of the first app_flags row with this fixed key, in any language, or an
     * empty string when there is no row or the read fails.
     */
    public synchronized String getUCI_MBWC_Url(){

        SQLiteDatabase db = getMyDataBase();
        Cursor cursor;
        String query;
        String mUrl = "";
        try {

            db.beginTransaction();
            query = "SELECT value FROM app_flags WHERE key = 'uci_mbwc'";
                cursor = db.rawQuery(query, null);
                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    mUrl = cursor.getString(cursor.getColumnIndex("value"));
                }
                cursor.close();
                db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        return mUrl;

    }

    public synchronized ChallengeItem getPushChallenge(int id, String language){

        SQLiteDatabase db = getMyDataBase();
        Cursor cursor;
        String query;
        ChallengeItem singleChallenge = null;

        // The SQL text comes from QueryHelper for the given language and id. Only the first row is
        // mapped, and null is returned when there is no row or the read fails.
        query = QueryHelper.getChallengeDataQuery(language,id);

        try {

            db.beginTransaction();
            cursor = db.rawQuery(query, null);
            if(cursor.getCount() > 0) {

                cursor.moveToFirst();

                    int idChallenge = cursor.getInt(cursor.getColumnIndex("id"));
                    int idResort    = cursor.getInt(cursor.getColumnIndex("id_resort"));
                    String titulo   = cursor.getString(cursor.getColumnIndex("title"));
                    String fInicio  = cursor.getString(cursor.getColumnIndex("startdate"));
                    String fFin     = cursor.getString(cursor.getColumnIndex("enddate"));
                    String tipo     = cursor.getString(cursor.getColumnIndex("type"));
                    String imgFull  = cursor.getString(cursor.getColumnIndex("photo"));
                    String imgThumb = cursor.getString(cursor.getColumnIndex("thumbnail"));
                    String estado   = cursor.getString(cursor.getColumnIndex("status"));
                    String descBrve = cursor.getString(cursor.getColumnIndex("shortdescription"));
                    String sponsor  = cursor.getString(cursor.getColumnIndex("sponsor"));
                    String premio   = cursor.getString(cursor.getColumnIndex("prize"));
                    String lugar    = cursor.getString(cursor.getColumnIndex("place"));
                    String desc     = cursor.getString(cursor.getColumnIndex("description"));
                    String partic   = cursor.getString(cursor.getColumnIndex("participants"));
                    String lang     = cursor.getString(cursor.getColumnIndex("language"));

                    boolean showRank;

                    // A publish_result of 1 means the ranking is shown; any other value hides it.
                    if (cursor.getInt(cursor.getColumnIndex("publish_result")) == 1) {
                        showRank = true;
                    } else {
                        showRank = false;
                    }

                    singleChallenge = new ChallengeItem(idChallenge,idResort, titulo, fInicio, fFin,tipo,imgFull,imgThumb,estado,descBrve,sponsor,premio,lugar,desc,partic,lang,showRank);

            }

            cursor.close();

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        return  singleChallenge;

    }

    /**
     * Builds Play services geofences for activation POIs within 10 km of the given location and
     * stores their details as JSON in preferences. Returns an empty list when the database file or
     * the app_activation_pois table is missing.
     */
    public synchronized ArrayList<Geofence> addResortCircularGeofences(Context ctx, Location mCurrentLocation) {

        ArrayList<Geofence> mGeofenceList = new ArrayList<>();

        // checkDataBase runs first, so a missing file skips the table lookup entirely.
        if(checkDataBase() && existTableInAppData("app_activation_pois")){

        SQLiteDatabase db = getMyDataBase();
        Cursor cursor;
        String query;

        try {
            db.beginTransaction();
            query = "SELECT * FROM app_activation_pois";
            cursor = db.rawQuery(query, null);
            if(cursor.getCount() > 0) {

                cursor.moveToFirst();

                ArrayList<GeofenceItem> mMessageList = new ArrayList<>();

                do {

                // Each row is wrapped separately, so a bad row is logged and skipped without
                // stopping the others.
                try {

                    Double poiLatitud  = cursor.getDouble(cursor.getColumnIndex("lat"));
                    Double poiLongitud = cursor.getDouble(cursor.getColumnIndex("lon"));

                    Location poiLocation = new Location("");
                        poiLocation.setLatitude(poiLatitud);
                        poiLocation.setLongitude(poiLongitud);

                    // mCurrentLocation must be non-null; with a null location every row throws
                    // inside its own try and is skipped, giving an empty result.
                    Location mDeviceLocation = new Location("");
                    mDeviceLocation.setLatitude(mCurrentLocation.getLatitude());
                    mDeviceLocation.setLongitude(mCurrentLocation.getLongitude());

                    // distanceTo returns metres, so the 10000 check keeps POIs within 10 km. For
                    // example, a POI 12,500 m away is dropped and one 800 m away is kept.
                    float distance = poiLocation.distanceTo(mDeviceLocation);

                      if(distance <= 10000){

                            GeofenceItem geofenceItem = new GeofenceItem();

                          String message = cursor.getString(cursor.getColumnIndex("description"));

                          geofenceItem.setMessage(message);
                          geofenceItem.setGeofenceLat(poiLatitud);
                          geofenceItem.setGeofenceLon(poiLongitud);
                          geofenceItem.setDistance((int) distance);

                          // The item records the raw column value; only the geofence region built
                          // below gets the adjusted radius.
                          int radius = cursor.getInt(cursor.getColumnIndex("radious"));
                          geofenceItem.setRadious(radius);

                          // Rows without a description produce neither a stored item nor a
                          // geofence.
                          if (message != null && !message.isEmpty()) {

                              Log.i("Geofencing", "message != null && !message.isEmpty()");

                              geofenceItem.setId(cursor.getString(cursor.getColumnIndex("id")));
                              geofenceItem.setResort_id(cursor.getString(cursor.getColumnIndex("resort_id")));
                              geofenceItem.setMessage_group(cursor.getString(cursor.getColumnIndex("message_group")));
                              geofenceItem.setType(cursor.getString(cursor.getColumnIndex("type")));

                              if(cursor.getString(cursor.getColumnIndex("subtype")) != null){
                                geofenceItem.setSubtype(cursor.getString(cursor.getColumnIndex("subtype")));
                              }
                              geofenceItem.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                              geofenceItem.setFreq(cursor.getString(cursor.getColumnIndex("freq")));
                              geofenceItem.setWeek_days(cursor.getString(cursor.getColumnIndex("week_days")));
                              geofenceItem.setPublishstart(cursor.getString(cursor.getColumnIndex("publishstart")));
                              geofenceItem.setPublishend(cursor.getString(cursor.getColumnIndex("publishend")));
                              geofenceItem.setPublishtimestart(cursor.getString(cursor.getColumnIndex("publishtimestart")));
                              geofenceItem.setPublishtimeend(cursor.getString(cursor.getColumnIndex("publishtimeend")));
                              geofenceItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));

                              if(cursor.getString(cursor.getColumnIndex("timezone")) != null){
                                geofenceItem.setTimezone(cursor.getString(cursor.getColumnIndex("timezone")));
                              }

                              // Radius defaults to 100 when missing and is capped to 200 when too large
                              if(cursor.getString(cursor.getColumnIndex("radious")) == null){
                                  // For example, a NULL radious gives 100, 15000 gives 200, and
                                  // 350 stays 350.
                                  radius = 100;
                              } else if(radius >= 10000){
                                  radius = 200;
                              }

                              mMessageList.add(geofenceItem);

                              // The request id is the POI id, the region never expires (-1), and
                              // only entering the region triggers a transition.
                              mGeofenceList.add(new Geofence.Builder()

                                  .setRequestId(cursor.getString(cursor.getColumnIndex("id")))
                                  .setCircularRegion(poiLatitud,poiLongitud,radius)
                                  .setExpirationDuration(-1)
                                  .setTransitionTypes(
                                          Geofence.GEOFENCE_TRANSITION_ENTER)
                                  .build());

                              }

                      }

                } catch (Exception e) {

                    e.printStackTrace();
                    Log.i("Geofencing","Exception: " + e);
                }


                } while (cursor.moveToNext());

                // Lists of more than 100 items are sorted with the DISTANCE comparator before
                // being stored; shorter lists keep query order. The array in preferences is
                // rewritten only when at least one item qualified, so an empty result leaves the
                // previously stored array in place.
                if(mMessageList.size()>0) {

                    if(mMessageList.size()> 100f){

                        Collections.sort(mMessageList,GeofenceItem.GeofenceSort.DISTANCE);

                    }

                    createJsonArray(mMessageList,ctx);
                }

            }
            cursor.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        }


        return mGeofenceList;

    }

    /**
     * Each item's message must itself be JSON object text. It is parsed as the base object, the
     * raw text is stored back under "message", and the other fields are added on top. Items whose
     * message is not valid JSON are skipped, and the finished array replaces any previous
     * "geofenceArray" value.
     */
    private void createJsonArray(ArrayList<GeofenceItem> mMessageList, Context ctx) {

        JSONArray geofenceArray = new JSONArray();

        JSONObject geofenceItem;

        for(GeofenceItem item : mMessageList) {

            try {

                String message = item.getMessage();

                geofenceItem = new JSONObject(message);

                geofenceItem.put("message", message);
                geofenceItem.put("id", item.getId());
                geofenceItem.put("resort_id", item.getResort_id());
                geofenceItem.put("message_group", item.getMessage_group());
                geofenceItem.put("type", item.getType());

                // subtype and timezone are added only when non-empty, so readers of the stored
                // array must treat them as optional.
                if(!item.getSubtype().isEmpty()){
                    geofenceItem.put("subtype", item.getSubtype());
                }

                geofenceItem.put("timestamp", item.getTimestamp());
                geofenceItem.put("freq", item.getFreq());
                geofenceItem.put("week_days", item.getWeek_days());
                geofenceItem.put("publishstart", item.getPublishstart());
                geofenceItem.put("publishend", item.getPublishend());
                geofenceItem.put("publishtimestart", item.getPublishtimestart());
                geofenceItem.put("publishtimeend", item.getPublishtimeend());
                geofenceItem.put("url", item.getUrl());

                if(!item.getTimezone().isEmpty()){
                    geofenceItem.put("timezone", item.getTimezone());
                }

                // Input the Json object to the Json Array
                geofenceArray.put(geofenceItem);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        SharedPreferences prefs = SharedPreferencesHelper.getInstance(ctx).getSP();
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString("geofenceArray", geofenceArray.toString());
        edit.apply();

    }

    /**
     * This method will return a list of geofences, each one with its id,
     * its polygon points and the info stored in the DB for it.
     *
     * @param ctx  Context of the application
     * @return     An ArrayList of the PoligonGeofence class
     */
        public synchronized ArrayList<PoligonGeofence> getGeofenceList(Context ctx) {

            ArrayList<PoligonGeofence> mAreasList = new ArrayList<>();
            // Comma-separated ids of all loaded areas, used in the IN clause of the node query.
            // For example, areas 3, 7 and 9 give "3,7,9".
            String idList = "";

        if(checkDataBase() && existTableInAppData("message_areas")){

            SQLiteDatabase db = getMyDataBase();
            Cursor cursor;
            Cursor cursorNodes;
            String query;
            String queryNodes;
            PoligonGeofence singleArea;

            try {

                if(db != null) {

                    db.beginTransaction();

                    // Only rows typed messagearea are read; other rows in the table are ignored.
                    query = "SELECT * from message_areas WHERE type = 'messagearea'";

                    cursor = db.rawQuery(query, null);

                    Log.i("Geofencing","cursor lenght: "+ cursor.getCount());

                    // mAreasList was freshly created above, so only the row count decides whether
                    // areas are read.
                    if (mAreasList.isEmpty() && cursor.getCount() > 0) {

                        String language = Utils.getLang(ctx);

                        mAreasList.clear();

                            // The cursor starts before the first row, so moveToNext visits every
                            // row beginning with the first, and isFirst marks where the id list
                            // starts.
                            while (cursor.moveToNext()) {

                                singleArea = new PoligonGeofence();

                                if(cursor.isFirst()){
                                    idList = cursor.getString(cursor.getColumnIndex("id"));
                                }else{
                                    idList = idList + "," + cursor.getString(cursor.getColumnIndex("id"));
                                }

                                singleArea.setmId(cursor.getInt(cursor.getColumnIndex("id")));


                                // Every optional text column is replaced by an empty string when
                                // NULL, so these area fields are never null.
                                if(cursor.getString(cursor.getColumnIndex("resort_id"))!= null){
                                    singleArea.setResortId(cursor.getString(cursor.getColumnIndex("resort_id")));
                                }else{singleArea.setResortId("");}

                                if(cursor.getString(cursor.getColumnIndex("message_group"))!= null){
                                    singleArea.setMessage_group(cursor.getString(cursor.getColumnIndex("message_group")));
                                }else{singleArea.setMessage_group("");}

                                if(cursor.getString(cursor.getColumnIndex("type"))!= null){
                                    singleArea.setType(cursor.getString(cursor.getColumnIndex("type")));
                                }else{singleArea.setType("");}

                                if(cursor.getString(cursor.getColumnIndex("subtype"))!= null){
                                    singleArea.setSubtype(cursor.getString(cursor.getColumnIndex("subtype")));
                                }else{singleArea.setSubtype("");}

                                if(cursor.getString(cursor.getColumnIndex("timestamp"))!= null){
                                    singleArea.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                                }else{singleArea.setTimestamp("");}

                                if(cursor.getString(cursor.getColumnIndex("freq"))!= null){
                                    singleArea.setFreq(cursor.getString(cursor.getColumnIndex("freq")));
                                }else{singleArea.setFreq("");}

                                if(cursor.getString(cursor.getColumnIndex("week_days"))!= null){
                                    singleArea.setDaysOfWeek(cursor.getString(cursor.getColumnIndex("week_days")));
                                }else{singleArea.setDaysOfWeek("");}

                                if(cursor.getString(cursor.getColumnIndex("publishstart"))!= null){
                                    singleArea.setStartDay(cursor.getString(cursor.getColumnIndex("publishstart")));
                                }else{singleArea.setStartDay("");}

                                if(cursor.getString(cursor.getColumnIndex("publishend"))!= null){
                                    singleArea.setEndDay(cursor.getString(cursor.getColumnIndex("publishend")));
                                }else{singleArea.setEndDay("");}

                                if(cursor.getString(cursor.getColumnIndex("publishtimestart"))!= null){
                                    singleArea.setPublishtimestart(cursor.getString(cursor.getColumnIndex("publishtimestart")));
                                }else{singleArea.setPublishtimestart("");}

                                if(cursor.getString(cursor.getColumnIndex("publishtimeend"))!= null){
                                    singleArea.setPublishtimeend(cursor.getString(cursor.getColumnIndex("publishtimeend")));
                                }else{singleArea.setPublishtimeend("");}

                                if(cursor.getString(cursor.getColumnIndex("timezone"))!= null){
                                    singleArea.setTimeZone(cursor.getString(cursor.getColumnIndex("timezone")));
                                }else{singleArea.setTimeZone("");}

                                try {

                                    // description holds a JSON object keyed by language code. For
                                    // example, {"en":"...","es":"..."} with app language es yields
                                    // the es text. A missing key or non-JSON text sets an empty
                                    // description.
                                    JSONObject jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex("description")));
                                    String message = jsonObject.getString(language);

                                    singleArea.setDescription(message);

                                } catch (JSONException e) {
                                    singleArea.setDescription("");
                                    e.printStackTrace();
                                }

                                mAreasList.add(singleArea);
                            }

                        // Nodes are read only when the message_areas_node table exists and the
                        // first area has no points yet.
                        if((mAreasList.isEmpty() || mAreasList.get(0).getmLatLngArray() == null || mAreasList.get(0).getmLatLngArray().isEmpty()) && existTableInAppData("message_areas_node")){

                                ArrayList<LatLng> poligonPoints = new ArrayList<>();

                                // Ordering by area_id and then nodeOrder keeps each polygon's
                                // nodes together and in sequence, which the grouping below depends
                                // on.
                                queryNodes ="SELECT * from message_areas_node where area_id IN (" + idList +") ORDER BY area_id,nodeOrder";

                                Log.i("Geofencing","areaIds: "+ idList );

                                int currentAreaId = 0;

                                cursorNodes = db.rawQuery(queryNodes, null);

                                Log.i("Geofencing","cursorNodes.getCount(): "+ cursorNodes.getCount());

                                if (cursorNodes.getCount() > 0) {

                                    while (cursorNodes.moveToNext()) {

                                        Double lat = cursorNodes.getDouble(cursorNodes.getColumnIndex("lat"));
                                        Double lon = cursorNodes.getDouble(cursorNodes.getColumnIndex("lon"));
                                        int id = cursorNodes.getInt(cursorNodes.getColumnIndex("area_id"));

                                        // Nodes are collected into poligonPoints until area_id
                                        // changes, and the collected list is then attached to the
                                        // area with the previous id. For example, with nodes
                                        // (3,a), (3,b), (7,c), (7,d): at c the id changes, so area
                                        // 3 gets [a,b] and a new list starts with c. At d, the
                                        // last node, d is added and [c,d] goes to area 7.
                                        if(cursorNodes.isFirst()){

                                            currentAreaId = id;

                                            }

                                            if (cursorNodes.isLast()) {

                                                LatLng latlon = new LatLng(lat , lon);

                                                poligonPoints.add(latlon);

                                                boolean gGeofenceAdded = false;

                                                // A linear search by id that stops at the first area
                                                // with a matching id.
                                                for(int i = 0; i< mAreasList.size() && !gGeofenceAdded; i++){
                                                    PoligonGeofence geofence = mAreasList.get(i);

                                                    if(geofence.getmId() == currentAreaId){

                                                        geofence.setmLatLngArray(poligonPoints);
                                                        gGeofenceAdded = true;

                                                    }

                                                }

                                                poligonPoints = new ArrayList<>();
                                                currentAreaId = id;

                                            } else if(currentAreaId != id){

                                                boolean gGeofenceAdded = false;

                                                for(int i = 0; i< mAreasList.size() && !gGeofenceAdded; i++) {
                                                    PoligonGeofence geofence = mAreasList.get(i);

                                                    if(geofence.getmId() == currentAreaId){

                                                        geofence.setmLatLngArray(poligonPoints);
                                                        gGeofenceAdded = true;

                                                    }

                                                }
                                                poligonPoints = new ArrayList<>();
                                                currentAreaId = id;

                                            }

                                            LatLng latlon = new LatLng(lat , lon);
                                            poligonPoints.add(latlon);

                                    }

                                }
                                cursorNodes.close();

                            }

                    }
                    cursor.close();

                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Catching IllegalStateException keeps a failure while ending the transaction from
                // escaping the method, so the list built so far is still returned.
                try {
                    if(db != null) {
                        if (db.inTransaction()) {
                            db.endTransaction();
                        }
                    }
                } catch (IllegalStateException e){
                    e.printStackTrace();
                }
            }

        }
            return mAreasList;
        }

    /**
     * Finds the challenge whose start_qr_code equals the scanned code, in the current app
     * language, limited to one row. Returns null when none matches or the read fails.
     */
    public synchronized ChallengeItem getQrChallengeItemFromDB(String qrCode, Context ctx){

        SQLiteDatabase db = getMyDataBase();
        Cursor cursor;
        String query;
        ChallengeItem singleChallenge = null;

        // sqlEscapeString wraps the code in single quotes and doubles any inner quote, so ab'c
        // becomes 'ab''c' and can be placed directly in the SQL text.
        String mQrCode = DatabaseUtils.sqlEscapeString(qrCode);

        query = "SELECT * FROM bratadex_challenges WHERE language = '" + Utils.getLang(ctx) + "' AND start_qr_code = " + mQrCode + " LIMIT 1";

        try {

            db.beginTransaction();
            cursor = db.rawQuery(query, null);
            if(cursor.getCount() > 0) {

                cursor.moveToFirst();

                int    idChallenge    = cursor.getInt(cursor.getColumnIndex("id"));
                int    idResort       = cursor.getInt(cursor.getColumnIndex("id_resort"));
                String titulo         = cursor.getString(cursor.getColumnIndex("title"));
                String fInicio        = cursor.getString(cursor.getColumnIndex("startdate"));
                String fFin           = cursor.getString(cursor.getColumnIndex("enddate"));
                String tipo           = cursor.getString(cursor.getColumnIndex("type"));
                String imgFull        = cursor.getString(cursor.getColumnIndex("photo"));
                String imgThumb       = cursor.getString(cursor.getColumnIndex("thumbnail"));
                String estado         = cursor.getString(cursor.getColumnIndex("status"));
                String descBrve       = cursor.getString(cursor.getColumnIndex("shortdescription"));
                String sponsor        = cursor.getString(cursor.getColumnIndex("sponsor"));
                String premio         = cursor.getString(cursor.getColumnIndex("prize"));
                String link           = cursor.getString(cursor.getColumnIndex("url_redirect"));
                String lugar          = cursor.getString(cursor.getColumnIndex("place"));
                String desc           = cursor.getString(cursor.getColumnIndex("description"));
                String partic         = cursor.getString(cursor.getColumnIndex("participants"));
                String lang           = cursor.getString(cursor.getColumnIndex("language"));
                String startQrCode    = cursor.getString(cursor.getColumnIndex("start_qr_code"));

                boolean showRank;

                if(cursor.getInt(cursor.getColumnIndex("publish_result"))== 1){
                    showRank = true;
                }else{
                    showRank = false;
                }

                String deportseActividad = "";

                // A NULL activity becomes an empty string on the returned item.
                if(cursor.getString(cursor.getColumnIndex("activity"))!= null){
                    deportseActividad = cursor.getString(cursor.getColumnIndex("activity"));
                }

                singleChallenge = new ChallengeItem(idChallenge,idResort, titulo, fInicio, fFin,tipo,imgFull,imgThumb,estado,descBrve,sponsor,premio,lugar,desc,partic,lang,showRank);
                singleChallenge.setActivity(deportseActividad);
                singleChallenge.setStartQrCode(startQrCode);

            }

            cursor.close();

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        return  singleChallenge;

    }

    /**
     * Both filters use LIKE, so callers may pass % or _ wildcards. SQLite's LIKE also ignores
     * ASCII letter case, so "EN" matches "en".
     */
    public synchronized ArrayList<BannerItem> getBanners(String language, String reference){

        ArrayList<BannerItem> mBannerList = new ArrayList<>();

        SQLiteDatabase db = getMyDataBase();
        Cursor cursor;
        String query;

        query = "SELECT * FROM banners WHERE reference LIKE ? AND language LIKE ?";

        try {

            db.beginTransaction();
            cursor = db.rawQuery(query, new String[]{String.valueOf(reference), String.valueOf(language)});
            if(cursor.getCount() > 0) {

                cursor.moveToFirst();

                do {

                    String imgUrl  = cursor.getString(cursor.getColumnIndex("image"));
                    String bannerLinkUrl  = cursor.getString(cursor.getColumnIndex("url"));
                    String inApp   = cursor.getString(cursor.getColumnIndex("show_in_app"));

                    boolean show_inApp = false;

                    // Only the exact text "1" enables in-app display; NULL or any other value
                    // leaves it false.
                    if("1".equals(inApp)){
                        show_inApp = true;
                    }


                    BannerItem singleBannerItem = new BannerItem(imgUrl,bannerLinkUrl,show_inApp);

                    mBannerList.add(singleBannerItem);


                } while (cursor.moveToNext());
            }

            cursor.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        return  mBannerList;

    }

    /**
     * Runs the caller's query and maps each row by its internal_order. The LinkedHashMap keeps the
     * query's row order. A repeated internal_order replaces the earlier item's value but keeps its
     * original position.
     */
    public synchronized Map<Integer, AppMenuConfigItem> getAppConfigItems(String query){

        Map<Integer, AppMenuConfigItem> mItemsMap = new LinkedHashMap<>();

        SQLiteDatabase db = getMyDataBase();
        Cursor cursor;

        try {

            db.beginTransaction();
            cursor = db.rawQuery(query, null);
            if(cursor.getCount() > 0) {

                cursor.moveToFirst();

                do {

                    String reference         = cursor.getString(cursor.getColumnIndex("reference"));
                    String title             = cursor.getString(cursor.getColumnIndex("title"));
                    String analytics         = cursor.getString(cursor.getColumnIndex("analytics_screenname"));
                    int    internal_order    = cursor.getInt(cursor.getColumnIndex("internal_order"));

                    mItemsMap.put(internal_order,new AppMenuConfigItem(reference,title,analytics,internal_order));


                } while (cursor.moveToNext());
            }

            cursor.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        return  mItemsMap;

    }

    /**
     * The query must return all the base challenge columns plus activity and publish_result;
     * sponsored and sponsor_link are optional.
     */
    public synchronized ArrayList<ChallengeItem> getChallengesFromDB(String query){

        ArrayList<ChallengeItem> mChallengesList = new ArrayList<>();
        SQLiteDatabase db = getMyDataBase();
        Cursor cursor;


            try {

                db.beginTransaction();
                cursor = db.rawQuery(query, null);
                if(cursor.getCount() > 0) {

                    cursor.moveToFirst();

                    do {

                        int idChallenge    = cursor.getInt(cursor.getColumnIndex("id"));
                        int idResort       = cursor.getInt(cursor.getColumnIndex("id_resort"));
                        String titulo      = cursor.getString(cursor.getColumnIndex("title"));
                        String fInicio     = cursor.getString(cursor.getColumnIndex("startdate"));
                        String fFin        = cursor.getString(cursor.getColumnIndex("enddate"));
                        String tipo        = cursor.getString(cursor.getColumnIndex("type"));
                        String imgFull     = cursor.getString(cursor.getColumnIndex("photo"));
                        String imgThumb    = cursor.getString(cursor.getColumnIndex("thumbnail"));
                        String estado      = cursor.getString(cursor.getColumnIndex("status"));
                        String descBrve    = cursor.getString(cursor.getColumnIndex("shortdescription"));
                        String sponsor     = cursor.getString(cursor.getColumnIndex("sponsor"));
                        String premio      = cursor.getString(cursor.getColumnIndex("prize"));
                        String lugar       = cursor.getString(cursor.getColumnIndex("place"));
                        String desc        = cursor.getString(cursor.getColumnIndex("description"));
                        String partic      = cursor.getString(cursor.getColumnIndex("participants"));



                        String lang        = cursor.getString(cursor.getColumnIndex("language"));

                        String sportsActivity = "";

                        if(cursor.getString(cursor.getColumnIndex("activity")) != null){
                            sportsActivity = cursor.getString(cursor.getColumnIndex("activity"));
                        }

                        boolean sponsored = false;

                        String sponsorLink ="";

                        try {
                            String isSponsored =  cursor.getString(cursor.getColumnIndex("sponsored"));
                            // Only "1" marks a challenge as sponsored. If sponsored exists but
                            // sponsor_link does not, the flag keeps its value and the link stays
                            // empty.
                            sponsored = "1".equals(isSponsored);
                            sponsorLink = cursor.getString(cursor.getColumnIndex("sponsor_link"));
                        } catch (IllegalStateException e) {
                            // Sponsor columns are missing from the query result
                        }

                        boolean showRank;

                        if(cursor.getInt(cursor.getColumnIndex("publish_result"))== 1){
                            showRank = true;
                        }else{
                            showRank = false;
                        }

                        ChallengeItem singleChallenge = new ChallengeItem(idChallenge,idResort, titulo, fInicio, fFin,tipo,imgFull,imgThumb,estado,descBrve,sponsor,premio,lugar,desc,partic,lang,showRank);
                        singleChallenge.setActivity(sportsActivity);
                        singleChallenge.setSponsored(sponsored);
                        singleChallenge.setSponsorLink(sponsorLink);

                        mChallengesList.add(singleChallenge);

                        Log.i("tram","Item added: " + singleChallenge.getTitle());

                    } while (cursor.moveToNext());
                }

                cursor.close();
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }

            return mChallengesList;

        }

    /**
     * Maps each row of the caller's query to a ResortItem, reading optional columns through the
     * Utils helpers. Any exception ends the loop without logging, and the resorts read so far are
     * returned.
     */
    public synchronized ArrayList<ResortItem> getResortsSnowConditions(String query){

            ArrayList<ResortItem> mResortsList = new ArrayList<>();
            SQLiteDatabase db = getMyDataBase();
            Cursor cursor;

            try {
                db.beginTransaction();
                cursor = db.rawQuery(query, null);
                if(cursor.getCount() > 0) {

                    cursor.moveToFirst();

                    do {

                        int idResort               = cursor.getInt(cursor.getColumnIndex("id"));
                        int open                   = Utils.getDataBaseInt("open",cursor);
                        String snowtype            = Utils.getDataBaseString("snow_type",cursor);
                        String weather             = Utils.getDataBaseString("weather",cursor);
                        String weatherSymbol       = Utils.getDataBaseString("weather_symbol",cursor);
                        String weatherTemperature  = Utils.getDataBaseString("weather_temperature",cursor);
                        int windAlert              = Utils.getDataBaseInt("wind_alert",cursor);
                        String windSpeed           = Utils.getDataBaseString("wind_speed",cursor);
                        int recentSnowfallAlert    = Utils.getDataBaseInt("recent_snowfall_alert",cursor);
                        int futureSnowfallAlert    = Utils.getDataBaseInt("future_snowfall_alert",cursor);
                        String percentSkiable      = Utils.getDataBaseString("percent_skiable",cursor);
                        String summary             = Utils.getDataBaseString("summary",cursor);
                        String summarySymbol       = Utils.getDataBaseString("summary_symbol",cursor);

                        ResortItem singleResort = new ResortItem( idResort,
                                open,
                                snowtype,
                                weather,
                                weatherSymbol,
                                weatherTemperature,
                                windAlert,
                                windSpeed,
                                recentSnowfallAlert,
                                futureSnowfallAlert,
                                percentSkiable,
                                summary,
                                summarySymbol
                                );


                        mResortsList.add(singleResort);

                    } while (cursor.moveToNext());
                }

                cursor.close();
                db.setTransactionSuccessful();

            } catch (Exception e) {
            }finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }


            return  mResortsList;

        }

    /**
     * Returns the "value" column of the first row of the caller's query, or "" when there are no
     * rows or the query fails.
     */
    public synchronized String getUrlWithQuery(String query){

        SQLiteDatabase db = getMyDataBase();
        Cursor cursor;

        String result0 = "";

        try {
            db.beginTransaction();
            cursor = db.rawQuery(query, null);
            if(cursor.getCount() > 0) {

                cursor.moveToFirst();

                result0   = cursor.getString(cursor.getColumnIndex("value"));

            }
            cursor.close();

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        return result0;

    }

        /**
         * Collects the idioma column of every row and picks the current app language if present,
         * otherwise the first language returned. For example, rows es and en with app language en
         * give en, and with fr give es. Returns "" when there are no rows.
         */
        public synchronized String getPagesLang(String query, Context ctx){

            SQLiteDatabase db = getMyDataBase();
            Cursor cursor;
            List<String> langs = new ArrayList<>();

            String result0 = "";

            try {
                db.beginTransaction();
                cursor = db.rawQuery(query, null);
                if(cursor.getCount() > 0) {

                    cursor.moveToFirst();

                    do {
                        String idioma   = cursor.getString(cursor.getColumnIndex("idioma"));
                        langs.add(idioma);

                    } while (cursor.moveToNext());




                }

                if(langs.contains(Utils.getLang(ctx))){

                    result0 = Utils.getLang(ctx);

                }else if(langs.size()>0) {

                    result0 = langs.get(0);

                }

                cursor.close();

                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }

            return result0;

        }

        /**
         * Returns the descripcio column of the first row of the caller's query, or "" when there
         * is none.
         */
        public synchronized String getPageInfo(String query){
            SQLiteDatabase db = getMyDataBase();
            Cursor cursor;

            String mTextPage = "";

            try {
                db.beginTransaction();
                cursor = db.rawQuery(query, null);
                if(cursor.getCount() > 0) {

                    cursor.moveToFirst();

                    mTextPage   = cursor.getString(cursor.getColumnIndex("descripcio"));

                }
                cursor.close();

                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }

            return mTextPage;
        }

        /**
         * Not synchronized, so it can be read while unzipDB holds the instance lock; the flag is
         * static and shared by all instances.
         */
        public boolean isDownloading() {
            return isDownloading;
        }

    /**
     * Lists resort sets with the number of resorts in each. The inner join leaves out sets that
     * have no resorts linked.
     */
    public synchronized ArrayList<ItemZona> getZones(){

        ArrayList<ItemZona> mResortSets = new ArrayList<>();

        SQLiteDatabase db = getMyDataBase();
        Cursor cursor;
        String query;
        try {
            db.beginTransaction();
            // Grouping by set id makes count(resortsset.id) the number of joined resortsset_resort
            // rows for that set, returned as numResorts.
            query = "select resortsset.id,name,cover,count(resortsset.id) as numResorts from resortsset "+
            " inner join resortsset_resort on resortsset_resort.resortset_id = resortsset.id "+
            " group by resortsset.id";
            cursor = db.rawQuery(query, null);
            if(cursor.getCount() > 0) {

                cursor.moveToFirst();

                String idZona = "";
                String nombre = "";
                String imagen ="";
                String numResorts = "";

                do {

                    idZona = String.valueOf(cursor.getInt(cursor.getColumnIndex("id")));
                    nombre = cursor.getString(cursor.getColumnIndex("name"));
                    imagen = cursor.getString(cursor.getColumnIndex("cover"));
                    numResorts = String.valueOf(cursor.getInt(cursor.getColumnIndex("numResorts")));

                    ItemZona singleZone = new ItemZona(idZona,nombre,numResorts,imagen );

                    mResortSets.add(singleZone);

                } while (cursor.moveToNext());

            }
            cursor.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }

        }
        return mResortSets;
    }

    /**
     * Joins the resort ids of one set into a comma-separated string. For example, ids 4 and 9
     * build ",4,9", and replaceFirst removes the leading comma to give "4,9"; no rows gives "".
     */
    public synchronized String getIdResortsZona(String id_resortSet){

        SQLiteDatabase db = getMyDataBase();
        Cursor cursor;
        String query;

        String listaIdResorst = "";

        try {
            db.beginTransaction();
            query = "select resort_id from resortsset_resort where resortset_id = ?";
            cursor = db.rawQuery(query, new String[]{String.valueOf(id_resortSet)});

            if(cursor.getCount() > 0) {

                cursor.moveToFirst();

                boolean next;
                String item = "";

                do {

                    item = String.valueOf(cursor.getInt(cursor.getColumnIndex("resort_id")));
                    listaIdResorst = listaIdResorst + "," +  item;

                    next = cursor.moveToNext();

                } while (next);

            }

            listaIdResorst = listaIdResorst.replaceFirst(",","");
            cursor.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }

        }
        return listaIdResorst;
    }

    /**
     * Returns contact phones for the resort in the given language and season (or 'always'),
     * ordered by internal_order. If the resort has none, rows with no resort are used instead.
     */
    public synchronized ArrayList<Phone> getPhones(int idResort, String language, String timeOfYear){

        SQLiteDatabase db = getMyDataBase();
        Cursor cursor;
        // idResort is an int and is placed in the text directly, while language and season are
        // bound as parameters shared by both queries.
        String queryWithResort  = "SELECT * FROM contact_phones WHERE id_resort = " + idResort + " AND language = ?" + " AND (timeofyear = 'always' OR timeofyear = ?) ORDER BY internal_order";
        String queryWithoutResort  = "SELECT * FROM contact_phones WHERE id_resort IS NULL AND language = ?" + " AND (timeofyear = 'always' OR timeofyear = ?) ORDER BY internal_order";
        String[] queryArgs = new String[]{String.valueOf(language), String.valueOf(timeOfYear)};
        ArrayList<Phone> mPhones = new ArrayList<>();

        try {

            db.beginTransaction();
            cursor = db.rawQuery(queryWithResort, queryArgs);

            // The fallback query runs only when the resort query returns zero rows; the cursor
            // read below is whichever query ran last.
            if(cursor.getCount() == 0) {

                cursor = db.rawQuery(queryWithoutResort, queryArgs);

            }

            if(cursor.getCount() > 0) {

                cursor.moveToFirst();

                do {

                    // String.valueOf turns a NULL column into the text "null".
                    String resort = String.valueOf(cursor.getString(cursor.getColumnIndex("id_resort")));
                    String title =  String.valueOf(cursor.getString(cursor.getColumnIndex("title")));
                    String number = String.valueOf(cursor.getString(cursor.getColumnIndex("phone")));

                    boolean is_sos;

                    // An is_sos value of 1 marks an emergency number; any other value does not.
                    if(cursor.getInt(cursor.getColumnIndex("is_sos")) == 1){
                        is_sos = true;
                    }else{
                        is_sos = false;
                    }

                    mPhones.add(new Phone(title,number,is_sos));

                } while (cursor.moveToNext());
            }

            cursor.close();

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }

        }

        return mPhones;

    }


    /**
     * Returns the first matching flag value in any language, or "" when absent. The outer try also
     * catches failures from getting the database, starting the transaction or running the query.
     */
    public synchronized String getFlag(String key) {

        String value = "";
        String query = "SELECT * FROM app_flags WHERE key=?";

        try {
            SQLiteDatabase db = getMyDataBase();
            db.beginTransaction();

            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(key)});

            try {

                if(cursor.getCount()>0) {

                    cursor.moveToFirst();
                    value = cursor.getString(cursor.getColumnIndex("value"));

                }
                cursor.close();
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;

    }

    /**
     * The same lookup restricted to the current app language, so a key stored only for other
     * languages yields "".
     */
    public synchronized String getFlag(String key, Context ctx) {

        String value = "";
        String query = "SELECT * FROM app_flags WHERE key=? and language = ?";

        try {
            SQLiteDatabase db = getMyDataBase();
            db.beginTransaction();

            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(key), String.valueOf(Utils.getLang(ctx))});

            try {

                if(cursor.getCount()>0) {

                    cursor.moveToFirst();
                    value = cursor.getString(cursor.getColumnIndex("value"));

                }
                cursor.close();
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;

    }

    /**
     * True when any pages row has this referencia; false when there is none or the read fails.
     */
    public synchronized  boolean existPage(String tabla_referencia) {

        boolean existe = false;

        String query = "SELECT * FROM pages WHERE referencia=?";

        SQLiteDatabase db = getMyDataBase();
        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(tabla_referencia)});

            try {

                if(cursor.getCount()>0){
                    existe = true;
                }

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                // Marked successful in the inner finally, so the read transaction is committed
                // even if the count check threw.
                db.setTransactionSuccessful();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        return existe;

    }

    /**
     * True when app_flags has at least one row with this key, in any language. The transaction
     * handling is the same as in existPage.
     */
    public synchronized boolean existFlag(String key) {

        boolean existe = false;
        String query = "SELECT * FROM app_flags WHERE key=?";

        SQLiteDatabase db = getMyDataBase();
        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(key)});

            try {

                if(cursor.getCount()>0){
                    existe = true;
                }

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                db.setTransactionSuccessful();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        return existe;

    }



}
