-- bratadex_geophoto: the photos waiting for upload (DataBaseHelperBratadexGeophotos), copied from the
-- assets on first start. Empty, with the schema of helper version 5 (the app never runs its upgrades).

CREATE TABLE geophotos (_id INTEGER PRIMARY KEY, name TEXT, date TEXT, time TEXT, timestamp INTEGER, id_track INTEGER,
 id_resort INTEGER, lat REAL, long REAL, path TEXT, url TEXT, isVideo TEXT, challenge_id INTEGER);
PRAGMA user_version = 5;
