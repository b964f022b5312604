/*
 * Each incoming Location becomes a Point whose constructor runs enhance(), which checks it against
 * the last saved point and the average altitude of recent saved points, then sets uncertainPoint
 * or strips speed or altitude. Only save() feeds that history: it inserts the row and then appends
 * the point, so a point is judged against points saved before it was built. bestUncertainPoint and
 * consecutiveUncertainPoints track a streak of rejected fixes, and after three the next rejected
 * one takes the values of the most accurate fix in the streak. The nested Points and PointColumns
 * classes declare the points table.
 */
package com.syrivan.skitudelibrary.TrackingTypes;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.provider.BaseColumns;
import android.util.Log;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Location filtered against the last few saved points: doubtful fixes are marked uncertain and bad
 * speed or altitude values are dropped. The filter state is static and is cleared when a track
 * starts, so each track is judged against its own points.
 */
public class Point extends Location {
	private static final String LOG_TAG = "Point";
	/**
	 * Set by enhance() during construction and read through isUncertain(); save() does not consult
	 * it.
	 */
	protected boolean uncertainPoint = false;

	/**
	 * Most accurate point of the current uncertain streak; it and the counter are always reset
	 * together by clearUncertainPoint().
	 */
	private static Point bestUncertainPoint;
    private static int consecutiveUncertainPoints = 0;
    /**
     * Up to five most recently saved points, oldest first, shared by every Point instance.
     */
    private static LinkedList<Point> previousPoints = new LinkedList<Point>();

    //CONSTRUCTOR
    public Point(Location source) {
        // super(source) copies the fix before enhance() runs, so the checks see the source's
        // values.
        super(source);
        enhance();
    }

    //SAVE TO DATABASE
    public long save(long routeId,long segmentId,Context context, boolean pauseInserted) {
		SQLiteDatabase myDataBase=DataBaseHelperBratadexTracking.getInstance(context).getMyDataBase();
		ContentValues vals = new ContentValues();

        vals.put(Points.TIME, this.getTime());
        vals.put(Points.LATITUDE, this.getLatitude());
        vals.put(Points.LONGITUDE, this.getLongitude());
        vals.put(Points.SUBTRACK, segmentId);
        vals.put(Points.TRACK, routeId);
        vals.put(Points.SPEED, this.getSpeed());
        vals.put(Points.ACCURACY, this.getAccuracy());
        vals.put(Points.ALTITUDE, this.getAltitude());

        if (pauseInserted){
        	vals.put(Points.PAUSE, 1);
        	Log.i("Tram","Pause inserted");
        }
        else{
        	vals.put(Points.PAUSE, 0);
        }

        // insert returns the new row id, or -1 on error; either way the point is then added to the
        // filter history.
        long id = myDataBase.insert(Points.TABLE, null, vals);

        addPreviousPoint();
        return id;
	}

	public boolean isUncertain() {
        return uncertainPoint;
    }

	private void enhance() {
		// A zero latitude or longitude marks the point uncertain directly, without
		// setUncertainPoint, so it neither counts toward the streak nor becomes its best point, it
		// skips every later check, and it leaves the streak as it was.
		if (getLatitude() == 0 || getLongitude() == 0) {
            Log.w(LOG_TAG, "Punt incorrecte: la longitud o la latitud es 0");
            uncertainPoint = true;
        }

		// Accuracy is a radius in metres; above 20 the point goes through setUncertainPoint, which
		// may instead swap in the streak's best fix and accept it.
		if (!uncertainPoint && getAccuracy() > 20) {
	        Log.w(LOG_TAG,String.format("Punt amb incertesa excessiva (%d > %d)", (int)getAccuracy(), 20));
	        uncertainPoint = setUncertainPoint();
	    }

		Point lastPoint = getPreviousPoint();

        if (!uncertainPoint) {
	        // Rejects a point whose accuracy radius is larger than its distance from the last
	        // saved point, for example an accuracy of 15 m after moving only 10 m.
	        if (lastPoint != null && getAccuracy() > lastPoint.distanceTo(this)) {
	            Log.w(LOG_TAG,"El punt es pot trobar dins de la incertesa del punt anterior");

	            uncertainPoint = setUncertainPoint();
	        }
        }

        if (lastPoint != null) {
	        // The time gap is converted to fractional seconds. Points with no positive time gap
	        // get no derived speed. For example, 600 m over 9500 ms gives 600 / 9.5 ≈ 63.2 m/s.
	        long timeGap = getTime() - lastPoint.getTime();
	        float lastSpeed = timeGap > 0 ? distanceTo(lastPoint) / (timeGap / 1000f) : 0;
	        if (!uncertainPoint && lastSpeed > 60) {
	            Log.w(LOG_TAG,"La velocitat " + lastSpeed + " exedeix la permesa");

	            uncertainPoint = setUncertainPoint();
	            Log.i("UNCERTAIN","La velocitat " + lastSpeed + " exedeix la permesa");
	        }

	        // A reported speed that is too high is dropped, the point is kept
	        if (!uncertainPoint && getSpeed() > 60) {
	            Log.w(LOG_TAG,"La velocitat " + lastSpeed + " excedeix la permesa. No la tindrem en compte)");
	            removeSpeed();
	            Log.i("UNCERTAIN","La velocitat " + lastSpeed + " excedeix la permesa. No la tindrem en compte)");
	        }
        }

        // Altitude is checked only for accepted points that have one; a failing altitude is
        // removed but the point stays accepted.
        if (!uncertainPoint && hasAltitude()) {
        	if (!checkAltitude()) {
	            Log.w(LOG_TAG,"L'altura del punt es massa diferent de les altures dels punts anteriors");

	            removeAltitude();
        	}
        }

        if (!uncertainPoint) {
            clearUncertainPoint();
        }
        Log.i("UNCERTAIN","uncertainPoint:"+uncertainPoint);
    }

