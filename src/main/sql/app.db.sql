-- app.db: the app's configuration (DataBaseHelperAppData). Copied from the assets on first start and
-- served again, when newer, by the backend stand-in at app_specific_db/getnewappdb.php.
-- Metadata.version is the content version (Unix seconds) the app sends and the server compares.

CREATE TABLE Metadata (key TEXT, value TEXT);
INSERT INTO Metadata (key, value) VALUES
 ('version', '1735689600'),
 ('minVersion_android', '1.0.0'),
 ('currentVersion_android', '1.0.0'),
 ('linkGooglePlay', 'market://details?id=com.bratadex.Combloux'),
 ('reference_system', 'metric'),
 ('temperature', 'celsius'),
 ('season_mode', 'winter'),
 ('check_season_version', '1'),
 ('usageConditionsBratadexURL', 'https://www.slopeapp.example/%s/conditions/account'),
 ('usageConditionsBratadexId', '1'),
 ('usageConditionsAppURL', 'https://www.slopeapp.example/%s/conditions/app'),
 ('usageConditionsAppId', '1'),
 ('resorts_db_version', '1.0'),
 ('id_google_analytics', 'UA-0000000-1'),
 ('id_push_android', '000000000000'),
 ('admob_key_android', ''),
 ('id_facebook_events', ''),
 ('url_scheme', 'combloux'),
 ('name_resort_support', 'Combloux Tourisme'),
 ('email_resort_support', 'info@combloux.example'),
 ('phone_resort_support', '+33 4 50 58 60 49'),
 ('url_recover_password', 'https://data.service.example/users/recoverPassword.php?lang=%s'),
 ('id_certificados', '1'),
 ('show_virtual_races', 'true'),
 ('has_navigator', 'true'),
 ('has_navigator_summer', 'false');

CREATE TABLE app_flags (key TEXT, value TEXT, language TEXT);
INSERT INTO app_flags (key, value, language) VALUES
 ('booking_link', 'https://www.combloux.example/en/booking', 'en'),
 ('booking_link', 'https://www.combloux.example/fr/reservation', 'fr'),
 ('booking_link_summer', 'https://www.combloux.example/en/booking-summer', 'en'),
 ('booking_link_summer', 'https://www.combloux.example/fr/reservation-ete', 'fr');

CREATE TABLE navigators (title TEXT, latitude_origin REAL, longitude_origin REAL, latitude_final REAL, longitude_final REAL, timeofyear TEXT);
INSERT INTO navigators VALUES ('Village to Le Sommet', 45.8958, 6.6410, 45.8820, 6.6705, 'winter');

CREATE TABLE bratadex_challenges (id INTEGER, id_resort INTEGER, title TEXT, startdate TEXT, enddate TEXT, type TEXT,
 photo TEXT, thumbnail TEXT, status TEXT, shortdescription TEXT, sponsor TEXT, prize TEXT, place TEXT, description TEXT,
 participants TEXT, language TEXT, publish_result INTEGER, url_redirect TEXT, start_qr_code TEXT, activity TEXT,
 sponsor_link TEXT, sponsored TEXT, scope TEXT, timeofyear TEXT, internal_order INTEGER);
