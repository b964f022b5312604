/*
 * Keeps a localized string table in a local SQLite file named strings.db, and fetches a new copy
 * of that file from a server when the table is missing. One shared instance, made by getInstance,
 * opens the file in its constructor, and every reader goes through getMyDataBase, which reopens
 * the handle after unzipDB has cleared it. getString and getBratadexStrings first check for the
 * table with existTableInStringsDB, and getString starts unzipDB on a new thread when the table is
 * absent and the device is online. unzipDB sends the version from getDBVersion, writes the zip's
 * file entries to the database path, and swaps the new file in under the object's lock.
 */
package com.syrivan.skitudelibrary.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataBaseHelperStrings extends SQLiteOpenHelper implements DatabaseErrorHandler {
    /**
     * Database directory with a trailing slash; every file path here is this string plus a file
     * name.
     */
    private String DB_PATH="";
    private String DB_FOLDER="";
    /**
     * Shared instance returned by getInstance; unzipDB sets it back to null.
     */
    private static DataBaseHelperStrings AppStringsInstance;
    /**
     * Handle opened by openDataBase; it stays null after unzipDB closes it, until the next
     * getMyDataBase call.
     */
    private SQLiteDatabase myDataBase;
    // True while unzipDB downloads a second time because the first archive lacked the table.
    private boolean downloadRetried = false;
    private String TAG="AppStrings";
    public DataBaseHelperStrings(Context context) {
        super(context, "strings.db", null, 1);
        // Taking the parent of the helper's own database path and adding "/" means DB_PATH +
        // "strings.db" names the same file that SQLiteOpenHelper would use.
        DB_PATH = context.getDatabasePath("strings.db").getParent()+"/";;
        openDataBase();
    }
    /**
     * Synchronized so two threads can't both build a helper; the context from the first call is
     * the one every later caller shares.
     */
    public static synchronized DataBaseHelperStrings getInstance(Context context) {
        if (AppStringsInstance == null) {
            AppStringsInstance = new DataBaseHelperStrings(context);
        }
        return AppStringsInstance;
    }
/**
 * Looks the name up in sqlite_master and returns true only when a table with exactly that name
 * exists; any exception is caught and yields false.
 */
public synchronized boolean existTableInStringsDB(String table,Context context){
    boolean exist=false;
    SQLiteDatabase db = getMyDataBase();
    String sqlQuery= "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
    try {
        db.beginTransaction();
        Cursor cursor = db.rawQuery(sqlQuery, new String[]{table});
        if(cursor.getCount() > 0){
            exist=true;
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
    return exist;
}
    /**
     * Reads the value column of the first Metadata row; if the table is missing or has no rows,
     * the exception is caught and 0 is returned.
     */
    public synchronized float getDBVersion(){
        float value=0;
        SQLiteDatabase db = getMyDataBase();
        String sqlQuery= "SELECT value FROM Metadata";

        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery(sqlQuery, null);
            cursor.moveToFirst();
                value = cursor.getFloat(cursor.getColumnIndex("value"));
            cursor.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        return value;
    }

    /**
     * CREATE_IF_NECESSARY turns a missing file into an empty database, so the table checks return
     * false instead of failing to open.
     */
    public void openDataBase()  {
        Log.i(TAG, "openDataBase");
        try{
            myDataBase = SQLiteDatabase.openDatabase(DB_PATH  + "strings.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);

            int android_version= Build.VERSION.SDK_INT;

            if(android_version==28){
                myDataBase.disableWriteAheadLogging();
            }

        }catch (SQLException e){
            e.printStackTrace();
            // On an SQLException the handle falls back to the helper's getReadableDatabase for the
            // same file name; since onCreate adds nothing, a new file still has no tables.
            myDataBase=getReadableDatabase();
        }
    }

    /**
     * Opens again only when the handle is null; unzipDB closes and clears the handle before it
     * replaces the file.
     */
    private synchronized SQLiteDatabase getMyDataBase(){
        if(myDataBase!=null){
            return myDataBase;
        }
        openDataBase();
        return myDataBase;
    }
    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade!!! Oldverion: "+oldVersion+ " newversion: "+newVersion);
    }

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {

    }
    /**
     * Does network and file I/O on the calling thread, and getString calls it from a new thread;
     * any exception is caught and printed, leaving the file as it was before the failing step.
     */
    public void unzipDB(final Context context) {

        // The local version goes into the request; with no Metadata row it is 0, so the request
        // carries version=0.0.
        float versionDB= getDBVersion();
        try {
            URL url = new URL("https://datacdn.vendor.example/strings_db/getstringsdb.php?version="+versionDB);
            URLConnection urlConnection = url.openConnection();
            int fileSize = urlConnection.getContentLength();
            Log.i(TAG, "urlConnection.getContentLength():"+fileSize);

            ZipInputStream zis = new ZipInputStream(urlConnection.getInputStream());
            ZipEntry ze;
            byte[] buffer = new byte[2048];

            // Every entry is written to the same strings.db path and its name is only logged, so
            // with several file entries the last one wins.
            while ((ze = zis.getNextEntry()) != null) {

                Log.i(TAG,"Extracting: " + ze.getName() + "...");
                File dirs= new File(DB_PATH );
                 dirs.mkdirs();

                String pathdb=DB_PATH + "strings.db";
                File fb =new File(pathdb);
                FileOutputStream fout =null;
                BufferedOutputStream bout=null;
                // If the file exists, the entry is first streamed into tempStrings, so the live
                // database isn't overwritten while the download is still being read.
                if(fb.exists()) {
                    Log.i(TAG, "The Entry already exits!");

                    File actualizedDB = new File(DB_PATH + "tempStrings");


                    Log.i(TAG, "The Entry is a file..");

                    fout= new FileOutputStream(actualizedDB.getPath());
                    bout = new BufferedOutputStream(fout,2048);

                    for ( int read = zis.read(buffer, 0, 2048); read != -1; read = zis.read(buffer, 0, 2048)) {
                        bout.write(buffer, 0, read);
                    }

                    bout.flush();
                    bout.close();

                    // This uses the same lock as the synchronized readers, so no query runs during
                    // the swap; the handle is closed and nulled so that getMyDataBase reopens the
                    // new file.
                    synchronized (this) {
                        if (myDataBase != null) {
                            myDataBase.close();
                            myDataBase = null;
                        }
                        // copy takes the destination first, so tempStrings overwrites strings.db
                        // and is then deleted.
                        copy(fb, actualizedDB);
                    }
                }
                else if (ze.isDirectory()) {
                    Log.i(TAG, "The Entry is a directory..");
                    fb.mkdirs();
                }
                else{
                    Log.i(TAG,"The Entry is a file..");
                    fout= new FileOutputStream(pathdb);
                    bout = new BufferedOutputStream(fout,2048);

                    for ( int read = zis.read(buffer, 0, 2048); read != -1; read = zis.read(buffer, 0, 2048)) {
                        bout.write(buffer, 0, read);
                    }

                    bout.flush();
                    bout.close();
                }
                zis.closeEntry();
            }

            zis.close();
            Log.i(TAG, "--------------------------------");
            Log.i(TAG, "Unzipping completed..");
            // Clearing the singleton makes the next getInstance build a new helper; this object's
            // handle is reopened on its next use if the file was replaced above.
            AppStringsInstance=null;
            // This check runs on this object, whose handle is reopened by getMyDataBase if the
            // file was swapped above.
            boolean existMapsTable= existTableInStringsDB("bratadex_strings", context);
            // If the table is still missing, the download runs once again, so a server that never
            // sends the table does not keep this loop going.
            if(!existMapsTable && !downloadRetried) {
                downloadRetried = true;
                unzipDB(context);
                downloadRetried = false;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opening the output stream first truncates dst; the whole of src is then moved in one
     * transferTo call, both streams are closed, and src is deleted.
     */
    public  synchronized void copy(File dst, File src) throws IOException {
        Log.i(TAG,"Start coping..");
        final FileOutputStream out = new FileOutputStream(dst);

        final FileInputStream in =new FileInputStream(src);
        final FileChannel inChannel = in.getChannel();
        final FileChannel outChannel = out.getChannel();


        inChannel.transferTo(0, inChannel.size(), outChannel);
        out.close();
        in.close();

        try{
            src.delete();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        Log.i(TAG, "File copied...");
    }

    /**
     * Adds rows to the caller's map in place and returns that same map; if the table is missing,
     * the map comes back unchanged.
     */
    public synchronized HashMap<String, String> getBratadexStrings(Context context, HashMap<String, String> mapStringsDB){
        SQLiteDatabase db = getMyDataBase();
        boolean exitsStringsTable=existTableInStringsDB("bratadex_strings", context);
        if(exitsStringsTable) {
            try {
                db.beginTransaction();

                Cursor cursor = db.rawQuery(QueryHelper.getBratadexStringsQuery(), null);
                // The column is chosen by the locale resource; for example, a resource value of
                // "es" selects value_es, and if that column doesn't exist nothing is added.
                String locale = context.getString(R.string.locale_stringsdb);

                cursor.moveToFirst();
                // With zero rows, moveToFirst fails but the loop body still runs once, getString
                // throws, and the exception leaves the map untouched; for duplicate keys, later
                // rows overwrite earlier ones.
                do {
                    int indexValue = cursor.getColumnIndex("value_" + locale);
                    int indexKey = cursor.getColumnIndex("string_key");
                    if (indexValue != -1 && indexKey != -1) {
                        String value = cursor.getString(indexValue);
                        mapStringsDB.put(cursor.getString(indexKey), value);

                    }
                } while (cursor.moveToNext());

                cursor.close();
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();


            }
                finally {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            }

    return mapStringsDB;
    }

    /**
     * Returns the mapped text unless it is absent or empty; for example, a map of {"HELLO": ""}
     * with key "HELLO" returns "HELLO".
     */
    public static String getStringWitKeyOtherwiseReturnKey(String key, HashMap<String, String> stringsDB) {
        String keyValue= key;
        if(stringsDB.get(key)!=null && !stringsDB.get(key).equals("")) {
            keyValue=stringsDB.get(key);
        }
        return keyValue;
    }

    /**
     * The argument is both the key passed to the query and the fallback result; the method returns
     * the locale column of the last matching row, or the argument unchanged when no row matches or
     * an exception occurs.
     */
    public synchronized String getString(final Context context, String value) {
        SQLiteDatabase db = getMyDataBase();
        boolean exitsStringsTable=existTableInStringsDB("bratadex_strings", context);
        if(exitsStringsTable) {
             db.beginTransaction();

            try {
                Cursor cursor = db.rawQuery(QueryHelper.getBratadexStringsQuery(value), null);
                String locale = context.getString(R.string.locale_stringsdb);
                cursor.moveToFirst();
                do {
                    int indexValue = cursor.getColumnIndex("value_" + locale);
                    int indexKey = cursor.getColumnIndex("string_key");
                    if (indexValue != -1 && indexKey != -1) {

                        // With zero rows this guard skips the read, so the argument is returned as
                        // given.
                        if (cursor.getCount() > 0) {
                            String str = cursor.getString(indexValue);
                            value = str;
                        }

                    }
                } while (cursor.moveToNext());

                cursor.close();

                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();


            }
            finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
        else{
            // When the table is missing, the argument is returned at once; every call made while
            // the device is online starts its own download thread, so later calls can find the
            // table.
            if(Utils.isInternetActive(context)) {
                Thread download_database = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        unzipDB(context);
                    }
                });
                download_database.start();
            }
        }
        return value;
    }

}
