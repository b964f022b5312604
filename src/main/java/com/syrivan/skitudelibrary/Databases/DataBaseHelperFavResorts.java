/*
 * Keeps one shared SQLite helper for the "fav_resorts" database. The first time the file is
 * missing, it copies a bundled asset file into the app's databases folder; otherwise it opens the
 * existing file. Callers get the instance from getInstance, which binds it to the application
 * context. Every query goes through getMyDataBase, which reopens the connection after close has
 * cleared it. Favorites are added, removed and checked with SQL built by QueryHelper, and
 * favoritesSync posts the stored favorite ids for the logged-in user to a remote endpoint.
 */
package com.syrivan.skitudelibrary.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Class that allows user access to favorite resorts database.
 */
public class DataBaseHelperFavResorts extends SQLiteOpenHelper {

    private static DataBaseHelperFavResorts favResortsInstance;
    /**
     * Set in the constructor to the parent folder of the database path plus "/", so DB_PATH +
     * DB_NAME is the full file path.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "fav_resorts";
    private final String TAG = "HelperFavResorts";
    /**
     * The cached connection; it is null before the first open and again after close.
     */
    private SQLiteDatabase myDataBase;

    /**
     * Only the file's existence decides between copying and opening. onCreate is empty, so the
     * tables come from the asset copy.
     */
    private DataBaseHelperFavResorts(Context context) {
        super(context, DB_NAME, null, 1);

        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        Log.i(TAG, "constructor");

        //si la base de datos existe no la creamos
        if (!checkDataBase()) {
            createDataBase(context);
        } else {
            openDataBase();
        }
    }

    /**
     * Synchronized so two threads cannot build two helpers. The application context is stored, not
     * the context the caller passed in.
     */
    public static synchronized DataBaseHelperFavResorts getInstance(Context context) {

        if (favResortsInstance == null) {
            favResortsInstance = new DataBaseHelperFavResorts(context.getApplicationContext());
        }

        return favResortsInstance;
    }


    /**
     * True when sqlite_master lists a table with the given name. Any failure during the query is
     * printed and reported as false.
     */
    public boolean existTableInFavResortsDB(String tablename) {

        boolean ret = false;
        String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
        SQLiteDatabase database = getMyDataBase();
        try {
            database.beginTransaction();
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
        // Only existence is checked, so an empty or partly copied file counts as present and is
        // never copied again.
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    /**
     * Function called when no database is found.
     */
    private void createDataBase(Context context) {
        Log.i(TAG, "createDataBase");

        try {
            // Below API 28 the database is opened first, which creates an empty file through
            // getWritableDatabase, and the asset is then copied over it. From API 28 on, the copy
            // is made first and opened afterwards.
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

        // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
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
            // Going through SQLiteOpenHelper means onCreate and onUpgrade run against version 1
            // when the file's stored version differs.
            myDataBase = this.getWritableDatabase();

            // Write-ahead logging is turned off only on API 28; other versions keep the platform
            // default.
            if (Build.VERSION.SDK_INT == 28) {
                myDataBase.disableWriteAheadLogging();
            }

        } catch (SQLException e) {
            e.printStackTrace();
            // If opening for writing fails, it falls back to the helper's readable connection.
            myDataBase = this.getReadableDatabase();
        }

    }

    /**
     * Opens the connection lazily, so calls made after close get a fresh one instead of a closed
     * handle.
     */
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
        // Clearing the cached reference is what makes the next getMyDataBase reopen the database.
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
     * True inserts and false deletes the row for this poi id and resort. Exceptions are not caught
     * here and reach the caller.
     */
    public synchronized void setFavorite(boolean isfavorite, long idpoi, String resort, Context context) {

        SQLiteDatabase database = getMyDataBase();

        try {
            database.beginTransaction();

            //query
            if (isfavorite) {
                String queryToFavs = QueryHelper.getInsertFavouriteResortQuery(idpoi, resort);
                database.execSQL(queryToFavs);
            } else if (!isfavorite) {
                String queryToFavs = QueryHelper.getDeleteFavouriteResortQuery(idpoi, resort);
                database.execSQL(queryToFavs);
            }

            database.setTransactionSuccessful();

        } finally {
            // If execSQL throws, the transaction ends without setTransactionSuccessful, so the
            // change is rolled back.
            if (database.inTransaction()) {
                database.endTransaction();
            }
        }

    }

    /**
     * True when the QueryHelper query returns at least one row; the content of the row is never
     * read.
     */
    public synchronized boolean isfavorite(long idpoi, String resort, Context context) {

        boolean favorite = false;
        SQLiteDatabase database = getMyDataBase();

        try {
            database.beginTransaction();

            //query
            Cursor c = database.rawQuery(QueryHelper.getIsFavouriteResortQuery(idpoi, resort), null);

            c.moveToFirst();
            if (c.getCount() > 0) {
                favorite = true;
            }
            c.close();

            database.setTransactionSuccessful();

        } finally {
            if (database.inTransaction()) {
                database.endTransaction();
            }
        }

        return favorite;
    }


    /**
     * Does nothing unless both a username and a session id are stored. The ids come from the _id
     * column and are joined with ArrayList.toString, so ids 12, 40 and 7 are sent as "[12, 40, 7]"
     * and no favorites as "[]".
     */
    public synchronized void favoritesSync(Context context) {

        String email = SharedPreferencesHelper.getInstance(context).getString("username", "");
        String sessionid = SharedPreferencesHelper.getInstance(context).getString("sessionid", "");

        String idpoistoserver = "";

        if (!email.isEmpty() && !sessionid.isEmpty()) {

            SQLiteDatabase database = getMyDataBase();
            try {
                database.beginTransaction();

                //query
                Cursor cur = database.rawQuery(QueryHelper.getFavouritesIdQuery(email), null);
                ArrayList<String> ids = new ArrayList<>();
                while (cur.moveToNext()) {
                    String favoritesToServer = cur.getString(cur.getColumnIndex("_id"));
                    ids.add(favoritesToServer);
                }
                idpoistoserver = ids.toString();

                cur.close();

                database.setTransactionSuccessful();

            } finally {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }

            ContentValues extraContents = new ContentValues();
            extraContents.put("username", email);
            extraContents.put("sessionid", sessionid);
            extraContents.put("favorites", idpoistoserver);
            String username = SharedPreferencesHelper.getInstance(context).getString("username", "");
            if (!username.isEmpty()) {
                // The username is also sent Base64-encoded as "userlogged"; NO_WRAP keeps the
                // encoded value on one line.
                extraContents.put("userlogged", Base64.encodeToString(username.getBytes(), Base64.NO_WRAP));
            }
            // The request is made only after the transaction has ended, so the database is not
            // held during the network call.
            HTTPFunctions.makePostUrlRequest("https://data.resortapp.example/users/updateFavorites.php", extraContents, context, true);
        }
    }

}
