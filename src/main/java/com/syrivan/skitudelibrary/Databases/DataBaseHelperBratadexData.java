/*
 * Keeps a resort database that ships as an app asset, copies it into the app's database directory
 * on first run and can later replace it with a zipped file downloaded in the background. The
 * constructor resolves the directory, copies the asset when the file is missing and opens the file
 * directly with SQLiteDatabase.openDatabase instead of going through SQLiteOpenHelper, which is
 * why onCreate and onUpgrade are empty. Every query method reads through getMyDataBase, which
 * reopens the handle lazily after close, and most wrap their reads in a transaction ended in a
 * finally block. downloadAndUnzipDataBase compares a version string with the metadata table and,
 * when it is newer or unreadable, starts the download, which writes the file and clears the
 * singleton so the next getInstance builds a new helper.
 */
package com.syrivan.skitudelibrary.Databases;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Resorts.CountryItem;
import com.syrivan.skitudelibrary.Resorts.ResortItem;
import com.syrivan.skitudelibrary.Utils.Utils;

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
import java.util.HashMap;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class DataBaseHelperBratadexData extends SQLiteOpenHelper{

    //The Android's default system path of your application database.
    private static String DB_PATH = "";

    /**
     * Used both as the asset name to copy from and as the file name inside DB_PATH.
     */
    private static String DB_NAME = "bratadex_data";

    /**
     * Handle opened by openDataBase itself, separate from the one SQLiteOpenHelper manages; null
     * after close until getMyDataBase reopens it.
     */
    private SQLiteDatabase myDataBase;

    private final String TAG = "BratadexData";

    /**
     * Set to null after a download, so the following getInstance call constructs a new helper.
     */
    private static DataBaseHelperBratadexData bratadexDataInstance;
    /**
     * Filled by getResorts(String) with quoted ids joined by commas, e.g. '12','15'; empty when
     * that query returned no rows.
     */
    private String stringResortsIds = "";

    /**
     * Cache filled by getAllResorts; once it holds any item, later calls return it without
     * querying, and it is handed out directly rather than copied.
     */
    public ArrayList<ResortItem> resorts = new ArrayList<>();
    public ArrayList<Integer> idsArray = new ArrayList<>();

    public ArrayList<ResortItem> getResorts() {
        return resorts;
    }

    public ArrayList<Integer> getIdsArray() {
        return idsArray;
    }

    public void setResorts(ArrayList<ResortItem> resorts) {
        this.resorts = resorts;
    }

    public void setIdsArray(ArrayList<Integer> idsArray) {
    }

    /**
     * To avoid multiple instances
     * @param context
     */
    public static synchronized DataBaseHelperBratadexData getInstance(Context context){
        // Creation runs under the class lock; when the field is null again after a download, the
        // next call constructs a new helper, which opens the new file.
        if(bratadexDataInstance == null){
            bratadexDataInstance = new DataBaseHelperBratadexData(context);
        }
        return bratadexDataInstance;
    }

    /**
     * Constructor
     * Uses the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DataBaseHelperBratadexData(Context context){
        // Version 1 is passed, but onCreate and onUpgrade do nothing, so the schema comes entirely
        // from the copied or downloaded file.
        super(context, DB_NAME, null, 1);
        // Only the first construction resolves the path; later instances reuse it, even with a
        // different context.
        if(DB_PATH.isEmpty()){
            DB_PATH = context.getDatabasePath(DB_NAME).getParent()+"/";
        }

        // The copy and open run on the calling thread, so the first getInstance call does file I/O
        // before it returns.
        createDataBase(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Creates a empty database on the system and overwrites it with your own database.
     * */
    public void createDataBase(final Context context){

        // Existence alone decides; a file that is present is never replaced here, whatever its
        // contents or version.
        boolean dbExist = checkDataBase();

        if(dbExist){
            //database already exists
            openDataBase();

        }else{
            //By calling this method and empty database will be created into the default system path
            //of your application so we are going to be able to overwrite that database with our database.
            try{
                // Below API 28 the file is opened first, which creates an empty one through
                // CREATE_IF_NECESSARY, and the asset is then copied over it; from 28 the asset is
                // copied first and opened afterwards. Any exception from either step is swallowed
                // below, leaving whatever handle openDataBase produced.
                if(Build.VERSION.SDK_INT < 28){
                    openDataBase();
                    copyDataBase(context);
                }else{
                    copyDataBase(context);
                    openDataBase();
                }

            }catch(Exception e){
            }
        }

    }

    // get database version
    synchronized public double getDBVersion(){
        // Stays 0 when the metadata table is missing or empty or the read fails;
        // downloadAndUnzipDataBase treats 0 as having no usable version.
        double version = 0;
        SQLiteDatabase db = getMyDataBase();

        try {
            db.beginTransaction();
            String query = "select _value from metadata";
            Cursor cursor = db.rawQuery(query, null);
            // The moveToFirst result is not checked; on an empty table getDouble throws, which is
            // caught, and 0 is returned.
            cursor.moveToFirst();

            version = cursor.getDouble(cursor.getColumnIndex("_value"));

            cursor.close();
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            // Checked first because an exception from beginTransaction leaves no transaction to
            // end.
            if (db.inTransaction()){
                db.endTransaction();
            }
        }

        return version;
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
        Log.i(TAG, "checkDataBase");

        // Only the presence of the file is tested, not whether it holds a complete database.
        File dbFile = new File(DB_PATH + DB_NAME);

        return dbFile.exists();
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring ByteStream.
     * */
    private void copyDataBase(Context context) throws IOException{
        Log.i(TAG, "copyDataBase");

        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DB_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // The copy reads until read returns -1; a 0 return would also stop it, which a blocking
        // asset stream does not produce.
        Log.i(TAG, "Copying the tracking database to " + outFileName);
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

        // When reached from the constructor through getInstance, getInstance assigns the field
        // only after the constructor returns, so the new helper is still stored.
        bratadexDataInstance = null;
        Log.i(TAG, " DB copied");
    }

    public void openDataBase(){
        //Open the database
        Log.i(TAG, "openDataBase");
        String myPath = DB_PATH + DB_NAME;
        try{
            // The two flags are separate bits, so adding them equals OR-ing them; with no
            // OPEN_READONLY flag the handle is read-write, and a missing file is created empty.
            myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.CREATE_IF_NECESSARY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            // Write-ahead logging is turned off only on API 28; on other levels the default
            // journal mode is kept.
            if(Build.VERSION.SDK_INT == 28){ // ANDROID 9
                myDataBase.disableWriteAheadLogging();
            }
        }catch (SQLException e){
            e.printStackTrace();
            // When the direct open fails, the helper's own readable database is used, which goes
            // through SQLiteOpenHelper with version 1 and the empty onCreate.
            myDataBase = this.getReadableDatabase();
        }

    }

    synchronized private SQLiteDatabase getMyDataBase(){
        // Lets queries keep working after close(), which sets the handle to null.
        if (myDataBase != null){
            return myDataBase;
        }else{
            openDataBase();
            return myDataBase;
        }
    }

    @Override
    synchronized public void close(){
        Log.i(TAG, "close");
        // The directly opened handle is closed first, then the helper's own one through
        // super.close().
        if(myDataBase != null){
            myDataBase.close();
            myDataBase = null;
        }

        super.close();
    }

    synchronized public boolean existTableInBratadexData (final String tableName){
        boolean result = false;
        SQLiteDatabase db = getMyDataBase();
        // The table name is bound as a parameter rather than concatenated into the SQL.
        String query = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";

        try {
            db.beginTransaction();
            // String.valueOf on a null name yields the text "null", so a null argument looks for a
            // table literally named null and normally returns false.
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(tableName)});
            if (cursor.getCount() > 0){
                result = true;
            }
            cursor.close();
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            // Ended unconditionally, because beginTransaction is the first statement in the try
            // block, and getMyDataBase has already opened the handle.
            db.endTransaction();
        }
        return result;
    }

    public void unzipDb(){
        // The background task always returns null and onPostExecute does nothing, so callers get
        // no signal when the download finishes or fails.
        new AsyncTask<Integer, Integer, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected JSONObject doInBackground(Integer... arg0) {

                try {
                    URL url = new URL("https://datacdn.appdata.example/app_db/app_data.db.zip");
                    URLConnection connection = url.openConnection();
                    String contentType = connection.getContentType();
                    // The header must equal this text exactly; any other type, including one with
                    // extra parameters such as a charset, skips the whole download without an
                    // error. A missing header gives null and a NullPointerException, which the
                    // catch below logs.
                    if (contentType.equals("application/zip")) {

                        connection.getContentLength();
                        ZipInputStream zin = new ZipInputStream(connection.getInputStream());
                        // Every entry in the archive is written to the same database path, so with
                        // several entries the last one wins.
                        while (zin.getNextEntry() != null) {

                            // Creates the database directory in case it does not exist yet on this
                            // device.
                            File file = new File(DB_PATH);
                            file.mkdirs();

                            File zipFile = new File(DB_PATH + DB_NAME);
                            // When a database is already present, the entry is first written to a
                            // temporary file in the same directory and only then copied over the
                            // live file; otherwise it streams straight to the final path.
                            if (zipFile.exists()){
                                Log.i(TAG, "The Entry already exits!");
                                Log.i(TAG, "The Entry is a file..");

                                String DB_NAME_TEMP = DB_PATH + "temp_" + DB_NAME;

                                // write the downloaded db to a temporary file
                                File zipFileTemp = new File(DB_NAME_TEMP);
                                FileOutputStream fout = null;
                                fout = new FileOutputStream(zipFileTemp.getPath());
                                BufferedOutputStream Bout = null;
                                Bout = new BufferedOutputStream(fout, 2048);
                                byte[] buffer = null;
                                buffer = new byte[2048];
                                int read = 0;
                                // Reading a ZipInputStream returns -1 at the end of the current
                                // entry, not the end of the whole archive.
                                while ((read = zin.read(buffer, 0, buffer.length)) != -1) {
                                    Bout.write(buffer, 0, read);
                                }

                                Bout.flush();
                                // After closing, the temporary file is passed to copy as the
                                // source; copy takes the destination first, overwrites the live
                                // file and deletes the temporary one.
                                Bout.close();

                                // copy db in /data/data/
                                copy(zipFile, zipFileTemp);


                            }else{
                                Log.i(TAG, "The Entry is a file..");
                                zipFile = new File(DB_PATH + DB_NAME);
                                FileOutputStream fout = null;
                                fout = new FileOutputStream(zipFile);
                                BufferedOutputStream Bout = null;
                                Bout = new BufferedOutputStream(fout, 2048);
                                byte[] buffer = null;
                                buffer = new byte[2048];
                                int read = 0;
                                while ((read = zin.read(buffer, 0, buffer.length)) != -1) {
                                    Bout.write(buffer, 0, read);
                                }

                                Bout.flush();
                                Bout.close();
                            }
                            // Closes the current entry before getNextEntry moves on to the next
                            // one.
                            zin.closeEntry();
                        }
                        zin.close();

                        // Clears the singleton so the next getInstance constructs a helper that
                        // opens the newly written file; this instance's open handle is left as it
                        // is.
                        bratadexDataInstance = null;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(JSONObject result) {

            }

        }.execute();
    }

    /**
     * The destination comes first and the source second. transferTo is called once for the whole
     * source size, and the source file is deleted afterwards; File.delete reports failure through
     * its return value rather than by throwing.
     */
    synchronized public void copy(File dst, File src) throws IOException {
        Log.i(TAG, "Start coping..");
        // Opening the destination truncates it before any bytes are transferred.
        FileOutputStream out = new FileOutputStream(dst);
        FileInputStream in = new FileInputStream(src);

        // Transfer bytes from in to out
        FileChannel inChannel = in.getChannel();
        FileChannel outChannel = out.getChannel();

        inChannel.transferTo(0, inChannel.size(),
                outChannel);

        out.close();
        in.close();
        try {
            src.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "File copied...");
    }


    public void downloadAndUnzipDataBase(String msg){
        double currentVersion;
        double updatedVersion;

        // A non-numeric msg throws NumberFormatException and a null one throws
        // NullPointerException; neither is caught here, so both reach the caller.
        updatedVersion = Double.valueOf(msg);
        currentVersion = getDBVersion();
        // Example: msg "2.5" with a stored version of 2.0 starts the download, while 2.5 against
        // 2.5 does not; a stored version of 0, as when it could not be read, always starts it.
        if (updatedVersion > currentVersion || currentVersion == 0){
            unzipDb();
        }
    }

    /**
     * The location is used only on the first load that yields rows; later calls return the cached
     * list unchanged, so its distances keep reflecting that first location.
     */
    synchronized public ArrayList<ResortItem> getAllResorts(Location myLocation, Context context){
        ArrayList<ResortItem> detailResortsDownloadItemArrayList = new ArrayList<>();
        if (resorts != null && !resorts.isEmpty()){
            detailResortsDownloadItemArrayList = resorts;
        }else{
            SQLiteDatabase db = getMyDataBase();
            // With the default empty season mode, only rows marked 'always' or with a NULL time of
            // year match, unless a row stores an empty string.
            String queryResorts = "SELECT * FROM Resorts_data where (timeofyear = 'always' OR timeofyear = ? OR timeofyear IS NULL)";
            String seasonMode = SharedPreferencesHelper.getInstance(context).getSP().getString("seasonMode", "");

            // Begun outside the try block, so the finally only runs once the transaction has been
            // started.
            db.beginTransaction();
            try {
                Cursor cursor = db.rawQuery(queryResorts, new String[]{seasonMode});
                if (cursor.getCount()>0){
                    cursor.moveToFirst();
                    ResortItem resortsItem;
                    String name;
                    double lat, lng;
                    int distance;
                    int openState;
                    // Declared outside the loop, so it stays null when the table has no
                    // avatar_322x250 column and otherwise holds each row's own value.
                    String avatar = null;

                    do {
                        int idLauncher = cursor.getInt(cursor.getColumnIndex("_id"));
                        name = cursor.getString(cursor.getColumnIndex("name"));
                        lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                        lng = cursor.getDouble(cursor.getColumnIndex("lng"));
                        String country = cursor.getString(cursor.getColumnIndex("country"));
                        int index = cursor.getColumnIndex("avatar_322x250");
                        if (index != -1){
                            avatar = cursor.getString(index);
                        }

                        // Utils.distanceBetween's result is truncated to int; without a location,
                        // Integer.MAX_VALUE makes every item compare as farthest.
                        if(myLocation != null)
                            distance = (int)Utils.distanceBetween(lat, lng, myLocation.getLatitude(), myLocation.getLongitude());
                        else
                            distance = Integer.MAX_VALUE;

                        // The open state is set to 0 for every item; nothing else in this query
                        // fills it.
                        openState = 0;

                        // Diacritical marks are stripped from the stored name before it goes into
                        // the item.
                        String str_name = Utils.removeDiacriticalMarks(name);

                        resortsItem = new ResortItem();
                        resortsItem.setId(idLauncher);
                        resortsItem.setName(str_name);
                        resortsItem.setDistance(distance);
                        resortsItem.setOpenState(openState);
                        resortsItem.setLat(lat);
                        resortsItem.setLon(lng);
                        resortsItem.setAvatar(avatar);
                        resortsItem.setName(str_name);
                        resortsItem.setCountry(country);

                        // Rows are appended straight to the cache field; if a row throws partway
                        // through the loop, the items added before it stay in the cache.
                        resorts.add(resortsItem);

                    }while (cursor.moveToNext());

                }

                // With no rows the cache stays empty, so the next call runs the query again.
                cursor.close();

                db.setTransactionSuccessful();

            }catch (Exception e){
                e.printStackTrace();
            }
            finally {
                db.endTransaction();
            }

            detailResortsDownloadItemArrayList = resorts;
        }

        return detailResortsDownloadItemArrayList;
    }

    synchronized public CountryItem getCountriesString(String timeOfYear, Context context){
        ArrayList<String> arrayNameCountries = new ArrayList<>();
        ArrayList<String> arrayIdsCountries = new ArrayList<>();
        ArrayList<String> arrayCodesCountries = new ArrayList<>();

        SQLiteDatabase db = getMyDataBase();

        // The inner query counts the resorts of each country, joined by name and filtered by
        // season; the outer WHERE keeps only countries with at least one matching resort.
        String queryCountries = "SELECT * FROM (" +
                                    "SELECT Country._id, Country.name, Country.code, COUNT(Resorts_data.country) AS num_resorts FROM Country, Resorts_data " +
                                    "WHERE Country.name = Resorts_data.country " +
                                        "AND (timeofyear = 'always' OR timeofyear = ? OR timeofyear IS NULL) " +
                                    "GROUP BY Country.name) " +
                                "WHERE num_resorts > 0";

        db.beginTransaction();
        try {
            // A null season becomes the text "null", which matches only rows holding that literal
            // text, 'always' or NULL.
            Cursor cursor = db.rawQuery(queryCountries, new String[]{String.valueOf(timeOfYear)});
            // The country of the current mobile network, compared with Country.code without regard
            // to case.
            TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
            String countryCodeFromTelephony = telephonyManager.getNetworkCountryIso();

            if (cursor != null && cursor.getCount()>0){
                cursor.moveToFirst();
                do {

                    // Columns are read by position in the inner SELECT order: 0 is _id, 1 is name,
                    // 2 is code and 3 is the resort count, which is read but not used.
                    Integer id = cursor.getInt(0);
                    String name = cursor.getString(1);
                    String num_resorts = cursor.getString(3);
                    String code = cursor.getString(2);

                    // the country of the current network goes first
                    if (code.equalsIgnoreCase(countryCodeFromTelephony)){
                        // Inserting at index 0 moves the matching country to the front; if two
                        // rows match, e.g. A then B, B ends up first.
                        arrayNameCountries.add(0, name);
                        arrayIdsCountries.add(0, id.toString());
                        arrayCodesCountries.add(0, code);
                    }else {
                        arrayNameCountries.add(name);
                        arrayIdsCountries.add(id.toString());
                        arrayCodesCountries.add(code);
                    }

                }while (cursor.moveToNext());

                // The cursor is closed and the transaction marked successful only when rows came
                // back; otherwise the transaction ends without being marked successful.
                cursor.close();

                db.setTransactionSuccessful();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
        }

        // The three lists are parallel: index i in each refers to the same country.
        return new CountryItem(arrayNameCountries, arrayIdsCountries, arrayCodesCountries);
    }

    synchronized public String getCountryName(Context context){
        // The network ISO code is upper-cased before the lookup, because SQLite's = compares text
        // case-sensitively, so Country.code must match in that case.
        String countryNameFromPhone = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();
        String countryName = "";
        SQLiteDatabase db = getMyDataBase();

        String queryCountries = "SELECT name FROM Country WHERE code = ?";

        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery(queryCountries, new String[]{countryNameFromPhone});

            if (cursor != null && cursor.getCount()>0){
                cursor.moveToFirst();
                countryName = cursor.getString(0);
            }

            cursor.close();
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (db.inTransaction()){
                db.endTransaction();
            }
        }

        // An empty string means no country row has the network's code or the lookup failed.
        return countryName;
    }

    /**
     * The argument is a complete SQL statement run as given, not a list of ids; it must select _id
     * and name columns. The local map hides the resorts field.
     */
    synchronized public HashMap<Integer, String> getResortNames(String resorts_ids){
        HashMap<Integer, String> resorts = new HashMap<Integer, String>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getMyDataBase();

            cursor = db.rawQuery(resorts_ids, null);
            if (cursor.getCount()>0){
                cursor.moveToFirst();

                String resort_name;
                do {
                    resort_name = cursor.getString(cursor.getColumnIndex("name"));
                    int idLauncher = cursor.getInt(cursor.getColumnIndex("_id"));

                    // If the query returns an id twice, the later row's name replaces the earlier
                    // one.
                    resorts.put(idLauncher, resort_name);
                }while (cursor.moveToNext());
            }

            cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        // An empty map is returned when the query fails or returns no rows.
        return resorts;
    }

    // method when open a resort manually and needs to save resort data to shared preferences
    synchronized public ResortItem getResortDataAndResetResortGlobals(int resortID, Context context, Location myLocation){
        // The id is an int, so concatenating it yields plain numeric SQL such as WHERE _id = 42.
        String queryResorts = "SELECT * FROM Resorts_data WHERE _id = " + resortID;

        SQLiteDatabase db = getMyDataBase();

        // When no row matches, this default-constructed item is returned and no globals or
        // preferences are changed.
        ResortItem resortsItem = new ResortItem();

        Cursor cursor = null;
        try {
            db.beginTransaction();
            cursor = db.rawQuery(queryResorts, null);
            if (cursor != null && cursor.getCount()>0){
                cursor.moveToFirst();

                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String country = cursor.getString(cursor.getColumnIndex("country"));
                int countryId = cursor.getInt(cursor.getColumnIndex("country_id"));
                String countryCode = cursor.getString(cursor.getColumnIndex("country_code"));

                double lat = 0, lng = 0;
                int index_lat = cursor.getColumnIndex("lat");
                // A missing column, NULL or empty text leaves the coordinate at 0, so the distance
                // is then measured from latitude 0, longitude 0.
                if (index_lat != -1 && cursor.getString(index_lat) != null && !cursor.getString(index_lat).isEmpty()){
                    lat = cursor.getDouble(index_lat);
                }

                int index_lng = cursor.getColumnIndex("lng");
                if (index_lng != -1 && cursor.getString(index_lng) != null && !cursor.getString(index_lng).isEmpty()){
                    lng = cursor.getDouble(index_lng);
                }

                int distance;
                if(myLocation != null)
                    distance = (int)Utils.distanceBetween(lat, lng, myLocation.getLatitude(), myLocation.getLongitude());
                else
                    distance = Integer.MAX_VALUE;

                String continent = "";
                int index_continent = cursor.getColumnIndex("continent");
                if (index_continent != -1 && cursor.getString(index_continent) != null && !cursor.getString(index_continent).isEmpty()){
                    continent = cursor.getString(index_continent);
                }

                String area = "";
                int index_area = cursor.getColumnIndex("area");
                if (index_area != -1 && cursor.getString(index_area) != null && !cursor.getString(index_area).isEmpty()){
                    area = cursor.getString(index_area);
                }

                String subArea = "";
                int index_subArea = cursor.getColumnIndex("subarea");
                if (index_subArea != -1 && cursor.getString(index_subArea) != null && !cursor.getString(index_subArea).isEmpty()){
                    subArea = cursor.getString(index_subArea);
                }

                int base = 0;
                int index_base = cursor.getColumnIndex("base");
                if (index_base != -1 && cursor.getString(index_base) != null && !cursor.getString(index_base).isEmpty()){
                    base = cursor.getInt(index_base);
                }

                int top = 0;
                int index_top = cursor.getColumnIndex("top");
                if (index_top != -1 && cursor.getString(index_top) != null && !cursor.getString(index_top).isEmpty()){
                    top = cursor.getInt(index_top);
                }

                int kmslopes = 0;
                int index_kmslopes = cursor.getColumnIndex("kmslopes");
                if (index_kmslopes != -1 && cursor.getString(index_kmslopes) != null && !cursor.getString(index_kmslopes).isEmpty()){
                    kmslopes = cursor.getInt(index_kmslopes);
                }

                int lifts = 0;
                int index_lifts = cursor.getColumnIndex("lifts");
                if (index_lifts != -1 && cursor.getString(index_lifts) != null && !cursor.getString(index_lifts).isEmpty()){
                    lifts = cursor.getInt(index_lifts);
                }

                String avatar = "";
                int index_avatar = cursor.getColumnIndex("avatar");
                if (index_avatar != -1 && cursor.getString(index_avatar) != null && !cursor.getString(index_avatar).isEmpty()){
                    avatar = cursor.getString(index_avatar);
                }

                // This column is read through the Utils helper instead of the inline column, null
                // and empty checks used for the others.
                String avatar_322x250 = Utils.getDataBaseString("avatar_322x250", cursor);

                String cover = "";
                int index_cover = cursor.getColumnIndex("cover_625x250");
                if (index_cover != -1 && cursor.getString(index_cover) != null && !cursor.getString(index_cover).isEmpty()){
                    cover = cursor.getString(index_cover);
                }

                String timeofyear = "";
                int index_timeofyear = cursor.getColumnIndex("timeofyear");
                if (index_timeofyear != -1 && cursor.getString(index_timeofyear) != null && !cursor.getString(index_timeofyear).isEmpty()){
                    timeofyear = cursor.getString(index_timeofyear);
                }

                resortsItem = new ResortItem(id, name, country, countryId, countryCode, lat, lng, continent, area,
                        subArea, base, top, kmslopes, lifts, avatar, avatar_322x250, cover, timeofyear, distance);


                // set resort to Globals
                Globalvariables.setIdResort(resortID);
                // The globals and the preferences are written only after a matching row is found;
                // the item's own fields come from the cursor above.
                Globalvariables.setAvatarResort_url(avatar);
                SharedPreferences.Editor editorPrefs = SharedPreferencesHelper.getInstance(context).getEditor();
                editorPrefs.putInt("idLauncher", resortID);
                editorPrefs.putString("nameResort", name);
                editorPrefs.putString("resortAvatarUrl", avatar);
                // The raw text of lat and lng is stored rather than the parsed doubles; if either
                // column is missing, getColumnIndex returns -1, the read throws, and apply is
                // skipped, although the globals were already set.
                editorPrefs.putString("resortLat", cursor.getString(cursor.getColumnIndex("lat")));
                editorPrefs.putString("resortLng", cursor.getString(cursor.getColumnIndex("lng")));
                editorPrefs.apply();
            }

            db.setTransactionSuccessful();

        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
            if (db.inTransaction()){
                db.endTransaction();
            }
        }

        return resortsItem;
    }

    /**
     * Returns an empty JSONObject when no row matches or the read fails.
     */
    synchronized public JSONObject getResortNetworks(int id_resort){
       JSONObject data = new JSONObject();

        SQLiteDatabase db = getMyDataBase();

        String queryResorts = "SELECT * FROM Resorts_networks WHERE _id = " + id_resort;

        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery(queryResorts, null);
            if (cursor != null && cursor.getCount()>0){
                cursor.moveToFirst();

                String twitter = cursor.getString(cursor.getColumnIndex("twitter"));
                String twAccount = cursor.getString(cursor.getColumnIndex("tw_account"));
                String rssFacebook = cursor.getString(cursor.getColumnIndex("rss_facebook"));

                data.put("twitter", twitter);
                data.put("tw_account", twAccount);
                data.put("rss_facebook", rssFacebook);
            }

            // Runs even when no row matched; only a null cursor would skip it, by throwing into
            // the catch.
            cursor.close();
            db.setTransactionSuccessful();

        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (db.inTransaction()){
                db.endTransaction();
            }
        }

        return data;
    }

    public String getStringResortsIds(){
        return stringResortsIds;
    }

    /**
     * Runs the caller's SQL as given; the result is keyed by _id, so a duplicate id keeps the last
     * row, and every distance is Integer.MAX_VALUE because no location is involved.
     */
    public SparseArray<ResortItem> getResorts(String query) {

        SQLiteDatabase db = getMyDataBase();

        SparseArray<ResortItem> resortList = new SparseArray<>();

        // Reset on every call, so the id string always describes only the latest query.
        stringResortsIds = "";

        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount()>0){
                cursor.moveToFirst();
                ResortItem resortsItem;
                String name, country, continent, area, subArea, avatar, timeofyear, country_code, avatar_322x250, cover_625x250;
                double lat, lng;
                int id,country_id, base, top, kmslopes, lifts;

                do {
                    id = cursor.getInt(cursor.getColumnIndex("_id"));

                    // Each id is appended as ,'id'; for ids 12 and 15 this builds ,'12','15', and
                    // the step after the loop removes the first comma to give '12','15'.
                    stringResortsIds = stringResortsIds + ",'"+ id +"'";

                    name = cursor.getString(cursor.getColumnIndex("name"));
                    country = cursor.getString(cursor.getColumnIndex("country"));
                    country_id = cursor.getInt(cursor.getColumnIndex("country_id"));
                    country_code = cursor.getString(cursor.getColumnIndex("country_code"));
                    lat = Utils.getDataBaseDouble("lat", cursor);
                    lng = Utils.getDataBaseDouble("lng", cursor);
                    continent = Utils.getDataBaseString("continent", cursor);
                    area = Utils.getDataBaseString("area", cursor);
                    subArea = Utils.getDataBaseString("subArea", cursor);
                    base = Utils.getDataBaseInt("base", cursor);
                    top = Utils.getDataBaseInt("top", cursor);
                    kmslopes = Utils.getDataBaseInt("kmslopes", cursor);
                    lifts = Utils.getDataBaseInt("lifts", cursor);
                    avatar = Utils.getDataBaseString("avatar", cursor);
                    avatar_322x250 = Utils.getDataBaseString("avatar_322x250", cursor);
                    cover_625x250 = Utils.getDataBaseString("cover_625x250", cursor);
                    timeofyear = Utils.getDataBaseString("timeofyear", cursor);

                    // create resort item
                    resortsItem = new ResortItem(id, name, country, country_id, country_code, lat, lng, continent, area,
                            subArea, base, top, kmslopes, lifts, avatar, avatar_322x250, cover_625x250, timeofyear, Integer.MAX_VALUE);

                    resortList.put(id, resortsItem);

                }while (cursor.moveToNext());

                // Runs only after a complete loop; if a row throws, the partial string keeps its
                // leading comma.
                stringResortsIds = stringResortsIds.replaceFirst(",","");

                // Marked successful only when rows were read; an empty result ends the transaction
                // unmarked, which does not matter for this read.
                db.setTransactionSuccessful();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
        }

        return resortList;
    }
}
