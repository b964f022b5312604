/*
 * Plain data holder for one track's name, timing, resort, distance, speed and height figures, each
 * exposed through a getter and setter pair with no checks, so any value, including null strings
 * and negative numbers, is stored as given. Nothing in the class reads or writes the database; the
 * nested Tracks and TracksColumns classes only declare the tracks table. CREATE_STATEMENT builds
 * the base columns, and each UPGRADE_STATEMENT array lists the ALTER TABLE statements for one
 * schema step.
 */
package com.syrivan.skitudelibrary.TrackingTypes;

import android.provider.BaseColumns;

public class Track {
	/**
	 * Private, unlike the other fields, so subclasses reach it only through getTrackId and
	 * setTrackId.
	 */
	private long trackId;
	/**
	 * Starts as an empty string, so getName returns non-null until setName is given null.
	 */
	protected String name="";
	protected long timestamp;
	/**
	 * date, resort_id, description and url start as null and stay null until their setters run.
	 */
	protected String date;
	protected String resort_id;
	protected long duration;
	/**
	 * Distances and speeds are float while heights and inclines are double; height_diff is float,
	 * unlike height_diff_pos and height_diff_neg.
	 */
	protected float distance;
	protected float max_speed;
	protected float mean_speed;
	protected float height_diff;
	protected String description;
	/**
	 * Initialised to 0 explicitly; Java gives the other numeric fields 0 as well, so every figure
	 * reads 0 before its setter runs.
	 */
	protected float distance_pos=0;
	protected float distance_neg=0;
	protected double height_diff_pos;
	protected double height_diff_neg;
	protected double max_height;
	protected double min_height;
	protected String url;
	protected int num_drops_ascend;
	protected int num_drops_descend;
	protected double mean_incline_ascend;
	protected double mean_incline_descend;
	protected double lastHeight;
	protected float mean_distance_ascend=0;
	protected float mean_distance_descend=0;
	protected double lastHeightDifference;

