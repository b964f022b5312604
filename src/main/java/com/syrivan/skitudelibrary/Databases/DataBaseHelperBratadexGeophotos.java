/*
 * Keeps one shared handle to the bratadex_geophoto SQLite file of geotagged photos and videos, set
 * up like the contacts helper: the constructor opens the file from the app's database directory or
 * first copies it from the assets. The insert methods key each new row by the current second.
 * getNotSynchroGeophotos turns the rows selected by QueryHelper.getNullUrlGeophotosQuery into
 * local TimelineItem entries. uploadGeophotosInCue turns the same rows into UploadQueue
 * operations, and updateGeophotoUrl stores a url for a row by id. Every method reaches the
 * connection through getMyDataBase and wraps its work in a transaction.
 */
package com.syrivan.skitudelibrary.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Timeline.TimelineItem;
import com.syrivan.skitudelibrary.Utils.UploadQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DataBaseHelperBratadexGeophotos extends SQLiteOpenHelper {

    private static DataBaseHelperBratadexGeophotos BratadexGeophotosInstance = null;
    /**
     * Shared by all instances and set once from the context's database directory, ending in '/'.
     */
    private static String DB_PATH = "";
    /**
     * Values for TimelineItem.setType: a row whose isVideo column is non-null becomes TYPE_VIDEO,
     * and any other row becomes TYPE_FOTO.
     */
    private final static String TYPE_VIDEO = "video";
    private final static String TYPE_FOTO = "foto";
    private static String DB_NAME = "bratadex_geophoto";
    /**
     * Target of the onUpgrade chain; openDataBase here does not compare versions, so upgrades run
     * when SQLiteOpenHelper opens the file, as in the getReadableDatabase fallback.
     */
    private static final int DATABASE_VERSION = 5;
    private final String TAG = "Photos";
    private SQLiteDatabase myDataBase;

    /**
     * The method creates the instance of the singleton if there is none
     *
     * @param context
     * @return instance of the class to manipulate the bratadex_geophoto database
     */
    public static synchronized DataBaseHelperBratadexGeophotos getInstance(Context context) {
        if (BratadexGeophotosInstance == null) {
            BratadexGeophotosInstance = new DataBaseHelperBratadexGeophotos(context.getApplicationContext());
        }
        return BratadexGeophotosInstance;
    }

    /**
     * Constructor: the method checks if the database exists.
     * Otherwise it will be created by copying bratadex_geophoto from the assets
     *
     * @param context
     */
    private DataBaseHelperBratadexGeophotos(Context context) {
        // As in the contacts helper, DB_PATH is filled only while empty, then the file is opened
        // or first copied from the assets.
        super(context, DB_NAME, null, DATABASE_VERSION);
        // Obtem el directori per defecte de bases de dades de 'context'
        if (DB_PATH.isEmpty())
            DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

        Log.i(TAG, "constructor");

        boolean dbExist = checkDataBase();


        if (dbExist) {
            // La BBDD existeix. Obrim
            openDataBase();
        } else {
            createDataBase(context);
        }
    }

    /**
     * The method returns if a table exist in the BratadexGeophotos database
     *
     * @param tableName the name of the table that is checked if exist
     * @param context
     */
    public boolean existTableInBratadexGeophotosDatabase(String tableName, Context context) {
        SQLiteDatabase db = getMyDataBase();

        boolean result = false;

        // Looks the name up in sqlite_master with the table name bound; any returned row means the
        // table exists, and an error during the query is printed and leaves false.
        String query = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery(query, new String[]{tableName});
            if (cursor.getCount() > 0) {
                result = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * The method checks if the bratadex geophotos database exists
     *
     * @return true if it exists. False otherwise
     */
    private boolean checkDataBase() {
        Log.i(TAG, "checkDataBase");
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    /**
     * The method create the db if this doesn't exist
     *
     * @param context
     */

    private void createDataBase(Context context) {
        Log.i(TAG, "createDataBase");
        try {
            // Below Android P the file is opened, and so created empty, before the asset is copied
            // over it; from P on it is copied first and then opened.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
                this.openDataBase();
                this.copyDataBase(context);
            } else {
                this.copyDataBase(context);
                this.openDataBase();

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The method copy the ddbb file from assets to the path DB_PATH
     *
     * @throws IOException
     */
    private void copyDataBase(Context context) throws IOException {

        Log.i(TAG, "copyDataBase");

        InputStream myInput = context.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        Log.i(TAG, "Copying the tracking database to " + outFileName);

        byte[] buffer = new byte[1024];
        int length;
        // Copies 1024 bytes at a time until read reports the end of the asset with -1.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /***
     * The method opens the database
     */

    public void openDataBase() {
        Log.i(TAG, "openDataBase");
        try {
            myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
            if (Build.VERSION.SDK_INT == 28) // write-ahead logging is turned off on API 28
                myDataBase.disableWriteAheadLogging();
        } catch (SQLException e) {
            e.printStackTrace();
            // On failure the helper's own getReadableDatabase opens the same name, running
            // onCreate or onUpgrade as SQLiteOpenHelper decides.
            myDataBase = getReadableDatabase(); // fall back to the helper's own database
        }
    }

    /**
     * The method returns the database it there is getting the variable myDataBase.
     * If the variable is null it will open the database opening it.
     *
     * @return database
     */
    private synchronized SQLiteDatabase getMyDataBase() {
        // Reopens lazily after close has set myDataBase to null.
        if (myDataBase!=null)
            return myDataBase;
        else {
            openDataBase();
            return myDataBase;
        }
    }

    /**
     * The method closes the database
     *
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

    /**
     * Only logs; the tables come from the copied asset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate (bratadex geophotos): getVersion is " + db.getVersion());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade (bratadex geophotos): The db needs upgrading. The current version is " + oldVersion + ". It will be upgraded to " + newVersion);
        // The steps fall through: each one raises oldVersion so the next check also matches. From
        // 1 all four run; from 3, challenge_id is added and version 4 stored, then timestamp and
        // time are added and version 5 stored.
        if (oldVersion == 1) {
            oldVersion++;
            db.execSQL("ALTER TABLE geophotos ADD COLUMN url TEXT;");
            db.setVersion(5);
        }
        if (oldVersion == 2) {
            oldVersion++;
            db.execSQL("ALTER TABLE geophotos ADD COLUMN isVideo TEXT;");
            db.setVersion(5);
        }
        if (oldVersion == 3){
            oldVersion++;
            db.execSQL("ALTER TABLE geophotos ADD COLUMN challenge_id INTEGER;");
            db.setVersion(4);
        }
        if (oldVersion ==4){
            db.execSQL("ALTER TABLE geophotos ADD COLUMN timestamp INTEGER;");
            db.execSQL("ALTER TABLE geophotos ADD COLUMN time TEXT;");
            db.setVersion(5);
            Log.i(TAG, "onUpgrade (bratadex geophotos): Columns added");
        }
    }

    public synchronized ArrayList<TimelineItem> getNotSynchroGeophotos(String current_username) {
        SQLiteDatabase db = getMyDataBase();
        // Builds one local timeline entry per selected row; on an error the list holds the rows
        // read so far.
        String query_geophotos = QueryHelper.getNullUrlGeophotosQuery();
        ArrayList<TimelineItem> geophotosArray = new ArrayList<>();
        try {
            db.beginTransaction();
            Cursor entries = db.rawQuery(query_geophotos, null);
            if (entries.getCount() > 0) {
                entries.moveToFirst();
                do {
                    TimelineItem timelineItem = new TimelineItem();
                    timelineItem.setId(entries.getInt(entries.getColumnIndex("_id")));
                    // The stored path string is parsed as the image Uri, the layout is always
                    // "vertical", and the username is the caller's.
                    timelineItem.setImageUri(Uri.parse(entries.getString(entries.getColumnIndex("path"))));
                    timelineItem.setLayout("vertical");
                    timelineItem.setUserName(current_username);
                    timelineItem.setLat(entries.getDouble(entries.getColumnIndex("lat")));
                    timelineItem.setLon(entries.getDouble(entries.getColumnIndex("long")));
                    // The timestamp is read from _id, which the insert methods here key by the
                    // insertion second.
                    timelineItem.setTimestamp(entries.getInt(entries.getColumnIndex("_id")));
                    timelineItem.setActivityName(entries.getString(entries.getColumnIndex("name")));
                    timelineItem.setIsLocal(true);
                    if (entries.getString(entries.getColumnIndex("isVideo"))!=null)
                        timelineItem.setType(TYPE_VIDEO);
                    else
                        timelineItem.setType(TYPE_FOTO);
                    geophotosArray.add(timelineItem);
                } while (entries.moveToNext());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.inTransaction()) db.endTransaction();
        }
        return geophotosArray;
    }

    /**
     * Reads the same rows as getNotSynchroGeophotos and queues one "photo" operation per row on
     * UploadQueue; nothing in the database is written.
     */
    public synchronized void uploadGeophotosInCue(Context context) {
        SQLiteDatabase db = getMyDataBase();

        try {
            db.beginTransaction();
            Cursor entries = db.rawQuery(QueryHelper.getNullUrlGeophotosQuery(), null);

            // Walks the cursor until isAfterLast, so each row is queued once; with no rows nothing
            // is queued.
            if (entries.getCount() > 0) {
                entries.moveToFirst();

                while (!entries.isAfterLast()) {
                    String app_timestamp = "";
                    if (entries.getColumnIndex("timestamp") != -1) {
                        //check if timestamp column exists (the version of the db is equal or greater than 5)
                        if (!entries.isNull(entries.getColumnIndex("timestamp")))
                            app_timestamp = entries.getString(entries.getColumnIndex("timestamp"));
                    }
                    String time = "";
                    if (entries.getColumnIndex("time") != -1) {
                        //check if time column exists (the version of the db is equal or greater than 5)
                        if (!entries.isNull(entries.getColumnIndex("time")))
                            time = entries.getString(entries.getColumnIndex("time"));
                    }
                    // lat and long are passed on as the strings the cursor returns, not as parsed
                    // numbers.
                    String lat = entries.getString(entries.getColumnIndex("lat"));
                    String lon = entries.getString(entries.getColumnIndex("long"));
                    String idTrack = entries.getString(entries.getColumnIndex("id_track"));
                    String date = entries.getString(entries.getColumnIndex("date"));
                    String idResort = entries.getString(entries.getColumnIndex("id_resort"));
                    String path = entries.getString(entries.getColumnIndex("path"));
                    String activity_name = entries.getString(entries.getColumnIndex("name"));
                    int challengeID = entries.getInt(entries.getColumnIndex("challenge_id"));
                    HashMap<String, String> _hashPost = new HashMap<>();
                    _hashPost.put("id_resort", idResort);
                    _hashPost.put("date", date);
                    _hashPost.put("path", path);
                    _hashPost.put("name", activity_name);
                    _hashPost.put("id_track", idTrack);
                    _hashPost.put("lat", lat);
                    _hashPost.put("long", lon);
                    // Optional fields are added only when present: an empty timestamp or time, or
                    // a challenge_id of 0, is left out of the post.
                    if (!app_timestamp.isEmpty()) {
                        _hashPost.put("app_timestamp", app_timestamp);
                    }
                    if (!time.isEmpty()) {
                        _hashPost.put("time", time);
                    }
                    if (challengeID != 0) {
                        _hashPost.put("challenge_id", String.valueOf(challengeID));
                    }

                    Log.i("Tram", "Upload File " + entries.getPosition());
                    // A row without a timestamp is queued under its _id, which updateGeophotoUrl matches.
                    String queueId = app_timestamp.isEmpty() ? entries.getString(entries.getColumnIndex("_id")) : app_timestamp;
                    // One call per row; a row whose timestamp reads "12" is queued with id "12".
                    UploadQueue.getInstance().addOperation(context, "photo", _hashPost, queueId);
                    entries.moveToNext();
                }

            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.inTransaction()) db.endTransaction();
        }

    }

    /**
     * Applies the QueryHelper update for this id in its own transaction; an error reaches the
     * caller after the unmarked transaction is rolled back.
     */
    public synchronized void updateGeophotoUrl(String idPhoto, String url) {
        SQLiteDatabase db = getMyDataBase();
        try {
            db.beginTransaction();
            db.execSQL(QueryHelper.UpdateUrlGeophotoWithId(idPhoto, url));
            db.setTransactionSuccessful();
        } finally {
            if (db.inTransaction()) db.endTransaction();
        }
    }

    /**
     * Inserts the photo and returns its id, the second it was stored in. A failed insert (another
     * photo stored in the same second) is thrown on after it is logged.
     */
    public synchronized long executeInsertQuery(long idTrack, String date, String activityStr, String path, long idResort, int challenge_id, double lat, double lon, String timeStr, Context context) {
        SQLiteDatabase db = getMyDataBase();
        // Whole seconds since the epoch, so 12,345 ms gives 12; this single value is used for the
        // insert, the update key and the return value.
        long timestamp = System.currentTimeMillis() / 1000;

        try {
            db.beginTransaction();
            // (int) idTrack narrows the track id: values up to Integer.MAX_VALUE pass unchanged,
            // while 2,147,483,648 becomes -2,147,483,648.
            db.execSQL(QueryHelper.InsertImageIntoGeophotosDB(timestamp, activityStr, date, timeStr, timestamp, (int) idTrack, lat, lon, path));
            // The update keys on _id = timestamp, so it reaches the row just inserted only when
            // that insert stored timestamp as _id; both statements share one transaction and roll
            // back together.
            db.execSQL("UPDATE geophotos SET id_resort = ?, challenge_id = ? WHERE _id = ?", new Object[]{idResort, challenge_id, timestamp});
            db.setTransactionSuccessful();
        } catch (Exception e){
            Log.i("Tram","Insert query fail: " + e);
            e.printStackTrace();
            // The exception is rethrown; finally then ends the unmarked transaction, discarding
            // both statements.
            throw e;
        } finally {
            if(db.inTransaction()) db.endTransaction();
        }
        return timestamp;
    }

    public synchronized void executeInsertVideoQuery(long idTrack, String date, String activityStr, String path, long idResort, double lat, double lon, String timeStr, Context context) {
        SQLiteDatabase db = getMyDataBase();

        // The transaction is begun before try, so a failure to begin is thrown without reaching
        // finally.
        db.beginTransaction();
        try {
            long timestamp = System.currentTimeMillis() / 1000;
            // Unlike the photo insert, the resort and track ids are set by the follow-up update,
            // challenge_id is not touched, and no id is returned.
            db.execSQL(QueryHelper.InsertVideoIntoGeophotosDB(timestamp, activityStr, date, timeStr, timestamp, lat, lon, path));
            db.execSQL("UPDATE geophotos SET id_resort = ?, id_track = ? WHERE _id = ?", new Object[]{idResort, idTrack, timestamp});
            db.setTransactionSuccessful();
        } finally {
            if(db.inTransaction()) db.endTransaction();
        }
    }
}