INSERT INTO bratadex_challenges VALUES
 (1, 1, '100 km in Combloux', '1/11/2025', '30/4/2030', 'tracking', 'https://cdn.example/challenges/1.jpg', 'https://cdn.example/challenges/1_thumb.jpg',
  'open', 'Ski 100 km on the Combloux slopes', 'Combloux Tourisme', 'A season pass', 'Combloux', '<p>Record your tracks in Combloux and reach 100 km.</p>',
  '0', 'en', 1, '', '', 'ski', '', '0', 'local', 'winter', 1),
 (1, 1, '100 km à Combloux', '1/11/2025', '30/4/2030', 'tracking', 'https://cdn.example/challenges/1.jpg', 'https://cdn.example/challenges/1_thumb.jpg',
  'open', 'Skiez 100 km sur les pistes de Combloux', 'Combloux Tourisme', 'Un forfait saison', 'Combloux', '<p>Enregistrez vos traces à Combloux et atteignez 100 km.</p>',
  '0', 'fr', 1, '', '', 'ski', '', '0', 'local', 'winter', 1),
 (2, NULL, 'Mont Blanc photos', '1/1/2025', '31/12/2030', 'geophotos', 'https://cdn.example/challenges/2.jpg', 'https://cdn.example/challenges/2_thumb.jpg',
  'open', 'Share your best photos of the Mont Blanc', 'Combloux Tourisme', 'A guided tour', 'Combloux', '<p>Take geolocated photos on the slopes.</p>',
  '0', 'en', 1, '', '', '', '', '0', 'global', 'always', 2),
 (2, NULL, 'Photos du Mont Blanc', '1/1/2025', '31/12/2030', 'geophotos', 'https://cdn.example/challenges/2.jpg', 'https://cdn.example/challenges/2_thumb.jpg',
  'open', 'Partagez vos plus belles photos du Mont Blanc', 'Combloux Tourisme', 'Une visite guidée', 'Combloux', '<p>Prenez des photos géolocalisées sur les pistes.</p>',
  '0', 'fr', 1, '', '', '', '', '0', 'global', 'always', 2),
 (3, 1, 'Opening day 2024', '1/12/2024', '31/12/2024', 'tracking', 'https://cdn.example/challenges/3.jpg', 'https://cdn.example/challenges/3_thumb.jpg',
  'closed', 'Ski on the opening day', 'Combloux Tourisme', 'A hot chocolate', 'Combloux', '<p>Closed.</p>',
  '0', 'en', 1, '', '', 'ski', '', '0', 'local', 'winter', 3),
 (4, 1, 'Combloux skimo race', '1/12/2025', '30/4/2030', 'skimo', 'https://cdn.example/challenges/4.jpg', 'https://cdn.example/challenges/4_thumb.jpg',
  'open', 'Climb from the village to Le Sommet', 'Combloux Tourisme', 'A pair of skins', 'Combloux', '<p>A timed skimo route.</p>',
  '0', 'en', 1, '', 'COMBLOUX-R2-START', 'skimo', '', '0', 'local', 'winter', 4),
 (4, 1, 'Course de skimo de Combloux', '1/12/2025', '30/4/2030', 'skimo', 'https://cdn.example/challenges/4.jpg', 'https://cdn.example/challenges/4_thumb.jpg',
  'open', 'Montez du village au Sommet', 'Combloux Tourisme', 'Une paire de peaux', 'Combloux', '<p>Un parcours de skimo chronométré.</p>',
  '0', 'fr', 1, '', 'COMBLOUX-R2-START', 'skimo', '', '0', 'local', 'winter', 4);

CREATE TABLE app_activation_pois (id TEXT, lat REAL, lon REAL, description TEXT, radious INTEGER, resort_id TEXT,
 message_group TEXT, type TEXT, subtype TEXT, timestamp TEXT, freq TEXT, week_days TEXT, publishstart TEXT,
 publishend TEXT, publishtimestart TEXT, publishtimeend TEXT, url TEXT, timezone TEXT);
INSERT INTO app_activation_pois VALUES
 ('1', 45.8935, 6.6453, '{"en":"Welcome to the Combloux ski area!","fr":"Bienvenue sur le domaine skiable de Combloux !"}', 150, '1',
  'welcome', 'message', '', '1735689600', '86400', '', '1735689600', '1924992000', '00:00', '23:59', '', 'Europe/Paris');

CREATE TABLE message_areas (id INTEGER, resort_id TEXT, message_group TEXT, type TEXT, subtype TEXT, timestamp TEXT,
 freq TEXT, week_days TEXT, publishstart TEXT, publishend TEXT, publishtimestart TEXT, publishtimeend TEXT, timezone TEXT, description TEXT);
INSERT INTO message_areas VALUES
 (1, '1', 'summit', 'messagearea', '', '1735689600', '86400', '', '1735689600', '1924992000', '00:00', '23:59', 'Europe/Paris',
  '{"en":"You are at the top: enjoy the Mont Blanc view.","fr":"Vous êtes au sommet : profitez de la vue sur le Mont Blanc."}');
CREATE TABLE message_areas_node (area_id INTEGER, lat REAL, lon REAL, nodeOrder INTEGER);
INSERT INTO message_areas_node VALUES (1, 45.8835, 6.6690, 1), (1, 45.8835, 6.6720, 2), (1, 45.8805, 6.6720, 3), (1, 45.8805, 6.6690, 4);

