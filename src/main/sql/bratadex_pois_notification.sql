-- bratadex_pois_notification: when each geofence message group was last notified
-- (DataBaseHelperPoisNotification), copied from the assets on first start. Empty.

CREATE TABLE notificationPois (idResort INTEGER, idPoi INTEGER, timestamp TEXT, message_group TEXT, UNIQUE (idResort, message_group));
PRAGMA user_version = 1;
