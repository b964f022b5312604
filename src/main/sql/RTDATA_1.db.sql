-- RTDATA_1.db: the real-time data of resort 1, Combloux (DataBaseHelperBratadexRTDATA): menu flags,
-- links, snow report, lifts and pistes with their state, weather (nosql), webcams, videos, shops,
-- promos, paper maps. Served zipped by the backend stand-in at rtdata/db/RTDATA_1.db.zip.
-- Times are the build's, so the data is fresh when the app reads it.

CREATE TABLE Metadata (key TEXT, value TEXT);
INSERT INTO Metadata VALUES
 ('timestamp', strftime('%s', 'now')),
 ('snow_conditions_updated', strftime('%s', 'now', '-2 hours')),
 ('weather_nosql_updated', strftime('%s', 'now', '-1 hours')),
 ('summer_conditions_updated', strftime('%s', 'now', '-3 hours')),
 ('show_snow_report', 'true'),
 ('show_facilities', 'true'),
 ('show_weather_nosql', 'true'),
 ('show_webcams', 'true'),
 ('show_interactive_map', 'true'),
 ('show_slope_map', 'true'),
 ('show_promos', 'true'),
 ('show_services', 'true'),
 ('show_routes', 'true'),
 ('show_timeline', 'true'),
 ('show_rankings', 'true'),
 ('show_videos', 'true'),
 ('show_forfaits', 'false'),
 ('show_lifts_summer', 'true'),
 ('show_webcams_summer', 'true'),
 ('show_interactive_map_summer', 'true'),
 ('show_timeline_summer', 'true');

CREATE TABLE urls (key TEXT, value TEXT, language TEXT);
INSERT INTO urls VALUES
 ('web_link', 'https://www.combloux.example/en/', 'en'),
 ('web_link', 'https://www.combloux.example/fr/', 'fr'),
 ('agenda_link', 'https://www.combloux.example/en/events', 'en'),
 ('agenda_link', 'https://www.combloux.example/fr/agenda', 'fr'),
 ('booking_link', 'https://www.combloux.example/en/booking', 'en'),
 ('booking_link', 'https://www.combloux.example/fr/reservation', 'fr');

CREATE TABLE nosql (key TEXT, value TEXT);
WITH RECURSIVE d(n) AS (SELECT 0 UNION ALL SELECT n + 1 FROM d WHERE n < 4),
 part(n, tod, symbol, tmax, tmin, wind) AS (
  SELECT n, 'morn', CASE n % 3 WHEN 0 THEN 'sunny' WHEN 1 THEN 'snowing' ELSE 'halfsunny' END, 2 - n, -6 - n, 10 + 5 * n FROM d
  UNION ALL SELECT n, 'after', CASE n % 3 WHEN 0 THEN 'halfsunny' WHEN 1 THEN 'snowing' ELSE 'sunny' END, 4 - n, -3 - n, 15 + 5 * n FROM d
  UNION ALL SELECT n, 'night', CASE n % 2 WHEN 0 THEN 'nightclear' ELSE 'nightpartcloud' END, -2 - n, -9 - n, 5 + 5 * n FROM d),
 report(n, tod, r) AS (
  SELECT n, tod, json_array(
   json_object('key', 'weather_symbol', 'value', symbol, 'conversion', 'null'),
   json_object('key', 'maximum_temperature', 'value', tmax, 'conversion', 'temperature', 'value_celsius', tmax || ' ºC', 'value_fahrenheit', CAST(round(tmax * 1.8 + 32) AS INTEGER) || ' ºF'),
   json_object('key', 'minimum_temperature', 'value', tmin, 'conversion', 'temperature', 'value_celsius', tmin || ' ºC', 'value_fahrenheit', CAST(round(tmin * 1.8 + 32) AS INTEGER) || ' ºF'),
   json_object('key', 'wind_speed', 'value', wind, 'conversion', 'speed', 'value_metric', wind || ' km/h', 'value_imperial', CAST(round(wind * 0.621371) AS INTEGER) || ' mph'),
   json_object('key', 'snow_level', 'value', 1200 + 100 * n, 'conversion', 'height', 'value_metric', (1200 + 100 * n) || ' m', 'value_imperial', CAST(round((1200 + 100 * n) * 3.28084) AS INTEGER) || ' ft'))
  FROM part),
 day(n, j) AS (
  SELECT n, json_object('timestamp', CAST(strftime('%s', 'now', 'start of day', '+' || n || ' days') AS INTEGER),
   'heights', json_array(json_object('tod', json_remove(json_object(
    'morn', json_object('report', json((SELECT r FROM report WHERE report.n = d.n AND tod = 'morn'))),
    'after', json_object('report', json((SELECT r FROM report WHERE report.n = d.n AND tod = 'after'))),
    'night', json_object('report', json((SELECT r FROM report WHERE report.n = d.n AND tod = 'night')))),
    -- today's morning is over: the forecast of today has no morning
    CASE d.n WHEN 0 THEN '$.morn' ELSE '$.none' END)))) FROM d)