CREATE TABLE banners (image TEXT, url TEXT, show_in_app TEXT, reference TEXT, language TEXT);
INSERT INTO banners VALUES
 ('https://cdn.example/banners/ads_en.jpg', 'https://www.combloux.example/en/offers', '1', 'ads', 'en'),
 ('https://cdn.example/banners/ads_fr.jpg', 'https://www.combloux.example/fr/offres', '1', 'ads', 'fr'),
 ('https://cdn.example/banners/profile_1_en.jpg', 'https://www.combloux.example/en/skipass', '1', 'profile_1', 'en'),
 ('https://cdn.example/banners/profile_1_fr.jpg', 'https://www.combloux.example/fr/forfaits', '1', 'profile_1', 'fr');

CREATE TABLE pages_actionbar (reference TEXT, title TEXT, analytics_screenname TEXT, internal_order INTEGER);
INSERT INTO pages_actionbar VALUES ('about', 'LAB_MENU_ABOUT', 'Page - About', 1), ('legal', 'LAB_MENU_LEGAL', 'Page - Legal', 2);

CREATE TABLE pages (referencia TEXT, idioma TEXT, titol TEXT, descripcio TEXT);
INSERT INTO pages VALUES
 ('about', 'en', 'About Combloux', '<p>Combloux, the pearl of the Mont Blanc: 100 km of slopes facing the highest summit of the Alps.</p>'),
 ('about', 'fr', 'À propos de Combloux', '<p>Combloux, la perle du Mont Blanc : 100 km de pistes face au plus haut sommet des Alpes.</p>'),
 ('legal', 'en', 'Legal notice', '<p>Combloux Tourisme, 49 chemin des Passerands, 74920 Combloux.</p>'),
 ('legal', 'fr', 'Mentions légales', '<p>Combloux Tourisme, 49 chemin des Passerands, 74920 Combloux.</p>');

CREATE TABLE resort_conditions_summary (id INTEGER, open INTEGER, snow_type TEXT, weather TEXT, weather_symbol TEXT,
 weather_temperature TEXT, wind_alert INTEGER, wind_speed TEXT, recent_snowfall_alert INTEGER, future_snowfall_alert INTEGER,
 percent_skiable TEXT, summary TEXT, summary_symbol TEXT);
INSERT INTO resort_conditions_summary VALUES (1, 1, 'Powder', 'Sunny', 'sunny', '-2', 0, '10', 1, 0, '85', 'Good conditions', 'sunny');

CREATE TABLE resortsset (id INTEGER, name TEXT, cover TEXT);
INSERT INTO resortsset VALUES (1, 'Mont Blanc', 'https://cdn.example/zones/mont_blanc.jpg');
CREATE TABLE resortsset_resort (resortset_id INTEGER, resort_id INTEGER);
INSERT INTO resortsset_resort VALUES (1, 1);

CREATE TABLE contact_phones (id_resort INTEGER, language TEXT, timeofyear TEXT, internal_order INTEGER, title TEXT, phone TEXT, is_sos INTEGER);
INSERT INTO contact_phones VALUES
 (1, 'en', 'always', 1, 'Ski patrol', '+33 4 50 58 65 20', 1),
 (1, 'en', 'always', 2, 'Tourist office', '+33 4 50 58 60 49', 0),
 (NULL, 'en', 'always', 3, 'European emergency number', '112', 1),
 (1, 'fr', 'always', 1, 'Secours pistes', '+33 4 50 58 65 20', 1),
 (1, 'fr', 'always', 2, 'Office de tourisme', '+33 4 50 58 60 49', 0),
 (NULL, 'fr', 'always', 3, 'Numéro d''urgence européen', '112', 1);

CREATE TABLE track_types (_id INTEGER, name TEXT, type TEXT, layout TEXT, sortorder TEXT);
INSERT INTO track_types VALUES
 (1, 'ski', 'P', 'A', '1'),
 (2, 'snowboard', 'P', 'A', '2'),
 (3, 'nordic', 'P', 'A', '3'),
 (4, 'skimo', 'H', 'B', '4'),
 (5, 'randonnee', 'H', 'B', '5'),
 (6, 'snowshoes', 'H', 'B', '6'),
 (7, 'walking', 'E', 'B', '7'),
 (8, 'hiking', 'E', 'B', '8'),
 (9, 'running', 'E', 'B', '9'),
 (10, 'mtb', 'E', 'C', '10'),
 (11, 'bike', 'E', 'C', '11'),
 (12, 'untagged', 'O', 'A', '12'),
 (13, 'unknown', 'O', 'A', '13');
