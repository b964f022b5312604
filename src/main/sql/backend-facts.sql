-- Facts the backend stand-in reads from the databases it serves (run by the build in target/backend,
-- output to backend.properties): their versions, and each resort's name and country.
ATTACH 'app.db' AS app;
ATTACH 'strings.db' AS str;
ATTACH 'bratadex_data' AS res;
SELECT 'app.version=' || value FROM app.Metadata WHERE key = 'version';
SELECT 'strings.version=' || value FROM str.Metadata LIMIT 1;
SELECT 'resort.' || _id || '=' || name FROM res.Resorts_data;
SELECT 'country.' || _id || '=' || country FROM res.Resorts_data;