INSERT INTO nosql SELECT 'weather', json_object('provider', 'Météo Combloux', 'provider_url', 'https://www.combloux.example/en/weather',
 'provider_image', 'https://cdn.example/providers/meteo.png', 'updated', CAST(strftime('%s', 'now', '-1 hours') AS INTEGER),
 'days', json((SELECT json_group_array(json(j)) FROM (SELECT j FROM day ORDER BY n))));

CREATE TABLE SnowReportDyn (key TEXT, layout TEXT, value TEXT, value_unit TEXT, value_metric TEXT, value_imperial TEXT,
 report_type TEXT, layout_order TEXT);
INSERT INTO SnowReportDyn VALUES
 ('updated', 'single', strftime('%d/%m/%Y %H:%M', 'now', '-2 hours'), '', '', '', 'combloux', '0'),
 ('resort_opening_status', 'single', 'open', '', '', '', 'combloux', '1'),
 ('LAB_SNOW_DEPTH', 'separator', 'Combloux', '', '', '', 'combloux', '2'),
 ('snow_depth_base', 'single', '', 'cm', '85 cm', '33 in', 'combloux', '3'),
 ('snow_depth_top', 'single', '', 'cm', '160 cm', '63 in', 'combloux', '4'),
 ('snow_type', 'single', 'Powder', '', '', '', 'combloux', '5'),
 ('last_snowfall', 'single', strftime('%d/%m/%Y', 'now', '-2 days'), '', '', '', 'combloux', '6'),
 ('season_opening_date', 'single', '20/12/2025', '', '', '', 'combloux', '7'),
 ('season_closing_date', 'single', '19/04/2026', '', '', '', 'combloux', '8'),
 ('piste_report', 'multiple', 'Fresh powder above 1500 m. La Combe stays closed for lack of snow at its foot.', '', '', '', 'combloux', '9');

CREATE TABLE SummerReportDyn (key TEXT, layout TEXT, value TEXT, value_unit TEXT, value_metric TEXT, value_imperial TEXT, layout_order TEXT);
INSERT INTO SummerReportDyn VALUES
 ('updated', 'single', strftime('%d/%m/%Y %H:%M', 'now', '-3 hours'), '', '', '', '0'),
 ('resort_opening_status', 'single', 'open', '', '', '', '1'),
 ('hiking_trails_open', 'single', '12', '', '', '', '2');

-- state: 0 closed, 1 open, 2 partial, 3 expected; difficulty: 0 green, 1 blue, 2 red, 3 black;
-- reference = the Piste / AerialWay reference in pois_1.sqlite
CREATE TABLE ResortSlopes (name TEXT, state INTEGER, type TEXT, difficulty TEXT, lift_type TEXT, zonas_pistas TEXT,
 reference INTEGER, groomed TEXT, report_type TEXT, timeofyear TEXT);
INSERT INTO ResortSlopes VALUES
 ('Les Bouquetins', 1, 'slope', '0', NULL, 'Combloux', 101, '1', 'combloux', 'winter'),
 ('La Cry', 1, 'slope', '1', NULL, 'La Princesse', 102, '1', 'combloux', 'winter'),
 ('Les Évettes', 2, 'slope', '2', NULL, 'La Princesse', 103, '0', 'combloux', 'winter'),
 ('La Combe', 0, 'slope', '3', NULL, 'La Princesse', 104, '0', 'combloux', 'winter'),
 ('Télécabine de la Princesse', 1, 'lift', NULL, 'gondola', 'La Princesse', 201, NULL, 'combloux', 'always'),
 ('Télésiège des Bouquetins', 1, 'lift', NULL, 'chair_lift', 'La Princesse', 202, NULL, 'combloux', 'winter'),
 ('Téléski du Jardin', 3, 'lift', NULL, 'drag_lift', 'Combloux', 203, NULL, 'combloux', 'winter'),
 ('Route Combloux - Megève', 1, 'link', NULL, NULL, 'Combloux', NULL, NULL, 'combloux', 'winter'),
 ('Boucle du Haut Combloux', 1, 'slope', '1', NULL, 'Haut Combloux', NULL, '1', 'nordic', 'winter');

CREATE TABLE ResortSlopesMetadata (key TEXT, value TEXT);
INSERT INTO ResortSlopesMetadata VALUES ('difficulty_style', 'international_style');

CREATE TABLE general (open_lifts INTEGER, total_lifts INTEGER, expected_lifts INTEGER, open_slopes INTEGER,
 total_slopes INTEGER, expected_slopes INTEGER, route_status_code TEXT);
INSERT INTO general SELECT
 (SELECT COUNT(*) FROM ResortSlopes WHERE type = 'lift' AND state IN (1, 2)), (SELECT COUNT(*) FROM ResortSlopes WHERE type = 'lift'),
 (SELECT COUNT(*) FROM ResortSlopes WHERE type = 'lift' AND state = 3),
 (SELECT COUNT(*) FROM ResortSlopes WHERE type = 'slope' AND state IN (1, 2)), (SELECT COUNT(*) FROM ResortSlopes WHERE type = 'slope'),
 (SELECT COUNT(*) FROM ResortSlopes WHERE type = 'slope' AND state = 3), 'open';

