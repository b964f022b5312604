/*
 * Keeps one shared SQLite connection to a local tracking database, which is seeded from a bundled
 * asset file of the same name and then upgraded step by step to schema version 11. Tracks, their
 * subtracks and their GPS points are stored in the tracks, subtracks and points tables. A track
 * row is inserted when recording starts and filled with statistics while recording runs. When
 * recording stops, the row is finished or deleted; a saved track is then handed row by row to an
 * upload queue. The data methods get the connection through getMyDataBase, which reopens it after
 * close, and most of them wrap their SQL in their own transaction that a finally block ends. Reads
 * turn rows into Track objects, timeline items, subtrack id lists, or KML-style coordinate,
 * placemark and LineString strings.
 */
package com.syrivan.skitudelibrary.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Timeline.TimelineItem;
import com.syrivan.skitudelibrary.TrackingTypes.Point;
import com.syrivan.skitudelibrary.TrackingTypes.Track;
import com.syrivan.skitudelibrary.Utils.NotificationCenter;
import com.syrivan.skitudelibrary.Utils.UploadQueue;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Works as a singleton. The constructor is private and getInstance builds the one instance on its
 * first call. All callers therefore share myDataBase, and the synchronized methods serialize their
 * access on the same monitor.
 */
public class DataBaseHelperBratadexTracking extends SQLiteOpenHelper
{
    private final String TAG = "TRACKING_DB";
    /**
     * Holds the folder of the database file, with a trailing slash. The constructor fills it
     * before checkDataBase and copyDataBase join it with DB_NAME, so it is empty until the first
     * instance exists.
     */
    private static String DB_PATH = "";
    /**
     * Serves both as the asset file name and as the on-disk database name, so the copied asset
     * lands exactly where SQLiteOpenHelper opens its file.
     */
    private static String DB_NAME = "bratadex_tracking";
    private static String DB_FOLDER = "";
    private static String DB_NAME_COPY = "temp_bratadex_tracking";

    /**
     * Holds the shared open connection. It is null before the first open and after close, and in
     * both cases getMyDataBase opens it again.
     */
    private SQLiteDatabase myDataBase;
    private static DataBaseHelperBratadexTracking bratadexTrackingInstance;

    /**
     * SQLiteOpenHelper compares this value with the user_version stored in the file when it opens
     * it. A lower stored version runs onUpgrade from that version, so raising this number needs a
     * matching step there.
     */
    private static final int DATABASE_VERSION = 11;

    private DataBaseHelperBratadexTracking(Context context)
    {
        super(context, DB_NAME, null, DATABASE_VERSION);

        //The Android's default system path of your application database.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

        Log.i(TAG, "constructor");

        // The existence check uses the DB_PATH value set just above. An existing file is opened as
        // it is, which can run onUpgrade. A missing file is first seeded from the bundled asset.
        if (checkDataBase())
        {
            //Open database
            this.openDataBase();
        }
        else
        {
            //Create database
            this.createDataBase(context);
        }

    }

