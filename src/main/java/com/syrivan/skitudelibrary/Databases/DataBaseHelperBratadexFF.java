/*
 * Keeps one shared handle to the bratadex_ff SQLite file of family-and-friends contacts. On first
 * use the constructor looks for the file in the app's database directory and either opens it or
 * first copies a prepared file from the assets. Opening also upgrades a version 1 file by adding
 * location columns. Every query method gets the connection through getMyDataBase, which reopens it
 * after close, runs its SQL (mostly built by QueryHelper) inside a transaction, and maps rows onto
 * ContactFF objects.
 */
package com.syrivan.skitudelibrary.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.syrivan.skitudelibrary.FamilyAndFriends.ContactFF;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DataBaseHelperBratadexFF extends SQLiteOpenHelper {

    private static DataBaseHelperBratadexFF BratadexFFInstance = null;
    /**
     * Static and filled by the first constructor run; it ends with '/' so that DB_PATH + DB_NAME
     * is the database file path.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "bratadex_ff";
    private static final int DATABASE_VERSION = 2;
    private final String TAG = "FF";
    /**
     * The connection all query methods share; it is null until opened and again after close, in
     * which case getMyDataBase reopens it.
     */
    private SQLiteDatabase myDataBase;

    /**
     * The method creates the instance of the singleton if there is none
     *
     * @param context
     * @return instance of the class to manipulate the bratadex_ff database
     */
    public static synchronized DataBaseHelperBratadexFF getInstance(Context context) {
        // Synchronized so two threads cannot both see null and build two helpers; the application
        // context is passed rather than the caller's.
        if (BratadexFFInstance == null) {
            BratadexFFInstance = new DataBaseHelperBratadexFF(context.getApplicationContext());
        }
        return BratadexFFInstance;
    }

    /**
     * Constructor: the method checks if the database exists.
     * Otherwise it will be created by copying bratadex_ff from the assets
     *
     * @param context
     */
    private DataBaseHelperBratadexFF(Context context) {
        // DB_PATH is set only while still empty, from the parent directory of the context's
        // database path for DB_NAME plus '/', so later instances reuse it.
        super(context, DB_NAME, null, DATABASE_VERSION);
        // Obtem el directori per defecte de bases de dades de 'context'
        if (DB_PATH.isEmpty())
            DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

        Log.i(TAG, "constructor");

        // Only the file's presence is checked: an existing file is opened as it is, and a missing
        // one is copied from the assets first.
        boolean dbExist = checkDataBase();


        if (dbExist) {
            // La BBDD existeix. Obrim
            openDataBase();
        } else {
            createDataBase(context);
        }
    }

    /**
     * The method checks if the bratadex ff database exists
     *
     * @return true if it exists. False otherwise
     */
    private boolean checkDataBase() {
        Log.i(TAG, "checkDataBase");
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    /**
     * The method create the bratadex_ff database if this doesn't exist
     *
     * @param context
     */

    private void createDataBase(Context context) {
        Log.i(TAG, "createDataBase");
        try {

            // Below Android P the file is opened first, which creates it empty through
            // CREATE_IF_NECESSARY, and the asset is then copied over it; from P on the copy is
            // made first and opened afterwards.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
                this.openDataBase();
                this.copyDataBase(context);
            } else {
                this.copyDataBase(context);
                this.openDataBase();

            }

        } catch (IOException e) {
            // An IOException is only printed; from P on this leaves myDataBase null, so the next
            // getMyDataBase call opens the path with CREATE_IF_NECESSARY.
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
        // Copies in 1024-byte chunks until read returns -1; a 3000-byte asset takes reads of 1024,
        // 1024 and 952 bytes.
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
            // Opens the file directly rather than through SQLiteOpenHelper, without the localized
            // collators table, creating the file if it is absent.
            myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
            if (Build.VERSION.SDK_INT == 28) // write-ahead logging is turned off on API 28
                myDataBase.disableWriteAheadLogging();
            // A file copied at version 1 gives currentVersion 1, below 2, so onUpgrade(db, 1, 2)
            // adds the location columns; a newly created empty file reports 0 and matches no
            // branch in onUpgrade.
            int currentVersion = myDataBase.getVersion();
            if (currentVersion < DATABASE_VERSION)
                onUpgrade(myDataBase, currentVersion, DATABASE_VERSION);
        } catch (SQLException e) {
            e.printStackTrace();
            // If the direct open fails, getReadableDatabase opens the same DB_NAME through
            // SQLiteOpenHelper, which runs onCreate or onUpgrade itself as needed.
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
        // Synchronized with close, so a caller cannot read the field while close is clearing it.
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
     * Creates no tables; the schema comes from the asset file copied by copyDataBase.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "oncerate version = " + db.getVersion());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade!!! Oldverion: " + oldVersion + " newversion: " + newVersion);
        // Only a version 1 database is altered; version 2 is stored before the three ALTER
        // statements run, and any failure among them is printed rather than thrown.
        if (oldVersion == 1) {
            try {
                db.setVersion(2);
                db.execSQL("ALTER TABLE contacts ADD COLUMN lat TEXT;");
                db.execSQL("ALTER TABLE contacts ADD COLUMN lon TEXT;");
                db.execSQL("ALTER TABLE contacts ADD COLUMN location_timestamp TEXT;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public synchronized ArrayList<ContactFF> getMyContacts(String current_username) {
        SQLiteDatabase db = this.getMyDataBase();
        ArrayList<ContactFF> arrayFF = new ArrayList<>();
        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery(QueryHelper.getUserContactsQuery(current_username), null);
            // With no rows the list stays empty; moveToFirst is only called when there is at least
            // one row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    ContactFF contactFF = new ContactFF();
                    contactFF.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                    contactFF.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    contactFF.setCurrentImage(cursor.getString(cursor.getColumnIndex("currentimage")));
                    contactFF.setContactUsername(cursor.getString(cursor.getColumnIndex("contactusername")));
                    contactFF.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                    contactFF.setLon(cursor.getDouble(cursor.getColumnIndex("lon")));
                    contactFF.setTimestamp(cursor.getLong(cursor.getColumnIndex("location_timestamp")));
                    arrayFF.add(contactFF);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // An exception while reading is printed, and the contacts already added are still
            // returned.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return arrayFF;
    }

    public boolean isUserMyContact(String username) {
        SQLiteDatabase db = this.getMyDataBase();
        boolean result = false;
        // The username is bound as a parameter; one matching row or several both yield true.
        String query = "SELECT * FROM contacts WHERE contactusername = ?";
        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery(query, new String[]{username});
            if (cursor.getCount() > 0)
                result = true;
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        Log.i("Nav", "isMycontacts: " + result);
        return result;
    }

    public void insertContactToDB(String user_target, String contact_username, String status, String current_Avatar, String hometown, int validation, double lat, double lon, double location_timestamp) {
        SQLiteDatabase db = getMyDataBase();
        try {
            db.beginTransaction();
            // Acts as insert-or-update: if the pending-users query for this status and contact
            // username returns no rows, a new contact is inserted, otherwise the existing row is
            // updated with the same values.
            Cursor entries = db.rawQuery(QueryHelper.getPendingUsersQuery(status, contact_username), null);
            Log.i("FF", "Count: " + entries.getCount());
            if ((entries.getCount() == 0)) {
                db.execSQL(QueryHelper.InsertContactToDBQuery(user_target, contact_username, status, current_Avatar, hometown, validation, lat, lon, location_timestamp));
            } else{
                db.execSQL(QueryHelper.UpdateContactsQuery(user_target, contact_username, status, current_Avatar, hometown, validation, lat, lon, location_timestamp));
            }
            entries.close();
            db.setTransactionSuccessful();
        } finally {
            // There is no catch, so an SQL error reaches the caller after the transaction is ended
            // unmarked, which rolls the change back.
            if (db.inTransaction()) db.endTransaction();
        }
    }

    public void deleteAllContacts() {
        SQLiteDatabase db = getMyDataBase();
        try {
            db.beginTransaction();
            db.execSQL(QueryHelper.DeleteAllContactsQuery());
            db.setTransactionSuccessful();
        } finally {
            if (db.inTransaction()) db.endTransaction();
        }
    }

    public void deleteContactFromDB(String status, String contact_username) {
        SQLiteDatabase db = getMyDataBase();
        try {
            db.beginTransaction();
            db.execSQL(QueryHelper.DeleteContactFromDBQuery(status, contact_username));
            db.setTransactionSuccessful();
        } finally {
            if (db.inTransaction()) db.endTransaction();
        }
    }

    public String getAvatarFromDB(String username) {
        SQLiteDatabase db = getMyDataBase();
        String path = "";
        try {
            db.beginTransaction();
            Cursor entries = db.rawQuery(QueryHelper.getAvatarFromDBQuery(username), null);
            // Each row overwrites path, so the last row returned wins; with no rows the empty
            // string set above is returned.
            while (entries.moveToNext()) {
                path = entries.getString(entries.getColumnIndex("currentimage"));
            }
            entries.close();
        } finally {
            if (db.inTransaction()) db.endTransaction();
        }
        return path;
    }
}
