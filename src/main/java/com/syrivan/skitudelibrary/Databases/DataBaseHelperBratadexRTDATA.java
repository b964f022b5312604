/*
 * Wraps one SQLite file of real-time data per resort, which arrives as a zip archive, and turns
 * its key/value and row tables into app objects, lists and values in Globalvariables. A single
 * shared instance is built through getInstance. It opens the file named after the current resort
 * id and straight away loads the metadata and URL rows into globals and into the resort item
 * supplied by the companion data helper. Every reader gets its handle from getMyDataBase, which
 * reopens the shared handle when it has been nulled, and runs its SELECT inside a transaction that
 * a finally block ends. unzipDB rewrites the file on disk, closes the shared handle and clears the
 * singleton, so the next getInstance builds a fresh instance on the new data. Most readers catch
 * and print exceptions and return an empty or partial result instead of failing.
 */
package com.syrivan.skitudelibrary.Databases;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.PoisHelper;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Media.MediaItem;
import com.syrivan.skitudelibrary.POIs.InstalationItem;
import com.syrivan.skitudelibrary.Promos.PromosItem;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Resorts.ResortItem;
import com.syrivan.skitudelibrary.ResortsConditions.ResortConditionsItem;
import com.syrivan.skitudelibrary.BratadexApplication;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * Uses SQLiteOpenHelper only for its constructor (file name, version 1) and as a fallback opener.
 * onCreate and onUpgrade do no schema work, so every table the readers query must already be in
 * the downloaded file. Nearly all public methods are synchronized on this instance, which
 * serialises them with unzipDB and with getMyDataBase's lazy reopen.
 */
public class DataBaseHelperBratadexRTDATA extends SQLiteOpenHelper implements DatabaseErrorHandler {
    //The Android's default system path of your application database.
    private String DB_PATH = "";

    /**
     * Log tag used by openDataBase, onUpgrade and copy; unzipDB logs under the same text written
     * as a literal.
     */
    private String TAG = "RTDATA";
    /**
     * True only while unzipDB is inside its download and extract loop. Both the normal exit and
     * the catch block clear it, so a failed download does not leave it set. Callers read it
     * through isDownlading().
     */
    private boolean isDownlading = false;


    /**
     * Shared handle behind every query. unzipDB closes it and sets it to null before it overwrites
     * the file, and getMyDataBase then reopens it on the next use. Code should therefore always
     * reach it through getMyDataBase and never read the field directly.
     */
    private SQLiteDatabase myDataBase;
    /**
     * The process-wide instance. It is built lazily by getInstance and set back to null only at
     * the end of a successful unzipDB, so that the next getInstance reloads the globals from the
     * new file.
     */
    private static DataBaseHelperBratadexRTDATA RTDATAInstance;

    /**
     * The order of steps matters. DB_PATH must be set before openDataBase builds the full path,
     * and the handle must be open before getResortMetadata and getResortUrls query it. Both the
     * name passed to super and the file that openDataBase opens embed
     * Globalvariables.getIdResort() as it reads at this moment, so an instance belongs to the
     * resort that was current when it was built.
     */
    public DataBaseHelperBratadexRTDATA(Context context) {
        // The null cursor factory and version 1 mean SQLiteOpenHelper never creates or migrates
        // any table. It is reached only through the getReadableDatabase fallback in openDataBase.
        super(context, "RTDATA_" + Globalvariables.getIdResort() + ".db", null, 1);

        // DB_PATH starts as an empty string, so this branch runs for every new instance.
        // getDatabasePath gives the app's standard location for a database of this name, and
        // getParent plus '/' keeps only its folder, ready for file names to be appended.
        if(DB_PATH.isEmpty()) {
            DB_PATH = context.getDatabasePath("RTDATA_" + Globalvariables.getIdResort() + ".db").getParent() + "/";
        }

        // Opens the handle now, so the two loading calls below find it already set and do not need
        // getMyDataBase's reopen path.
        openDataBase();

        // Guardar globalment valors de metadata de la BBDD
        DataBaseHelperBratadexData bratadexDataInstance = DataBaseHelperBratadexData.getInstance(context);
        // The companion helper returns its resort item for the current id and location.
        // getResortMetadata then writes this file's leader fields into that object and sets the
        // update-time globals. The returned reference is not kept here, so the lasting effect is
        // on that object and on Globalvariables.
        getResortMetadata(bratadexDataInstance.getResortDataAndResetResortGlobals(Globalvariables.getIdResort(), context, Globalvariables.getmLastLocation()));

        // Guardar Globalment (si n'hi ha) les url del resort
        getResortUrls(context);
    }

    /**
     * Builds the instance once under the class lock. A change of resort id does not rebuild it.
     * Only unzipDB nulling the field makes the next call construct a new instance for whatever id
     * is current then.
     */
    public static synchronized DataBaseHelperBratadexRTDATA getInstance(Context context) {
        if (RTDATAInstance == null)
            RTDATAInstance = new DataBaseHelperBratadexRTDATA(context);

        return RTDATAInstance;
    }

    /**
     * Only a null field is checked. The reopen happens after unzipDB has closed and nulled the
     * handle, or if openDataBase's fallback failed and left it null.
     */
    public synchronized SQLiteDatabase getMyDataBase() {
        if (myDataBase != null)
            return myDataBase;

        // openDataBase assigns the field as a side effect. If both of its opening attempts fail,
        // the caller receives null and its beginTransaction call throws.
        openDataBase();
        return myDataBase;
    }


    /*
    ** Post: Obtenim cert si existeix una taula concreta
     */
    public synchronized boolean existTableInRTDATA(String _tabla){
        // Looks the name up in sqlite_master, the catalogue SQLite keeps of its schema objects. A
        // row of type 'table' means a table with exactly that name exists. The name is bound as a
        // parameter. String.valueOf turns a null argument into the text 'null', so a null name
        // searches for a table literally called that. Any exception leaves the result false.
        boolean _exists = false;
        String Query = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";

        SQLiteDatabase db = getMyDataBase();

        try {
            // Every reader in this class uses the same shape: begin a transaction, query, close
            // the cursor, mark success, and in finally end the transaction only if one is still
            // open. Only SELECTs run inside, so marking success or leaving it unmarked changes no
            // data. The finally block makes sure the transaction is closed even when the query
            // throws.
            db.beginTransaction();
            Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(_tabla)});

