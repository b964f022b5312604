-- bratadex_data: the resort catalogue (DataBaseHelperBratadexData). Copied from the assets on first
-- start; the backend stand-in serves it at app_db/app_data.db.zip. metadata._value is its content
-- version, which the app compares with app.db's resorts_db_version.

CREATE TABLE metadata (_value REAL);
INSERT INTO metadata VALUES (1.0);

CREATE TABLE Country (_id INTEGER PRIMARY KEY, name TEXT, code TEXT);
INSERT INTO Country VALUES (1, 'France', 'FR'), (2, 'Switzerland', 'CH');

CREATE TABLE Resorts_data (_id INTEGER PRIMARY KEY, name TEXT, lat REAL, lng REAL, country TEXT, country_id INTEGER,
 country_code TEXT, continent TEXT, area TEXT, subarea TEXT, base INTEGER, top INTEGER, kmslopes INTEGER, lifts INTEGER,
 avatar TEXT, avatar_322x250 TEXT, cover_625x250 TEXT, timeofyear TEXT);
INSERT INTO Resorts_data VALUES
 (1, 'Combloux', 45.8958, 6.6410, 'France', 1, 'FR', 'Europe', 'Alps', 'Haute-Savoie', 1000, 1853, 100, 24,
  'https://cdn.example/resorts/1/avatar.png', 'https://cdn.example/resorts/1/avatar_322x250.jpg', 'https://cdn.example/resorts/1/cover_625x250.jpg', 'always'),
 (2, 'Megève', 45.8567, 6.6175, 'France', 1, 'FR', 'Europe', 'Alps', 'Haute-Savoie', 1113, 2350, 325, 81,
  'https://cdn.example/resorts/2/avatar.png', 'https://cdn.example/resorts/2/avatar_322x250.jpg', 'https://cdn.example/resorts/2/cover_625x250.jpg', 'always'),
 (3, 'Verbier', 46.0961, 7.2286, 'Switzerland', 2, 'CH', 'Europe', 'Alps', 'Valais', 1500, 3330, 410, 67,
  'https://cdn.example/resorts/3/avatar.png', 'https://cdn.example/resorts/3/avatar_322x250.jpg', 'https://cdn.example/resorts/3/cover_625x250.jpg', 'winter');

CREATE TABLE Resorts_networks (_id INTEGER, twitter TEXT, tw_account TEXT, rss_facebook TEXT);
INSERT INTO Resorts_networks VALUES (1, 'https://twitter.example/combloux', 'combloux', 'https://facebook.example/combloux/rss');
