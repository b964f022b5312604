-- pois_1.sqlite: the map data of resort 1, Combloux (DataBaseHelperBratadexPois_Dynamic): POIs, pistes
-- and lifts with their nodes, map layers, routes, areas, and the graph (Vertex, Edge) the navigator
-- walks. Served zipped by the backend stand-in at app_resorts_pois/pois_1.sqlite.zip.
-- Vertices: 1 village (1000 m), 2 mid station, 3 summit (1853 m), 4 Bouquetins bottom, 5 beginners' area.

CREATE TABLE resort_metadata (_resort_id INTEGER, _value REAL);
INSERT INTO resort_metadata VALUES (1, 1.0);

CREATE TABLE POI (_id INTEGER PRIMARY KEY, resort_id INTEGER, name TEXT, type TEXT, subtype TEXT, lat REAL, lon REAL,
 url_info TEXT, url_image TEXT, difficulty TEXT, telephone TEXT, timeofyear TEXT);
INSERT INTO POI VALUES
 (1, 1, 'Restaurant Le Sommet', 'restaurant', '', 45.8818, 6.6712, 'https://sommet.combloux.example', 'https://cdn.example/pois/1.jpg', '', '+33 4 50 58 61 00', 'always'),
 (2, 1, 'Parking du Haut Combloux', 'parking', '', 45.8962, 6.6402, '', 'https://cdn.example/pois/2.jpg', '', NULL, 'always'),
 (3, 1, 'Ski patrol', 'first_aid', '', 45.8955, 6.6418, '', 'https://cdn.example/pois/3.jpg', '', '+33 4 50 58 65 20', 'winter'),
 (4, 1, 'Tourist office', 'information', '', 45.8975, 6.6385, 'https://www.combloux.example/en/', 'https://cdn.example/pois/4.jpg', '', '+33 4 50 58 60 49', 'always'),
 (5, 1, 'Snowshoe trail', 'activity', 'activity', 45.8900, 6.6500, 'https://www.combloux.example/en/snowshoes', 'https://cdn.example/pois/5.jpg', 'easy', NULL, 'winter');

CREATE TABLE Piste (_id INTEGER PRIMARY KEY, name TEXT, difficulty TEXT, timeofyear TEXT, reference INTEGER);
INSERT INTO Piste VALUES (1, 'Les Bouquetins', 'novice', 'winter', 101), (2, 'La Cry', 'easy', 'winter', 102),
 (3, 'Les Évettes', 'intermediate', 'winter', 103), (4, 'La Combe', 'expert', 'winter', 104);
CREATE TABLE PisteNode (piste_id INTEGER, lat REAL, lon REAL, nodeOrder INTEGER);
INSERT INTO PisteNode VALUES
 (1, 45.8945, 6.6445, 1), (1, 45.8952, 6.6428, 2), (1, 45.8958, 6.6410, 3),
 (2, 45.8820, 6.6705, 1), (2, 45.8845, 6.6680, 2), (2, 45.8870, 6.6640, 3),
 (3, 45.8820, 6.6705, 1), (3, 45.8855, 6.6630, 2), (3, 45.8890, 6.6560, 3), (3, 45.8925, 6.6480, 4), (3, 45.8958, 6.6410, 5),
 (4, 45.8870, 6.6640, 1), (4, 45.8880, 6.6600, 2), (4, 45.8890, 6.6560, 3);

CREATE TABLE AerialWay (_id INTEGER PRIMARY KEY, name TEXT, reference INTEGER);
INSERT INTO AerialWay VALUES (11, 'Télécabine de la Princesse', 201), (12, 'Télésiège des Bouquetins', 202), (13, 'Téléski du Jardin', 203);
CREATE TABLE AerialWayNode (aerialway_id INTEGER, lat REAL, lon REAL, nodeOrder INTEGER, timeofyear TEXT);
INSERT INTO AerialWayNode VALUES
 (11, 45.8958, 6.6410, 1, 'always'), (11, 45.8890, 6.6560, 2, 'always'), (11, 45.8820, 6.6705, 3, 'always'),
 (12, 45.8870, 6.6640, 1, 'winter'), (12, 45.8820, 6.6705, 2, 'winter'),
 (13, 45.8958, 6.6410, 1, 'winter'), (13, 45.8945, 6.6445, 2, 'winter');

CREATE TABLE Layers (_id INTEGER PRIMARY KEY, resort_id INTEGER, render_lift_slopes INTEGER, topo_layer_url TEXT, satellite_layer_url TEXT);
INSERT INTO Layers VALUES (1, 1, 1, '', '');