            try {
                if(cursor.getCount() > 0){
                    _exists = true;
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                // Success is marked in the inner finally, so it is set even if getCount throws.
                // That exception then reaches the catch, and the outer finally still ends the
                // transaction.
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        return _exists;
    }

    /*
    ** Post: Obtenim cert si existeix dades en una taula
     */
    public synchronized boolean existDataInTable(String tableName) {
        // Reads every row of the named table, and one row is enough to return true. The name is
        // concatenated into the SQL, so it must be a plain table identifier. A missing table makes
        // rawQuery throw, which is caught and yields false.
        boolean existData = false;

        SQLiteDatabase db = getMyDataBase();

        try {
            db.beginTransaction();
            // A null cursor skips both the count and setTransactionSuccessful. The finally still
            // ends the transaction, and false is returned.
            Cursor c = db.rawQuery("SELECT * FROM "+ tableName, null);

            if (c != null) {
                if(c.getCount() > 0){
                    existData = true;
                }

                c.close();
                db.setTransactionSuccessful();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        return existData;
    }


    /*
    ** Post: Obtenim cert si existeix una columna concreta en una taula
     */
    public synchronized boolean existColumnInTable(String _table, String column) {
        // LIMIT 0 returns no rows, but the cursor still carries the result's column names.
        // getColumnIndex can therefore tell whether the column exists without reading any data,
        // and it returns -1 when the column is absent. A missing table throws inside the try, and
        // the empty catch leaves the result false. getSnowReports, getResortSlopesOrLifts and the
        // zone readers use this as a guard before querying optional columns.
        SQLiteDatabase db = getMyDataBase();
        Cursor cursor = null;
        boolean existColumnInTable = false;

        try {
            db.beginTransaction();

            // The table name is concatenated, as in existDataInTable, so it must be a plain
            // identifier.
            cursor = db.rawQuery("SELECT * FROM " + _table + " LIMIT 0", null);

            if (cursor.getColumnIndex(column) != -1) {
                existColumnInTable = true;
            }

            // The cursor is closed here and again in finally. The second close matters only when
            // an exception skipped this line.
            cursor.close();
            db.setTransactionSuccessful();

        } catch (Exception Exp) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        return existColumnInTable;
    }

    /*
    ** Post: Obre la base de dades
     */

    public synchronized void openDataBase() {
        // Opens the file directly by its full path instead of going through SQLiteOpenHelper, with
        // CREATE_IF_NECESSARY. A missing file therefore produces a new empty database rather than
        // an error. Queries against its absent tables then throw, and each reader catches that and
        // returns its empty default. NO_LOCALIZED_COLLATORS opens the database without localized
        // collator support.
        Log.i(TAG, "openDataBase");
        // Open the database
        try {
            // The path is rebuilt from Globalvariables.getIdResort() on every call, not taken from
            // the id the instance was built with.
            myDataBase = SQLiteDatabase.openDatabase(DB_PATH + "RTDATA_" + Globalvariables.getIdResort() + ".db", null,  SQLiteDatabase.NO_LOCALIZED_COLLATORS
                    | SQLiteDatabase.CREATE_IF_NECESSARY);

            // Write-ahead logging is turned off for this handle only on API level 28. On every
            // other level the platform default stays in place.
            if(Build.VERSION.SDK_INT == 28)
                myDataBase.disableWriteAheadLogging();

        } catch (SQLException sqle) {
            sqle.printStackTrace();
            // Fallback when the direct open throws. getReadableDatabase opens the helper's own
            // name, the same file name in the app's standard database folder, through
            // SQLiteOpenHelper at version 1, whose onCreate adds nothing.
            myDataBase = getReadableDatabase();
        }
    }

    /**
     * Left empty because the schema arrives only in the downloaded file. A database created
     * through the helper stays without tables until unzipDB replaces it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Only logs the two version numbers. No table is changed on a version mismatch.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade!!! Oldverion: " + oldVersion + " newversion: " + newVersion);
    }

    //Unzipping the file and creates a SQLite Database.
    public synchronized void unzipDB(Context c) {
        /*
        * Download RTDATA
        * */
        if(Globalvariables.getIdResort() != 0) {

            // Runs only for a non-zero resort id. With id 0, the file, the flag and the singleton
            // are all left untouched. The archive is streamed straight from the connection into
            // ZipInputStream without the zip being saved, and each entry is written under DB_PATH
            // using its name inside the archive. On any exception the flag is cleared, the stack
            // trace is printed and the singleton is kept, and bytes written before the failure
            // stay on disk.
            try {
                isDownlading = true;
                // The output path comes from the entry name, not from this URL. The archive's
                // entry must therefore be named exactly like the file openDataBase opens, RTDATA_
                // followed by the id and '.db', for this class to read the new data.
                URL url = new URL("https://cdn.rtdata.example/rtdata/db/RTDATA_"+Globalvariables.getIdResort()+".db.zip");
                URLConnection ucon = url.openConnection();
                // The content length is only logged and nothing below depends on it. URLConnection
                // reports -1 when the server sends no length.
                int fileSize = ucon.getContentLength();
                Globalvariables.setProgressBarMax(1000);
                Log.i("RTDATA", "urlConnection.getContentLength():" + fileSize);
                InputStream is = ucon.getInputStream();
                ZipInputStream zipStream = new ZipInputStream(is);
                ZipEntry zEntry = null;

                // getNextEntry positions the stream at the start of the next entry's data. Reads
                // then return -1 at the end of that entry, so each inner read loop copies exactly
                // one entry.
                while ((zEntry = zipStream.getNextEntry()) != null) {
                    Log.i("RTDATA", "Extracting: " + zEntry.getName() + "...");

                    File fmd = new File(DB_PATH);
                    // Creates the database folder if it does not exist yet. mkdirs returns false
                    // when the folder is already there, and that result is ignored.
                    fmd.mkdirs();

                    String path = DB_PATH + zEntry.getName();
                    File unzipFile = new File(path);

                    // An entry whose resolved path lands outside DB_PATH, for example a name with
                    // '../' segments, is not written. closeEntry skips the rest of its data and
                    // the loop moves on to the next entry.
                    if (!isInsideDirectory(fmd, unzipFile)) {
                        Log.i("RTDATA", "Skipping entry outside database folder: " + zEntry.getName());
                        zipStream.closeEntry();
                        continue;
                    }


                    // An existing file is not overwritten in place. Its new bytes go to a 'temp'
                    // file first, then the shared handle is closed and the sidecar files are
                    // deleted, and only then is the old file replaced. The file is swapped only
                    // once nothing in this instance still holds it open.
                    if (unzipFile.exists()) {
                        Log.i("RTDATA", "The Entry already exits!");
                        // The temp name is fixed, so each existing entry reuses the same 'temp'
                        // file in the database folder. copy deletes it after the bytes have been
                        // moved.
                        File tempFile = new File(DB_PATH + "temp");
                        Log.i("RTDATA", "The Entry is a file..");
                        FileOutputStream fout = new FileOutputStream(tempFile.getPath());
                        BufferedOutputStream bufout = new BufferedOutputStream(fout, 2048);
                        byte[] buffer = new byte[2048];
                        int read = 0;

                        long startTime = System.currentTimeMillis();
                        // Counts the uncompressed bytes of this entry. It is an int, so it wraps
                        // past 2,147,483,647 bytes.
                        int bytesDownloaded = 0;

                        while ((read = zipStream.read(buffer, 0, buffer.length)) != -1) {
                            bufout.write(buffer, 0, read);
                            bytesDownloaded += read;

                        }

                        // Despite its name, this holds the elapsed milliseconds spent reading and
                        // writing the entry. Because the zip stream reads from the network
                        // connection, this time includes waiting for data.
                        long endTime = System.currentTimeMillis() - startTime;

                        // The cast applies to bytesDownloaded before the division, so this is
                        // integer division. For example, 2,047 bytes give 1 KB, and anything under
                        // 1,024 bytes gives 0.
                        int kbDownloaded = (int) bytesDownloaded / 1024;
                        // Kilobytes divided by elapsed seconds. Example: 3,072,000 bytes in 2,000
                        // ms give 3,000 KB / 2.0 s = 1,500, which is above 60, so quality becomes
                        // GOOD. 100 KB in 2 s gives 50, which is BAD. With 0 ms elapsed the
                        // divisor is 0.0, giving Infinity (GOOD), or NaN when the KB count is also
                        // 0. NaN > 60 is false, so that case is BAD.
                        float kbs = (float) (kbDownloaded / (endTime / 1000.0));

                        Log.i("DATABASETEST", "Velocitat de descarrega RTDATA:" + kbs + "Kbps");
                        // The figure compared with 60 is kilobytes per second. Each entry written
                        // sets the quality again, so the last one extracted decides the final
                        // value.
                        if (kbs > 60) {
                            Globalvariables.setConnectionQuality(Globalvariables.ConnectionQuality.GOOD);
                        } else {
                            Globalvariables.setConnectionQuality(Globalvariables.ConnectionQuality.BAD);
                        }

                        // The output is flushed and closed before the handle is closed and copy
                        // runs, so the temp file holds every byte of the entry when it is moved
                        // over the old one.
                        bufout.flush();
                        bufout.close();

                        // Closes and nulls the shared handle so that no open connection points at
                        // the file being replaced. getMyDataBase reopens it lazily on the next
                        // query, by which time the new file is in place.
                        if (myDataBase != null) {
                            myDataBase.close();
                            myDataBase = null;
                        }
                        // Removes the old database's write-ahead log and shared-memory files, so
                        // SQLite does not apply the old file's pending pages to the newly copied
                        // main file.
                        new File(path + "-wal").delete();
                        new File(path + "-shm").delete();
                        // copy writes the contents of its second argument into its first and then
                        // deletes the second. This call therefore overwrites the existing database
                        // with the temp file's bytes and removes the temp file.
                        copy(unzipFile, tempFile);
                    }

                    else {
                        // A directory entry whose path does not exist yet is created as a folder.
                        // An existing path of any kind goes through the replace branch above.
                        if (zEntry.isDirectory()) {
                            Log.i("RTDATA", "The Entry is a directory..");
                            unzipFile.mkdirs();
                        }

                        else {
                            Log.i("RTDATA", "The Entry is a file..");
                            // When the target does not yet exist, the entry is written straight to
                            // its final path without the temp step, and the shared handle is left
                            // as it is.
                            FileOutputStream fout = new FileOutputStream(path);
                            BufferedOutputStream bufout = new BufferedOutputStream(fout, 2048);
                            byte[] buffer = new byte[2048];
                            int read = 0;

                            long startTime = System.currentTimeMillis();
                            int bytesDownloaded = 0;

                            while ((read = zipStream.read(buffer, 0, buffer.length)) != -1) {
                                bufout.write(buffer, 0, read);

                                bytesDownloaded += read;
                            }

                            // The same speed measurement and threshold as in the replace branch,
                            // applied to a newly created file.
                            long endTime = System.currentTimeMillis() - startTime;

                            int kbDownloaded = (int) bytesDownloaded / 1024;
                            float kbs = (float) (kbDownloaded / (endTime / 1000.0));

                            Log.i("DATABASETEST", "Velocitat de descarrega RTDATA:" + kbs + "Kbps");
                            if (kbs > 60) {
                                Globalvariables.setConnectionQuality(Globalvariables.ConnectionQuality.GOOD);
                            } else {
                                Globalvariables.setConnectionQuality(Globalvariables.ConnectionQuality.BAD);
                            }

                            bufout.flush();
                            bufout.close();
                        }
                    }
                    zipStream.closeEntry();
                }
                zipStream.close();
                // Cleared only after every entry has been processed and the stream closed. Callers
                // polling isDownlading() therefore see false only once extraction has ended.
                isDownlading = false;
                // Drops the singleton so the next getInstance reopens the new file and reloads the
                // globals. The old instance's handle was closed and reopens lazily on next use.
                RTDATAInstance = null;

            } catch (Exception e) {
                // On failure the singleton is kept, so the current instance keeps serving queries.
                // If the replace branch had already closed the handle, getMyDataBase reopens
                // whatever file is on disk at that point.
                isDownlading = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths, which resolve '.', '..' and symbolic links, so an entry is judged
     * by where its path really lands. Example: with base /x/databases, the name '../a.db' resolves
     * to /x/a.db, which fails both tests. Appending the separator stops a sibling folder such as
     * /x/databases2 from passing a plain prefix test. getCanonicalPath can throw IOException,
     * which reaches unzipDB's catch and ends the whole extraction.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        // Equality with the base covers an entry that resolves to the folder itself. Any other
        // match must sit below the folder.
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Checks only that the file exists for the resort id current at call time. It neither opens
     * the file nor inspects its contents. Because openDataBase uses CREATE_IF_NECESSARY, an empty
     * file created by an earlier open also counts as existing.
     */
    public boolean checkDataBaseExists(Context c) {
        return c.getDatabasePath("RTDATA_" + Globalvariables.getIdResort() + ".db").exists();
    }

    /**
     * Bytes flow from dst into src. src is opened for writing, which truncates it, and dst is
     * opened for reading. dst is deleted once the transfer and both closes have finished. unzipDB
     * passes the database file first and the temp file second.
     */
    public synchronized void copy(File src, File dst) throws IOException {
        Log.i(TAG, "Start coping..");
        FileOutputStream out;
        FileInputStream in;
        out = new FileOutputStream(src);
        in = new FileInputStream(dst);
        FileChannel inChannel = in.getChannel();
        FileChannel outChannel = out.getChannel();
        // Copies dst from position 0 for its full size through the two channels, without a
        // user-side buffer.
        inChannel.transferTo(0, inChannel.size(), outChannel);
        out.close();
        in.close();
        try {
            // File.delete signals failure by returning false, and that result is not checked. The
            // catch covers only exceptions thrown by the call.
            dst.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "File copied..");
    }

    /**
     * Reports whether unzipDB is currently between the start of its download and the end of
     * extraction, or its failure.
     */
    public boolean isDownlading() {
        return isDownlading;
    }

    /**
     * QueryHelper.getUrlwithKey builds the SQL from the given key text and context. The value
     * column of the first returned row is the result. An empty string is returned when no row
     * matches or when any step throws.
     */
    public synchronized String getUrl(Context c, String Query) {
        String valor = "";

        SQLiteDatabase db = getMyDataBase();

        try {
            db.beginTransaction();

            // The SQL comes back from the helper as ready-made text and is run with no bound
            // arguments.
            Cursor cursor = db.rawQuery(QueryHelper.getUrlwithKey(Query, c), null);

            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                valor = cursor.getString(cursor.getColumnIndex("value"));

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

        return valor;
    }

    /**
     * Reads every URL row once and routes each row by its key to a Globalvariables setter. Keys
     * not listed in the switch are ignored. Several keys feed the same setter, so when more than
     * one of them is present, the row that comes later in the query's order wins.
     */
    public synchronized void getResortUrls(Context c) {
        SQLiteDatabase db = getMyDataBase();

        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery(QueryHelper.getAppUrls(c), null);
            // The resets below run only when the query returns rows. With no rows, or an exception
            // before this point, every URL global keeps its previous value. Only a subset of
            // setters is cleared: others, such as the news, description and summer web links, keep
            // values from an earlier load until a row overwrites them.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Inicialitzar valors globals
                Globalvariables.setShopUrl("");
                Globalvariables.setShopUrlSummer("");
                Globalvariables.setYoutubePlaylist("");
                Globalvariables.setWebUrl("");
                Globalvariables.setMapa3DUrl("");
                Globalvariables.setSenderismeFamiliar("");
                Globalvariables.setBilletsCremallera("");
                Globalvariables.setBateigSenderisme("");
                Globalvariables.setBookingLinkOthersSummer("");
                Globalvariables.setPackNonStop("");
                Globalvariables.setBikeparkUrl("");
                Globalvariables.setAgendaLink("");
                Globalvariables.setRoadsStateUrl("");
                Globalvariables.setGetForfaitsMultipleSummer("");
                Globalvariables.setReservationsUrlSummer("");
                Globalvariables.setReservationsUrl("");
                Globalvariables.setForfaitsUrl("");
                Globalvariables.setForfaitsUrlSummer("");
                Globalvariables.setAramon_forfait_link("");

                Globalvariables.setaDondeComerAstun("");
                Globalvariables.setMonterosaskiPapermap("");
                Globalvariables.setValdesquiAparcamiento("");
                Globalvariables.setValdesquiTarifas("");
                Globalvariables.setLesanglesBikeparkState("");
                Globalvariables.setGroomingReport("");
                Globalvariables.setAstunEncuesta("");
                Globalvariables.setSurveyMonkeyHash("");



                // Uses do/while because moveToFirst has already placed the cursor on the first
                // row, and the count check guarantees that row exists.
                do {
                    // Resources is fetched for each row. Its R.string.legal_name value decides
                    // which of the brand-prefixed keys below take effect in this build.
                    Resources res = c.getResources();
                    String keyword = cursor.getString(cursor.getColumnIndex("key"));
                    // Switching on a null key throws NullPointerException. The outer catch then
                    // ends the loop, and the remaining rows are not processed.
                    switch (keyword) {
                        case "news_link": {
                            Globalvariables.setNewsUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "news_link_summer": {
                            Globalvariables.setNewsSummerUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        // Four different keys feed the same 3D map setter. Whichever of them
                        // appears last in the result is the value that is kept.
                        case "3dmap_link":
                        case "mapa3d":
                        case "mapa3d_grandvalira":
                        case "mapa3d_campofelice": {
                            Globalvariables.setMapa3DUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "3dmap_link_summer": {
                            Globalvariables.setMapa3DUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "grandvalira_clausula_consentiment":
                            Globalvariables.setConsentClause(cursor.getString(cursor.getColumnIndex("value")));
                            break;

                        case "web_link": {
                            Globalvariables.setWebUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        // Both this key and booking_link set the shop URL. When both are present,
                        // the later row wins.
                        case "sierranevada_tienda": {
                            Globalvariables.setShopUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "sierranevada_campeonato": {
                            Globalvariables.setWorldCupUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "videos_link": {
                            Globalvariables.setVideosLink(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }
                        case "videos_link_summer": {
                            Globalvariables.setVideosLinkSummer(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "plus_avantatges_grandvalira": {
                            Globalvariables.setGVPlusAdvantagesUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "events_grandvalira": {
                            Globalvariables.setAgendaLink(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "fanatics_avantatges_grandvalira": {
                            Globalvariables.setGVFanaticsAdvantagesUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        // The generic reservation link is applied only when legal_name matches
                        // none of the four brand values tested here. A build whose legal_name
                        // matches one of them ignores this row and takes the value from its own
                        // prefixed key below. For any one build, therefore, only one reservation
                        // key can set this global.
                        case "reservation_link": {
                            if (!res.getString(R.string.legal_name).equals("Chile Esquí") && !res.getString(R.string.legal_name).equals("Estiber") && !res.getString(R.string.legal_name).equals("Ski France") && !res.getString(R.string.legal_name).equals("Esqui.com")) {
                                Globalvariables.setReservationsUrl(cursor.getString(cursor.getColumnIndex("value")));
                            }

                            break;
                        }

                        case "estiber_reservation_link": {
                            if (res.getString(R.string.legal_name).equals("Estiber")) {
                                Globalvariables.setReservationsUrl(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;
                        }

                        case "skifrance_reservation_link": {
                            if (res.getString(R.string.legal_name).equals("Ski France")) {
                                Globalvariables.setReservationsUrl(cursor.getString(cursor.getColumnIndex("value")));
                            }

                            break;
                        }

                        case "chileesqui_reservation_link": {
                            if (res.getString(R.string.legal_name).equals("Chile Esquí")) {
                                Globalvariables.setReservationsUrl(cursor.getString(cursor.getColumnIndex("value")));
                            }

                            break;
                        }

                        case "esquicom_reservation_link": {
                            if (res.getString(R.string.legal_name).equals("Esqui.com")) {
                                Globalvariables.setReservationsUrl(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;
                        }


                        // Applies the same brand rule as the winter reservation link, but to the
                        // summer reservation setter.
                        case "reservation_link_summer": {
                            if (!res.getString(R.string.legal_name).equals("Chile Esquí") && !res.getString(R.string.legal_name).equals("Estiber") && !res.getString(R.string.legal_name).equals("Ski France") && !res.getString(R.string.legal_name).equals("Esqui.com")) {
                                Globalvariables.setReservationsUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;
                        }

                        case "estiber_reservation_link_summer": {
                            if (res.getString(R.string.legal_name).equals("Estiber")) {
                                Globalvariables.setReservationsUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;
                        }

                        case "skifrance_reservation_link_summer": {
                            if (res.getString(R.string.legal_name).equals("Ski France")) {
                                Globalvariables.setReservationsUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;
                        }

                        case "chileesqui_reservation_link_summer": {
                            if (res.getString(R.string.legal_name).equals("Chile Esquí")) {
                                Globalvariables.setReservationsUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;
                        }

                        case "esquicom_reservation_link_summer": {
                            if (res.getString(R.string.legal_name).equals("Esqui.com")) {
                                Globalvariables.setReservationsUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;
                        }

                        case "agenda_link": {
                            Globalvariables.setAgendaLink(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "agenda_link_summer": {
                            Globalvariables.setAgendaLinkSummer(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        // Unlike the reservation links, the generic booking link is applied for
                        // every build. A brand build whose file also has its own prefixed booking
                        // key ends with whichever of the two rows comes later.
                        case "booking_link": {
                            Globalvariables.setShopUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "estiber_booking_link": {
                            if (res.getString(R.string.legal_name).equals("Estiber")) {
                                Globalvariables.setShopUrl(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;
                        }

                        case "skifrance_booking_link": {
                            if (res.getString(R.string.legal_name).equals("Ski France")) {
                                Globalvariables.setShopUrl(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;
                        }

                        case "chileesqui_booking_link": {
                            if (res.getString(R.string.legal_name).equals("Chile Esquí")) {
                                Globalvariables.setShopUrl(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;
                        }

                        case "esquicom_booking_link": {
                            if (res.getString(R.string.legal_name).equals("Esqui.com")) {
                                Globalvariables.setShopUrl(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;
                        }

                        // Also applied for every build. The brand-prefixed summer booking keys
                        // that follow compete with it only through row order.
                        case "booking_link_summer":{
                                Globalvariables.setShopUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                                break;
                            }

                        case "estiber_booking_link_summer":
                            if (res.getString(R.string.legal_name).equals("Estiber")) {
                                Globalvariables.setShopUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;

                        case "skifrance_booking_link_summer":
                            if (res.getString(R.string.legal_name).equals("Ski France")) {
                                Globalvariables.setShopUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;

                        case "chileesqui_booking_link_summer":
                            if (res.getString(R.string.legal_name).equals("Chile Esquí")) {
                                Globalvariables.setShopUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;

                        case "esquicom_booking_link_summer":
                            if (res.getString(R.string.legal_name).equals("Esqui.com")) {
                                Globalvariables.setShopUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;

                        case "booking_link_others_summer":{
                            Globalvariables.setBookingLinkOthersSummer(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "pack_non_stop":{
                            Globalvariables.setPackNonStop(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "web_link_summer":{
                            Globalvariables.setWebSummerUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "astun_donde_comer":
                            Globalvariables.setaDondeComerAstun(cursor.getString(cursor.getColumnIndex("value")));
                            break;

                        case "info_bikepark":
                            Globalvariables.setBikeparkUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;

                        // Follows the same pattern as the booking links. The generic pass link
                        // applies to all builds, and the prefixed variants apply only when
                        // legal_name matches, so the last matching row sets the value.
                        case "forfait_link": {

                            Globalvariables.setForfaitsUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "estiber_forfait_link": {
                            if (res.getString(R.string.legal_name).equals("Estiber")) {
                                Globalvariables.setForfaitsUrl(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;
                        }

                        case "skifrance_forfait_link": {
                            if (res.getString(R.string.legal_name).equals("Ski France")) {
                                Globalvariables.setForfaitsUrl(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;
                        }

                        case "chileesqui_forfait_link": {
                            if (res.getString(R.string.legal_name).equals("Chile Esquí")) {
                                Globalvariables.setForfaitsUrl(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;
                        }


                        case "esquicom_forfait_link": {
                            if (res.getString(R.string.legal_name).equals("Esqui.com")) {
                                Globalvariables.setForfaitsUrl(cursor.getString(cursor.getColumnIndex("value")));
                            }

                            break;
                        }


                        case "forfait_link_summer": {
                            Globalvariables.setForfaitsUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "estiber_forfait_link_summer":{
                            if (res.getString(R.string.legal_name).equals("Estiber")) {
                                Globalvariables.setForfaitsUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                            }
                                break;
                            }



                        case "skifrance_forfait_link_summer": {
                            if (res.getString(R.string.legal_name).equals("Ski France")) {
                                Globalvariables.setForfaitsUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;
                        }
                        case "chileesqui_forfait_link_summer": {
                            if (res.getString(R.string.legal_name).equals("Chile Esquí")) {
                                Globalvariables.setForfaitsUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;
                        }



                        case "esquicom_forfait_link_summer": {
                            if (res.getString(R.string.legal_name).equals("Esqui.com")) {
                                Globalvariables.setForfaitsUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                            }
                            break;
                        }

                        case "masella_meteo_capdelbosc": {
                            Globalvariables.setMasellaCapdelBosc(cursor.getString(cursor.getColumnIndex("value")));

                            break;
                        }

                        case "masella_meteo_plademasella": {
                            Globalvariables.setMasellaPla(cursor.getString(cursor.getColumnIndex("value")));

                            break;
                        }

                        case "masella_meteo_latosa": {
                            Globalvariables.setMasellaLatosa(cursor.getString(cursor.getColumnIndex("value")));

                            break;
                        }

                        case "senderisme_familiar": {
                            Globalvariables.setSenderismeFamiliar(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }
                        case "astun_snowpark": {
                            Globalvariables.setSnowParkAstun(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }
                        case "astun_zona_trineos": {
                            Globalvariables.setZonaTrineosAstun(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }
                        case "astun_horarios": {
                            Globalvariables.setHorariosAstun(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }
                        case "astun_buses": {
                            Globalvariables.setBusAstun(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }
                        case "astun_circuito_conduccion": {
                            Globalvariables.setCircuitoDeConduccionAstun(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }
                        case "billets_cremallera_combinats": {
                            Globalvariables.setBilletsCremallera(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }
                        case "bateig_senderisme": {
                            Globalvariables.setBateigSenderisme(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "npyshopforfaitsmultiplesummer":{
                            Globalvariables.setGetForfaitsMultipleSummer(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "description_link":{
                            Globalvariables.setDescriptionUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "description_link_summer":{
                            Globalvariables.setDescriptionUrlSummer(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }


                        case "speikboden_meteo": {
                            Globalvariables.setMeteoSpeikboden(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "interactive_map":{
                            Globalvariables.setInteractiveMap(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }
                        // Sets the same web URL global as web_link, so the later of the two rows
                        // wins.
                        case "web_grandvalira": {
                            Globalvariables.setWebUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }
                        case "youtube_grandvalira": {
                            Globalvariables.setYoutubePlaylist(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "aramon_forfait_link": {
                            Globalvariables.setAramon_forfait_link(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }
                        case "cerrocastor_kia": {
                            Globalvariables.setCerrocastor_kia(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }
                        case "cerrocastor_krundi": {
                            Globalvariables.setCerroCastorKrundi(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "vallenevado-pioneros": {
                            Globalvariables.setVallenevadoPioneros(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }
                        // Sets the same playlist global as the other playlist key above, so the
                        // later of the two rows wins.
                        case "sierranevada_youtube":{
                            Globalvariables.setYoutubePlaylist(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "monterosaski_papermap": {
                            Globalvariables.setMonterosaskiPapermap(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "valdesqui_aparcamiento": {
                            Globalvariables.setValdesquiAparcamiento(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "valdesqui_tarifas": {
                            Globalvariables.setValdesquiTarifas(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "grooming_report": {
                            Globalvariables.setGroomingReport(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "lesangles_bikepark": {
                            Globalvariables.setLesanglesBikeparkState(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "poll_link": {
                            Globalvariables.setAstunEncuesta(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        // The winter and summer survey keys both write the same global. The later
                        // row overrides the earlier one, whatever the current season is.
                        case "show_survey":
                            Globalvariables.setSurveyMonkeyHash(cursor.getString(cursor.getColumnIndex("value")));
                            break;

                        case "show_survey_summer":
                            Globalvariables.setSurveyMonkeyHash(cursor.getString(cursor.getColumnIndex("value")));
                            break;

                        case "savoie-grand-revard_papermaps": {
                            Globalvariables.setSavoiePaperMaps(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "silverstar_papermaps": {
                            Globalvariables.setSilverStarPaperMaps(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "book_activities": {
                            Globalvariables.setBookActivities(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "mountain_carts_sirdal": {
                            Globalvariables.setSirdalMountainCarts(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "summer_lift_sirdal": {
                            Globalvariables.setSirdalSummerLift(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "alleghe_farm":{
                            Globalvariables.setAllegheUpAllysFarm(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "astun_telesillaverano": {
                            Globalvariables.setAstunTelesillaVerano(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "pralognan_time_tables": {
                            Globalvariables.setPralognanTimeTables(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "alpecermis_ferrataskyline": {
                            Globalvariables.setAlpeCermisFerrataSkyline(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "valldenuria_horaris_cremallera": {
                            Globalvariables.setHorarisCremalleraUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "vallnord_creussans": {
                            Globalvariables.setVallnordCreussans(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_piststatus": {
                            Globalvariables.setOrsaPistaStatus(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_liftstatus": {
                            Globalvariables.setOrsaLiftsStatus(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_pistakarta": {
                            Globalvariables.setOrsaPistKarta(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_sparstatus": {
                            Globalvariables.setOrsaSparStatus(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_grooming": {
                            Globalvariables.setOrsaGrooming(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_vallatips": {
                            Globalvariables.setOrsaVallatips(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_skidskola": {
                            Globalvariables.setOrsaSkidskola(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_langdskidskola": {
                            Globalvariables.setOrsaLangdSkidskola(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_aktiviteter": {
                            Globalvariables.setOrsaAktiviteter(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_mat_och_dryck": {
                            Globalvariables.setOrsaMatOchDryck(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_oppettider": {
                            Globalvariables.setOrsaOppettider(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_barnens_gronklitt": {
                            Globalvariables.setOrsaBarnersGronklit(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_entre_summer": {
                            Globalvariables.setOrsaEntreSummer(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_stolslift_summer": {
                            Globalvariables.setOrsaStolsliftSummer(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_activiteter": {
                            Globalvariables.setOrsaActiviteter(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_rovdjurspark_summer": {
                            Globalvariables.setOrsaRovdjursparkSummer(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_barnens_gronklitt_summer": {
                            Globalvariables.setOrsaBarnensGronklittSummer(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_mat_och_dryck_summer": {
                            Globalvariables.setOrsaMatOchDryckSummer(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_oppettider_summer": {
                            Globalvariables.setOrsaOppettiderSummer(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "orsa_kartor_summer": {
                            Globalvariables.setOrsaKartorSummer(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "slalom4motion_home" : {
                            Globalvariables.setSlalomHomeUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "slalom4motion_access" : {
                            Globalvariables.setSlalomAccesUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "alto_campoo_estado_carreteras" : {
                            Globalvariables.setRoadsStateUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                        case "skiswitzerland_forfait_link": {
                            Globalvariables.setSkiSwitzerlandForfeitLink(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        }

                    }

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
    }


    /**
     * Fills the update-time globals and the leader fields of the given resort from the metadata
     * rows, then returns the same object. Unlike most readers here it is not synchronized. A parse
     * failure on any row ends the loop through the catch, so no rows after it are applied.
     */
    public ResortItem getResortMetadata(ResortItem resort) {
        SQLiteDatabase db = getMyDataBase();

        try {
            db.beginTransaction();

            // This is the same metadata query that getResortItemsArray reads its show_ flags from.
            // Only the keys listed below are acted on here, and all others are ignored.
            Cursor cursor = db.rawQuery(QueryHelper.getAppMetadata(), null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    String keyword = cursor.getString(cursor.getColumnIndex("key"));
                    switch (keyword) {
                        case "timestamp": {
                            // Long.valueOf parses the stored text. A non-numeric or NULL value
                            // throws NumberFormatException, which aborts the remaining rows.
                            Globalvariables.setLastRtdataUpdate((Long.valueOf(cursor.getString(cursor.getColumnIndex("value")))));
                            break;
                        }

                        case "snow_conditions_updated": {
                            // The stored values are seconds since the epoch, multiplied by 1000 to
                            // give Date milliseconds. For example, 60 becomes 60,000. Format code
                            // 0 goes to DateAndTimeHelper, the same code getResortWebcams uses for
                            // its updated stamps.
                            Date d = new Date(cursor.getLong(cursor.getColumnIndex("value")) * 1000);
                            Globalvariables.setSnowConditionsUpdated(DateAndTimeHelper.getFormattedDate(d, 0, BratadexApplication.getInstance()));
                            break;
                        }

                        case "weather_nosql_updated": {
                            Date d = new Date(cursor.getLong(cursor.getColumnIndex("value")) * 1000);
                            Globalvariables.setWeatherDateUpdated(DateAndTimeHelper.getFormattedDate(d, 0, BratadexApplication.getInstance()));
                            break;
                        }

                        case "summer_conditions_updated": {
                            Date d = new Date(cursor.getLong(cursor.getColumnIndex("value")) * 1000);
                            Globalvariables.setSummerConditionsUpdated(DateAndTimeHelper.getFormattedDate(d, 0, BratadexApplication.getInstance()));
                            break;
                        }

                        // The leader values are copied into the resort object as raw strings.
                        // Nothing is parsed, so the distance fields keep exactly the text the file
                        // holds.
                        case "leader_id": {
                            String cveGv = cursor.getString(cursor.getColumnIndex("value"));
                            resort.setLeaderId(cveGv);
                            break;
                        }

                        case "leader_username": {
                            String leaderUsername = cursor.getString(cursor.getColumnIndex("value"));
                            resort.setLeaderUsername(leaderUsername);
                            break;
                        }

                        case "leader_avatar_url": {
                            String leaderAvatarUrl = cursor.getString(cursor.getColumnIndex("value"));
                            resort.setLeaderAvatar(leaderAvatarUrl);
                            break;
                        }

                        case "leader_distance": {
                            String leaderDistance = cursor.getString(cursor.getColumnIndex("value"));
                            resort.setLeaderDistance(leaderDistance);
                            break;
                        }

                        case "leader_distance_metric": {
                            String leaderDistanceMetric = cursor.getString(cursor.getColumnIndex("value"));
                            resort.setLeaderDistanceMetric(leaderDistanceMetric);
                            break;
                        }

                        case "leader_distance_imperial": {
                            String leaderDistanceImperial = cursor.getString(cursor.getColumnIndex("value"));
                            resort.setLeaderDistanceImperial(leaderDistanceImperial);
                            break;
                        }

                    }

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
        return resort;

    }

    // ArrayList hardcoded de items del resort
    public synchronized ArrayList<Integer> getResortItemsArray(Context c) {
        // Turns each true show_ flag in the metadata rows into a fixed integer code and appends
        // the codes in the order the rows arrive. Keys that are false, missing or unknown add
        // nothing. Boolean.parseBoolean accepts only 'true' in any letter case, so a stored '1' or
        // 'yes' counts as false.
        SQLiteDatabase db = getMyDataBase();
        ArrayList<Integer> items = new ArrayList<>();

        try {
            db.beginTransaction();

            Cursor cursor = db.rawQuery(QueryHelper.getAppMetadata(), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Read once before the loop. Each brand-suffixed flag adds its code only when the
                // flag is true and legal_name equals the brand value named in that case.
                String legal_name = c.getResources().getString(R.string.legal_name);

                do {
                    String keyword = cursor.getString(cursor.getColumnIndex("key"));
                    switch (keyword) {
                        // Generic flags like this one add their code for every build. A brand
                        // build whose file sets both the generic flag and its own brand flag
                        // therefore gets both codes in the list.
                        case "show_forfaits": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(1);
                            } break;
                        }

                        case "show_forfaits_estiber": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Estiber"))
                                items.add(132);
                            break;
                        }

                        case "show_forfaits_esquicom": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Esqui.com"))
                                items.add(138);
                            break;
                        }

                        case "show_forfaits_skifrance": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Ski France"))
                                items.add(144);
                            break;
                        }

                        case "show_forfaits_chileesqui": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Chile Esquí")) {
                                items.add(202);
                            }

                            break;
                        }

                        case "show_forfaits_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(44);
                            }

                            break;
                        }

                        case "show_forfaits_summer_estiber": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Estiber"))
                                items.add(133);
                            break;
                        }

                        case "show_forfaits_summer_esquicom": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Esqui.com"))
                                items.add(139);
                            break;
                        }

                        case "show_forfaits_summer_skifrance": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Ski France"))
                                items.add(145);
                            break;
                        }

                        case "show_forfaits_summer_chileesqui": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Chile Esquí"))
                                items.add(203);
                            break;
                        }

                        case "show_reservations": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(26);
                            } break;
                        }

                        case "show_reservations_estiber": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Estiber"))
                                items.add(134);
                            break;
                        }

                        case "show_reservations_esquicom": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Esqui.com"))
                                items.add(140);
                            break;
                        }

                        case "show_reservations_skifrance": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Ski France"))
                                items.add(146);
                            break;
                        }

                        case "show_reservations_chileesqui": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Chile Esquí"))
                                items.add(204);
                            break;
                        }

                        case "show_reservations_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(45);
                            } break;
                        }

                        case "show_reservations_summer_estiber": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Estiber"))
                                items.add(135);
                            break;
                        }

                        case "show_reservations_summer_esquicom": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Esqui.com"))
                                items.add(141);
                            break;
                        }

                        case "show_reservations_summer_skifrance": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Ski France"))
                                items.add(147);
                            break;
                        }

                        case "show_reservations_summer_chileesqui": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Chile Esquí"))
                                items.add(205);
                            break;
                        }

                        case "show_snow_report": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(2);
                            } break;
                        }

                        case "show_facilities": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(3);
                            } break;
                        }

                        case "show_lifts_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(46);
                            } break;
                        }

                        case "show_bikepark_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(29);
                            } break;
                        }

                        // Adds the same code as show_bikepark_summer, so a file with both flags
                        // true produces that code twice. The result is a list, not a set, and
                        // duplicates reach the caller.
                        case "show_bikepark_info_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(29);
                            } break;
                        }

                        case "show_bikepark_map_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(67);
                            } break;
                        }

                        case "show_bikepark_routes_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(68);
                            } break;
                        }

                        case "show_bikepark_facilities_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(69);
                            } break;
                        }

                        case "show_activities": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(20);
                            } break;
                        }

                        case "show_activities_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(47);
                            } break;
                        }

                        case "show_weather_nosql": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(4);
                            } break;
                        }

                        case "show_webcams": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(5);
                            } break;
                        }

                        case "show_webcams_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(77);
                            } break;
                        }

                        case "show_social_feeds": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(6);
                            } break;
                        }

                        case "show_news": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(300);
                            } break;
                        }

                        case "show_news_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(301);
                            } break;
                        }

                        case "show_events": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(7);
                            } break;
                        }

                        case "show_events_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(48);
                            } break;
                        }

                        case "show_external_events": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(33);
                            } break;
                        }

                        case "show_external_events_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(49);
                            } break;
                        }

                        case "show_slope_map": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(8);
                            } break;
                        }

                        case "show_resort_plan_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(64);
                            } break;
                        }

                        case "show_hiking_map_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(65);
                            } break;
                        }

                        case "show_interactive_map": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(9);
                            } break;
                        }

                        case "show_interactive_map_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(51);
                            } break;
                        }

                        case "show_promos": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(10);
                            } break;
                        }

                        case "show_promos_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(52);
                            } break;
                        }

                        case "show_shop": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(11);
                            } break;
                        }

                        case "show_shop_estiber": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Estiber")) {
                                items.add(130);
                            }
                            break;

                        }

                        case "show_shop_esquicom": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Esqui.com")) {
                                items.add(136);
                            }
                            break;
                        }

                        case "show_shop_skifrance": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Ski France")) {
                                items.add(142);
                            }
                            break;
                        }

                        case "show_shop_chileesqui": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Chile Esquí")) {
                                items.add(200);
                            }

                            break;
                        }

                        case "show_shop_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(53);
                            } break;
                        }

                        case "show_shop_summer_estiber": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Estiber"))
                                items.add(131);
                            break;
                        }

                        case "show_shop_summer_esquicom": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Esqui.com"))
                                items.add(137);
                            break;
                        }

                        case "show_shop_summer_skifrance": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Ski France"))
                                items.add(143);
                            break;
                        }

                        case "show_shop_summer_chileesqui": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))) && legal_name.equals("Chile Esquí"))
                                items.add(201);
                            break;
                        }

                        case "show_services": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(12);
                            } break;
                        }

                        case "show_services_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(54);
                            } break;
                        }

                        case "show_routes": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(13);
                            } break;
                        }

                        case "show_routes_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(55);
                            } break;
                        }

                        case "show_virtual_races": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(14);
                            } break;
                        }

                        case "show_virtual_races_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(56);
                            } break;
                        }

                        case "show_timeline": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(15);
                            } break;
                        }

                        case "show_timeline_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(57);
                            } break;
                        }

                        case "show_rankings": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(16);
                            } break;
                        }

                        case "show_rankings_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(58);
                            } break;
                        }

                        case "show_3dmap": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(17);
                            } break;
                        }

                        case "show_3dmap_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(59);
                            } break;
                        }

                        case "show_how_to_get": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(18);
                            } break;
                        }

                        case "show_videos": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(19);
                            } break;
                        }

                        case "show_videos_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(60);
                            } break;
                        }

                        case "show_multimedia": {

                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(50);
                            } break;
                        }

                        case "show_multimedia_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(61);
                            } break;
                        }

                        case "show_web": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(34);
                            } break;
                        }

                        case "show_web_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(62);
                            } break;
                        }

                        case "show_description": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(35);
                            } break;
                        }

                        case "show_description_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(63);
                            } break;
                        }

                        // These suffixed flags, unlike the other brand variants, are not gated on
                        // legal_name. Each adds its code whenever its value is 'true'.
                        case "show_shop_skiswitzerland": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(280);
                            } break;
                        }

                        case "show_shop_summer_skiswitzerland": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(281);
                            } break;
                        }

                        case "show_forfaits_skiswitzerland": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(282);
                            } break;
                        }

                        case "show_forfaits_summer_skiswitzerland": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(283);
                            } break;
                        }

                        case "show_reservations_skiswitzerland": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(284);
                            } break;
                        }

                        case "show_reservations_summer_skiswitzerland": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(285);
                            } break;
                        }

