-- bratadex_tracking: the tracks the app records (DataBaseHelperBratadexTracking), copied from the
-- assets on first start. Empty, with the schema of helper version 11 (all its upgrade steps applied).

CREATE TABLE tracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, time TEXT NOT NULL, date TEXT NOT NULL,
 duration REAL, resort_id INTEGER NOT NULL, distance REAL, max_speed REAL, mean_speed REAL, height_diff REAL,
 description TEXT, sync INTEGER, type TEXT, in_statistics INTEGER, height_diff_pos REAL, height_diff_neg REAL,
 distance_pos REAL, distance_neg REAL, max_height REAL, min_height REAL, url TEXT, num_drops_ascend TEXT,
 num_drops_descend TEXT, mean_incline_ascend TEXT, mean_incline_descend TEXT, challenge_id INTEGER,
 timestamp INTEGER, status TEXT, annotation TEXT, privacity INTEGER);
CREATE TABLE subtracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, track INTEGER NOT NULL, isAscend INTEGER);
CREATE TABLE points (_id INTEGER PRIMARY KEY AUTOINCREMENT, lat REAL NOT NULL, lng REAL NOT NULL, time INTEGER,
 speed REAL, track NUMERIC, subtrack INTEGER NOT NULL, accuracy REAL, altitude REAL, bearing REAL, pause INTEGER);
PRAGMA user_version = 11;