    /**
     * Return the only instance of the class
     *
     * @return instance
     */
    public synchronized static DataBaseHelperBratadexTracking getInstance(Context context)
    {
        Log.i("TRACKING_DB", "getInstance");
        if (bratadexTrackingInstance == null)
        {
            // Keeps the application context rather than the caller's, so the long-lived singleton
            // does not hold on to an Activity.
            bratadexTrackingInstance = new DataBaseHelperBratadexTracking(context.getApplicationContext());

        }

        return bratadexTrackingInstance;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    private synchronized void createDataBase(Context context)
    {
        Log.i(TAG, "createDataBase");

        // The order differs by platform level. Below P, getWritableDatabase first creates the
        // folder and an empty file, and the asset bytes then overwrite that file. From P on, the
        // asset is copied first, and the helper then opens the copied file, running onUpgrade if
        // its stored version is below 11. An IOException from the copy is only printed.
        try
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            {
                openDataBase();
                copyDataBase(context);
            }
            else
            {
                copyDataBase(context);
                openDataBase();
            }


        } catch (IOException e)
        {

            e.printStackTrace();

        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase()
    {

        Log.i(TAG, "checkDataBase");
        // Only checks that a file exists at the path. Its content and version are left to
        // SQLiteOpenHelper when it opens the file.
        boolean res = (new File(DB_PATH + DB_NAME)).exists();

        return res;

    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     */
    private synchronized void copyDataBase(Context context) throws IOException
    {
        Log.i(TAG, "copyDataBase");

        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DB_NAME);

        //Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        Log.i(TAG, "Copying the tracking database to " + outFileName);
        // Copies in 1024-byte chunks. read returns -1 at end of stream, which ends the loop.
        // FileOutputStream truncates any file already at the target, so the asset replaces it
        // completely.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0)
        {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Opens the database
     */
    public synchronized void openDataBase()
    {
        Log.i(TAG, "openDataBase");

        try
        {
            //Open the database
            String myPath = DB_PATH + DB_NAME;
            // getWritableDatabase opens or creates the file. On a version mismatch it runs
            // onUpgrade before returning, so upgrades happen inside this call.
            myDataBase = this.getWritableDatabase();

            // Write-ahead logging is turned off only on API level 28 exactly; every other level
            // keeps the platform's default journal mode.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P)
            {
                myDataBase.disableWriteAheadLogging();
            }

        }
        catch(SQLException e)
        {

            e.printStackTrace();
            // If the writable open throws SQLException, the helper falls back to
            // getReadableDatabase, which may hand back a read-only connection.
            myDataBase = this.getReadableDatabase();

        }

    }

    public synchronized SQLiteDatabase getMyDataBase()
    {
        // Reopens the connection when close() has cleared the field, so a data call made after
        // close still gets a connection.
        if(myDataBase != null)
        {
            return myDataBase;
        }
        else
        {
            openDataBase();
            return myDataBase;
        }

    }

    /**
     * Closes the shared connection and clears the field before the base class closes its own. The
     * next data call then reopens the connection through getMyDataBase.
     */
    @Override
    public synchronized void close()
    {
        Log.i(TAG, "close");
        if(myDataBase != null)
        {
            myDataBase.close();
            myDataBase = null;
        }
        super.close();
    }

    /**
     * Nothing is created here because the schema comes with the copied asset file.
     * SQLiteOpenHelper calls this only when the file's stored version is 0.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Log.i(TAG, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int previousVersion, int newVersion)
    {
        Log.i("TRACKER_VERSION", "onUpgrade (bratadex tracking): The db needs upgrading. The current version is " + previousVersion + ". It will be upgraded to " + newVersion);

        Log.i("TRACKER_VERSION", "CURRENT: " + previousVersion);

        // The steps run as a cascade: each block moves previousVersion one step forward, so the
        // next block runs in the same call. For example, a file at version 8 runs the points
        // statements for 8 to 9, then adds timestamp and status to tracks, then adds annotation
        // and privacity. It reaches version 11 without leaving onUpgrade.
        if(previousVersion == 1)
        {
            Log.i("TRACKER_VERSION", "CURRENT VERSION 1");
            // The statement arrays are defined on the Point and Track contract classes. Each
            // string is run in array order with execSQL.
            for (String statement : Point.Points.UPGRADE_STATEMENT_1_TO_2) {
                db.execSQL(statement);
            }

            previousVersion = 2;
        }

        if(previousVersion == 2)
        {
            Log.i("TRACKER_VERSION", "CURRENT VERSION 2");
            for (String statement : Track.Tracks.UPGRADE_STATEMENT_2_TO_3) {
                db.execSQL(statement);
            }


            Log.i("TRACKER_VERSION", "UPGRADING DATABASE TRACKING");

            previousVersion = 3;
        }

        if(previousVersion == 3)
        {
            Log.i("TRACKER_VERSION", "CURRENT VERSION 3");
            for (String statement : Track.Tracks.UPGRADE_STATEMENT_3_TO_4) {
                db.execSQL(statement);
            }


            Log.i("TRACKER_VERSION", "UPGRADING DATABASE TRACKING");

            previousVersion = 4;
        }

        if(previousVersion == 4)
        {
            Log.i("TRACKER_VERSION", "CURRENT VERSION 4");
            for (String statement : Track.Tracks.UPGRADE_STATEMENT_4_TO_5)
            {
                db.execSQL(statement);
            }

            Log.i("TRACKER_VERSION", "UPGRADING DATABASE TRACKING");

            previousVersion = 5;
        }

        if(previousVersion == 5)
        {
            Log.i("TRACKER_VERSION", "CURRENT VERSION 5");
            for (String statement : Track.Tracks.UPGRADE_STATEMENT_5_TO_6)
            {
                db.execSQL(statement);
            }

            Log.i("TRACKER_VERSION", "UPGRADING DATABASE TRACKING");
            db.setVersion(11);
            previousVersion = 6;
        }

        if(previousVersion == 6)
        {
            Log.i("TRACKER_VERSION", "CURRENT VERSION 6");
            for (String statement : Track.Tracks.UPGRADE_STATEMENT_6_TO_7)
            {
                db.execSQL(statement);
            }

            Log.i("TRACKER_VERSION", "UPGRADING DATABASE TRACKING");
            db.setVersion(11);
            previousVersion = 7;
        }

        if(previousVersion == 7)
        {
            Log.i("TRACKER_VERSION", "CURRENT VERSION 7");
            for (String statement : Track.Tracks.UPGRADE_STATEMENT_7_TO_8)
            {
                db.execSQL(statement);
            }

            Log.i("TRACKER_VERSION", "UPGRADING DATABASE TRACKING");
            db.setVersion(11);
            previousVersion = 8;
        }

        if(previousVersion == 8)
        {
            Log.i("TRACKER_VERSION", "CURRENT VERSION 8");
            for (String statement : Point.Points.UPGRADE_STATEMENT_8_TO_9)
            {
                db.execSQL(statement);
            }

            Log.i("TRACKER_VERSION", "UPGRADING DATABASE TRACKING");
            db.setVersion(11);
            previousVersion = 9;
        }

        if(previousVersion == 9)
        {
            Log.i("TRACKER_VERSION", "CURRENT VERSION 10");

            // ADD COLUMN leaves existing rows with NULL in the new column.
            // analizeLocalTracksAndUpdateIfNeeded later turns a NULL status into saved.
            String sql = "ALTER TABLE tracks ADD COLUMN timestamp INTEGER;";
            db.execSQL(sql);

            sql = "ALTER TABLE tracks ADD COLUMN status TEXT;";
            db.execSQL(sql);

            db.setVersion(11);
            previousVersion = 10;
        }

        if(previousVersion == 10)
        {
            // The last step sits in a try. If annotation already exists, the error is only logged,
            // privacity is not attempted, and opening continues. SQLiteOpenHelper records the new
            // version once onUpgrade returns normally.
            try
            {
                Log.i("TRACKER_VERSION", "CURRENT VERSION 11");

                String sql = "ALTER TABLE tracks ADD COLUMN annotation TEXT";
                db.execSQL(sql);

                sql = "ALTER TABLE tracks ADD COLUMN privacity INTEGER";
                db.execSQL(sql);

                db.setVersion(11);
            }
            catch (Exception e)
            {
                Log.i("Track cv = 10 err: ", e.getMessage());
            }
        }
    }

    //check if table from db exists on current one
    private synchronized boolean existTableInBratadexTrackingDatabase(String query)
    {
        Log.i("TRACKING_DB", "existTableInBratadexTrackingDatabase");
        boolean res = false;

        // The table name is pasted into the SQL text, so callers pass literal table names only.
        String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name='" + query + "'";

        SQLiteDatabase db = this.getMyDataBase();

        try
        {
            // The read runs inside a transaction. The inner finally closes the cursor and marks
            // the transaction successful even when counting throws. The outer finally ends the
            // transaction, so any error leaves the result false.
            db.beginTransaction();

            Cursor cur = db.rawQuery(sql, null);
            try
            {
                if (cur.getCount() > 0)
                {
                    res = true;
                }
            }
            finally
            {
                if (cur != null && !cur.isClosed())
                {
                    cur.close();
                }

                db.setTransactionSuccessful();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (db.inTransaction())
            {
                db.endTransaction();
            }
        }

        return res;
    }

    //create a Track object and update table tracking
    public synchronized Track createTrackInDB(Context context, String trackId)
    {
        SharedPreferences sp = SharedPreferencesHelper.getInstance(context).getSP();

        Track track = new Track();

        SQLiteDatabase db = this.getMyDataBase();

        try
        {
            // The row stores the start time three ways: a date string and a time string in the
            // default locale and time zone, and Unix time in seconds. For example, 1234567 ms
            // becomes 1234.
            long timestamp = System.currentTimeMillis();
            long unixTime = timestamp/1000;
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String strDate = sdfDate.format(new Date(timestamp));
            String strTime = sdfTime.format(new Date(timestamp));

            ContentValues cv = new ContentValues();
            cv.put("name", track.getName());
            cv.put("time", strTime);
            cv.put("date", strDate);

            // The track is stored with the resort id that is current when recording starts.
            // saveCurrentTrack later overwrites it with the id current at save time.
            int resortId = Globalvariables.getIdResort();
                // Set resort association
            cv.put("resort_id", resortId);
                // Set timestamp
            Log.i("Upload", "timestamp: " + unixTime);
            cv.put("timestamp", unixTime);
                // Save track status
            cv.put("status", "unsaved");
                // Associate the challenge, if any
            if (!trackId.isEmpty())
            {
                // A non-empty trackId is read as a challenge id. The value 0 leaves challenge_id
                // unset. A non-numeric string throws NumberFormatException, which the catch below
                // prints, so no row is inserted and the returned Track gets no database id.
                int totalTrackId = Integer.parseInt(trackId);

                if (totalTrackId != 0)
                {
                    cv.put("challenge_id", totalTrackId);
                }
            }

            // Save as winter or summer mode activity
            if (sp.getString("userLastActivity","").isEmpty())
            {
                // This rule applies only when no last activity is stored. The winter season, which
                // is also the default when seasonMode is missing, gives ski; any other season
                // gives walking.
                String season = sp.getString("seasonMode", "winter");
                if (season.equals("winter"))
                {

                    cv.put("type", "ski");
                }
                else
                {
                    cv.put("type", "walking");
                }

            }
            else
            {
                // A stored last activity takes precedence over the season rule and is copied into
                // type unchanged.
                cv.put("type", sp.getString("userLastActivity",""));
            }


            // insert returns the new row id, or -1 if the insert failed. That value becomes the
            // track's id for every later update, upload and delete.
            long trackIdDB = db.insert("tracks", null, cv);
            track.setTrackId(trackIdDB);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return track;
    }

    // Cleans up local tracks: untyped tracks get tagged as untagged, duplicated urls are cleared
    // and every track is marked as saved
    public synchronized void analizeLocalTracksAndUpdateIfNeeded(Context context)
    {
        Log.i(TAG, "analizeLocalTracksAndUpdateIfNeeded");

        // TYPES
        if(existTableInBratadexTrackingDatabase("tracks"))
        {
            // These updates run only when a tracks table exists, so a database without one is left
            // untouched. Each of the three updates has its own transaction, so a failure in one
            // does not roll back the others.
            SQLiteDatabase db = this.getMyDataBase();

            try
            {
                db.beginTransaction();

                // Every row whose type is NULL gets the label untagged, so later reads of type see
                // a value.
                db.execSQL("UPDATE tracks SET type = 'untagged' WHERE type IS NULL");

                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (db.inTransaction())
                {
                    db.endTransaction();
                }
            }

            // tracks with same URL get their url cleared
            try
            {
                db.beginTransaction();

                // Every row that shares a non-NULL url with another row loses it. For example, two
                // rows with url u and one row with url v leave the two u rows NULL and keep v.
                // Unique urls are not touched by this step.
                String query = "UPDATE tracks SET url = NULL WHERE url in (select url from tracks  where url is not NULL group by url having count(*) > 1)";

                db.execSQL(query);

                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (db.inTransaction())
                {
                    db.endTransaction();
                }
            }

            //analize status
            try
            {
                db.beginTransaction();

                // Runs after the duplicate step. It marks every row whose status is not saved as
                // saved and clears its url; rows already saved keep their url. The IS NULL clause
                // is needed because NULL <> 'saved' is not true in SQL, so rows with no status
                // would otherwise be skipped.
                String query = "update tracks set status = 'saved', url = NULL where (status <> 'saved' or status is null)";

                db.execSQL(query);

                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (db.inTransaction())
                {
                    db.endTransaction();
                }
            }

        }
    }

    public synchronized void updateTrackUrl(String trackId, String urlResponse)
    {
        SQLiteDatabase db = this.getMyDataBase();

        try
        {
            db.beginTransaction();

            // QueryHelper builds the statement text from the id and the server response; this
            // method only runs it inside a transaction.
            String queryUrl = QueryHelper.UpdateUrlTrackWithId(trackId,urlResponse);

            db.execSQL(queryUrl);

            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (db.inTransaction())
            {
                db.endTransaction();
            }
        }
    }

    //update track in timeline
    public synchronized void updateTrackDBData(Track track, long duration)
    {
        // Overwrites the statistic columns of the row whose _id equals the track's id. Name,
        // status, url and type keep their current values.
        SQLiteDatabase db = this.getMyDataBase();

        try
        {
            ContentValues data = new ContentValues();
            data.put("duration", duration);
            data.put("max_speed", track.getMax_speed());
            data.put("mean_speed", track.getMean_speed());
            data.put("distance", track.getDistance());
            data.put("distance_neg", track.getDistance_neg());
            data.put("distance_pos", track.getDistance_pos());
            data.put("height_diff_pos", track.getHeight_diff_pos());
            data.put("height_diff_neg", track.getHeight_diff_neg());
            data.put("height_diff", track.getHeight_diff());
            data.put("duration", track.getDuration());
            data.put("max_height", track.getMax_height());
            data.put("min_height", track.getMin_height());
            data.put("mean_incline_descend", track.getMean_incline_descend());
            data.put("mean_incline_ascend", track.getMean_incline_ascend());
            data.put("num_drops_ascend", track.getNum_drops_ascend());
            data.put("num_drops_descend", track.getNum_drops_descend());

            String strFilter = "_id = ?";
            String[] arrParams = new String[]{Long.toString(track.getTrackId())};

            db.beginTransaction();
            // Matches the row on _id through a bound parameter. If no row matches, nothing changes
            // and no error is raised.
            db.update("tracks", data, strFilter, arrParams);

            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (db.inTransaction())
            {
                db.endTransaction();
            }
        }
    }

    public synchronized void finishOrUpdateTrackData(Track track, int pointsCount, long duration, boolean needToEnrichTag, Context context, String trackType)
    {
        SQLiteDatabase db = this.getMyDataBase();

        // A track with no recorded points is removed together with its subtracks and points
        // instead of being finished.
        if(pointsCount < 1)
        {
            deleteCurrentTrack(track.getTrackId());
        }
        else
        {
            try
            {
                db.beginTransaction();

                ContentValues data = new ContentValues();
                String name;
                // With needToEnrichTag, the name is the stored challenge title (empty if there is
                // none), and a missing trackType defaults to walking in summer and randonnee
                // otherwise. Without it, the name is the current moment formatted as
                // day-month-year hours:minutes:seconds, and the type column keeps its value.
                if(needToEnrichTag)
                {
                    name = SharedPreferencesHelper.getInstance(context).getString("challengeTitle","");

                    if ((trackType == null) || trackType.isEmpty())
                    {
                        if(SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("summer"))
                        {
                            trackType = "walking";
                        }
                        else
                        {
                            trackType = "randonnee";
                        }
                    }

                    data.put("type", trackType);
                }
                else
                {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    name = sdf.format(new Date(System.currentTimeMillis())).trim();//as default use the current date and time
                }

                data.put("name", name);
                data.put("duration", duration);
                data.put("description", "Description");
                data.put("max_speed", track.getMax_speed());
                data.put("mean_speed", track.getMean_speed());
                data.put("distance", track.getDistance());
                data.put("distance_neg", track.getDistance_neg());
                data.put("distance_pos", track.getDistance_pos());
                data.put("height_diff_pos", track.getHeight_diff_pos());
                data.put("height_diff_neg", track.getHeight_diff_neg());
                data.put("height_diff", track.getHeight_diff());
                data.put("duration", track.getDuration());
                data.put("max_height", track.getMax_height());
                data.put("min_height", track.getMin_height());
                data.put("url", track.getUrl());
                data.put("sync", 1);
                data.put("mean_incline_descend", track.getMean_incline_descend());
                data.put("mean_incline_ascend", track.getMean_incline_ascend());
                data.put("num_drops_ascend", track.getNum_drops_ascend());
                data.put("num_drops_descend", track.getNum_drops_descend());

                String strFilter = "_id = ?";
                String[] arrParams = new String[]{Long.toString(track.getTrackId())};
                Log.i("trackingService", "APUUUUUUUNT DE FER L'INSERT!!!!");
                // The transaction ends before the upload below, which opens its own.
                db.update("tracks", data, strFilter, arrParams);
                db.setTransactionSuccessful();
                db.endTransaction();


                // The upload starts right away only in the enriched case. The filter selects just
                // this row by _id, so uploadTracks reads back the values written above.
                if (needToEnrichTag) {
                    String idTrack = "WHERE _id = " + track.getTrackId();
                    uploadTracks(context, idTrack);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // If anything threw before the explicit endTransaction, the transaction is still
                // open here. It is ended without being marked successful, so the update is rolled
                // back.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }

        }
    }

    public boolean columnExists(String table, String col)
    {
        Cursor mCursor = this.getMyDataBase().rawQuery("PRAGMA table_info(" + table + ")",null);
        if (mCursor!=null)
        {
            while(mCursor.moveToNext())
            {
                String name = mCursor.getString(mCursor.getColumnIndex("name"));
                if (col.equalsIgnoreCase( name ))
                    return true;
            }
        }
        return false;
    }

    public synchronized void saveCurrentTrack(Context context, long trackId, String trackName, String trackType, String privacity, String annotation)
    {
        SQLiteDatabase db = this.getMyDataBase();

        // sqlEscapeString wraps the text in single quotes and doubles any quote inside it. A name
        // like it's therefore becomes 'it''s' and can be pasted into the statement.
        String name = DatabaseUtils.sqlEscapeString(trackName);
        String desc = DatabaseUtils.sqlEscapeString(annotation);

        // The transaction begins before the try, so the finally always has one to end.
        db.beginTransaction();

        try
        {
            String sql0 = "UPDATE tracks" +
                    " SET name=" + name + ", "
                            + "annotation = " + desc + ", "
                            + "privacity = ?" + " ,"
                            + "resort_id=" + Globalvariables.getIdResort() + ", "
                            + "status = 'saved'" + ", "
                            + "type=?" +
                    " WHERE _id=" + trackId;

            // The two bound values fill the ? placeholders in order: privacity first, then type.
            // The same update also writes the current resort id and sets status to saved.
            db.execSQL(sql0, new Object[]{privacity, trackType});
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.i("Upload", "Exception " + e);

        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        // The notification and the upload run even if the update failed, because the catch above
        // only logs.
        NotificationCenter.defaultCenter().postNotification(NotificationCenter.NOTIFICATION_TRACK_SAVED_LOCAL, null);

        // We upload right away by its track_id
        String idTrack = "WHERE _id = " + trackId;

        // The upload reads the row back, so it sends the name, annotation and privacity written
        // just above.
        uploadTracks(context, idTrack);
    }

    /**
     * Deletes only the tracks row; its subtracks and points stay, unlike in deleteCurrentTrack.
     * There is no catch, so a SQL error reaches the caller after the finally has rolled the
     * transaction back.
     */
    public synchronized void deleteOfflineTrack(long trackId)
    {
        SQLiteDatabase db = this.getMyDataBase();

        db.beginTransaction();

        try
        {
            String sql0 = "DELETE FROM tracks"
                    + " WHERE _id=" + trackId;

            db.execSQL(sql0);

            db.setTransactionSuccessful();

        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Removes the track row, then its subtracks and points, matched on their track column. The
     * three deletes run outside a transaction, so each commits on its own, and an error midway
     * leaves the earlier deletes done.
     */
    public synchronized void deleteCurrentTrack(long trackId)
    {
        SQLiteDatabase db = this.getMyDataBase();

        String strFilter = "_id" + " = ?";
        String[] args = { Long.toString(trackId)};

        db.delete("tracks", strFilter, args);

        String strFilterSubtracks = "track = ?";
        String[] args2 = { Long.toString(trackId)};
        db.delete("subtracks", strFilterSubtracks, args2);

        String strFilterPoints = "track = ?";
        String[] args3 = { Long.toString(trackId)};
        db.delete("points", strFilterPoints, args3);

    }

    // Queues for upload every track matching the given filter clause
    public synchronized void uploadTracks(Context context, String idFilter)
    {
        // idFilter is appended to the SELECT as raw SQL. Callers pass a full clause such as WHERE
        // _id = 5, or an empty string to queue every track.
        SQLiteDatabase db = this.getMyDataBase();

        // Upload tracks

        try
        {
            db.beginTransaction();

            Cursor c = db.rawQuery("SELECT * FROM tracks " + idFilter, null);

            if (c.getCount() > 0)
            {
                c.moveToFirst();
                String timestamp = "";
                String name = "";
                String time = "";
                String date = "";
                String description = "";
                String duration = "";
                String max_speed = "";
                String mean_speed = "";
                String distance = "";
                String distance_pos = "";
                String distance_neg = "";
                String height_diff_pos = "";
                String height_diff_neg = "";
                String height_diff = "";
                String max_height = "";
                String min_height = "";
                String mean_incline_ascend = "";
                String mean_incline_descend = "";
                String num_drops_ascend = "";
                String num_drops_descend = "";
                String resort_id = "";
                String typeTrack = "";
                String id = "";
                String privacity = "";
                String challenge_id = "";
                String annotation= "";

                while (!c.isAfterLast())
                {
                    // timestamp and challenge_id are read only when the cursor has those columns.
                    // When a column is missing, its value stays empty and is left out of the map.
                    if (c.getColumnIndex("timestamp") != -1)
                    {
                        timestamp = c.getString(c.getColumnIndex("timestamp"));
                    }

                    if(c.getColumnIndex("challenge_id") != -1)
                        challenge_id = c.getString(c.getColumnIndex("challenge_id"));

                    id = c.getString(c.getColumnIndex("_id"));
                    // key_id keeps this row's _id as the queue key for the operation added at the
                    // end of the row.
                    String key_id = id;
                    name = c.getString(c.getColumnIndex("name"));
                    privacity = c.getString(c.getColumnIndex("privacity"));
                    annotation = c.getString(c.getColumnIndex("annotation"));
                    time = c.getString(c.getColumnIndex("time"));
                    date = c.getString(c.getColumnIndex("date"));
                    duration = c.getString(c.getColumnIndex("duration"));
                    resort_id = c.getString(c.getColumnIndex("resort_id"));
                    distance = c.getString(c.getColumnIndex("distance"));
                    max_speed = c.getString(c.getColumnIndex("max_speed"));
                    mean_speed = c.getString(c.getColumnIndex("mean_speed"));
                    height_diff = c.getString(c.getColumnIndex("height_diff"));
                    description = c.getString(c.getColumnIndex("description"));
                    typeTrack = c.getString(c.getColumnIndex("type"));
                    height_diff_pos = c.getString(c.getColumnIndex("height_diff_pos"));
                    height_diff_neg = c.getString(c.getColumnIndex("height_diff_neg"));
                    distance_pos = c.getString(c.getColumnIndex("distance_pos"));
                    distance_neg = c.getString(c.getColumnIndex("distance_neg"));
                    num_drops_ascend = c.getString(c.getColumnIndex("num_drops_ascend"));
                    num_drops_descend = c.getString(c.getColumnIndex("num_drops_descend"));
                    mean_incline_ascend = c.getString(c.getColumnIndex("mean_incline_ascend"));
                    mean_incline_descend = c.getString(c.getColumnIndex("mean_incline_descend"));
                    max_height = c.getString(c.getColumnIndex("max_height"));
                    min_height = c.getString(c.getColumnIndex("min_height"));

                    // The gender preference is compared with the second entry of the Gender_values
                    // array. A match sends female, any other non-empty value sends male, and an
                    // empty preference leaves gender out of the request.
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                    String actualSetting = pref.getString(ProfileHelper.GENDER_PREF, "");
                    String actualSettingConverted = "";

                    if (!actualSetting.isEmpty())
                    {
                        if (actualSetting.equals(context.getResources().getStringArray(R.array.Gender_values)[1]))
                        {
                            actualSettingConverted = "female";
                        }
                        else
                        {
                            actualSettingConverted = "male";
                        }
                    }

                    // A track with no stored resort falls back to the resort id current at upload
                    // time.
                    if(resort_id == null || resort_id.isEmpty())
                    {
                        resort_id = String.valueOf(Globalvariables.getIdResort());
                    }

                    // Column values are passed as strings, and getString gives null for NULL
                    // columns, which HashMap accepts. The request's name field is filled from the
                    // annotation column.
                    HashMap<String, String> data = new HashMap<>();
                        if ((timestamp != null) && !timestamp.isEmpty()) {
                            data.put("app_timestamp", timestamp);
                        }
                        data.put("name", annotation);
                        data.put("time", time);
                        data.put("date", date);
                        data.put("privacity", privacity);
                        data.put("description", description);
                        data.put("duration", duration);
                        data.put("resort_id", resort_id);
                        data.put("distance", distance);
                        data.put("max_speed", max_speed);
                        data.put("mean_speed", mean_speed);
                        data.put("height_diff", height_diff);
                        data.put("type", typeTrack);
                        data.put("height_diff_pos", height_diff_pos);
                        data.put("height_diff_neg", height_diff_neg);
                        data.put("distance_pos", distance_pos);
                        data.put("distance_neg", distance_neg);
                        data.put("num_drops_ascend", num_drops_ascend);
                        data.put("num_drops_descend", num_drops_descend);
                        data.put("mean_incline_ascend", mean_incline_ascend);
                        data.put("mean_incline_descend",  mean_incline_descend);
                        data.put("max_height", max_height);
                        data.put("min_height", min_height);

                        if ((challenge_id != null) && !challenge_id.isEmpty())
                        {
                           data.put("challenge_id", challenge_id);
                        }

                        if (!actualSettingConverted.isEmpty())
                        {
                            data.put("gender", actualSettingConverted);
                        }

                        data.put("responsetype", "json");

                        // Each row becomes one queue operation of kind track, keyed by its local
                        // _id.
                        UploadQueue.getInstance().addOperation(context, "track", data, key_id);

                    c.moveToNext();
                }
            }

            // If reading a row throws, the catch below logs it, and operations already queued for
            // earlier rows stay queued.
            c.close();

            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.i("Upload", "Exception: " + e);
        }
        finally
        {
            if (db.inTransaction())
            {
                db.endTransaction();
            }
        }
    }

    //get the tracks not upload yet to the timeline
    public synchronized ArrayList<TimelineItem> getNotSynchroTracks(Context context, String userName)
    {
        Log.i(TAG, "getNotSynchroTracks");
        // The query text comes from QueryHelper. The loop reads _id, name, date, duration, type,
        // timestamp, distance, height_diff_pos, height_diff_neg and status from each row, so the
        // query must select all of these.
        String query = QueryHelper.getNotSynchroTracks();

        ArrayList<TimelineItem> items = new ArrayList<TimelineItem>();

        SQLiteDatabase db = this.getMyDataBase();

        try
        {
            db.beginTransaction();
            Cursor c = db.rawQuery(query, null);

            try
            {
                // The query decides which rows reach the loop; the status check inside the loop
                // filters them further.
                if (c.getCount() > 0)
                {
                    c.moveToFirst();

                    do {
                        TimelineItem item = new TimelineItem();
                        item.setUserName(userName);
                        item.setId(c.getInt(c.getColumnIndex("_id")));
                        item.setType("track");
                        item.setActivityName(c.getString(c.getColumnIndex("name")));
                        item.setDate(c.getString(c.getColumnIndex("date")));
                        // DateAndTimeHelper.getMediumTime formats the duration column. The
                        // timestamp column holds seconds, which are read here as an int.
                        item.setTime(DateAndTimeHelper.getMediumTime(c.getLong(c.getColumnIndex("duration"))));
                        item.setLayout("");
                        item.setTrackType(c.getString(c.getColumnIndex("type")));
                        item.setIsLocal(true);
                        item.setTimestamp(c.getInt(c.getColumnIndex("timestamp")));
                        item.setActivityThumbnail("");
                        item.setTrackUrl("");

                        // Distance is read as an int, so any fractional part of the stored value
                        // is dropped before Utils.distanceWork converts it.
                        int meters = c.getInt(c.getColumnIndex("distance"));

                        // The distance is shown in the user's unit system, as for uploaded tracks.
                        item.setDistance(Utils.distanceWork(context, meters));

                        // Climb is shown with a meter suffix, while drop is passed as the raw
                        // column string.
                        item.setClimb(c.getString(c.getColumnIndex("height_diff_pos")) + " m");
                        item.setDrop(c.getString(c.getColumnIndex("height_diff_neg")));

                        item.setLayoutVisivility(0);

                        // An item is built for every row, but only rows whose status is saved are
                        // added to the result.
                        if(c.getString(c.getColumnIndex("status")).equals("saved"))
                        {
                            items.add(item);
                        }
                    }
                    while (c.moveToNext());
                }
            }
            finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }

            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (db.inTransaction())
            {
                db.endTransaction();
            }
        }

        return items;
    }

    //subtracks
    public synchronized long saveSubtrack(long currentTrackId)
    {
        long subtrackId = 0;

        // A negative parent id is rejected before the database is touched; 0 is allowed.
        if (currentTrackId < 0)
            throw new IllegalArgumentException("Track and segments may not the less then 0.");

        SQLiteDatabase db = this.getMyDataBase();

        ContentValues cv = new ContentValues();
        cv.put("track", currentTrackId);
        // Returns the new subtrack's row id, or -1 if the insert failed.
        subtrackId = db.insert("subtracks", null, cv);

        return subtrackId;
    }

    public synchronized void subtrackIsAscend(int isAscend, long currentSubtrackId)
    {

        SQLiteDatabase db = this.getMyDataBase();

        try
        {
            db.beginTransaction();

            // QueryHelper builds the update for the given subtrack and ascend flag; this method
            // runs it inside a transaction.
            db.execSQL(QueryHelper.MakeSubtrackAscendQuery(isAscend, currentSubtrackId));

            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (db.inTransaction())
            {
                db.endTransaction();
            }
        }

    }

    //arraylist with subtracks
    public synchronized ArrayList<Integer> getSubtracksIdsFromTrack(String trackId, String query)
    {
        SQLiteDatabase db = this.getMyDataBase();

        ArrayList<Integer> subtracksIds = new ArrayList<>();

        try
        {
            // The caller's query must select an _id column. Each row's _id is collected in result
            // order.
            Cursor c = db.rawQuery(query, null);

            if (c.getCount() > 0)
            {
                c.moveToFirst();

                do {
                    subtracksIds.add(c.getInt(c.getColumnIndex("_id")));
                }
                while (c.moveToNext());
            }

            c.close();
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (db.inTransaction())
            {
                db.endTransaction();
            }
        }

        return subtracksIds;
    }

    //cursor with points
    public synchronized Cursor getPointsFromTrack(String query)
    {
        // The cursor is returned open, and the caller owns it and has to close it.
        SQLiteDatabase db = this.getMyDataBase();

        Cursor c = db.rawQuery(query, null);

        return c;
    }

    //track
    public synchronized Track getTrack(String query)
    {
        SQLiteDatabase db = this.getMyDataBase();

        Track track = new Track();

        try
        {
            db.beginTransaction();

            Cursor c = db.rawQuery(query, null);

            // Only the first row is read. An empty result returns a Track with its default field
            // values.
            if (c.getCount() > 0)
            {
                c.moveToFirst();

                // Distances, speeds and height_diff are read as float, while the other height and
                // incline columns are read as double, matching the types of the Track setters.
                track.setName(c.getString(c.getColumnIndex("name")));
                track.setDate(c.getString(c.getColumnIndex("date")));
                track.setDuration(c.getLong(c.getColumnIndex("duration")));
                track.setDistance(c.getFloat(c.getColumnIndex("distance")));
                track.setMax_speed(c.getFloat(c.getColumnIndex("max_speed")));
                track.setMean_speed(c.getFloat(c.getColumnIndex("mean_speed")));
                track.setHeight_diff(c.getFloat(c.getColumnIndex("height_diff")));
                track.setHeight_diff_pos(c.getDouble(c.getColumnIndex("height_diff_pos")));
                track.setHeight_diff_neg(c.getDouble(c.getColumnIndex("height_diff_neg")));
                track.setMean_incline_ascend(c.getDouble(c.getColumnIndex("mean_incline_ascend")));
                track.setMean_incline_descend(c.getDouble(c.getColumnIndex("mean_incline_descend")));
                track.setDistance_pos(c.getFloat(c.getColumnIndex("distance_pos")));
                track.setDistance_neg(c.getFloat(c.getColumnIndex("distance_neg")));
                track.setDescription(c.getString(c.getColumnIndex("description")));
                track.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));

            }

            c.close();

            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (db.inTransaction())
            {
                db.endTransaction();
            }
        }

        return track;
    }

    //get gps coordinates
    public synchronized ArrayList<String> getCoordinatesAndPlacemarkFromDb(String trackId)
    {
        SQLiteDatabase db = this.getMyDataBase();

        StringBuilder line = new StringBuilder();
        StringBuilder LineCoordinate = new StringBuilder();
        StringBuilder coordinatesBuilder = new StringBuilder();
        StringBuilder placemarkBuilder = new StringBuilder();
        StringBuilder linestringBuilder = new StringBuilder();

        try
        {
            db.beginTransaction();

            // The QueryHelper query must return lat, lng, altitude, speed, pause and time for each
            // point, in the order the points are drawn.
            Cursor c = db.rawQuery(QueryHelper.getCoordinatesFromPointQuery(trackId), null);

            if (c.getCount() > 0)
            {
                // On a fresh cursor, moveToNext moves to the first row, so this loop visits every
                // row without skipping one.
                while(c.moveToNext())
                {
                    double lat = c.getDouble(c.getColumnIndex("lat"));
                    double lon = c.getDouble(c.getColumnIndex("lng"));
                    int alt = c.getInt(c.getColumnIndex("altitude"));
                    String speed =  c.getString(c.getColumnIndex("speed"));
                    int pauseInt =  c.getInt(c.getColumnIndex("pause"));

                    String pause = "";

                    if(speed == null)
                        speed = "0";

                    long time = 0;

                    try {
                        // The value is divided by 1000, so 5000 becomes 5. If reading it throws,
                        // it stays 0.
                        time = c.getLong(c.getColumnIndex("time")) / 1000;
                    }
                    catch (Exception e)
                    {

                    }

                    if(pauseInt == 1)
                        pause = "<pause>1</pause>";

                    // The line builder is cleared and reused for each point. Coordinates are
                    // written longitude first, as KML expects, with a trailing space as separator:
                    // lat 42.5, lon 1.5, alt 2000 gives "1.5,42.5,2000 ".
                    line.delete(0, line.length());
                    line.append(lon);
                    line.append(",");
                    line.append(lat);
                    line.append(",");
                    line.append(alt);
                    line.append(" ");
                    LineCoordinate.append(line.toString());
                    coordinatesBuilder.append(line.toString());
                    placemarkBuilder.append("<Placemark><visibility>0</visibility>");
                    placemarkBuilder.append("<TimeStamp><when>");
                    placemarkBuilder.append(time);
                    placemarkBuilder.append("</when></TimeStamp>");
                    placemarkBuilder.append("<Point><coordinates>");
                    placemarkBuilder.append(line.toString());
                    placemarkBuilder.append("</coordinates></Point>");
                    placemarkBuilder.append("<speed>");
                    placemarkBuilder.append(speed);
                    placemarkBuilder.append("</speed>");

                    placemarkBuilder.append("<inclination>");
                    // The inclination is written as 0 for every point.
                    placemarkBuilder.append(0);
                    placemarkBuilder.append("</inclination>");
                    placemarkBuilder.append(pause);
                    placemarkBuilder.append("</Placemark>");

                    // A pause point closes the current LineString, and the next segment starts
                    // after it. The last point closes the last LineString.
                    if(pauseInt == 1 || c.isLast())
                    {
                        // For example, points p1, p2 (paused), p3 and p4 give two LineStrings: p1
                        // p2 and p3 p4. The pause point ends its own segment rather than starting
                        // the next one.
                        linestringBuilder.append("<LineString><extrude>1</extrude><tessellate>1</tessellate><altitudeMode>clampToGround</altitudeMode><coordinates>");
                        linestringBuilder.append(LineCoordinate.toString());
                        linestringBuilder.append("</coordinates></LineString>");
                        LineCoordinate.delete(0, LineCoordinate.length());
                    }
                }
            }

            c.close();
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Log.i("Upload", "Exception: " + e);
        }
        finally
        {
            if (db.inTransaction())
            {
                db.endTransaction();
            }
        }

        // The list always holds three strings in this order: all coordinates, all placemarks, all
        // LineStrings. They are empty when no point is found, and hold whatever was built so far
        // if reading failed.
        ArrayList<String> list = new ArrayList<>();
        list.add(coordinatesBuilder.toString());
        list.add(placemarkBuilder.toString());
        list.add(linestringBuilder.toString());

        return list;
    }

}