                        // The survey flags here only add item codes. The survey value itself is
                        // set into a global by getResortUrls from its own query.
                        case "show_survey": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(290);
                            } break;
                        }

                        case "show_survey_summer": {
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")))) {
                                items.add(291);
                            } break;
                        }
                    }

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
        // If an exception stops the loop part-way, the codes added before it are still returned.
        return items;

    }
    /**
     * Retorna el valor booleano de la clave pasada por parametro, o false si no existe
     */
    public boolean existFlagInTable(String flag, String table) {
        // Reads the first row whose key equals flag in the given table and parses its value as a
        // boolean. No row gives false. There is no catch block, so a missing table or column makes
        // rawQuery throw to the caller, while the finally still ends the transaction. The table
        // name is concatenated into the SQL and must be a plain table name.
        SQLiteDatabase db = getMyDataBase();
        boolean value = false;

        try {
            db.beginTransaction();
            // Only the key is bound. String.valueOf turns a null flag into the text 'null'.
            Cursor cursor = db.rawQuery("SELECT value FROM " + table + " WHERE key = ?", new String[]{String.valueOf(flag)});
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                if (cursor.getColumnIndex("value") != -1) {
                    value = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")));
                }
            }

            cursor.close();
            db.setTransactionSuccessful();

        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        return value;
    }


    /*
    ** Post: Obtener todos los videos
     */

    public synchronized ArrayList<MediaItem> getVideos(String timeofyear, String lang) {
        // Returns the media rows for one season and language, where an empty timeofyear or lang in
        // a row means the row applies to all. Example: with 'summer' and 'en', rows holding
        // ('summer','en'), ('','en'), ('summer','') and ('','') are all included, but
        // ('winter','en') is not.
        SQLiteDatabase db = getMyDataBase();
        String table = "videos";
        ArrayList<MediaItem> mediaList = new ArrayList<>();

        try {
            db.beginTransaction();

            // The CASE ranks 'video' rows 0 and 'photo' rows 1, so videos come before photos. Any
            // other resource_type gets NULL, which SQLite sorts before non-NULL values in
            // ascending order, so such rows come first.
            Cursor cursor = db.rawQuery("SELECT * FROM " + table + " WHERE (timeofyear=? OR timeofyear='') AND (lang = ? OR lang = '') " +
                    "ORDER BY CASE " +
                    "WHEN resource_type = 'video' THEN 0 " +
                    "WHEN resource_type = 'photo' THEN 1 " +
                    "END", new String[]{String.valueOf(timeofyear), String.valueOf(lang)});
            if (cursor.getCount() > 0) {
                // The cursor starts before the first row, so moveToNext in the loop condition
                // visits every row, the first one included. The getCount check only avoids
                // entering the loop for an empty result.
                while (cursor.moveToNext()) {

                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String resourceType = cursor.getString(cursor.getColumnIndex("resource_type"));
                    String url = cursor.getString(cursor.getColumnIndex("url"));
                    String image_url = "";

                    // Prefers image_url_clear. It falls back to image_url only when the clear URL
                    // is NULL or empty, and stays empty if both are missing.
                    if (cursor.getString(cursor.getColumnIndex("image_url_clear")) != null)
                        image_url = cursor.getString(cursor.getColumnIndex("image_url_clear"));
                    if (image_url.isEmpty())
                        if (cursor.getString(cursor.getColumnIndex("image_url")) != null)
                            image_url = cursor.getString(cursor.getColumnIndex("image_url"));


                    MediaItem media = new MediaItem();
                    // Only the exact text 'photo' produces a photo item. Every other value,
                    // unknown ones included, becomes a video. A NULL resource_type throws here and
                    // ends the loop through the silent catch.
                    if (resourceType.equals("photo"))
                        media.setType("photo");
                    else
                        media.setType("video");

                    // A title of 'Photo' in any letter case is treated as no title and blanked.
                    if (name.equalsIgnoreCase("Photo"))
                        name = "";

                    media.setName(name);
                    media.setUrl(url);
                    media.setImage_url(image_url);
                    mediaList.add(media);

                }
            }
            cursor.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {

        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        // The catch block is empty and does not log, so a failure returns only the items read
        // before it, with no trace in the log.
        return mediaList;
    }


    /*
    ** Post: Inicialitzar la safata de resort conditions
     */

    public synchronized ArrayList<ResortConditionsItem> getResortConditionsItems(String query, HashMap<String, String> translationKeys, Context c) {
        // Runs the caller's SQL, which must return key, layout, value and value_unit columns, plus
        // value_metric and value_imperial whenever value_unit is set. It builds one item per row
        // except rows keyed 'updated'. Keys are replaced by their translation when one exists, and
        // values go through unit selection and then checkValueSpecialCases.
        SQLiteDatabase db = getMyDataBase();
        ArrayList<ResortConditionsItem> resortConditions = new ArrayList<ResortConditionsItem>();

        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {

                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String layout = cursor.getString(cursor.getColumnIndex("layout"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    String value_unit = cursor.getString(cursor.getColumnIndex("value_unit"));

                    // Only rows with a non-empty value_unit switch to the metric or imperial
                    // column, chosen by the user's unit preference. Any preference other than
                    // 'metric' selects imperial. Rows without a unit keep the plain value column.
                    if ((value_unit != null) && !value_unit.isEmpty())
                        if (SharedPreferencesHelper.getInstance(c).getPreferenceReferenceUnitSystem().equals("metric"))
                            value = cursor.getString(cursor.getColumnIndex("value_metric"));
                        else
                            value = cursor.getString(cursor.getColumnIndex("value_imperial"));

                    boolean isDateSpecial = false;
                    boolean isSnowfall = false;

                    if ((key != null) && !key.isEmpty()) {
                        // In a do/while, continue jumps to the while condition, so moveToNext
                        // still runs. The 'updated' row is skipped without ending the loop.
                        if (key.equals("updated"))
                            continue;

                        // The snowfall and season-date flags are taken from the raw key before
                        // translation replaces it, so they keep working whatever the translated
                        // text is.
                        isSnowfall = key.equals("last_snowfall");

                        isDateSpecial = key.equals("season_closing_date") || key.equals("season_opening_date");

                        // Keys with no entry in translationKeys are kept unchanged. A null or
                        // empty key skips this block and reaches the item as it is.
                        if (translationKeys.containsKey(key))
                            key = translationKeys.get(key);
                    }

                    // A NULL value becomes empty text here, so checkValueSpecialCases never
                    // receives null.
                    value = (value != null) ? value : "";
                    value = checkValueSpecialCases(value, isSnowfall, isDateSpecial, translationKeys, c);

                    ResortConditionsItem rci = new ResortConditionsItem(key, value, layout);
                    resortConditions.add(rci);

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

        return resortConditions;
    }


    /*
    ** Post: Gestiona los valores especiales
     */
    private String checkValueSpecialCases (String value, boolean isSnowfall, boolean isDateSpecial, HashMap<String, String> translationKeys, Context c) {
        // Date keys are parsed from their text and reformatted. Every other value is looked up as
        // a translation key. The result starts empty, so a translation lookup that throws yields
        // an empty string.
        String finalValue = "";

        if (isSnowfall || isDateSpecial) {
            // The first pattern is two digits, '/', two digits, '/', four digits, a space, one or
            // two hour digits, ':' and two minute digits. If it does not match, the date-only form
            // of two, two and four digits separated by '/' is tried next.
            String regex = "\\d\\d\\/\\d\\d\\/\\d\\d\\d\\d \\d?\\d:\\d\\d";

            // If neither pattern matches, the timestamp stays 0. The value is then formatted as
            // the epoch instant instead of being passed through as raw text.
            long DateTimestamp = 0;
            if (Utils.validateRegularExpression(value, regex))
                DateTimestamp = DateAndTimeHelper.getTimestampFromDateWithTime(value);
            else {
                regex = "\\d\\d\\/\\d\\d\\/\\d\\d\\d\\d";

                if (Utils.validateRegularExpression(value, regex))
                    DateTimestamp = DateAndTimeHelper.getTimestampFromDate(value);
            }

            java.util.Date date = new java.util.Date(DateTimestamp);

            // Snowfall values use format code 1, and season opening or closing dates use code 4.
            // What each code renders is up to DateAndTimeHelper.
            int format = (isSnowfall) ? 1 : 4;

            finalValue = DateAndTimeHelper.getFormattedDate(date, format, c);
        }
        else {
            try {
                // DataBaseHelperStrings resolves the value against translationKeys. Any exception
                // it throws is printed and leaves finalValue empty.
                finalValue = DataBaseHelperStrings.getStringWitKeyOtherwiseReturnKey(value, translationKeys);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return finalValue ;
    }


    /*
    ** Post: Obtener el estado de apertura del resort
     */
    public String getResortOpeningStatus() {
        // Reads the value of the 'resort_opening_status' key from SnowReportDyn, taking the first
        // row if the key repeats. An empty string is returned when the key is absent or the table
        // is missing. Unlike most readers here, it is not synchronized.
        SQLiteDatabase db = getMyDataBase();
        String resortOpeningStatus = "";

        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery("select key, value from SnowReportDyn where key ='resort_opening_status'", null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                resortOpeningStatus = cursor.getString(cursor.getColumnIndex("value"));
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

        return resortOpeningStatus;
    }


    /*
    ** Post: Obtener el String del forecast meteorologico del resort
     */
    public synchronized String getResortForecast() {
        // Walks every 'weather' row in nosql and keeps overwriting the result, so with more than
        // one such row, the last one in cursor order is returned. No row gives an empty string.
        SQLiteDatabase db = getMyDataBase();
        String forecast = "";

        try {
            db.beginTransaction();
            Cursor c = db.rawQuery("SELECT * FROM nosql where key='weather'", null);

            // moveToFirst returns false for an empty result, which both guards the loop and
            // positions the cursor on the first row.
            if (c.moveToFirst()){
                do{
                    // Passing values
                    forecast = c.getString(c.getColumnIndex("value"));
                }while(c.moveToNext());
            }
            c.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        return forecast;
    }


    /*
    ** Post: Obtener todas las webcams del resort
     */
    public synchronized ArrayList<MediaItem> getResortWebcams(String query, Context c) {
        // Runs the caller's query, which must return name, url, image_url_clear and type. An
        // updated column is optional and is read only when present. Only the clear image URL is
        // used, with no fallback to another column.
        SQLiteDatabase db = getMyDataBase();
        ArrayList<MediaItem> webcams = new ArrayList<>();

        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery(query, null);

            if(cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {

                    MediaItem mediaItem = new MediaItem();

                    mediaItem.setName(cursor.getString(cursor.getColumnIndex("name")));
                    mediaItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    mediaItem.setImage_url(cursor.getString(cursor.getColumnIndex("image_url_clear")));

                    // updated holds seconds and is multiplied by 1000 for Date. When the column is
                    // absent, setUpdated is not called and the item keeps its default.
                    int colIndex = cursor.getColumnIndex("updated");
                    if(colIndex != -1) {
                        long long_updated = cursor.getLong(colIndex);
                        java.util.Date d = new java.util.Date(long_updated * 1000);
                        String updatedDate = DateAndTimeHelper.getFormattedDate(d, 0, c);
                        // A formatted result of '-' is cleared to empty. Any other non-empty
                        // result has its first character upper-cased, so for example 'ab' becomes
                        // 'Ab'.
                        if(updatedDate.equals("-"))
                            updatedDate = "";

                        if(!updatedDate.isEmpty())
                            updatedDate = updatedDate.substring(0, 1).toUpperCase() + updatedDate.substring(1);

                        mediaItem.setUpdated(updatedDate);
                    }

                    // A NULL type becomes an empty string, so the item's type is never null.
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    if(type != null)
                        mediaItem.setType(type);
                    else
                        mediaItem.setType("");

                    webcams.add(mediaItem);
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

        return webcams;
    }



    /*
    ** Post: Obtener el estilo para la dificultad de las pistas.
     */
    public synchronized String getDifficultyStyle() {
        // Returns the value of the 'difficulty_style' key from ResortSlopesMetadata, or an empty
        // string when the table or the key is missing. If the key repeats, the last row wins.
        SQLiteDatabase db = getMyDataBase();
        String difficultyStyle = "";

        // existTableInRTDATA runs and ends its own transaction before this method begins one, so a
        // missing table never reaches the query below.
        if (existTableInRTDATA("ResortSlopesMetadata")) {
            try {
                db.beginTransaction();

                Cursor cursor = db.rawQuery("SELECT key , value FROM ResortSlopesMetadata", null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    do {
                        // A NULL key throws in the switch and is caught. The scan then ends with
                        // whatever value had already been found.
                        switch (cursor.getString(cursor.getColumnIndex("key"))) {
                            case "difficulty_style": {
                                difficultyStyle = cursor.getString(cursor.getColumnIndex("value"));
                            } break;
                        }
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
        }

        return difficultyStyle;
    }


    /*
    ** Post: Obtener ArrayList con las instalaciones de RTDATA
     */

    public synchronized ArrayList<InstalationItem> getResortInstalations(String query, String Type, Context c) {
        // Builds one item per row of the caller's query and tags each with the given Type. Slopes
        // ('slope' or 'slopes') get their difficulty fields from PoisHelper using the row's
        // difficulty. Lifts ('lift' or 'lifts') get lift_type when that column exists. The name
        // and state columns are required for every type.
        SQLiteDatabase db = getMyDataBase();
        ArrayList<InstalationItem> instalationsList = new ArrayList<>();

        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    InstalationItem item = new InstalationItem();
                    item.setName(cursor.getString(cursor.getColumnIndex("name")));
                    item.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    item.setType(Type);

                    // The difficulty column is read only for slope types, so a slope query must
                    // select it while other queries may leave it out.
                    if ((Type.equals("slope") || Type.equals("slopes"))) {
                        item = PoisHelper.setInstalationDifficultyParams(cursor.getString(cursor.getColumnIndex("difficulty")), item, c);

                    } else if (Type.equals("lift") || Type.equals("lifts")) {
                        if (cursor.getColumnIndex("lift_type") != -1)
                            item.setLift_type(cursor.getString(cursor.getColumnIndex("lift_type")));
                    }

                    // These columns are optional. When a column is absent, its setter is not
                    // called and the item keeps its default. When it is present but NULL, zone
                    // becomes '' and reference becomes '0'.
                    if (cursor.getColumnIndex("zonas_pistas") != -1) {
                        if (cursor.getString(cursor.getColumnIndex("zonas_pistas")) != null) {
                            item.setZone(cursor.getString(cursor.getColumnIndex("zonas_pistas")));

                        } else {
                            item.setZone("");

                        }
                    }

                    // The groomed check below follows the same rule, with '0' used for NULL.
                    if (cursor.getColumnIndex("reference") != -1) {
                        if (cursor.getString(cursor.getColumnIndex("reference")) != null) {
                            item.setReference(cursor.getString(cursor.getColumnIndex("reference")));

                        } else {
                            item.setReference("0");

                        }
                    }
                    if (cursor.getColumnIndex("groomed") != -1) {
                        if (cursor.getString(cursor.getColumnIndex("groomed")) != null) {
                            item.setGroomed(cursor.getString(cursor.getColumnIndex("groomed")));

                        } else {
                            item.setGroomed("0");

                        }
                    }

                    instalationsList.add(item);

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

        return instalationsList;
    }


    /*
    ** Post: Obtener les SnowReports de la taula de snowReportDyn (sota el nombre de ReportType)
     */
    public synchronized ArrayList<String> getSnowReports() {
        // Lists the distinct non-empty report_type values of SnowReportDyn. The result is an empty
        // list when that column or the table is missing, because existColumnInTable then returns
        // false.
        SQLiteDatabase db = getMyDataBase();
        ArrayList<String> snowReports = new ArrayList<>();

        if (existColumnInTable("SnowReportDyn", "report_type")) {
            try {
                db.beginTransaction();

                Cursor cursor = db.rawQuery("SELECT DISTINCT(report_type) FROM SnowReportDyn", null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    do {
                        String snowReport = cursor.getString(cursor.getColumnIndex("report_type"));

                        if(snowReport != null && !snowReport.isEmpty())
                            snowReports.add(cursor.getString(cursor.getColumnIndex("report_type")));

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
        }

        return snowReports;
    }


    /*
    ** Post: Obtener les SnowReports de la taula de ResortSlopes (sota el nombre de ReportType)
     */
    public synchronized ArrayList<String> getInstalationsReports() {
        // Works like getSnowReports but over ResortSlopes. It is limited to winter and all-year
        // rows and also drops the value 'undefined' in any letter case.
        SQLiteDatabase db = getMyDataBase();
        ArrayList<String> snowReports = new ArrayList<>();

        if (existColumnInTable("ResortSlopes", "report_type")) {
            try {
                db.beginTransaction();

                // The season is fixed to winter in this query and is not taken from the user's
                // season mode.
                Cursor cursor = db.rawQuery("SELECT DISTINCT(report_type) FROM ResortSlopes WHERE (timeofyear = 'winter' OR timeofyear = 'always')", null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    do {
                        String snowReport = cursor.getString(cursor.getColumnIndex("report_type"));

                        if(snowReport != null && !snowReport.isEmpty() && !snowReport.toLowerCase().equals("undefined"))
                            snowReports.add(cursor.getString(cursor.getColumnIndex("report_type")));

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
        }

        return snowReports;
    }


    /*
    ** Post: Obtener las instalaciones por pistas o lifts
     */
    public synchronized ArrayList<InstalationItem> getResortSlopesOrLifts (String type, String timeOfYear) {
        // Returns the rows of one type for the given season plus the all-year rows. It runs only
        // when ResortSlopes has a state column; otherwise the list is empty.
        SQLiteDatabase db = getMyDataBase();
        ArrayList<InstalationItem> resortSlopesOrLifts = new ArrayList<>();


        // Both type and timeOfYear are bound. String.valueOf turns a null argument into the text
        // 'null', which matches only rows holding that literal text.
        if (existColumnInTable("ResortSlopes", "state")) {
            String query = "SELECT * FROM ResortSlopes where  type = ? and  (timeofyear = ?  or timeofyear = 'always')";

            try {
                db.beginTransaction();

                Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(type), String.valueOf(timeOfYear)});
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    do {
                        InstalationItem item = new InstalationItem();

                        item.setType(cursor.getString(cursor.getColumnIndex("type")));
                        item.setName(cursor.getString(cursor.getColumnIndex("name")));
                        String difficulty = cursor.getString(cursor.getColumnIndex("difficulty"));
                        // A NULL difficulty maps to code 9999, and text such as '3' parses to 3.
                        // Text that is not an integer throws NumberFormatException, which the
                        // catch turns into an early end returning the items read so far.
                        int difficult_code = (difficulty == null) ? 9999 : Integer.parseInt(difficulty);
                        item.setDifficultyTextKey(difficult_code);
                        item.setState(cursor.getInt(cursor.getColumnIndex("state")));

                        resortSlopesOrLifts.add(item);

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
        }

        return resortSlopesOrLifts;
    }


    /**
     * Obtener las zonas (separadores) de SnowReportDyn, opcionalmente filtradas por report_type
     */
    public synchronized ArrayList<String> getResortConditionsZones(String reportType) {
        // Collects the distinct separator values from SnowReportDyn, optionally narrowed to one
        // report_type. Values that are NULL, blank, or the literal text 'null' in any letter case
        // are dropped.
        SQLiteDatabase db = getMyDataBase();
        ArrayList<String> resortConditionsZones = new ArrayList<>();

        if (existColumnInTable("SnowReportDyn", "value")) {
            String table = "SnowReportDyn";
            String reportTypeQueryPart = "";
            String[] queryArgs = null;
            // A null, empty or all-blank reportType means no filter and no bound arguments.
            // Otherwise the untrimmed reportType is bound, so any surrounding spaces must match
            // the stored value.
            if ((reportType != null) && !reportType.trim().isEmpty()) {
                reportTypeQueryPart = "AND report_type = ? ";
                queryArgs = new String[]{reportType};
            } else
                reportTypeQueryPart = " ";

            // beginTransaction is called before the try, but the finally on the try below still
            // ends the transaction when the query fails.
            db.beginTransaction();

            String query = "SELECT DISTINCT(value) FROM " + table + " WHERE layout = 'separator' " + reportTypeQueryPart;

            try {
                Cursor cursor = db.rawQuery(query, queryArgs);
                if(cursor.getCount() > 0){
                    cursor.moveToFirst();

                    do{
                        String aux_zone= cursor.getString(cursor.getColumnIndex("value"));

                        // The trimmed text is used only for the checks. The stored value, spaces
                        // included, is what gets added to the list.
                        if(aux_zone != null && !aux_zone.trim().isEmpty() && !aux_zone.trim().toUpperCase().equals("NULL") )
                            resortConditionsZones.add(cursor.getString(cursor.getColumnIndex("value")));

                    }while(cursor.moveToNext());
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

        return resortConditionsZones;
    }


    /*
    ** Post: Obtener les zones d'un tipo concret d'instalacio i en un timeOfYear concret
     */
    public synchronized ArrayList<String> getInstalationsZonesByType(String type, String reportType, String timeOfYear) {
        // Collects the distinct zonas_pistas values for one type in the given season plus the
        // all-year rows. It drops NULL, blank and 'null' text, and runs only when that column
        // exists.
        SQLiteDatabase db = getMyDataBase();
        ArrayList<String> resortInstalationZones = new ArrayList<>();

        if (existColumnInTable("ResortSlopes", "zonas_pistas")) {
            String table = "ResortSlopes";
            String reportTypeQueryPart = "";
            String[] queryArgs;
            // reportType must not be null. trim runs outside any try, so a null argument throws
            // NullPointerException to the caller. An empty or blank value drops the report filter.
            if (!reportType.trim().isEmpty()) {
                reportTypeQueryPart = "AND report_type = ? ";
                // The arguments follow the order of the placeholders: timeofyear first, then type,
                // then report_type.
                queryArgs = new String[]{String.valueOf(timeOfYear), String.valueOf(type), reportType};
            } else {
                reportTypeQueryPart = " ";
                queryArgs = new String[]{String.valueOf(timeOfYear), String.valueOf(type)};
            }

            db.beginTransaction();
            String query = "SELECT DISTINCT(zonas_pistas) FROM " + table + " WHERE (timeofyear = ? OR timeofyear = 'always') " +
                    "AND type = ? "
                    + reportTypeQueryPart;

            try {
                Cursor cursor = db.rawQuery(query, queryArgs);

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    do {
                        String aux_zone = cursor.getString(cursor.getColumnIndex("zonas_pistas"));

                        if (aux_zone != null && !aux_zone.trim().isEmpty() && !aux_zone.trim().toUpperCase().equals("NULL"))
                            resortInstalationZones.add(cursor.getString(cursor.getColumnIndex("zonas_pistas")));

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
        }

        return resortInstalationZones;
    }


    /*
    ** Post: Obtener el hash (si existe) de las survey monkey
     */
    public synchronized String getMonkeySurveyHash() {
        // Starts from an empty string, and that empty string is what comes back whenever the query
        // yields no row or any step throws. Exceptions are printed and swallowed.
        SQLiteDatabase db = getMyDataBase();
        String MonkeySurveyHash = "";

        try {
            db.beginTransaction();

            Cursor cursor = db.rawQuery("SELECT survey_hash FROM surveys WHERE id_certificado = ID_CERTIFICADO AND (timeofyear = 'always' OR timeofyear = 'TIMEOFYEAR_SELECIONAT') AND language = LANGUAGE_CODE", null);

            if(cursor.getCount() > 0) {
                MonkeySurveyHash = cursor.getString(0);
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

        return MonkeySurveyHash;
    }


    /*
    ** Post: Obtener si existen zonas de instalaciones
     */
    public synchronized boolean existInstalationsZones(String openedDB) {
        // Returns true when ResortSlopes has a zone column holding at least one value that is
        // neither NULL nor empty. openDB must not be null, since equals is called on it before
        // anything else.
        SQLiteDatabase db = getMyDataBase();
        boolean existAnySlopesZones = false;

        // One specific openedDB value short-circuits to true before any query runs.
        if (openedDB.equals("Grandvalira"))
            return true;

        if (existColumnInTable("ResortSlopes", "zone")) {
            try {
                db.beginTransaction();

                // Any single matching row is enough. The rows themselves are not read, only
                // counted.
                Cursor cursor = db.rawQuery("SELECT zone FROM ResortSlopes WHERE zone NOT NULL AND zone != ''", null);

                if (cursor.getCount() > 0)
                    existAnySlopesZones = true;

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

        return existAnySlopesZones;
    }


    /*
    ** Post: Obtener Shops
     */
    public ArrayList<InstalationItem> getShopsFromDatabase(ArrayList<InstalationItem> list, Context context) {

        // Appends promoted shops and then the remaining shops to the caller's list, which is
        // changed in place and returned. Nothing is cleared first, so items already in the list
        // stay ahead of the new ones. Each shop gets coordinates, contact fields, a distance text,
        // an icon drawable and a display type. Unlike most readers here, it is not synchronized.
        Cursor cursor;

        // A missing season preference counts as winter, and the value is passed to the
        // promoted-shops query.
        String seasonMode = SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter");

        Resources res = context.getResources();

        // nextInt((3 - 0) + 1) is nextInt(4), which gives 0 to 3 inclusive. Each of the four
        // orders below is picked with equal odds, so the order of promoted shops varies between
        // calls.
        int randOrderSelector = new Random().nextInt((3 - 0) + 1);
        String queryPromotedShops = "";

        switch (randOrderSelector) {
            case 0:
                queryPromotedShops = QueryHelper.getPromotedShopsQuery("_id asc", seasonMode);
                break;
            case 1:
                queryPromotedShops = QueryHelper.getPromotedShopsQuery("_id desc", seasonMode);
                break;
            case 2:
                queryPromotedShops = QueryHelper.getPromotedShopsQuery("nombre asc", seasonMode);
                break;
            case 3:
                queryPromotedShops = QueryHelper.getPromotedShopsQuery("nombre desc", seasonMode);
                break;
        }

        SQLiteDatabase db = getMyDataBase();

        try {
            db.beginTransaction();

            // If this first query throws, the catch ends only this block. The non-promoted query
            // below still runs in its own transaction.
            cursor = db.rawQuery(queryPromotedShops, null);

            if(cursor.getCount() > 0){
                cursor.moveToFirst();

                do{
                    InstalationItem item = new InstalationItem();

                    item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                    item.setLat(lat);
                    item.setLon(lon);

                    item.setUrl_image(cursor.getString(cursor.getColumnIndex("avatar")));
                    item.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
                    item.setTelf(cursor.getString(cursor.getColumnIndex("telefono")));
                    item.setDireccio(cursor.getString(cursor.getColumnIndex("direccion")));
                    item.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    item.setUrl_info(cursor.getString(cursor.getColumnIndex("web")));
                    item.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                    item.setDescripcio(cursor.getString(cursor.getColumnIndex("descripcion")));
                    item.setDestacado(cursor.getInt(cursor.getColumnIndex("destacado")));

                    // Without a last known location, the distance is measured from latitude 0,
                    // longitude 0, so the distance text is then not relative to the user.
                    Location ActualLocation = Globalvariables.getmLastLocation();

                    final double myLat;
                    final double myLon;

                    if(ActualLocation != null){
                        myLat = ActualLocation.getLatitude();
                        myLon = ActualLocation.getLongitude();

                    }else{
                        myLat = 0;
                        myLon = 0;
                    }

                    // The coordinates are read from the cursor again rather than reusing lat and
                    // lon, which hold the same column values.
                    double distance = Utils.distanceBetween(cursor.getDouble(cursor.getColumnIndex("lat")),
                            cursor.getDouble(cursor.getColumnIndex("lon")), myLat, myLon);
                    item.setDistanceText(Utils.distanceWork(context, distance));
                    String typeIcon = "";
                    String typeResource = "";
                    String type = "";
                    String name = cursor.getString(cursor.getColumnIndex("nombre"));
                    String tmpType = cursor.getString(cursor.getColumnIndex("tipo"));

                    if (tmpType != null){

                        typeIcon = tmpType.trim();
                        item.setTypeIcon(typeIcon);

                        String iconType = "";


                        // Choosing the icon: 'piste' and 'lift' map to fixed drawables. Any other
                        // type becomes 'poi_' plus the type if such a drawable exists, or
                        // 'poi_generic' if not. Example: tipo ' restaurant ' trims to 'restaurant'
                        // and gives 'poi_restaurant' when that drawable exists.
                        if (typeIcon.equals("piste")){
                            iconType = "poi_piste";

                        }else if (typeIcon.equals("lift")){
                            iconType = "poi_chair_lift";

                        }else {
                            iconType = "poi_" + typeIcon;

                            if (res.getIdentifier(iconType, "drawable", context.getPackageName()) == 0){
                                iconType = "poi_generic";
                            }
                        }

                        type = typeIcon;
                        // The display type is the text of the string resource named like the type,
                        // when one exists, and the raw type otherwise.
                        int identifierType = res.getIdentifier(type, "string", context.getPackageName());

                        if (identifierType != 0){
                            type = res.getString(identifierType);
                        }


                        // The first character is capitalised with Locale.US, but only when the
                        // text has at least two characters, so a one-character type is left as it
                        // is.
                        if (type.length() >= 2){
                            type = type.substring(0, 1).toUpperCase(Locale.US) + type.substring(1);
                        }

                        // A shop with an empty name is labelled with its display type instead.
                        if(name.isEmpty())
                            name = type;

                        typeIcon = iconType;

                    } else {
                        // Without a type, the name also serves as the type and typeIcon stays
                        // empty. getIdentifier finds no drawable for an empty name, so the
                        // resource id set below is 0.
                        type = name;
                    }

                    typeResource = typeIcon;

                    /* Fin buscar tipo resource de instalacion */

                    int typeRes = res.getIdentifier(typeResource, "drawable", context.getPackageName());

                    item.setTypeResource(typeRes);
                    item.setName(name);
                    item.setType(type);
                    item.setIcon(typeIcon);
                    list.add(item);

                }while(cursor.moveToNext());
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

        // The second block runs whatever happened in the first, in a fresh transaction on the same
        // handle.
        try {
            db.beginTransaction();

            // This query re-reads the season preference and has no random order. Its rows are
            // appended after all the promoted shops.
            cursor = db.rawQuery(QueryHelper.getNotPromotedShopsQuery(SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter")), null);

            if(cursor.getCount() > 0){
                cursor.moveToFirst();

                do{
                    InstalationItem item = new InstalationItem();

                    item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    String name = cursor.getString(cursor.getColumnIndex("nombre"));
                    String tipo = cursor.getString(cursor.getColumnIndex("tipo"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                    item.setLat(lat);
                    item.setLon(lon);

                    item.setUrl_image(cursor.getString(cursor.getColumnIndex("avatar")));
                    item.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
                    item.setTelf(cursor.getString(cursor.getColumnIndex("telefono")));
                    item.setDireccio(cursor.getString(cursor.getColumnIndex("direccion")));
                    item.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    item.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                    item.setUrl_info(cursor.getString(cursor.getColumnIndex("web")));
                    item.setDescripcio(cursor.getString(cursor.getColumnIndex("descripcion")));
                    item.setDestacado(cursor.getInt(cursor.getColumnIndex("destacado")));

                    Location ActualLocation = Globalvariables.getmLastLocation();

                    final double myLat;
                    final double myLon;

                    if(ActualLocation != null){
                        myLat = ActualLocation.getLatitude();
                        myLon = ActualLocation.getLongitude();

                    }else{
                        myLat = 0;
                        myLon = 0;
                    }

                    double distance = Utils.distanceBetween(cursor.getDouble(cursor.getColumnIndex("lat")),
                            cursor.getDouble(cursor.getColumnIndex("lon")), myLat, myLon);
                    item.setDistanceText(Utils.distanceWork(context, distance));

                    String typeIcon = "";
                    String typeResource = "";
                    String type = "";

                    // Only the non-promoted shops have their name passed through
                    // makeFirstLetterUpperCase. Promoted names are used as stored.
                    name = Utils.makeFirstLetterUpperCase(name);

                    if (tipo != null){

                        typeIcon = tipo.trim();
                        item.setTypeIcon(typeIcon);

                        String iconType = "";

                        /* Buscar tipo resource de instalacions */

                        if (typeIcon.equals("piste"))
                            iconType = "poi_piste";

                        else if (typeIcon.equals("lift"))
                            iconType = "poi_chair_lift";

                        else {
                            iconType = "poi_" + typeIcon;
                            if (res.getIdentifier(iconType, "drawable", context.getPackageName()) == 0)
                                iconType = "poi_generic";
                        }

                        type = typeIcon;
                        int identifierType = res.getIdentifier(type, "string", context.getPackageName());

                        if (identifierType != 0){
                            type = res.getString(identifierType);
                        }


                        if (type.length() >= 2){
                            type = type.substring(0, 1).toUpperCase(Locale.US) + type.substring(1);
                        }

                        if(name.isEmpty())
                            name = type;

                        typeIcon = iconType;

                    } else {
                        type = name;
                    }

                    typeResource = typeIcon;

                    /* Fin buscar tipo resource de instalacion */

                    int typeRes = res.getIdentifier(typeResource, "drawable", context.getPackageName());

                    item.setTypeResource(typeRes);
                    item.setName(name);
                    item.setType(type);
                    item.setIcon(typeIcon);
                    list.add(item);

                }while(cursor.moveToNext());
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

        return list;
    }


    /*
    * Get promos from database for promos item
    *
    * Post: promos list
    */
    public synchronized ArrayList<PromosItem> getpromos(Context c){

        // Loads the promos for the app language, then fills in each one's establishment name with
        // a separate shops lookup by id_shop, using one query and one transaction per promo. A
        // promo whose shop is not found keeps the empty name set in the first pass.
        ArrayList<PromosItem> list = new ArrayList<>();
        String lang = Utils.getLang(c);

        SQLiteDatabase db = getMyDataBase();

        String query = "SELECT * FROM promos where language = ?";

        try {
            db.beginTransaction();

            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(lang)});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    PromosItem item;
                    item = new PromosItem();
                    item.setId(cursor.getString(cursor.getColumnIndex("_id")));
                    item.setId_shop(cursor.getString(cursor.getColumnIndex("id_shop")));
                    item.setTitulo(cursor.getString(cursor.getColumnIndex("titulo")));
                    item.setSlogan(cursor.getString(cursor.getColumnIndex("slogan")));
                    item.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
                    item.setCondiciones(cursor.getString(cursor.getColumnIndex("condiciones")));
                    item.setFechainicio(cursor.getString(cursor.getColumnIndex("fechainicio")));
                    item.setFechafinal(cursor.getString(cursor.getColumnIndex("fechafinal")));
                    item.setFoto(cursor.getString(cursor.getColumnIndex("foto")));
                    item.setFoto2(cursor.getString(cursor.getColumnIndex("foto2")));
                    item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    item.setPrecio(cursor.getString(cursor.getColumnIndex("precio")));
                    item.setDescuento(cursor.getString(cursor.getColumnIndex("precio_descuento")));
                    item.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
                    item.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    item.setUrl_coupon(cursor.getString(cursor.getColumnIndex("url_coupon")));
                    item.setNomEstabliment("");
                    list.add(item);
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

        String id_shop;
        String queryStablishment;


        // The second pass runs over whatever promos were loaded, even if the first pass stopped
        // part-way. String.valueOf turns a null id_shop into the text 'null', which matches no
        // shop unless an id is literally that text.
        if (!list.isEmpty()){

            for (int i = 0; i < list.size(); i++) {

                id_shop = list.get(i).getId_shop();
                queryStablishment = "select * from shops where _id = ?";

                // The transaction is begun before the try, and the try's finally ends it for each
                // promo, even when that promo's lookup fails.
                db.beginTransaction();

                try {
                    Cursor cursor = db.rawQuery(queryStablishment, new String[]{String.valueOf(id_shop)});

                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        list.get(i).setNomEstabliment(cursor.getString(cursor.getColumnIndex("nombre")));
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
        }
        return list;
    }


    /*
    ** Post: Obtener el drawable de la meteo actual del resort
     */
    public int getActualMeteoResource(Resources res) {
        // Returns 0 unless npy_weather exists and the real-time query yields rows. The symbol text
        // is used directly as a drawable name through getDrawableResourceByNameNPY, which also
        // returns 0 for unknown names. Unlike most readers here, it is not synchronized.
        SQLiteDatabase db = getMyDataBase();
        int actualMeteoResource = 0;

        if (existTableInRTDATA("npy_weather")) {
             String query = QueryHelper.getRealTimeResortQuery();

            try {
                db.beginTransaction();

                Cursor cursor = db.rawQuery(query, null);


                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    do {
                        // Each row overwrites the result, so with several rows, the symbol of the
                        // last one decides the drawable.
                        actualMeteoResource = getDrawableResourceByNameNPY(res, cursor.getString(cursor.getColumnIndex("symbol")));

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
        }

        return actualMeteoResource;
    }


    /*
    ** Post: Obtener le informacion general (device del resort)
     */

    public JSONObject getGeneralInfo(Resources res) {
        // Builds a JSON summary from the first row of the general table: open, expected and total
        // lift counts always, slope counts for all but one resort id, and route status icons when
        // their columns exist. An empty object is returned when the table is missing or empty. A
        // failure part-way keeps the keys already put, since JSONObject.put and cursor errors are
        // caught.
        SQLiteDatabase db = getMyDataBase();
        JSONObject result = new JSONObject();

        if (existTableInRTDATA("general")) {
            try {
                db.beginTransaction();

                Cursor cursor = db.rawQuery("SELECT * FROM general", null);

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    int open_lifts = cursor.getInt(cursor.getColumnIndex("open_lifts"));
                    int total_lifts = cursor.getInt(cursor.getColumnIndex("total_lifts"));
                    int expected_lifts = cursor.getInt(cursor.getColumnIndex("expected_lifts"));

                    result.put("total_lifts_open", open_lifts);
                    result.put("expected_lifts", expected_lifts);
                    result.put("total_lifts", total_lifts);

                    // For resort id 2480 the slope columns are not read. total_slopes_open and
                    // total_slopes become empty strings, and expected_slopes is left out.
                    if (Globalvariables.getIdResort() != 2480) {
                        int open_slopes = cursor.getInt(cursor.getColumnIndex("open_slopes"));
                        int total_slopes = cursor.getInt(cursor.getColumnIndex("total_slopes"));
                        int expected_slopes = cursor.getInt(cursor.getColumnIndex("expected_slopes"));

                        result.put("total_slopes_open", open_slopes);
                        result.put("expected_slopes", expected_slopes);
                        result.put("total_slopes", total_slopes);

                    } else {
                        result.put("total_slopes_open", "");
                        result.put("total_slopes", "");
                    }


                    // Resort id 589 reads two route status columns into accessesImage1 and
                    // accessesImage2. Every other resort reads a single column into accessesImage1
                    // only. Each status code is appended to 'icon_widget_routes_' to form a
                    // drawable name, so a code of 2 would look up 'icon_widget_routes_2'.
                    if (Globalvariables.getIdResort() == 589) {
                        if (cursor.getColumnIndex("route_status_code_bareges") != -1) {
                            result.put("accessesImage1", getDrawableResourceByNameNPY(res,"icon_widget_routes_" + cursor.getString(cursor.getColumnIndex("route_status_code_bareges"))));
                        }

                        if (cursor.getColumnIndex("route_status_code_lamongie") != -1) {
                            result.put("accessesImage2", getDrawableResourceByNameNPY(res,"icon_widget_routes_" + cursor.getString(cursor.getColumnIndex("route_status_code_lamongie"))));
                        }

                    } else {
                        if (cursor.getColumnIndex("route_status_code") != -1) {
                            result.put("accessesImage1", getDrawableResourceByNameNPY(res,"icon_widget_routes_" + cursor.getString(cursor.getColumnIndex("route_status_code"))));
                        }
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

        return result;
    }


    /*
    ** Post: Obtener les disponibilitats del resort
     */

    public ArrayList<String> getInstalationsTabs(String resortReport, Context c) {
        SQLiteDatabase db = getMyDataBase();
        ArrayList<String> instalationsTabs = new ArrayList<>();
        String table = "ResortSlopes";
        String timeOfYear;
        String reportType = "";
        String[] queryArgs = null;

        if((resortReport != null) && !resortReport.isEmpty()) {
            reportType = "AND report_type = ?";
            queryArgs = new String[]{resortReport};
        } else
            reportType =" ";


        String seasonMode = SharedPreferencesHelper.getInstance(c).getString("seasonMode", "winter");

        if (seasonMode.equals("summer"))
            timeOfYear = "summer";
        else
            timeOfYear = "winter";

        String getTypesQuery = "SELECT DISTINCT(type) FROM " + table + " WHERE (timeofyear = '" + timeOfYear + "' OR timeofyear = 'always') " + " "
                + reportType + " "
                + " ORDER BY CASE WHEN type = 'slope' THEN 0 WHEN type = 'bikepark' THEN 1 WHEN type = 'lift' THEN 2 WHEN type = 'link' THEN 3 WHEN type = 'activity' THEN 4 WHEN 1=1 THEN 5 END";


        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery(getTypesQuery, queryArgs);

            if(cursor.getCount() > 0){
                cursor.moveToFirst();

                if (cursor.getColumnIndex("type") != -1) {

                    do{
                        instalationsTabs.add(cursor.getString(cursor.getColumnIndex("type")));

                    }while(cursor.moveToNext());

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

        return instalationsTabs;
    }


    /*
    ** Post: Obtener Map de referencias y estados de las instalaciones
     */

    public Map<Integer, Integer> getOpenInstalationsReferences() {
        // Maps each reference to its state across all ResortSlopes rows. If a reference repeats,
        // the later row's state replaces the earlier one. The reference column is checked once
        // before the loop, and without it the map stays empty.
        SQLiteDatabase db = getMyDataBase();
        Map<Integer, Integer> openInstalationsReferences = new HashMap<>();

        try {
            db.beginTransaction();

            Cursor cursor = db.rawQuery("SELECT reference, state FROM ResortSlopes", null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                if (cursor.getColumnIndex("reference") != -1) {
                    do {
                        int reference = cursor.getInt(cursor.getColumnIndex("reference"));
                        int state = cursor.getInt(cursor.getColumnIndex("state"));

                        // getInt on a NULL reference or state gives 0 under the cursor's
                        // conversion, so rows without a reference all collapse onto key 0.
                        openInstalationsReferences.put(reference, state);
                    } while (cursor.moveToNext());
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

        return openInstalationsReferences;
    }


    /*
    ** Post: Obtener el url del map de papel a partir del nombre del asset
     */

    public ArrayList<String> getPaperMapDataWithKey(String timeofyear) {
        // Returns a two-element list, url then nom_fitxer, from the first matching slope_plans
        // row. An empty list is returned when the table is missing or nothing matches, so callers
        // must check the size before reading index 1.
        SQLiteDatabase db = getMyDataBase();
        ArrayList<String> mapData = new ArrayList<>();

        if (existTableInRTDATA("slope_plans")) {
            String query = QueryHelper.getMapFromSlopePlansWithKey(timeofyear);

            try {
                db.beginTransaction();

                Cursor cursor = db.rawQuery(query, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    mapData.add(cursor.getString(cursor.getColumnIndex("url")));
                    mapData.add(cursor.getString(cursor.getColumnIndex("nom_fitxer")));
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

        return mapData;
    }


    /*
    ** Post: Obtener Shop
     */
    public InstalationItem getShopInfo(String query, Context context) {
        // Reads only the first row of the caller's query into a shop item. An empty result, or a
        // row whose tipo and nombre are both NULL, returns an item with its defaults rather than
        // null. Unlike most readers here, it is not synchronized.
        SQLiteDatabase db = getMyDataBase();
        InstalationItem shopItem = new InstalationItem();

        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String name, type;

                String cursorName = cursor.getString(cursor.getColumnIndex("nombre"));
                String cursorType = cursor.getString(cursor.getColumnIndex("tipo"));

                double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                double lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));

                String image = cursor.getString(cursor.getColumnIndex("avatar"));
                String web = cursor.getString(cursor.getColumnIndex("web"));

                // Coordinates and id are read above but stored only inside this branch, so a row
                // with neither a name nor a type leaves them unset.
                if (cursorType != null || cursorName != null) {

                    // PoisHelper.setPoiName derives the display name from the stored one. The type
                    // rules below match those in getShopsFromDatabase.
                    name = PoisHelper.setPoiName(cursorName);
                    String iconType;

                    if (cursorType != null) {

                        String typeIcon = cursorType.trim();
                        shopItem.setTypeIcon(typeIcon);

                        /* Buscar tipo resource de instalacions */

                        if (typeIcon.equals("piste")) {
                            iconType = "poi_piste";

                        } else if (typeIcon.equals("lift")) {
                            iconType = "poi_chair_lift";

                        } else {
                            iconType = "poi_" + typeIcon;

                            if (context.getResources().getIdentifier(iconType, "drawable", context.getPackageName()) == 0) {
                                iconType = "poi_generic";
                            }
                        }
                        type = typeIcon;

                        int identifierType = context.getResources().getIdentifier(type, "string", context.getPackageName());

                        if (identifierType != 0) {
                            type = context.getResources().getString(identifierType);
                        }


                        if (type.length() >= 2) {
                            type = type.substring(0, 1).toUpperCase(Locale.US) + type.substring(1);
                        }

                        if (name.isEmpty())
                            name = type;
                    } else {
                        // Without a type, the icon falls back straight to 'poi_generic', where
                        // getShopsFromDatabase leaves it empty, and the name is used as the type.
                        iconType = "poi_generic";
                        type = name;
                    }

                    /* Fin buscar tipo resource de instalacion */

                    int typeRes = context.getResources().getIdentifier(iconType, "drawable", context.getPackageName());
                    // The image and web URLs are set only when non-NULL, so the item keeps its
                    // defaults otherwise.
                    if (image != null) {
                        shopItem.setUrl_image(image);

                    }

                    if (web != null) {
                        shopItem.setUrl_info(web);

                    }

                    shopItem.setName(name);
                    shopItem.setTypeResource(typeRes);
                    shopItem.setType(type);
                    shopItem.setIcon(iconType);
                    shopItem.setLat(lat);
                    shopItem.setLon(lon);
                    shopItem.setId(id);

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

        return shopItem;
    }


    /*
    * Get the value of the key that the query has made in the returned database
    *
    */
    public synchronized String getUrlWithQuery(String Query) {
        // Works like getUrl, but the caller supplies the complete SQL, which must return a value
        // column. The first row's value is returned, or an empty string when there are no rows or
        // the query throws.
        String value = "";

        SQLiteDatabase db = getMyDataBase();
        Cursor cursor;

        try {
            db.beginTransaction();

            cursor = db.rawQuery(Query, null);
            if (cursor.getCount() > 0) {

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

        return value;
    }


    public synchronized HashMap<Integer, Integer> getOpenInstallationsFromDB(String query) {
        // Builds the same reference-to-state map as getOpenInstalationsReferences, but from the
        // caller's query, which must select reference and state. A repeated reference keeps the
        // last state read.
        SQLiteDatabase mydb = getMyDataBase();

        HashMap<Integer, Integer> openInstallations = new HashMap<>();

        try {
            mydb.beginTransaction();

            Cursor cursor = mydb.rawQuery(query, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                if (cursor.getColumnIndex("reference") != -1) {

                    do {
                        int reference = cursor.getInt(cursor.getColumnIndex("reference"));
                        int state = cursor.getInt(cursor.getColumnIndex("state"));
                        openInstallations.put(reference, state);

                    } while (cursor.moveToNext());
                }

            }

            cursor.close();
            mydb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (mydb.inTransaction()) {
                mydb.endTransaction();
            }
        }

        return openInstallations;
    }

    /**
     * Looks up the drawable under a fixed package name instead of the calling context's package.
     * getIdentifier returns 0 when no resource of that name and type exists there, and callers
     * pass that 0 on as 'no icon'.
     */
    private int getDrawableResourceByNameNPY(Resources res, String name)
    {
        String PACKAGE_NAME = "com.syrivan.NPY";
        int drawable = res.getIdentifier(name,"drawable", PACKAGE_NAME);
        return drawable;
    }

    @Override
    public void onCorruption(SQLiteDatabase sqLiteDatabase) {

    }

}