CREATE TABLE Route (_id INTEGER PRIMARY KEY, name TEXT, timeofyear TEXT, page_id TEXT, type TEXT, difficulty TEXT,
 length TEXT, time TEXT, start_qr_code TEXT, end_qr_code TEXT, activation_type TEXT);
INSERT INTO Route VALUES
 (1, 'Tour du Haut Combloux', 'summer', 'route_1', 'walking', 'easy', '4200', '75', 'COMBLOUX-R1-START', 'COMBLOUX-R1-END', 'qr_geofence'),
 (4, 'Montée chronométrée', 'always', 'route_2', 'running', 'intermediate', '2900', '0', 'COMBLOUX-R2-START', 'COMBLOUX-R2-END', 'qr_geofence');
CREATE TABLE RouteNode (route_id INTEGER, lat REAL, lon REAL, nodeOrder INTEGER);
INSERT INTO RouteNode VALUES
 (1, 45.8958, 6.6410, 1), (1, 45.8990, 6.6450, 2), (1, 45.9010, 6.6390, 3), (1, 45.8958, 6.6410, 4),
 (4, 45.8958, 6.6410, 1), (4, 45.8890, 6.6560, 2), (4, 45.8820, 6.6705, 3);

CREATE TABLE Area (_id INTEGER PRIMARY KEY, type TEXT, activation_code TEXT, description TEXT);
INSERT INTO Area VALUES
 (1, 'stationarea', '', '{"en":"Combloux ski area","fr":"Domaine skiable de Combloux"}'),
 (2, 'racearea', 'COMBLOUX-R2-END', '{"en":"Finish of the timed climb","fr":"Arrivée de la montée chronométrée"}');
CREATE TABLE AreaNode (area_id INTEGER, lat REAL, lon REAL, nodeOrder INTEGER);
INSERT INTO AreaNode VALUES
 (1, 45.9000, 6.6350, 1), (1, 45.9000, 6.6760, 2), (1, 45.8780, 6.6760, 3), (1, 45.8780, 6.6350, 4),
 (2, 45.8830, 6.6690, 1), (2, 45.8830, 6.6720, 2), (2, 45.8810, 6.6720, 3), (2, 45.8810, 6.6690, 4);

CREATE TABLE Vertex (_id INTEGER PRIMARY KEY, type TEXT, ref_id INTEGER, lat REAL, lon REAL);
INSERT INTO Vertex VALUES (1, 'station', 11, 45.8958, 6.6410), (2, 'station', 11, 45.8890, 6.6560),
 (3, 'station', 11, 45.8820, 6.6705), (4, 'station', 12, 45.8870, 6.6640), (5, 'station', 13, 45.8945, 6.6445);

-- distance in km; duration + durationsec = riding time of a lift; feature_id = Piste or AerialWay _id
CREATE TABLE Edge (_id INTEGER PRIMARY KEY, type TEXT, subtype TEXT, name TEXT, n1_id INTEGER, n2_id INTEGER,
 duration INTEGER, durationsec INTEGER, ref_id INTEGER, distance REAL, feature_id INTEGER, resort_id INTEGER);
INSERT INTO Edge VALUES
 (1, 'Aerialway', 'gondola', 'Télécabine de la Princesse', 1, 2, 4, 30, 201, 1.385, 11, 1),
 (2, 'Aerialway', 'gondola', 'Télécabine de la Princesse', 2, 3, 4, 30, 201, 1.366, 11, 1),
 (3, 'Aerialway', 'chair_lift', 'Télésiège des Bouquetins', 4, 3, 6, 0, 202, 0.750, 12, 1),
 (4, 'Aerialway', 'platter', 'Téléski du Jardin', 1, 5, 2, 0, 203, 0.307, 13, 1),
 (5, 'Pistenode', 'novice', 'Les Bouquetins', 5, 1, 0, 0, 101, 0.307, 1, 1),
 (6, 'Pistenode', 'easy', 'La Cry', 3, 4, 0, 0, 102, 0.750, 2, 1),
 (7, 'Pistenode', 'intermediate', 'Les Évettes', 3, 2, 0, 0, 103, 1.366, 3, 1),
 (8, 'Pistenode', 'intermediate', 'Les Évettes', 2, 1, 0, 0, 103, 1.385, 3, 1),
 (9, 'Pistenode', 'expert', 'La Combe', 4, 2, 0, 0, 104, 0.658, 4, 1);
