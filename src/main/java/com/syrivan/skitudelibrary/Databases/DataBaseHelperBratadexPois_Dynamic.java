/*
 * Loads a resort's points of interest, slopes, lifts, routes, timed-route geofence areas and
 * navigator vertices from a downloadable SQLite file, and turns them into list items and map
 * polylines. A single shared helper opens the file from the app's database directory; unzipDB
 * replaces that file with a freshly downloaded copy and reopens it. The item loaders for slopes,
 * lifts and routes each fill a map from an item key to an empty node list, the matching node
 * loader appends ordered nodes into those lists, and the line builders then read the lists. So for
 * each kind the item loader must run first, then the node loader, then the line builder. Opening
 * states read while loading slopes and lifts are also kept in a map exposed to callers.
 */
package com.syrivan.skitudelibrary.Databases;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Pair;

import com.syrivan.skitudelibrary.Geofencing.PoligonGeofence;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.PoisHelper;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.RoutesHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Navigator.VertexPoi;
import com.syrivan.skitudelibrary.POIs.InstalationItem;
import com.syrivan.skitudelibrary.POIs.ItemLine;
import com.syrivan.skitudelibrary.POIs.ItemPiste;
import com.syrivan.skitudelibrary.POIs.ItemPisteNode;
import com.syrivan.skitudelibrary.POIs.LayerItem;
import com.syrivan.skitudelibrary.QrRoutes.TimedRoute;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.ItemRoute;
import com.syrivan.skitudelibrary.Routes.RouteMapGlobalvariables;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseHelperBratadexPois_Dynamic extends SQLiteOpenHelper {

    /**
     * Log tag used by the open, close, check and download steps.
     */
    private String TAG = "TrackingDB";
    /**
     * Lazily created shared instance returned by getInstance; unzipDB sets it back to null so the
     * next getInstance builds a new helper over the new file.
     */
    private static DataBaseHelperBratadexPois_Dynamic bratadexPoisInstance;

    /**
     * Directory of the database file, with a trailing slash; static and filled once by the first
     * constructor call, so every later instance reuses the first context's path.
     */
    private static String DB_PATH = "";

    /**
     * File name of the database inside DB_PATH, and also the name passed to SQLiteOpenHelper.
     */
    private static final String DB_NAME = "pois";

    /**
     * Handle opened directly with SQLiteDatabase.openDatabase; set to null by close and reopened
     * on demand by getMyDataBase.
     */
    private SQLiteDatabase myDataBase;

    /**
     * Slopes loaded by getSlopesFromDatabase mapped to their nodes in nodeOrder; rebuilt on each
     * slope load, filled by getSlopesNodesFromDatabase and read by getSlopesLines.
     */
    private Map<ItemPiste, List<ItemPisteNode>> pistesAmbNodes;
    /**
     * Lifts mapped to their nodes; rebuilt by getLiftsFromDatabase, filled by
     * getLiftsNodesFromDatabase and read by getLiftsLines.
     */
    private Map<ItemPiste, List<ItemPisteNode>> remuntadorsAmbNodes;
    /**
     * Routes mapped to their nodes; rebuilt and filled by getRoutesFromDatabase and read by
     * getRoutesLines.
     */
    private Map<ItemPiste, List<ItemPisteNode>> rutesAmbNodes;
    /**
     * Opening state per slope or lift id, written during slope and lift loading; both kinds share
     * one map, so a lift whose id equals a slope id replaces that slope's entry.
     */
    private Map<Integer, Integer> openInstallationsIds = new HashMap<>();

    /**
     * True only while unzipDB is downloading and writing the file; reset on success, on a non-zip
     * response and on any exception.
     */
    private boolean isDownlading = false;

    /**
     * Returns the live map itself, so callers see later updates and their own changes reach this
     * helper.
     */
    public Map<Integer, Integer> getOpenInstallationsIds() {
        return openInstallationsIds;
    }

    /**
     * Synchronized so that two threads asking at once cannot each build a helper; the context of
     * the first call fixes DB_PATH.
     */
    public static synchronized DataBaseHelperBratadexPois_Dynamic getInstance(Context context){
        if (bratadexPoisInstance == null){
            bratadexPoisInstance = new DataBaseHelperBratadexPois_Dynamic(context);
        }
        return bratadexPoisInstance;
    }

    /**
     * Opens the file straight away, so the handle exists before any query; version 1 with empty
     * onCreate and onUpgrade means the schema comes only from the downloaded file.
     */
    public DataBaseHelperBratadexPois_Dynamic(Context context) {
        super(context, DB_NAME, null, 1);
        // Derives the directory from the platform database path of "pois" and keeps only its
        // parent, for example ".../databases/".
        if (DB_PATH.isEmpty()) {
            DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        }
        openDataBase();
    }

    @Override
    public void onCreate(SQLiteDatabase arg0) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }

    /**
     * Reports whether the database file is already present at DB_PATH + DB_NAME, without opening
     * it.
     */
    private boolean checkDataBase() {
        Log.i(TAG, "checkDataBase");
        boolean exist = false;
        File dbFile = new File(DB_PATH + DB_NAME);
        if (dbFile.exists())
            exist = true;

        return exist;
    }

    /**
     * Opens the file at DB_PATH + DB_NAME read-write; CREATE_IF_NECESSARY yields an empty database
     * when nothing has been downloaded yet, and NO_LOCALIZED_COLLATORS skips the locale metadata
     * table that a downloaded file may not have.
     */
    public synchronized void  openDataBase() {
        Log.i(TAG, "openDataBase");

        try {

            myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            // Write-ahead logging is turned off only on API level 28, which keeps the database in
            // a single file on that release.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                myDataBase.disableWriteAheadLogging();
            }

        } catch (SQLException e) {
            Log.i(TAG, "openDataBase exception: " + e);
            e.printStackTrace();
            // If the direct open fails, the handle falls back to the SQLiteOpenHelper database of
            // the same name, which calls the empty onCreate when the file is new.
            myDataBase = getReadableDatabase();
        }
    }

    /**
     * Every query goes through this accessor, so a helper whose handle was cleared by close
     * reopens the file on the next call.
     */
    public synchronized SQLiteDatabase getMyDataBase() {
        if(myDataBase!=null)
            return myDataBase;
        else{
            openDataBase();
            return myDataBase;
        }
    }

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
     * Looks the name up in sqlite_master; returns false both when the table is absent and when the
     * query fails, because the exception is only printed.
     */
    public synchronized boolean existTableInBratadexPoisDynamic(String taula){

        // The table name is bound as a parameter, so any text can be passed without changing the
        // SQL.
        String mySQL = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
        boolean exitTable = false;
        SQLiteDatabase db = getMyDataBase();

        try{
            db.beginTransaction();
            Cursor cursor = db.rawQuery(mySQL, new String[]{taula});

            if(cursor.getCount()>0)
                exitTable = true;

            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return exitTable;
    }

    /**
     * Reads the version value with a query built by QueryHelper; callers get 0 when the query
     * fails or returns no rows.
     */
    public synchronized double getDBVersion(){
        double db_value = 0;
        SQLiteDatabase db = getMyDataBase();
        String Query = QueryHelper.getPoisDBVersionQuery();
        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery(Query, null);

            // The do-while keeps overwriting db_value, so with several rows the last row's _value
            // wins; with no rows getDouble throws, the catch prints it and 0 is returned.
            cursor.moveToFirst();
            do {
                db_value = cursor.getDouble(cursor.getColumnIndex("_value"));
            } while (cursor.moveToNext());

            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction is ended only when one is open, since beginTransaction itself may
            // have thrown.
            if(db.inTransaction())
                db.endTransaction();
        }
        return db_value;
    }

    /**
     * Downloads the current resort's zipped database, writes every zip entry onto the same pois
     * file and reopens it; synchronized, so no query on this instance runs while the file is being
     * written.
     */
    public synchronized void unzipDB(Context context) {
        Log.i(TAG, "UNzip");

            try {
                isDownlading = true;
                // The file name includes Globalvariables.getIdResort(), so the resort must be set
                // before calling.
                URL url = new URL("https://cdn.example/app_resorts_pois/pois_" + Globalvariables.getIdResort() + ".sqlite.zip");
                URLConnection connection = url.openConnection();
                String fileType = connection.getContentType();
                // The body is written only when the content type is exactly "application/zip"; any
                // other type just resets the flag, and a null type throws and lands in the catch.
                if (fileType.equals("application/zip")) {

                    ZipInputStream zis = new ZipInputStream(connection.getInputStream());
                    // All entries go to DB_PATH + DB_NAME, so if the archive held more than one
                    // entry each would replace the previous one and the last would remain.
                    while (zis.getNextEntry() != null) {
                        // Creates the database directory in case the device has never opened a
                        // database before.
                        new File(DB_PATH).mkdirs();
                        String fileName = DB_PATH + DB_NAME;

                        final int BUFFER = 2048;
                        int count;
                        byte[] dataArray = new byte[BUFFER];

                        File file = new File(fileName);

                        // When a database already exists, the entry is first written to a temp
                        // file beside it and then copied over the live file, instead of streaming
                        // straight into the open database.
                        if (file.exists()) {
                            Log.i(TAG, "The Entry already exits!");
                            Log.i(TAG, "The Entry is a file..");

                            String data = DB_PATH + "temp_" + DB_NAME;

                            File fileTemp = new File(data);

                            FileOutputStream fos = new FileOutputStream(fileTemp.getPath());
                            BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);


                            // Reads at most 2048 bytes at a time until the entry ends, that is
                            // until read returns -1.
                            while ((count = zis.read(dataArray, 0, BUFFER)) != -1) {
                                dest.write(dataArray, 0, count);
                            }

                            dest.flush();
                            dest.close();

                            // copy takes the destination first, so the live file is overwritten
                            // with the temp file, which copy then deletes.
                            copy(file, fileTemp);

                        } else {

                            Log.i(TAG, "The Entry is a file..");

                            FileOutputStream fos = new FileOutputStream(file);
                            BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);

                            while ((count = zis.read(dataArray, 0, BUFFER)) != -1) {
                                dest.write(dataArray, 0, count);
                            }
                            dest.flush();
                            dest.close();
                        }
                        zis.closeEntry();
                    }
                    zis.close();
                    isDownlading = false;
                    // Clearing the singleton makes the next getInstance construct a fresh helper;
                    // openDataBase then points this instance's handle at the new file as well.
                    bratadexPoisInstance = null;
                    openDataBase();

                }
                isDownlading = false;

            } catch (Exception e) {
                Log.i(TAG, "DOwnloading exception: " + e);
                e.printStackTrace();
                isDownlading = false;
            }

    }

    /**
     * Overwrites dst with the whole content of src in one channel transfer, then deletes src;
     * FileOutputStream without append truncates dst first, so no old bytes remain past the new
     * length.
     */
    public synchronized void copy(File dst, File src) throws IOException {

        Log.i(TAG,"Start coping..");

        FileOutputStream dstStream = new FileOutputStream(dst);
        FileInputStream srcStream = new FileInputStream(src);
        FileChannel inChannel = srcStream.getChannel();
        FileChannel outChannel = dstStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        dstStream.close();
        srcStream.close();

        try {
            // File.delete reports failure through its return value, which is ignored, so a temp
            // file that could not be deleted stays in place.
            src.delete();
        } catch (Exception e){
            e.printStackTrace();
        }

        Log.i(TAG,"File copied...");
    }

    /**
     * Lets callers skip reads while unzipDB is writing the file; the field is not volatile and the
     * getter is not synchronized.
     */
    public boolean isDownloading() {
        return isDownlading;
    }






    /**
     * Builds list items from the POI table for the current resort and season; returns an empty
     * list when the table does not exist, and lets other exceptions through after ending the
     * transaction.
     */
    public synchronized ArrayList<InstalationItem> getPoisFromDatabase(Context context) {

            ArrayList<InstalationItem> instalationsArray = new ArrayList<InstalationItem>();

            // Rows match when timeofyear equals the stored seasonMode (default "winter"), equals
            // 'always', or is NULL.
            String selectQuery = "SELECT * FROM POI WHERE resort_id=? and (timeofyear IN (?,'always') OR timeofyear is null)";

            SQLiteDatabase db = getMyDataBase();

            Resources res = context.getResources();

            String nullString = "";


            try {
                if(existTableInBratadexPoisDynamic("POI")) {
                    db.beginTransaction();
                    Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(Globalvariables.getIdResort()),
                            String.valueOf(SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"))});
                    while (cursor.moveToNext()) {
                        InstalationItem ins = new InstalationItem();

                        //Name
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        if (name == null) {
                            name = nullString;
                        } else {
                            name = name.trim();
                            // Only the first letter is upper-cased and only for names longer than
                            // one character; for example "bar" becomes "Bar" while "x" stays "x".
                            if (name.length() > 1) {
                                name = name.substring(0, 1).toUpperCase() + name.substring(1);
                            }
                        }
                        //Type

                        String type = cursor.getString(cursor.getColumnIndex("type"));
                        if (type == null) {
                            type = nullString;
                        }
                        type = type.trim();

                        ins.setTypeIcon(type);

                        String icon;

                        int resId;

                        // Icon choice: "piste" maps to poi_piste, "lift" to poi_chair_lift, and
                        // any other type such as "restaurant" to poi_restaurant if that drawable
                        // exists, otherwise to poi_generic.
                        if (type.equals("piste")) {
                            icon = "poi_piste";
                        } else if (type.equals("lift")) {
                            icon = "poi_chair_lift";
                        } else {
                            icon = "poi_" + type;
                            resId = res.getIdentifier(icon, "drawable", context.getPackageName());
                            if (resId == 0) {
                                icon = "poi_generic";
                            }
                        }

                        //Titol showWhat
                        int nom = res.getIdentifier(type, "string", context.getPackageName());
                        String showWhat = type;
                        if (nom != 0) { //Si troba el type dins de strings
                            try {
                                showWhat = res.getString(nom);
                                if (showWhat.length() >= 2) {
                                    showWhat = showWhat.substring(0, 1).toUpperCase() + showWhat.substring(1);
                                }
                            } catch (Resources.NotFoundException ne) {
                                ne.printStackTrace();
                            }
                        }
                        // Unnamed POIs fall back to the label, so a nameless row of type "parking"
                        // shows the parking label as its name.
                        if (name.isEmpty()) name = showWhat;

                        int id = cursor.getInt(cursor.getColumnIndex("_id"));

                        double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                        double lon = cursor.getDouble(cursor.getColumnIndex("lon"));

                        String url_info = cursor.getString(cursor.getColumnIndex("url_info"));

                        // The difficulty column is optional; without it the item gets black slope
                        // colour, text key 0 and letter "n", the same defaults used in
                        // getPoiActivities.
                        if(cursor.getColumnIndex("difficulty")!=-1){
                            ins = PoisHelper.setInstalationDifficultyParams(cursor.getString(cursor.getColumnIndex("difficulty")), ins, context);
                        }else{
                            ins.setDifficultyColorKey(R.color.black_slope);
                            ins.setDifficultyTextKey(0);
                            ins.setDifficultyLetterCode("n");
                        }

                        if (cursor.getColumnIndex("telephone") != -1) {
                            String telephone = cursor.getString(cursor.getColumnIndex("telephone"));

                            if (telephone != null) {
                                ins.setTelf(telephone);
                            }
                        }

                        int iconId = res.getIdentifier(icon, "drawable", context.getPackageName());
                        int iconListId = res.getIdentifier("", "drawable", context.getPackageName());

                        ins.setName(name);
                        ins.setTypeResource(iconId);
                        ins.setTypeResourceList(iconListId);
                        ins.setType(showWhat);
                        ins.setIcon(icon);
                        ins.setLat(lat);
                        ins.setLon(lon);
                        ins.setId(id);
                        ins.setUrl_info(url_info);

                        if (cursor.getString(cursor.getColumnIndex("url_image")) != null)
                            ins.setUrl_image(cursor.getString(cursor.getColumnIndex("url_image")));

                        //Latitud i longitud de l'usuari
                        Location loc = Globalvariables.getmLastLocation();
                        // With no last known location the distance is measured from latitude 0,
                        // longitude 0, so it is only meaningful once a fix is available.
                        double latUser = 0;
                        double lonUser = 0;
                        if (loc != null) {
                            latUser = loc.getLatitude();
                            lonUser = loc.getLongitude();
                        }

                        double distanceUser = Utils.distanceBetween(lat, lon, latUser, lonUser);
                        ins.setDistance(distanceUser);
                        ins.setDistanceText(Utils.distanceWork(context, distanceUser));


                        instalationsArray.add(ins);

                    }
                    cursor.close();
                    db.setTransactionSuccessful();
                }
            } finally {
                if(db.inTransaction())
                    db.endTransaction();

            }

        return instalationsArray;
    }


    //Retorna una llistaItems de model InstalationItem de les Piste
    public ArrayList<InstalationItem> getSlopesFromDatabase(Context context,String seasonMode, Map<Integer,Integer> openingHashMap) {

        ArrayList<InstalationItem> slopes = new ArrayList<>();
        SQLiteDatabase db = getMyDataBase();

        String query = "select * " +
                "from Piste " +
                "  INNER JOIN PisteNode ON Piste._id = PisteNode.piste_id " +
                "where ((Piste.timeofyear = 'always' OR Piste.timeofyear = ? OR timeofyear IS NULL) AND PisteNode.nodeOrder = 1)  ORDER BY name";

        InstalationItem ins;
        String icon;
        Resources resources = context.getApplicationContext().getResources();

        // Replacing the map drops nodes from an earlier load, so getSlopesNodesFromDatabase must
        // be called again after this method.
        pistesAmbNodes = new HashMap<>();

        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(seasonMode)});

            if(cursor.getCount() > 0) {

                cursor.moveToFirst();
                do {

                    int idPista = cursor.getInt(cursor.getColumnIndex("piste_id"));
                    String dificultat = cursor.getString(cursor.getColumnIndex("difficulty"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));

                    ins = new InstalationItem();

                    ins.setTypeIcon("piste");

                    // -1 marks a slope without a reference column, and such a slope is never
                    // looked up in the opening map.
                    int reference = -1;

                    if(cursor.getColumnIndex("reference") != -1){
                        reference = cursor.getInt(cursor.getColumnIndex("reference"));
                    }

                    Integer openingState = null;

                    if(openingHashMap != null){

                        if(!openingHashMap.isEmpty() && reference != -1){
                            openingState = openingHashMap.get(reference);
                        }

                    }

                    // A missing state or state 1 becomes 1 (open); any other stored value is kept,
                    // for example a map {42: 0} gives 0 for a slope with reference 42, and an
                    // empty or null map gives 1 for every slope.
                    if(openingState == null || openingState == 1){
                        openingState = 1;
                    }

                    openInstallationsIds.put(idPista, openingState);

                    ItemPiste idPistaIGrup = new ItemPiste(idPista, dificultat, name, openingState, reference);

                    // Registers an empty node list under this slope so that only slopes that
                    // passed the season filter collect nodes later.
                    pistesAmbNodes.put(idPistaIGrup, new ArrayList<ItemPisteNode>());

                    ins.setState(openingState);

                    String piste = "piste";
                    int nom = resources.getIdentifier(piste, "string", context.getPackageName());

                    if (nom != 0) { //Si troba el type dins de strings
                        piste = resources.getString(nom);
                    }
                    if (piste.length() >= 2) {
                        piste = piste.substring(0, 1).toUpperCase(Locale.US) + piste.substring(1);
                    }

                    name = Utils.makeFirstLetterUpperCase(name);

                    if (name.isEmpty()) {
                        name = piste;
                    }

                    icon = "poi_pista";

                    ins = PoisHelper.setInstalationDifficultyParams(dificultat, ins, context);

                    //Si no troba el resource per a la dificultat, fa servir la icona generica de pista
                    int res = resources.getIdentifier(icon + ins.getDifficultyLetterCode(), "drawable", context.getPackageName());

                    if (res == 0) {
                        icon = "poi_piste";
                        res = resources.getIdentifier(icon, "drawable", context.getPackageName());
                    }

                    double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double lon = cursor.getDouble(cursor.getColumnIndex("lon"));

                    //Latitud i longitud de l'usuari
                    Location loc = Globalvariables.getmLastLocation();

                    double latUser = 0;
                    double lonUser = 0;
                    if (loc != null) {
                        latUser = loc.getLatitude();
                        lonUser = loc.getLongitude();
                    }
                    double distanceUser = Utils.distanceBetween(lat, lon, latUser, lonUser);
                    ins.setDistanceText(Utils.distanceWork(context, distanceUser));

                    String type = piste;

                    ins.setLat(lat);
                    ins.setLon(lon);
                    ins.setDistance(distanceUser);
                    ins.setName(name);
                    ins.setType(type);
                    ins.setTypeResource(res);
                    ins.setIcon(icon);
                    ins.setId(idPista);

                    slopes.add(ins);

                } while (cursor.moveToNext());

            }

            // The catch below covers the whole loop, so a failure on one row ends the load and
            // returns the slopes read so far.
            cursor.close();
        }catch(Exception e){
            e.printStackTrace();
        }

        return slopes;

    }

    /**
     * Reads every slope node ordered by slope id and node order, moves each slope item to its
     * first node and appends nodes to the lists created by getSlopesFromDatabase; that method must
     * run first.
     */
    public List<ItemPisteNode> getSlopesNodesFromDatabase(ArrayList<InstalationItem> slopesLiftRoutes) {

        SQLiteDatabase db = getMyDataBase();
        List<ItemPisteNode> slopesNodes = new ArrayList<>();

        try {

            // The CASTs sort numerically, so node 10 comes after node 9 rather than after node 1,
            // which keeps each slope's list in drawing order.
            String selectQuery = "SELECT * from PisteNode ORDER BY CAST( piste_id as INTEGER), CAST(nodeOrder as INTEGER)";
            Cursor cursor = db.rawQuery(selectQuery, null);

            if(cursor.getCount() > 0) {

                cursor.moveToFirst();
                do {
                    int idPiste = cursor.getInt(cursor.getColumnIndex("piste_id"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                    int number = cursor.getInt(cursor.getColumnIndex("nodeOrder"));


                    // Only the first node moves an item, and the linear search stops at the first
                    // item with the same id, so each slope's position is its first node.
                    if(number == 1) {
                        boolean noLatLon = true;
                        int j = 0;
                        while(noLatLon && j < slopesLiftRoutes.size()){

                            InstalationItem cua = slopesLiftRoutes.get(j);

                            if(cua.getId() == idPiste){
                                cua.setLat(lat);
                                cua.setLon(lon);

                                noLatLon = false;

                            }
                            j++;
                        }
                    }

                    ItemPisteNode cuaPistesNodes = new ItemPisteNode(idPiste, lat, lon, number);

                    // The key is built from the id alone; a node is kept only when this finds a
                    // list registered for that slope, so nodes of slopes filtered out by season
                    // are dropped from both outputs.
                    List<ItemPisteNode> llistaTmp = pistesAmbNodes.get(new ItemPiste(idPiste));

                   if(llistaTmp != null) {
                        llistaTmp.add(cuaPistesNodes);
                        slopesNodes.add(cuaPistesNodes);
                   }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }



        return slopesNodes;

    }

    /**
     * Reads the Layers row of the current resort; returns an empty LayerItem when the table is
     * absent or has no row for the resort, and only the first matching row is used.
     */
    public synchronized LayerItem getLayersFromDatabase() {
        String selectQuery = "SELECT * FROM Layers WHERE resort_id=? ";

        SQLiteDatabase db = getMyDataBase();
        LayerItem layersItem = new LayerItem();

        try {
            if(existTableInBratadexPoisDynamic("Layers")) {
                db.beginTransaction();

                Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(Globalvariables.getIdResort())});
                if (cursor.moveToNext()) {
                    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    int render_lift_slopes = cursor.getInt(cursor.getColumnIndex("render_lift_slopes"));
                    String topo_layer_url = cursor.getString(cursor.getColumnIndex("topo_layer_url"));
                    String satellite_layer_url = cursor.getString(cursor.getColumnIndex("satellite_layer_url"));

                    layersItem = new LayerItem(_id, render_lift_slopes, topo_layer_url, satellite_layer_url);

                }
                cursor.close();
                db.setTransactionSuccessful();
            }
        } finally {
            if(db.inTransaction())
                db.endTransaction();
        }
        return layersItem;
    }


    /**
     * Turns every slope collected in pistesAmbNodes into a coloured polyline;
     * getSlopesFromDatabase must have run first or the map is null.
     */
    public ArrayList<ItemLine> getSlopesLines(Context context,LayerItem layerItem){

        ArrayList<ItemLine> res = new ArrayList<>();

        for (Map.Entry<ItemPiste, List<ItemPisteNode>> entry : pistesAmbNodes.entrySet()) {

            ItemPiste iSub = entry.getKey();
            String dificultat = iSub.getDificultat();



            List<ItemPisteNode> llistaNodes = entry.getValue(); //Obtenim els nodes de la ruta

            // Slopes without a difficulty produce no line at all.
            if(dificultat != null) {

                // Alpha is 0 when layers say not to render lifts and slopes, 38 for a closed slope
                // (state 0) when opening states are considered for the current season, and 255
                // otherwise.
                int alfaValue = 255;
                if(layerItem.getRender_lift_slopes() == 0){
                    alfaValue = 0;
                }    else{

                        // Opening states matter only if the navigator exists for the stored season
                        // (winter or summer) and the global setting to consider them is on.
                        Boolean considerOpeningStatus = ((Globalvariables.hasNavigatorWinter() && SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("winter")) ||
                                (Globalvariables.hasNavigatorSummer() && SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("summer")))  &&  Globalvariables.isConsiderOpeningState();

                        if(considerOpeningStatus && iSub.getOpeningState()==0 ){
                            alfaValue = 38;
                        }

                }


                // Difficulty picks the colour: novice green, easy blue, intermediate red, freeride
                // its own colour, and expert, advanced or any other value black.
                int rgbColor = ContextCompat.getColor(context, R.color.black_slope);

                if(dificultat != null ) {

                    if (dificultat.equals("novice")) {
                        rgbColor = ContextCompat.getColor(context, R.color.green_slope);
                    } else if (dificultat.equals("easy")) {
                        rgbColor = ContextCompat.getColor(context, R.color.blue_slope);
                    } else if (dificultat.equals("intermediate")) {
                        rgbColor = ContextCompat.getColor(context, R.color.red_slope);
                    } else if (dificultat.equals("freeride")) {
                        rgbColor = ContextCompat.getColor(context, R.color.freeride_slope);
                    } else if (dificultat.equals("expert") || dificultat.equals("advanced")) {
                        rgbColor = ContextCompat.getColor(context, R.color.black_slope);
                    }

                }

                // Keeps the chosen colour's RGB and replaces its alpha; for example a closed red
                // slope gets alpha 38, about 15 percent opacity.
                int color = Color.argb(alfaValue, Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor));

                ItemLine ruta = new ItemLine();

                ruta.idPista = entry.getKey().getIdPiste();

                ruta.lineOptions = new PolylineOptions();
                ruta.lineOptions.zIndex(3.0f);
                ruta.lineOptions.width(5); // Line thickness
                ruta.lineOptions.color(color);

                ruta.setColor(color);

                // Each step adds a pair of neighbouring nodes, so nodes A, B, C give the points A,
                // B, B, C; a slope with fewer than two nodes yields an empty line.
                for (int x = 0; x < llistaNodes.size() - 1; x++) { //For per crear la ruta.
                    ruta.lineOptions.add(new LatLng(llistaNodes.get(x).getLat(), llistaNodes.get(x).getLon()),
                            new LatLng(llistaNodes.get(x + 1).getLat(), llistaNodes.get(x + 1).getLon()));
                }

                res.add(ruta);

            }
        }

        return res;
    }



    //Funcio per fer la cerca de Lifts (remuntadors la BD) i guardarho a una HashList
    public ArrayList<InstalationItem> getLiftsFromDatabase(Context context,String seasonMode,Map<Integer,Integer> openingHashMap, ArrayList<InstalationItem> liftsArray) {

        remuntadorsAmbNodes = new ConcurrentHashMap<>();

        SQLiteDatabase db = getMyDataBase();

        String query = "select * " +
                "from AerialWay " +
                " INNER JOIN AerialWayNode ON AerialWay._id = AerialWayNode.aerialway_id " +
                "where ((timeofyear = 'always' OR timeofyear = ? OR timeofyear IS NULL) AND AerialWayNode.nodeOrder = 1) ORDER BY name";

        InstalationItem ins;
        Resources resources = context.getApplicationContext().getResources();


        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(seasonMode)});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    int idRemuntador = cursor.getInt(cursor.getColumnIndex("aerialway_id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));

                    ins = new InstalationItem();
                    ins.setTypeIcon("lift");

                    int reference = -1;
                    if(cursor.getColumnIndex("reference") != -1){
                        reference = cursor.getInt(cursor.getColumnIndex("reference"));
                    }
                    Integer openingState = null;

                    if(openingHashMap != null){

                        if(!openingHashMap.isEmpty() && reference != -1){
                            openingState = openingHashMap.get(reference);
                        }

                    }

                    // Same rule as for slopes: a missing state or state 1 becomes 1, and any other
                    // mapped value, such as 0, is kept.
                    if(openingState == null || openingState == 1){
                        openingState = 1;
                    }

                    openInstallationsIds.put(idRemuntador, openingState);
                    // Lift keys use the constructor without a difficulty, and getLiftsLines never
                    // reads a difficulty.
                    ItemPiste idRemuntadorIGrup = new ItemPiste(idRemuntador, name, openingState, reference);
                    remuntadorsAmbNodes.put(idRemuntadorIGrup, new ArrayList<ItemPisteNode>());

                    ins.setState(openingState);

                    String remuntador = "lift";
                    int nom = resources.getIdentifier(remuntador, "string", context.getPackageName());

                    if (nom != 0) { //Si troba el type dins de strings
                        remuntador = resources.getString(nom);
                    }

                    if (remuntador.length() >= 2) {
                        remuntador = remuntador.substring(0, 1).toUpperCase(Locale.US) + remuntador.substring(1);
                    }


                    name = Utils.makeFirstLetterUpperCase(name);

                    if (name.isEmpty()) {
                        name = remuntador;
                    }

                    double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double lon = cursor.getDouble(cursor.getColumnIndex("lon"));

                    //Latitud i longitud de l'usuari
                    Location loc = Globalvariables.getmLastLocation();

                    double latUser = 0;
                    double lonUser = 0;
                    if (loc != null) {
                        latUser = loc.getLatitude();
                        lonUser = loc.getLongitude();
                    }
                    double distanceUser = Utils.distanceBetween(lat, lon, latUser, lonUser);

                    ins.setDistance(distanceUser);
                    ins.setDistanceText(Utils.distanceWork(context, distanceUser));


                    ins.setLat(lat);
                    ins.setLon(lon);

                    // Every lift uses the chair lift drawable, whatever its kind.
                    int img = resources.getIdentifier("poi_chair_lift", "drawable", context.getPackageName());

                    ins.setName(name);
                    ins.setTypeResource(img);
                    ins.setType(remuntador);
                    ins.setIcon("poi_chair_lift");
                    ins.setId(idRemuntador);

                    liftsArray.add(ins);

                } while (cursor.moveToNext());

            }

            cursor.close();
        } catch(Exception e){
            e.printStackTrace();
        }
        return liftsArray;
    }

    /**
     * Appends each lift node to the caller's list and to its lift's entry, ordered numerically by
     * lift id and node order; getLiftsFromDatabase must run first so the entries exist.
     */
    public List<ItemPisteNode> getLiftsNodesFromDatabase(ArrayList<InstalationItem> liftsArray,List<ItemPisteNode> liftsNodesArray) {

        SQLiteDatabase db = getMyDataBase();

        try {
            String selectQuery = "SELECT * from AerialWayNode ORDER BY CAST( aerialway_id as INTEGER), CAST(nodeOrder as INTEGER)";

            Cursor cursor = db.rawQuery(selectQuery, null);

            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {

                    int idRuta = cursor.getInt(cursor.getColumnIndex("aerialway_id"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                    int number = cursor.getInt(cursor.getColumnIndex("nodeOrder"));

                    // The first node sets the position of the first lift item in liftsArray with
                    // the same id.
                    if (number == 1) {
                        boolean noLatLon = true;
                        int j = 0;
                        while (noLatLon && j < liftsArray.size()) {

                            InstalationItem remuntador = liftsArray.get(j);

                            if (remuntador.getId() == idRuta) {
                                remuntador.setLat(lat);
                                remuntador.setLon(lon);
                                noLatLon = false;
                            }
                            j++;
                        }
                    }

                    ItemPisteNode cuaRemuntadors = new ItemPisteNode(idRuta, lat, lon, number);

                    // Nodes of lifts not loaded for this season find no list and are skipped in
                    // both outputs.
                    List<ItemPisteNode> llistaTmp = remuntadorsAmbNodes.get(new ItemPiste(idRuta));
                    if (llistaTmp != null) {
                        llistaTmp.add(cuaRemuntadors);
                        liftsNodesArray.add(cuaRemuntadors);
                    }


                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return liftsNodesArray;
    }

    /**
     * Returns true when the given table has at least one row with this reference; the table name
     * is pasted into the SQL while the reference is bound, and a query error counts as false.
     */
    public boolean isInstalationAvailableInMap(String table, String reference){

        String query = "SELECT _id FROM "+table+" WHERE reference = ?";

        SQLiteDatabase db = getMyDataBase();
        boolean res = false;

        try {
            Cursor cursor = db.rawQuery(query, new String[]{reference});

            if (cursor.getCount() > 0) {
                res = true;
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Appends one black polyline per lift from remuntadorsAmbNodes to the caller's list, three
     * pixels wide; alpha follows the same 0, 38 or 255 rule as slope lines.
     */
    public ArrayList<ItemLine> getLiftsLines(Context context, ArrayList<ItemLine> liftsLines, LayerItem layerItem) {

        for (Map.Entry<ItemPiste, List<ItemPisteNode>> entry : remuntadorsAmbNodes.entrySet()) {


            int alfaValue = 255;

            if(layerItem.getRender_lift_slopes() == 0){
                alfaValue = 0;
            }else{
                  Boolean considerOpeningStatus =  (((Globalvariables.hasNavigatorWinter() && SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("winter")) ||
                                (Globalvariables.hasNavigatorSummer() && SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("summer")))
                          &&  Globalvariables.isConsiderOpeningState());

                  if(considerOpeningStatus && entry.getKey().getOpeningState()==0  ){
                      alfaValue = 38;
                  }

            }


            int rgbColor = ContextCompat.getColor(context, R.color.black_slope);
            int color = Color.argb(alfaValue, Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor));

            List<ItemPisteNode> llistaTmpNodes = entry.getValue(); //Obtenim els nodes de la ruta

            ItemLine cuaLiftsLinies = new ItemLine();

            cuaLiftsLinies.idPista = entry.getKey().getIdPiste();

            cuaLiftsLinies.lineOptions = new PolylineOptions();
            cuaLiftsLinies.lineOptions.zIndex(3.0f);
            cuaLiftsLinies.lineOptions.width(3); // Line thickness
            cuaLiftsLinies.lineOptions.color(color);

            cuaLiftsLinies.setColor(color);

            // As for slopes, n nodes give n-1 pairs of points and a lift with one node gives an
            // empty line.
            for (int x = 0; x < llistaTmpNodes.size() - 1; x++) { //For per crear la ruta de cada lift
                cuaLiftsLinies.lineOptions.add(new LatLng(llistaTmpNodes.get(x).getLat(), llistaTmpNodes.get(x).getLon()),
                        new LatLng(llistaTmpNodes.get(x + 1).getLat(), llistaTmpNodes.get(x + 1).getLon()));
            }

            liftsLines.add(cuaLiftsLinies);
        }

        return liftsLines;
    }




    //get POI's Activities
    public synchronized ArrayList<InstalationItem> getPoiActivities(Context content, Resources res){

        String selectQuery = QueryHelper.getPOIActivitiesQuery(content.getResources().getString(R.string.legal_name), SharedPreferencesHelper.getInstance(content).getString("seasonMode", "winter"));
        ArrayList<InstalationItem> activities = new ArrayList<>();
        SQLiteDatabase db = getMyDataBase();

        try {
            Cursor cursor = db.rawQuery(selectQuery, null);

            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {

                    InstalationItem instalation = new InstalationItem();

                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String auxUrl = cursor.getString(cursor.getColumnIndex("url_image"));
                    String auxUrlInfo = cursor.getString(cursor.getColumnIndex("url_info"));


                    if(cursor.getColumnIndex("difficulty") == -1)
                    {
                        instalation.setDifficultyColorKey(R.color.black_slope);
                        instalation.setDifficultyTextKey(0);
                        instalation.setDifficultyLetterCode("n");
                    }
                    else
                    {
                         String dificultat = cursor.getString(cursor.getColumnIndex("difficulty"));
                        instalation = PoisHelper.setInstalationDifficultyParams(dificultat, instalation, content);

                    }

                    // Rows whose type and name are both null are skipped; a row with a name but no
                    // type gets the generic icon and its name as the label.
                    if(type != null || name != null){

                        name = Utils.makeFirstLetterUpperCase(name);

                        String icon;
                        String showWhat;
                        if (type != null) {
                            showWhat = type.trim();
                            instalation.setTypeIcon(showWhat);

                            // Same icon rule as getPoisFromDatabase: piste and lift have fixed
                            // drawables, other types use poi_<type> when it exists and poi_generic
                            // otherwise.
                            if (showWhat.equals("piste")) {
                                icon = "poi_piste";
                            } else if (showWhat.equals("lift")) {
                                icon = "poi_chair_lift";
                            } else {
                                icon = "poi_" + showWhat;
                                int resId = res.getIdentifier(icon, "drawable", content.getPackageName());
                                if (resId == 0) {
                                    icon = "poi_generic";
                                }
                            }

                            //Titol showWhat
                            int nom = res.getIdentifier(showWhat, "string", content.getPackageName());
                            if (nom != 0) {
                                showWhat = res.getString(nom);
                            }
                            // Labels of two or more characters get an upper-case first letter.
                            if(showWhat.length()>=2){
                                showWhat = showWhat.substring(0,1).toUpperCase(Locale.US) + showWhat.substring(1);
                            }

                            if (name.isEmpty()) {
                                name = showWhat;
                            }
                        } else {
                            icon = "poi_generic";
                            showWhat = name;
                        }

                        int img = res.getIdentifier(icon, "drawable", content.getPackageName());

                        if(auxUrl != null){
                            instalation.setUrl_image(auxUrl);
                        }

                        if(auxUrlInfo != null){
                            instalation.setUrl_info(auxUrlInfo);
                        }

                        instalation.setName(name);
                        instalation.setTypeResource(img);
                        instalation.setType(showWhat);
                        instalation.setIcon(icon);
                        instalation.setLat(lat);
                        instalation.setLon(lon);

                        //Latitud i longitud de l'usuari
                        Location loc = Globalvariables.getmLastLocation();

                        double latUser = 0;
                        double lonUser = 0;
                        if (loc != null) {
                            latUser = loc.getLatitude();
                            lonUser = loc.getLongitude();
                        }

                        double distanceUser = Utils.distanceBetween(lat, lon, latUser, lonUser);
                        instalation.setDistance(distanceUser);
                        instalation.setDistanceText(Utils.distanceWork(content, distanceUser));
                        instalation.setId(id);

                        activities.add(instalation);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return activities;
    }


    //Gets Routes + Nodes from database
    public List<ItemPisteNode> getRoutesFromDatabase(Context context,ArrayList<InstalationItem> slopesLiftRoutes,List<ItemPisteNode> slopesLiftRoutesNodes) {
        // Resets rutesAmbNodes, so getRoutesLines afterwards draws only routes from this call.
        rutesAmbNodes = new ConcurrentHashMap<>();
        SQLiteDatabase db = getMyDataBase();
        String selectQuery = QueryHelper.getRoutesQuery(SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"));
        //Query to get Routes
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);

            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {

                    InstalationItem cuaRuta = new InstalationItem();
                    int idRuta = cursor.getInt(cursor.getColumnIndex("_id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    Log.i("result", "name: "+name);

                    cuaRuta.setId(idRuta);
                    cuaRuta.setName(name);

                    ItemPiste idRutaIGrup = new ItemPiste(idRuta, name);
                    rutesAmbNodes.put(idRutaIGrup, new ArrayList<ItemPisteNode>());

                    // Routes are appended to the caller's list, which may already hold slopes and
                    // lifts, so the first-node search below can scan all of them.
                    slopesLiftRoutes.add(cuaRuta);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            String selectQuery2 = QueryHelper.getRoutesNodesQuery();
            Cursor cursor2 = db.rawQuery(selectQuery2, null);

            if(cursor2.getCount()>0) {
                cursor2.moveToFirst();
                do {

                    int idRuta = cursor2.getInt(cursor2.getColumnIndex("route_id"));
                    double lat = cursor2.getDouble(cursor2.getColumnIndex("lat"));
                    double lon = cursor2.getDouble(cursor2.getColumnIndex("lon"));
                    int number = cursor2.getInt(cursor2.getColumnIndex("nodeOrder"));


                    // The first node positions the first item in the list whose id equals the
                    // route id.
                    if(number == 1) {
                        boolean noLatLon = true;
                        int j = 0;
                        while(noLatLon && j < slopesLiftRoutes.size()){

                            InstalationItem cua = slopesLiftRoutes.get(j);

                            if(cua.getId() == idRuta){
                                cua.setLat(lat);
                                cua.setLon(lon);
                                noLatLon = false;
                            }
                            j++;
                        }
                    }

                    ItemPisteNode cuaPistesNodes = new ItemPisteNode(idRuta, lat, lon, number);

                    // Only nodes of routes read in the first pass are kept.
                    List<ItemPisteNode> llistaTmp = rutesAmbNodes.get(new ItemPiste(idRuta));
                    if(llistaTmp != null) {
                        llistaTmp.add(cuaPistesNodes);
                        slopesLiftRoutesNodes.add(cuaPistesNodes);
                    }

                } while (cursor2.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return slopesLiftRoutesNodes;
    }

    //Set Routes Lines Coordinates
    public ArrayList<ItemLine> getRoutesLines(Context context,ArrayList<ItemLine> slopeLiftsLines) {

        for (Map.Entry<ItemPiste, List<ItemPisteNode>> entry : rutesAmbNodes.entrySet()) {

            int rgbColor = ContextCompat.getColor(context, R.color.freeride_slope); //Freeride color = FreeRide activitats toques-lila-mor.
            int color = Color.argb(125, Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor));

            List<ItemPisteNode> llistaTmp = entry.getValue(); //Obtenim els nodes de la ruta

            Log.i("result", "llistaNodes: " + llistaTmp.size());
            ItemLine cuaRutes = new ItemLine();
            cuaRutes.idPista = entry.getKey().getIdPiste();

            cuaRutes.lineOptions = new PolylineOptions();
            cuaRutes.lineOptions.zIndex(3.0f);
            cuaRutes.lineOptions.width(3); // Line thickness
            cuaRutes.lineOptions.color(color);


            cuaRutes.setColor(color);

            // Same pairing as for slopes: nodes A, B, C give points A, B, B, C.
            for (int x = 0; x < llistaTmp.size() - 1; x++) { //For per crear la ruta.
                cuaRutes.lineOptions.add(new LatLng(llistaTmp.get(x).getLat(), llistaTmp.get(x).getLon()),
                        new LatLng(llistaTmp.get(x + 1).getLat(), llistaTmp.get(x + 1).getLon()));
            }


            slopeLiftsLines.add(cuaRutes);
        }
        Log.i("result", "slopeLiftsLines: " + slopeLiftsLines.size());

        return slopeLiftsLines;
    }

    /**
     * Runs a caller-built query that must return lat and lon columns and returns the points in row
     * order; on an error the points read so far are returned.
     */
    public ArrayList<LatLng> loadRoutePointsFromDB(String query){

        ArrayList<LatLng> points = new ArrayList<>();

        SQLiteDatabase db = getMyDataBase();

        try {
            Cursor cursor = db.rawQuery(query, null);
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                do {
                    Double latNode = cursor.getDouble(cursor.getColumnIndex("lat"));
                    Double lonNode = cursor.getDouble(cursor.getColumnIndex("lon"));

                    LatLng node = new LatLng(latNode, lonNode);
                    points.add(node);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return points;
    }


    /**
     * Builds route list items from a caller-built query and keeps only those whose type,
     * difficulty and time band are not switched off in prefs.
     */
    public ArrayList<ItemRoute> getRoutesList(String query, SharedPreferences prefs, Resources res, Context context){

        ArrayList<ItemRoute> routes = new ArrayList<>();
        SQLiteDatabase db = getMyDataBase();

        try {
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String page_id = cursor.getString(cursor.getColumnIndex("page_id"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    String difficulty = cursor.getString(cursor.getColumnIndex("difficulty"));
                    String length = cursor.getString(cursor.getColumnIndex("length"));
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    String timePhase;
                    String timeText;

                    // A null, empty or "0" time shows "-" and uses the band for -1; otherwise the
                    // minutes are read as an int, for example 90 becomes the band for 90 and text
                    // in hours from DateAndTimeHelper.
                    if ((time == null) || (time.equals("0")) || time.isEmpty() ) {
                        time = "-";
                        timePhase = RoutesHelper.getTimeInterval(-1);
                        timeText = "-";
                    } else {
                        int aux_time = cursor.getInt(cursor.getColumnIndex("time"));
                        timePhase = RoutesHelper.getTimeInterval(aux_time);
                        timeText = DateAndTimeHelper.getTimeInHoursFromMinutes(aux_time);
                    }

                    if ( length != null ) {
                        // Length is parsed as a whole number and converted to the user's unit
                        // system; a non-numeric value throws into the outer catch, which stops the
                        // loop and returns the routes gathered so far.
                        Pair<String, String> auxLength = UnitConverter.getDistanceWithCurrentUnitSystem(Integer.parseInt(length), SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
                        length = auxLength.first + auxLength.second;
                    } else {
                        length = res.getString(R.string.LAB_UNDEFINED);
                    }

                    if(difficulty != null){
                        RoutesHelper.changeNotSupportedDifficulties(difficulty);
                    }

                    // Each preference defaults to true, so a route is hidden only when one of its
                    // three keys has been stored as false.
                    if (prefs.getBoolean(type, true) && prefs.getBoolean(difficulty, true) && (prefs.getBoolean(timePhase, true))) {

                        routes.add(new ItemRoute(id, page_id, name, difficulty, time, type, timeText, length));
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return routes;
    }

    /**
     * Reads the first row of the caller's query into a TimedRoute and publishes its id and
     * geofence ending to RouteMapGlobalvariables; with no rows an empty TimedRoute is returned.
     */
    public TimedRoute getTimedRoute(String query){
        TimedRoute route = new TimedRoute();
        SQLiteDatabase db = getMyDataBase();

        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                route.setRouteId(cursor.getInt(cursor.getColumnIndex("_id")));
                route.setRouteName(cursor.getString(cursor.getColumnIndex("name")));
                route.setStartQrCode(cursor.getString(cursor.getColumnIndex("start_qr_code")));
                route.setEndQrCode(cursor.getString(cursor.getColumnIndex("end_qr_code")));
                RouteMapGlobalvariables.setRouteId(route.getRouteId());

                // The activation type column is optional; when present, only "qr_geofence" marks
                // the route as ending in a geofence, and getTimedRouteAreas relies on that flag.
                if(cursor.getColumnIndex("activation_type")!=-1) {
                    route.setActivationTypeIndex(cursor.getString(cursor.getColumnIndex("activation_type")));

                    if (route.getActivationTypeIndex().equals("qr_geofence") )
                        RouteMapGlobalvariables.setEndedWithGeofence(true);
                    else
                        RouteMapGlobalvariables.setEndedWithGeofence(false);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return route;
    }

    /**
     * Returns one node per row of the caller's query, holding only lat and lon; other node fields
     * keep their default values.
     */
    public List<ItemPisteNode> getTimedRoutePointsFromDB(String query){

        List<ItemPisteNode> points = new ArrayList<>();

        SQLiteDatabase db = getMyDataBase();

        try {
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {

                    ItemPisteNode node = new ItemPisteNode();
                    double lat_coordinate = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double lon_coordinate = cursor.getDouble(cursor.getColumnIndex("lon"));
                    node.setLat(lat_coordinate);
                    node.setLon(lon_coordinate);
                    points.add(node);

                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return points;
    }





    /**
     * Builds geofence areas from the caller's query without their points; those are added by
     * getTimedRouteAreaNodes.
     */
    public ArrayList<PoligonGeofence> getTimedRouteAreas(String query,String lang,Context context){

        ArrayList<PoligonGeofence> areas = new ArrayList<>();

        SQLiteDatabase db = getMyDataBase();

        try {

            Cursor cursor = db.rawQuery(query, null);
            areas.clear();
            // The lang argument is replaced by Utils.getLang(context), so the passed value has no
            // effect.
            lang = Utils.getLang(context);

            while (cursor.moveToNext()) {
                    PoligonGeofence area = new PoligonGeofence();
                    area.setmId(cursor.getInt(cursor.getColumnIndex("_id")));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    area.setType(type);
                    String auxQrCode = cursor.getString(cursor.getColumnIndex("activation_code"));
                    // An area marks the route end only when it is a "racearea", has an activation
                    // code and getTimedRoute has already set the geofence ending flag.
                    if(type != null && type.equals("racearea") && RouteMapGlobalvariables.isEndedWithGeofence() && auxQrCode != null)
                        area.setRouteEndArea(true);
                    else
                        area.setRouteEndArea(false);

                    try{
                        // The description column holds a JSON object keyed by language; if it
                        // cannot be parsed or lacks the current language, the description is
                        // empty.
                        JSONObject obj = new JSONObject(cursor.getString(cursor.getColumnIndex("description")));
                        String description =  obj.getString(lang);

                        area.setDescription(description);

                    } catch (JSONException e){
                        area.setDescription("");
                        e.printStackTrace();
                    }

                    areas.add(area);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return areas;
    }

    /**
     * Gives each area its polygon from a query whose rows are expected to be grouped by area_id in
     * node order, and publishes the areas to RouteMapGlobalvariables when there was at least one
     * row.
     */
    public ArrayList<PoligonGeofence> getTimedRouteAreaNodes(String query,ArrayList<PoligonGeofence> areas){

        SQLiteDatabase db = getMyDataBase();

        try {

            Cursor cursor = db.rawQuery(query, null);

            if(cursor.getCount() >0) {
                ArrayList<LatLng> aux = new ArrayList<>();
                int areaId = 0;
                int tmpAreaId = 0;

                while (cursor.moveToNext()) {

                    double node_lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double node_lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                    tmpAreaId=cursor.getInt(cursor.getColumnIndex("area_id"));

                    // The first row sets the area whose points are being gathered.
                    if(cursor.isFirst())
                        areaId=tmpAreaId;

                    // On the last row the point is added first, so the final polygon is complete;
                    // for rows p1, p2, p3 all in area 5 the area gets [p1, p2, p3].
                    if(cursor.isLast()){

                        aux.add(new LatLng(node_lat, node_lon));

                        boolean noAreaId = true;
                        int i = 0;
                        while (noAreaId && i < areas.size()) {
                            PoligonGeofence area = areas.get(i);
                            if (area.getmId() == areaId) {
                                area.setmLatLngArray(aux);
                                noAreaId = false;
                            }
                            i++;
                        }

                        aux = new ArrayList<>();
                        areaId = tmpAreaId;

                    }else if(areaId != tmpAreaId){

                        boolean noAreaId = true;
                        int i = 0;
                        while (noAreaId && i < areas.size()) {
                            PoligonGeofence area = areas.get(i);
                            if (area.getmId() == areaId) {
                                area.setmLatLngArray(aux);
                                noAreaId = false;
                            }
                            i++;
                        }
                        aux = new ArrayList<>();
                        areaId = tmpAreaId;

                    }

                    // The current row's point is added after any hand-over, so it starts the new
                    // area's list.
                    aux.add(new LatLng(node_lat, node_lon));

                }
                RouteMapGlobalvariables.setGeofenceArray(areas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return areas;
    }

    /**
     * Returns the id of the first area of type 'stationarea', or 0 when there is none or the query
     * fails.
     */
    public int getResortAreaId(){

        int id = 0;
        SQLiteDatabase db = getMyDataBase();

        try {

            Cursor cursor = db.rawQuery("SELECT _id FROM Area WHERE type = 'stationarea'", null);

            if(cursor.getCount() >0) {

                cursor.moveToFirst();
                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return id;
    }

    /**
     * Returns the resort area's polygon in node order; the id is an int concatenated into the SQL,
     * and with no nodes the area is returned without points.
     */
    public PoligonGeofence getResortAreaNodes(int id){

        String query = "SELECT * FROM AreaNode WHERE area_id = "+id+" ORDER BY nodeOrder";

        SQLiteDatabase db = getMyDataBase();
        PoligonGeofence area = new PoligonGeofence();

        try {

            Cursor cursor = db.rawQuery(query, null);


            if(cursor.getCount() >0) {

                ArrayList<LatLng> aux = new ArrayList<>();
                cursor.moveToFirst();
                do {

                    double node_lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double node_lon = cursor.getDouble(cursor.getColumnIndex("lon"));

                    aux.add(new LatLng(node_lat, node_lon));

                }while (cursor.moveToNext());

                area.setmLatLngArray(aux);

            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return area;
    }




    /**
     * Reads navigator vertices with a query from QueryHelper, if the Vertex table exists; an empty
     * result makes getInt throw CursorIndexOutOfBoundsException, which is caught, so an empty list
     * comes back, while other exceptions reach the caller.
     */
    public synchronized ArrayList<VertexPoi> initNavigatorVertexs() {

        ArrayList<VertexPoi> nodesBoundingBox = new ArrayList<>();
        SQLiteDatabase db = getMyDataBase();

        try {
            if(existTableInBratadexPoisDynamic("Vertex")) {

                String query = QueryHelper.getVertexDataQuery();

                Cursor cursor = db.rawQuery(query, null);

                cursor.moveToFirst();
                do {
                    int idVertex = cursor.getInt(cursor.getColumnIndex("_id"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    int ref_id = cursor.getInt(cursor.getColumnIndex("ref_id"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                    VertexPoi auxVertex = new VertexPoi(idVertex, type, ref_id, lat, lon);
                    nodesBoundingBox.add(auxVertex);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch(CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return nodesBoundingBox;
    }

}
