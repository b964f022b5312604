/*
 * Holds the id of the track a subtrack belongs to and declares the SQLite subtracks table: an
 * autoincrement _id from BaseColumns and a required integer track column.
 */
package com.syrivan.skitudelibrary.TrackingTypes;

import android.provider.BaseColumns;

public class SubTrack {
	protected long idTrack;
	
	public SubTrack(long idTrack){
		this.idTrack = idTrack;
	}
	
    public static final class SubTracks extends SubTrackColumns implements BaseColumns {

        public static final String TABLE = "subtracks";

        public static final String CREATE_STATEMENT = "CREATE TABLE "+TABLE+"( "+
                BaseColumns._ID + " "+_ID_TYPE+", "+
                TRACK + " "+TRACK_TYPE+");";
    }

    public static class SubTrackColumns {

        static final String _ID_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT";
        public static final String TRACK = "track";
        static final String TRACK_TYPE = "INTEGER NOT NULL";
    }  

}