CREATE TABLE npy_weather (symbol TEXT, forecast INTEGER, widget_rt INTEGER, morning INTEGER);
INSERT INTO npy_weather VALUES ('sunny', 0, 1, 1), ('halfsunny', 0, 1, 0), ('snowing', 1, 1, 1), ('snowing', 1, 1, 0);

CREATE TABLE webcams (name TEXT, url TEXT, image_url_clear TEXT, updated INTEGER, type TEXT, timeofyear TEXT, resort_id INTEGER);
INSERT INTO webcams VALUES
 ('Le Sommet', 'https://www.combloux.example/webcams/sommet', 'https://cdn.example/webcams/sommet.jpg', strftime('%s', 'now', '-10 minutes'), 'image', 'always', 1),
 ('Front de neige', 'https://www.combloux.example/webcams/front', 'https://cdn.example/webcams/front.jpg', strftime('%s', 'now', '-15 minutes'), 'image', 'winter', 1);

CREATE TABLE videos (name TEXT, resource_type TEXT, url TEXT, image_url_clear TEXT, image_url TEXT, timeofyear TEXT, lang TEXT);
INSERT INTO videos VALUES
 ('Combloux, the pearl of the Mont Blanc', 'video', 'https://video.combloux.example/pearl', 'https://cdn.example/videos/pearl.jpg', 'https://cdn.example/videos/pearl_small.jpg', '', ''),
 ('Sunset on the Mont Blanc', 'photo', 'https://cdn.example/videos/sunset.jpg', 'https://cdn.example/videos/sunset.jpg', 'https://cdn.example/videos/sunset_small.jpg', 'winter', '');

CREATE TABLE shops (_id INTEGER PRIMARY KEY, nombre TEXT, tipo TEXT, lat REAL, lon REAL, avatar TEXT, thumb TEXT,
 telefono TEXT, direccion TEXT, email TEXT, web TEXT, descripcion TEXT, destacado INTEGER, timeofyear TEXT);
INSERT INTO shops VALUES
 (1, 'Ski School Combloux', 'ski_school', 45.8950, 6.6425, 'https://cdn.example/shops/1.jpg', 'https://cdn.example/shops/1_thumb.jpg',
  '+33 4 50 58 60 00', 'Le Haut Combloux, 74920 Combloux', 'school@combloux.example', 'https://school.combloux.example', 'Lessons for every level.', 1, 'winter'),
 (2, 'Restaurant Le Sommet', 'restaurant', 45.8818, 6.6712, 'https://cdn.example/shops/2.jpg', 'https://cdn.example/shops/2_thumb.jpg',
  '+33 4 50 58 61 00', 'Le Sommet, 74920 Combloux', 'sommet@combloux.example', 'https://sommet.combloux.example', 'Savoyard food facing the Mont Blanc.', 1, 'always'),
 (3, 'Sport Rental', 'ski_rental', 45.8960, 6.6405, 'https://cdn.example/shops/3.jpg', 'https://cdn.example/shops/3_thumb.jpg',
  '+33 4 50 58 62 00', 'Village, 74920 Combloux', 'rental@combloux.example', 'https://rental.combloux.example', 'Skis, boards and boots.', 0, 'always');

CREATE TABLE promos (_id TEXT, id_shop TEXT, titulo TEXT, slogan TEXT, descripcion TEXT, condiciones TEXT, fechainicio TEXT,
 fechafinal TEXT, foto TEXT, foto2 TEXT, url TEXT, precio TEXT, precio_descuento TEXT, tipo TEXT, status TEXT, url_coupon TEXT, language TEXT);
INSERT INTO promos VALUES
 ('1', '3', '20% off ski rental', 'Rent for less', 'Show the coupon in the shop to get 20% off.', 'Rentals of 3 days or more.',
  '01/12/2025', '30/04/2030', 'https://cdn.example/promos/1.jpg', 'https://cdn.example/promos/1b.jpg', 'https://rental.combloux.example/promo',
  '100', '80', 'discount', 'active', 'https://rental.combloux.example/coupon', 'en'),
 ('1', '3', '20 % sur la location', 'Louez moins cher', 'Présentez le coupon en boutique pour 20 % de remise.', 'Locations de 3 jours ou plus.',
  '01/12/2025', '30/04/2030', 'https://cdn.example/promos/1.jpg', 'https://cdn.example/promos/1b.jpg', 'https://rental.combloux.example/promo',
  '100', '80', 'discount', 'active', 'https://rental.combloux.example/coupon', 'fr');

CREATE TABLE slope_plans (key TEXT, url TEXT, nom_fitxer TEXT);
INSERT INTO slope_plans VALUES ('wintermap', 'https://cdn.example/plans/combloux_winter.jpg', 'combloux_winter.jpg'),
 ('summermap', 'https://cdn.example/plans/combloux_summer.jpg', 'combloux_summer.jpg');

CREATE TABLE surveys (survey_hash TEXT, id_certificado TEXT, timeofyear TEXT, language TEXT);
