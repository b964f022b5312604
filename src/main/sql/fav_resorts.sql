-- fav_resorts: the favourite resorts (DataBaseHelperFavResorts), copied from the assets on first start.
-- A row with idUser NULL is a favourite for everyone: the app's own resort.

CREATE TABLE favorites (_id INTEGER, idUser TEXT, UNIQUE (_id, idUser));
INSERT INTO favorites (_id, idUser) VALUES (1, NULL);
PRAGMA user_version = 1;
