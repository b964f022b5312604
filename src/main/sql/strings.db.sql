-- strings.db: texts the app looks up by key (DataBaseHelperStrings): report and tab titles, snow report
-- rows, track detail summary, action-bar menu, weather values. Served zipped by the backend stand-in at
-- strings_db/getstringsdb.php when the app's version (Metadata.value) is older.

CREATE TABLE Metadata (value REAL);
INSERT INTO Metadata VALUES (1.0);

CREATE TABLE bratadex_strings (string_key TEXT PRIMARY KEY, value_en TEXT, value_fr TEXT);
INSERT INTO bratadex_strings VALUES
 ('combloux', 'Combloux', 'Combloux'),
 ('nordic', 'Cross-country', 'Ski nordique'),
 ('slope', 'Slopes', 'Pistes'),
 ('lift', 'Lifts', 'Remontées'),
 ('link', 'Roads', 'Routes'),
 ('resort_opening_status', 'Resort status', 'État de la station'),
 ('open', 'Open', 'Ouvert'),
 ('closed', 'Closed', 'Fermé'),
 ('LAB_SNOW_DEPTH', 'Snow depth', 'Hauteur de neige'),
 ('snow_depth_base', 'Snow at the base', 'Neige en bas'),
 ('snow_depth_top', 'Snow at the top', 'Neige en haut'),
 ('snow_type', 'Snow type', 'Type de neige'),
 ('Powder', 'Powder', 'Poudreuse'),
 ('piste_report', 'Piste report', 'Bulletin des pistes'),
 ('last_snowfall', 'Last snowfall', 'Dernière chute de neige'),
 ('season_opening_date', 'Season opening', 'Ouverture de la saison'),
 ('season_closing_date', 'Season closing', 'Fermeture de la saison'),
 ('hiking_trails_open', 'Hiking trails open', 'Sentiers ouverts'),
 ('LAB_TRACK_STATISTICS_TIME', 'Time', 'Durée'),
 ('LAB_TRACK_STATISTICS_DISTANCE', 'Distance', 'Distance'),
 ('LAB_TRACK_STATISTICS_MAX_SPEED', 'Top speed', 'Vitesse max.'),
 ('LAB_TRACK_STATISTICS_MEAN_SPEED', 'Average speed', 'Vitesse moyenne'),
 ('LAB_TRACK_STATISTICS_ASCENT', 'Ascent', 'Montée'),
 ('LAB_TRACK_STATISTICS_DESCENT', 'Descent', 'Descente'),
 ('LAB_TRACK_STATISTICS_MAX_HEIGHT', 'Highest point', 'Altitude max.'),
 ('LAB_TRACK_STATISTICS_MIN_HEIGHT', 'Lowest point', 'Altitude min.'),
 ('LAB_MENU_ABOUT', 'About', 'À propos'),
 ('LAB_MENU_LEGAL', 'Legal notice', 'Mentions légales');