	public long getTrackId() {
		return trackId;
	}
	public void setTrackId(long trackId) {
		this.trackId = trackId;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}	
	public double getMax_height() {
		return max_height;
	}
	public void setMax_height(double max_height) {
		this.max_height = max_height;
	}
	public double getMin_height() {
		return min_height;
	}
	public void setMin_height(double min_height) {
		this.min_height = min_height;
	}
	public double getLastHeight() {
		return lastHeight;
	}
	public void setLastHeight(double lastHeight) {
		this.lastHeight = lastHeight;
	}
	public double getLastHeightDifference() {
		return lastHeightDifference;
	}
	public void setLastHeightDifference(double lastHeightDifference) {
		this.lastHeightDifference = lastHeightDifference;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getResort_id() {
		return resort_id;
	}
	public void setResort_id(String resort_id) {
		this.resort_id = resort_id;
	}
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public float getDistance_pos() {
		return distance_pos;
	}
	public void setDistance_pos(float distance_pos) {
		this.distance_pos = distance_pos;
	}
	public float getDistance_neg() {
		return distance_neg;
	}
	public void setDistance_neg(float distance_neg) {
		this.distance_neg = distance_neg;
	}
	public float getMax_speed() {
		return max_speed;
	}
	public void setMax_speed(float max_speed) {
		this.max_speed = max_speed;
	}
	public float getMean_speed() {
		return mean_speed;
	}
	public void setMean_speed(float mean_speed) {
		this.mean_speed = mean_speed;
	}
	public float getHeight_diff() {
		return height_diff;
	}
	public void setHeight_diff(float height_diff) {
		this.height_diff = height_diff;
	}
	public double getHeight_diff_pos() {
		return height_diff_pos;
	}
	public void setHeight_diff_pos(double height_diff_pos) {
		this.height_diff_pos = height_diff_pos;
	}
	public double getHeight_diff_neg() {
		return height_diff_neg;
	}
	public void setHeight_diff_neg(double height_diff_neg) {
		this.height_diff_neg = height_diff_neg;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public double getMean_incline_descend() {
		return mean_incline_descend;
	}
	public void setMean_incline_descend(double mean_incline_descend) {
		this.mean_incline_descend = mean_incline_descend;
	}
	public double getMean_incline_ascend() {
		return mean_incline_ascend;
	}
	public void setMean_incline_ascend(double mean_incline_ascend) {
		this.mean_incline_ascend = mean_incline_ascend;
	}
	public int getNum_drops_ascend() {
		return num_drops_ascend;
	}
	public void setNum_drops_ascend(int num_drops_ascend) {
		this.num_drops_ascend = num_drops_ascend;
	}
	public int getNum_drops_descend() {
		return num_drops_descend;
	}
	public void setNum_drops_descend(int num_drops_descend) {
		this.num_drops_descend = num_drops_descend;
	}
	public float getMean_distance_ascend() {
		return mean_distance_ascend;
	}
	public void setMean_distance_ascend(float mean_distance_ascend) {
		this.mean_distance_ascend = mean_distance_ascend;
	}
	public float getMean_distance_descend() {
		return mean_distance_descend;
	}
	public void setMean_distance_descend(float mean_distance_descend) {
		this.mean_distance_descend = mean_distance_descend;
	}
	
	/**
	 * BaseColumns supplies _ID, and TracksColumns supplies the other column names and their SQL
	 * types.
	 */
	public static final class Tracks extends TracksColumns implements BaseColumns {

        public static final String TABLE = "tracks";

        /**
         * Holds twelve columns from _ID to SYNC; apart from sync, the columns added by the UPGRADE
         * arrays, among them type, in_statistics, url and challenge_id, are not in this statement.
         */
        public static final String CREATE_STATEMENT = "CREATE TABLE "+TABLE+"( "+
                BaseColumns._ID + " "+_ID_TYPE+", "+
                NAME + " " + NAME_TYPE+", "+
                TIME_CREATION + " " + TIME_CREATION_TYPE+", "+
                DATE_CREATION + " " +DATE_CREATION_TYPE+", "+
                DURATION +" "+DURATION_TYPE+", "+
                RESORT +" "+RESORT_TYPE+", "+
                DISTANCE +" "+DISTANCE_TYPE+", "+
                MAX_SPEED +" "+MAX_SPEED_TYPE+", "+
                MEAN_SPEED +" "+MEAN_SPEED_TYPE+", "+
                HEIGHT_DIFF +" "+HEIGHT_DIFF_TYPE+", "+
                DESCRIPTION +" "+DESCRIPTION_TYPE+", "+
                SYNC +" "+SYNC_TYPE+");";

        /**
         * SQLite rejects ADD COLUMN for a column that already exists, so this step succeeds only
         * on a table that lacks sync.
         */
        public static final String[] UPGRADE_STATEMENT_2_TO_3 = {
            "ALTER TABLE "+TABLE+" ADD COLUMN "+SYNC+" "+SYNC_TYPE+";"
        };

        /**
         * SQLite's ALTER TABLE adds one column per statement, so a step that adds several columns
         * needs several strings.
         */
        public static final String[] UPGRADE_STATEMENT_3_TO_4 = {
        	"ALTER TABLE "+TABLE+" ADD COLUMN "+TYPE+" "+TYPE_TYPE+";",
        	"ALTER TABLE "+TABLE+" ADD COLUMN "+IN_STATISTICS+" "+IN_STATISTICS_TYPE+";"
        };
        
        public static final String[] UPGRADE_STATEMENT_4_TO_5 = {
        	"ALTER TABLE "+TABLE+" ADD COLUMN "+HEIGHT_DIFF_POS+" "+HEIGHT_DIFF_POS_TYPE+";",
        	"ALTER TABLE "+TABLE+" ADD COLUMN "+HEIGHT_DIFF_NEG+" "+HEIGHT_DIFF_NEG_TYPE+";",
        	"ALTER TABLE "+TABLE+" ADD COLUMN "+DISTANCE_POS+" "+DISTANCE_POS_TYPE+";",
        	"ALTER TABLE "+TABLE+" ADD COLUMN "+DISTANCE_NEG+" "+DISTANCE_NEG_TYPE+";",
        	"ALTER TABLE "+TABLE+" ADD COLUMN "+MAX_HEIGHT+" "+MAX_HEIGHT_TYPE+";",
        	"ALTER TABLE "+TABLE+" ADD COLUMN "+MIN_HEIGHT+" "+MIN_HEIGHT_TYPE+";"
        };
        
        /**
         * This step also alters the subtracks table by its literal name, adding an isAscend column
         * that SubTrackColumns does not declare.
         */
        public static final String[] UPGRADE_STATEMENT_5_TO_6 = {
        		"ALTER TABLE "+TABLE+" ADD COLUMN "+URL+" "+URL_TYPE+";",
        		"ALTER TABLE subtracks ADD COLUMN isAscend INTEGER;",
        };
        
        /**
         * These four columns are named by literals matching Track's field names and declared TEXT;
         * under SQLite type affinity, numbers bound to such columns are stored as text.
         */
        public static final String[] UPGRADE_STATEMENT_6_TO_7 = {
        		"ALTER TABLE "+TABLE+" ADD COLUMN num_drops_ascend TEXT;",
        		"ALTER TABLE "+TABLE+" ADD COLUMN num_drops_descend TEXT;",
        		"ALTER TABLE "+TABLE+" ADD COLUMN mean_incline_ascend TEXT;",
        		"ALTER TABLE "+TABLE+" ADD COLUMN mean_incline_descend TEXT;",

        };
        
        /**
         * Adds challenge_id, which has no matching field in Track.
         */
        public static final String[] UPGRADE_STATEMENT_7_TO_8 = {
        		"ALTER TABLE "+TABLE+" ADD COLUMN "+CHALLENGE_ID+" "+CHALLENGE_ID_TYPE+";",
        };
    }

    /**
     * Column names are public for queries, while their SQL type strings are package-private.
     */
    public static class TracksColumns  {

        static final String _ID_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT";

        public static final String NAME ="name";
        static final String NAME_TYPE = "TEXT";
        /**
         * TIME_CREATION is the column "time" and DATE_CREATION is "date", both TEXT NOT NULL, so
         * an insert must supply both.
         */
        public static final String TIME_CREATION ="time";
        static final String TIME_CREATION_TYPE = "TEXT NOT NULL";
        public static final String DATE_CREATION = "date";
        static final String DATE_CREATION_TYPE = "TEXT NOT NULL";
        public static final String DURATION = "duration";
        static final String DURATION_TYPE = "REAL";
        /**
         * resort_id is INTEGER NOT NULL, so every row needs a resort value.
         */
        public static final String RESORT = "resort_id";
        static final String RESORT_TYPE = "INTEGER NOT NULL";
        public static final String DISTANCE = "distance";
        static final String DISTANCE_TYPE = "REAL";
        public static final String HEIGHT_DIFF = "height_diff";
        static final String HEIGHT_DIFF_TYPE = "REAL";
        public static final String HEIGHT_DIFF_POS = "height_diff_pos";
        static final String HEIGHT_DIFF_POS_TYPE = "REAL";
        public static final String HEIGHT_DIFF_NEG = "height_diff_neg";
        static final String HEIGHT_DIFF_NEG_TYPE = "REAL";
        public static final String MAX_HEIGHT = "max_height";
        static final String MAX_HEIGHT_TYPE = "REAL";
        public static final String MIN_HEIGHT = "min_height";
        static final String MIN_HEIGHT_TYPE = "REAL";
        public static final String DISTANCE_POS = "distance_pos";
        static final String DISTANCE_POS_TYPE = "REAL";
        public static final String DISTANCE_NEG = "distance_neg";
        static final String DISTANCE_NEG_TYPE = "REAL";
        public static final String MAX_SPEED = "max_speed";
        static final String MAX_SPEED_TYPE = "REAL";
        public static final String MEAN_SPEED = "mean_speed";
        static final String MEAN_SPEED_TYPE = "REAL";
        public static final String DESCRIPTION = "description";
        static final String DESCRIPTION_TYPE = "TEXT";
        public static final String SYNC = "sync";
        static final String SYNC_TYPE = "INTEGER";
        public static final String IN_STATISTICS = "in_statistics";
        static final String IN_STATISTICS_TYPE = "INTEGER";
        public static final String TYPE = "type";
        static final String TYPE_TYPE = "TEXT";
        public static final String URL = "url";
        static final String URL_TYPE = "TEXT";
        public static final String CHALLENGE_ID = "challenge_id";
        static final String CHALLENGE_ID_TYPE = "INTEGER";

    }  
}
