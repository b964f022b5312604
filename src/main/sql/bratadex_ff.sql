-- bratadex_ff: the cache of the user's contacts (DataBaseHelperBratadexFF), copied from the assets on
-- first start and refilled from ff/getContactsWithPositionIncludeOffline.php. Empty, schema of version 2.

CREATE TABLE contacts (username TEXT, contactusername TEXT, currentimage TEXT, profileimage TEXT, personalmessage TEXT,
 status INTEGER, lat REAL, lon REAL, location_timestamp REAL, UNIQUE (username, contactusername));
PRAGMA user_version = 2;
