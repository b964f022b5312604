/*
 * A singleton helper for the "bratadex_pois_notification" SQLite database. It is copied from a
 * bundled asset the first time the file is missing and is reopened when needed through
 * getMyDataBase. The file is opened directly with SQLiteDatabase.openDatabase, so on that path the
 * helper's version number and its onCreate and onUpgrade are not applied. Poi notifications are
 * written to the notificationPois table with REPLACE INTO, and the first row matching a resort and
 * message group is read back as a JSON object.
 */
package com.syrivan.skitudelibrary.Databases;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Class that allows user access to the pois notification database.
 */
public class DataBaseHelperPoisNotification extends SQLiteOpenHelper {

    private static DataBaseHelperPoisNotification poisNotificationInstance;
    private static String DB_PATH = "";
    private static String DB_NAME = "bratadex_pois_notification";
    /**
     * Passed to the superclass, but it is applied only when openDataBase falls back to
     * getReadableDatabase.
     */
    private static final int DATABASE_VERSION = 1;
    private final String TAG = "HelperPoisNotification";
    private SQLiteDatabase myDataBase;

    /**
     * The tables come only from the asset copy, because onCreate is empty.
     */
    private DataBaseHelperPoisNotification(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);

        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        Log.i(TAG, "constructor");

        //si la base de datos existe no la creamos
        if (!checkDataBase()) {
            createDataBase(context);
        } else {
            openDataBase();
        }
    }

    public static synchronized DataBaseHelperPoisNotification getInstance(Context context) {

        if (poisNotificationInstance == null) {
            poisNotificationInstance = new DataBaseHelperPoisNotification(context.getApplicationContext());
        }

        return poisNotificationInstance;
    }


    /**
     * True when sqlite_master lists the named table. beginTransaction is called outside the try,
     * so a failure there reaches the caller, while failures inside the try are printed and give
     * false.
     */
    public boolean existTableInPoisNotificationDB(String tablename) {

        boolean ret = false;
        String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
        SQLiteDatabase database = getMyDataBase();
        database.beginTransaction();
        try {
            Cursor c = database.rawQuery(sql, new String[]{tablename});
            if (c.getCount() > 0) {
                ret = true;
            }
            c.close();
            database.setTransactionSuccessful();

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        return ret;
    }


    /**
     * Checks if database already exist.
     */
    private boolean checkDataBase() {
        Log.i(TAG, "checkDataBase");
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    /**
     * Function called when no database is found.
     */
    private void createDataBase(Context context) {
        Log.i(TAG, "createDataBase");

        try {
            // Below API 28 the empty database is created and opened before the asset is copied
            // over it; from API 28 on, the copy comes first.
            if (Build.VERSION.SDK_INT < 28) {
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
     * Copies the database file from "assets" to the databases folder.
     */
    private void copyDataBase(Context context) throws IOException {
        Log.i(TAG, "copyDataBase");

        AssetManager assetManager = context.getAssets();
        InputStream myInput = assetManager.open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        Log.i(TAG, "Copying the tracking database to " + outFileName);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Open or create new database.
     */
    public void openDataBase() {
        Log.i(TAG, "openDataBase");
        try {
            String myPath = DB_PATH + DB_NAME;
            // CREATE_IF_NECESSARY creates an empty file when none exists, and
            // NO_LOCALIZED_COLLATORS opens the file without localized collator support.
            myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);
            if (Build.VERSION.SDK_INT == 28) {
                myDataBase.disableWriteAheadLogging();
            }

        } catch (SQLException e) {
            e.printStackTrace();
            // The fallback goes through SQLiteOpenHelper, so the version checks and the empty
            // onCreate apply only on this path.
            myDataBase = this.getReadableDatabase();
        }

    }

    private synchronized SQLiteDatabase getMyDataBase() {

        if (myDataBase != null) {
            return myDataBase;
        }

        // Open the database if it is not open yet.
        openDataBase();
        return myDataBase;
    }

    @Override
    public synchronized void close() {

        //Function to close the database.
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
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        Log.i("ONUPGRADE", "onUpgrade!!! Oldverion: " + oldVersion + " newversion: " + newVersion);
    }

    /**
     * The resort id, poi id and timestamp are joined into the SQL text, with the timestamp quoted
     * as a literal, while messageGroup is bound as a parameter. For example, 5, 42 and 1000 give
     * VALUES (5, 42, '1000',?). Errors are printed and not thrown, and the transaction then ends
     * without being marked successful.
     */
    public synchronized void insertGeofenceToDB(int idResort, int _id, long tstamp, String messageGroup) {

        String sql = "REPLACE INTO notificationPois (idResort, idPoi, timestamp, message_group) " +
                "VALUES (" + idResort + ", " + _id + ", '" + tstamp + "',?)";

        SQLiteDatabase database = getMyDataBase();
        try {
            database.beginTransaction();
            database.execSQL(sql, new Object[]{messageGroup});
            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database.inTransaction()) {
                database.endTransaction();
            }
        }

    }

    /**
     * Returns null when the table is missing, when no row matches, or when any exception occurs.
     * Only the first matching row is used.
     */
    public synchronized JSONObject getNotificationInDB(String idResort, String messageGroup) {

        String sql = "SELECT * FROM notificationPois WHERE idResort = ? AND message_group = ?";

        if (existTableInPoisNotificationDB("notificationPois")) {
            try {

                SQLiteDatabase database = getMyDataBase();

                Cursor c = database.rawQuery(sql, new String[]{idResort, messageGroup});

                // Both the match path and the no-match path close the cursor.
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    JSONObject jsonObject = new JSONObject();

                    // Each column is read as a string, so numeric values appear in the JSON as
                    // text, for example "5". Columns holding null are left out of the object.
                    String resort = c.getString(c.getColumnIndex("idResort"));
                    if (resort != null) {
                        jsonObject.put("idResort", c.getString(c.getColumnIndex("idResort")));
                    }
                    String extraValue = c.getString(c.getColumnIndex("idPoi"));
                    if (extraValue != null) {
                        jsonObject.put("idPoi", c.getString(c.getColumnIndex("idPoi")));
                    }
                    String timestamp = c.getString(c.getColumnIndex("timestamp"));
                    if (timestamp != null) {
                        jsonObject.put("timestamp", c.getString(c.getColumnIndex("timestamp")));
                    }
                    String message_group = c.getString(c.getColumnIndex("message_group"));
                    if (message_group != null) {
                        jsonObject.put("message_group", c.getString(c.getColumnIndex("message_group")));
                    }
                    c.close();
                    return jsonObject;

                } else {

                    c.close();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return null;
    }


}