    /**
     * Returns the new uncertain flag. While fewer than three uncertain points are in a row, it
     * counts this one and keeps it as best if it is the first, if it has an accuracy the best
     * lacks, or if its accuracy is lower, then returns true. At three, it copies the best point's
     * fields into this one with Location.set, resets the streak and returns false. For streak
     * accuracies 30, 25 and 40, the fourth uncertain point takes the values of the 25 m fix.
     */
    private boolean setUncertainPoint() {
        if (consecutiveUncertainPoints < 3) {
            consecutiveUncertainPoints++;
            if (bestUncertainPoint == null
                    || (hasAccuracy() && !bestUncertainPoint.hasAccuracy())
                    || (getAccuracy() < bestUncertainPoint.getAccuracy())) {
                bestUncertainPoint = this;
            }
            return true;
        } else  if (bestUncertainPoint != null) {
            set(bestUncertainPoint);
            clearUncertainPoint();
            return false;
        }
        return true;
    }

    // True if the altitude is within 150 of the average altitude of the previous points
    private boolean checkAltitude() {
    	// -1 means no previous point had an altitude, and then any altitude passes. With an
    	// average of 1000, 1120 passes (difference 120) and 1200 fails (difference 200).
    	double lastAverageAltitude = getLastPointsAverageAltitude();
    	if (lastAverageAltitude != -1) {
    		if (Math.abs(lastAverageAltitude - getAltitude()) < 150) {
        		return true;
        	}
    		return false;
    	}
    	return true;
    }

    /**
     * Empties both the five-point history and the uncertain streak in one call.
     */
    public static void clearPreviousPoints() {
        previousPoints.clear();
        clearUncertainPoint();
    }

    private static void clearUncertainPoint() {
        bestUncertainPoint = null;
        consecutiveUncertainPoints = 0;
    }

    public void addPreviousPoint() {
    	previousPoints.add(this);
    	if (previousPoints.size() > 5) {
    		previousPoints.poll();
    	}
    }

    /**
     * Returns the newest saved point, or null when none has been saved since the last clear.
     */
    public static Point getPreviousPoint() {
    	if (previousPoints.size() == 0) {
    		return null;
    	}
    	return previousPoints.getLast();
    }

    /**
     * Points without altitude are left out of the average. For example, 1000, 1000 and one missing
     * gives 2000 / 2 = 1000.
     */
    private double getLastPointsAverageAltitude() {
    	int count = 0;
    	double avAltitude = 0;
    	for(Iterator iterator = previousPoints.iterator(); iterator.hasNext();) {
    		Point point = (Point) iterator.next();
    		if (point.hasAltitude()) {
    			avAltitude += point.getAltitude();
    			count++;
    		}
    	}

    	if (count > 0) {
    		return avAltitude/count;
    	}

    	return -1;
    }

	public static final class Points extends PointColumns implements BaseColumns {
        public static final String TABLE = "points";

        public static final String CREATE_STATEMENT = "CREATE TABLE "+TABLE+"( "+
                _ID + " "+_ID_TYPE+", "+
                LATITUDE +" "+ LATITUDE_TYPE+", "+
                LONGITUDE +" "+ LONGITUDE_TYPE+", "+
                TIME + " "+TIME_TYPE+", "+
                SPEED + " "+SPEED_TYPE+", "+
                TRACK + " "+TRACK_TYPE+", "+
                SUBTRACK + " "+SUBTRACK_TYPE+", "+
                ACCURACY + " "+ACCURACY_TYPE+", "+
                ALTITUDE + " "+ALTITUDE_TYPE+", "+
                BEARING + " "+BEARING_TYPE+");";

        /**
         * Each upgrade array holds ALTER TABLE ADD COLUMN statements for one schema step; SQLite
         * rejects adding a column that already exists, so each step can run only once per
         * database.
         */
        public static final String[] UPGRADE_STATEMENT_1_TO_2 = {
            "ALTER TABLE "+TABLE+" ADD COLUMN "+TRACK+" "+TRACK_TYPE+";"
        };
        
        public static final String[] UPGRADE_STATEMENT_8_TO_9 = {
            "ALTER TABLE "+TABLE+" ADD COLUMN "+PAUSE+" "+PAUSE_TYPE+";"
        };
    }

    public static class PointColumns {

        /**
         * Column names are public for queries, while the SQL type strings are package-private.
         */
        static final String _ID_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT";
        public static final String LATITUDE = "lat";
        static final String LATITUDE_TYPE = "REAL NOT NULL";
        public static final String LONGITUDE = "lng";
        static final String LONGITUDE_TYPE = "REAL NOT NULL";
        public static final String TIME = "time";
        static final String TIME_TYPE = "INTEGER";
        public static final String SUBTRACK = "subtrack";
        static final String SUBTRACK_TYPE = "INTEGER NOT NULL";
        public static final String TRACK = "track";
        static final String TRACK_TYPE = "NUMERIC";

        public static final String ACCURACY = "accuracy";
        static final String ACCURACY_TYPE = "REAL";
        public static final String ALTITUDE = "altitude";
        static final String ALTITUDE_TYPE = "REAL";
        public static final String SPEED = "speed";
        static final String SPEED_TYPE = "REAL";
        public static final String BEARING = "bearing";
        static final String BEARING_TYPE = "REAL";
        public static final String PAUSE = "pause";
        static final String PAUSE_TYPE = "INTEGER";



    }
}
