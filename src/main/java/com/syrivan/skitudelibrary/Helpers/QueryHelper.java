/*
 * Builds SQL statement text for the app's local SQLite database, covering reads, counts, inserts,
 * updates and deletes over tracks, geophotos, favourites, contacts, challenges, pages, resort map
 * data, shops, webcams and metadata. Every method is static and only returns a string, which the
 * caller must execute itself. Several methods read Globalvariables.getIdResort() at call time, so
 * their result depends on that value being set first. Arguments are pasted into the text as given,
 * except in the contacts queries, which double single quotes first. Many season-aware queries
 * share one filter that keeps rows whose timeofyear is 'always', the given season, or NULL.
 */
package com.syrivan.skitudelibrary.Helpers;

import android.content.Context;
import android.util.Log;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Utils.Utils;

public class QueryHelper {

    public static String getAllTracksQuery() {
        return "SELECT * FROM tracks ORDER BY date DESC, time DESC";
    }

    public static String getNotSynchroTracks() {
        // trim makes a url made only of spaces count as empty, so both NULL and blank urls are
        // selected, newest first by date and then time.
        return "SELECT * FROM tracks WHERE (url is NULL or trim(url) = '') ORDER BY date DESC, time DESC";
    }

    public static String getCountFavouriteResortsQuery() {
        // The quoted alias names the result column favCount, which is the name a caller reads the
        // count from.
        return "SELECT COUNT(*) 'favCount' FROM favorites";
    }

    public static String getNullUrlGeophotosQuery() {
        return "SELECT * FROM geophotos WHERE (url is NULL or trim(url) = '') ORDER BY _id DESC";
    }

    public static String getOpenInstallations(){
        return "SELECT * from ResortSlopes";
    }

    public static String getCountGeophotosQuery() {
        // No space is needed before the quoted alias: SQLite still names the count column
        // geophotosCount.
        return "SELECT COUNT(*)'geophotosCount' FROM geophotos";
    }

    public static String getEventsDataQuery() {
        // start is read at fixed positions: day from characters 1-2, month from 4-5 and year from
        // 7-10. Sorting by year, month, day gives chronological order only when start always has a
        // two-digit day and month and a four-digit year in that layout, because the parts are
        // compared as text.
        return "select *, substr(start,1,2) as 'day', substr(start,4,2) as 'month', substr(start,7,4) as 'year' from activities where visible = 1 order by year, month, day;";
    }

    public static String getVertexDataQuery() {
        return "SELECT * FROM Vertex";
    }

    public static String getEdgesDataQuery() {
       // Each edge is joined twice to Vertex to get the coordinates of both endpoints. The IS NOT
       // NULL checks drop any edge whose n1_id or n2_id has no matching vertex or a vertex without
       // lat/lon, so the LEFT JOINs act like inner joins. Only edges of the current resort id are
       // returned.
       return "SELECT Edge.*," +
               " v1.lat AS n1lat," +
               " v1.lon AS n1lon," +
               " v2.lat AS n2lat," +
               " v2.lon AS n2lon" +
               " FROM Edge" +
               " LEFT JOIN Vertex AS v1 ON Edge.n1_id = v1._id" +
               " LEFT JOIN Vertex AS v2 ON Edge.n2_id = v2._id WHERE v1.lat IS NOT NULL AND v1.lon IS NOT NULL AND v2.lat IS NOT NULL AND v2.lon IS NOT NULL" +
               " AND Edge.resort_id =" + Globalvariables.getIdResort();
    }

    public static String getAppMetadata() {
        // SQLite reads the postfix NOT null as IS NOT NULL, so Metadata rows with a NULL value are
        // left out.
        return "SELECT * FROM Metadata WHERE value NOT null";
    }

    public static String getLinksQuery() {
        return "SELECT name, state FROM ResortSlopes  where type = 'link'";
    }

    public static String getSummerResortConditionsDynamicQuery() {
        // The CAST makes layout_order sort as a number, so '10' comes after '9' instead of between
        // '1' and '2'.
        return "SELECT * from SummerReportDyn ORDER BY CAST (layout_order AS INTEGER) ";
    }

    public static String getPoisDBVersionQuery(){
        return "SELECT _value FROM resort_metadata WHERE _resort_id = " + Globalvariables.getIdResort();
    }

    public static String getAllUserStatsQuery(){
        // Aggregates only one track type: the subquery picks the alphabetically first type among
        // tracks with distance > 0, and then every track of that type is counted, including any
        // with zero distance. If no track has positive distance, the subquery yields NULL, type =
        // NULL matches nothing, num_tracks is 0 and the other aggregates are NULL.
        return "SELECT COUNT(*)'num_tracks',COUNT(DISTINCT(date))'num_days', AVG(duration)'avg_duration', SUM(duration)'sum_duration', SUM(distance)'sum_distance', " +
                "MAX(max_speed)'top_speed', SUM(height_diff)'sum_desnivel', AVG(height_diff)'avg_desnivel', AVG(distance)'avg_distance', AVG(mean_speed)'avg_speed', " +
                "SUM(height_diff_pos)'sum_ascent', SUM(height_diff_neg)'sum_descent', type FROM tracks " +
                "WHERE type = (SELECT type FROM tracks WHERE distance > 0  ORDER BY type LIMIT 1)";

    }

    public static String getAllUserStatsQuerygroupByType() {
        // GROUP BY gives one row of totals and averages per track type, with the type returned as
        // track_type.
        return "SELECT COUNT(*)'tracks', COUNT(DISTINCT(date))'skied_days', AVG(duration)'skied_mean', SUM(duration)'skied_time', SUM(distance)'distance_total', MAX(max_speed)'top_speed', SUM(height_diff)'height_difference', AVG(height_diff)'height_mean', AVG(distance)'distance_mean', AVG(mean_speed)'mean_speed', type 'track_type' FROM tracks GROUP BY type";
    }

    public static String getChallengesLangQuery() {
        final StringBuilder query = new StringBuilder();
        query.append("SELECT DISTINCT (language)");
        query.append(" FROM bratadex_challenges");

        return query.toString();
    }

    public static String DeleteAllContactsQuery() {
        return "DELETE from contacts";
    }

    public static String getUserStatsWithTypeQuery( String type){
        // type is matched with LIKE, so % and _ in it act as wildcards, and SQLite's default LIKE
        // ignores ASCII case.
        return "SELECT COUNT(*)'num_tracks',COUNT(DISTINCT(date))'num_days', AVG(duration)'avg_duration', SUM(duration)'sum_duration', SUM(distance)'sum_distance', MAX(max_speed)'top_speed'," +
                " SUM(height_diff)'sum_desnivel', AVG(height_diff)'avg_desnivel', AVG(distance)'avg_distance', AVG(mean_speed)'avg_speed', SUM(height_diff_pos)'sum_ascent', " +
                "SUM(height_diff_neg)'sum_descent', type FROM tracks WHERE type LIKE '" + type + "'";
    }

    public static String getCountActiveChallengesQuery(){
        // Rows with a NULL status are not counted, because status != 'closed' is not true for
        // NULL.
        return "SELECT COUNT(*) FROM bratadex_challenges WHERE status != 'closed'";
    }

    public static String getPagesLangQuery(){
        return "SELECT DISTINCT (idioma) FROM pages";
    }


    public static String getPOIsQuery(){
        // Keeps POIs for winter, 'always' or no season, sorted by name and then by type for equal
        // names.
        return "SELECT * FROM POI WHERE (timeofyear IN ('winter','always') OR timeofyear is null) ORDER BY name asc, type asc";
    }

    public static String DeleteFromTrackTypesQuery() {
        return "delete from track_types";
    }

    public static String getGeofencesQuery(){
        // The text ends at 'resort_id = ', so the caller has to append a resort id before running
        // it.
        return "SELECT * FROM webcams WHERE resort_id = ";
    }

    public static String getTrackTypesQueryOrderBySortorder(){
        return "SELECT * FROM track_types ORDER BY CAST(sortorder AS INTEGER) ASC";
    }

    public static String getInsertFavouriteResortQuery(long idResort,String username){
        StringBuilder query = new StringBuilder();
        // INSERT OR IGNORE skips the row without an error when it would break a uniqueness
        // constraint on favorites, so adding an existing favourite twice is harmless.
        query.append("INSERT OR IGNORE INTO favorites");
        query.append(" (_id, idUser)");
        query.append(" VALUES");
        // idResort is written here as a quoted literal but unquoted in the delete and lookup
        // below. SQLite column affinity decides whether '5' and 5 compare equal.
        query.append(" ('" + idResort + "', '" + username + "')");
        return query.toString();

    }

    public static String getDeleteFavouriteResortQuery(long idResort,String username){
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM favorites");
        query.append(" WHERE _id = " +idResort);
        query.append(" AND idUser = '" +username+ "'");
        return query.toString();

    }

    public static String getIsFavouriteResortQuery(long idResort,String username) {
        StringBuilder query = new StringBuilder();

        query.append("SELECT _id from favorites");
        query.append(" where _id = " +idResort);
        query.append(" AND idUser = '" +username+ "'");
        return query.toString();

    }

    public static String getFavouritesIdQuery(String username) {
        // Favourites with a NULL idUser are returned for every user. DISTINCT merges an id that
        // appears both for the user and with NULL.
        return "SELECT distinct(_id) FROM favorites WHERE idUser = '" + username + "' OR idUser IS NULL";
    }

    public static String getChallengeDataQuery(String lang,int id){
        return "SELECT * FROM bratadex_challenges WHERE language = '" + lang + "' AND id = " + id;
    }

    public static String getChallengesNotClosedQuery() {
        // NOT LIKE 'closed' also excludes 'Closed' under SQLite's case-insensitive LIKE.
        // Challenges are kept if they are global, or if they are local to the resort id that is
        // current when this is called.
        return "SELECT DISTINCT(id) 'id_challenge' FROM bratadex_challenges WHERE status NOT LIKE 'closed' AND (scope LIKE 'global' OR (scope LIKE 'local' AND id_resort = "+ Globalvariables.getIdResort() + "))";
    }


    public static String getBratadexPagesDataWithLangQuery(String referencia,String languageCode){
        return "SELECT titol, descripcio FROM pages WHERE referencia LIKE '" + referencia + "' AND idioma LIKE '" + languageCode + "'";
    }

    public static String getBratadexPagesDataQuery(String referencia){
        return "SELECT titol, descripcio FROM pages WHERE referencia LIKE  '" + referencia + "'";
    }


    public static String getPagesDataWithLangQuery(String value,String languageCode){
        return "SELECT titol, descripcio FROM pages WHERE referencia LIKE '" + value + "' AND idioma LIKE '" + languageCode + "'";
    }

    public static String getUrlsDataWithLangQuery(String value, String table,String column,String key,String langColumn,String languageCode){
        // Table and column names are pasted in as identifiers. For example
        // ("help","urls","value","key","language","en") gives SELECT value FROM urls WHERE key =
        // 'help' AND language LIKE 'en'. The key is compared with =, the language with LIKE.
        return "SELECT " + column + " FROM " + table + " WHERE " + key +" = '" + value + "' AND " + langColumn + " LIKE '" + languageCode + "'";
    }

    public static String getPagesDataQuery(String value){
        return "SELECT titol, descripcio FROM pages WHERE referencia LIKE  '" + value + "'";
    }

    public static String getBratadexPagesLangQuery(){
        return "SELECT DISTINCT (idioma) FROM pages";
    }

    public static String getResortConditionsDynamicQuery(String type){
        // Overload of the parameterless query below, limited to one report_type. Both sort
        // numerically by layout_order.
        return "SELECT * from SnowReportDyn WHERE report_type = '" + type + "' ORDER BY CAST (layout_order AS INTEGER) ";
    }


    public static String getBikeParkTrailQuery(String timeOfYear){
        return "SELECT * FROM ResortSlopes WHERE (timeofyear = 'always' OR timeofyear = '" +timeOfYear+ "' OR timeofyear IS NULL) AND type = 'bikepark'";
    }

    public static String getResortConditionsDynamicQuery(){
        return "SELECT * from SnowReportDyn ORDER BY CAST (layout_order AS INTEGER) ";
    }

    public static String getActivitiesQuery(String timeofyear) {
        final StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ResortSlopes");
        query.append(" WHERE (timeofyear = 'always' OR timeofyear = '" + timeofyear + "' OR timeofyear IS NULL)");
        query.append(" AND type = 'activity'");

        return query.toString();
    }

    public static String getPromotedShopsQuery(String orderBy,String timeOfYear) {
        // orderBy is raw SQL placed after ORDER BY, so it may list several columns with
        // directions, such as "name ASC, _id DESC".
        return "SELECT * from shops WHERE (timeofyear = 'always' OR timeofyear = '" + timeOfYear + "' OR timeofyear IS NULL) AND destacado = 1 ORDER BY " + orderBy;
    }

    public static String getNotPromotedShopsQuery(String timeOfYear) {
        return "SELECT * FROM shops" +
                " where (timeofyear = 'always' OR timeofyear = '" + timeOfYear + "' OR timeofyear IS NULL)" +
                " AND destacado = 0";
    }

    public static String getPromosFromShopQuery(String shopId){
        // shopId is not quoted, so it must be a numeric literal for the comparison to work as a
        // number.
        return "SELECT * FROM promos where id_shop =" + shopId;
    }

    public static String getRealTimeResortQuery() {
        final StringBuilder query = new StringBuilder();
        // ismorning is 0 after noon and 1 otherwise. Exactly 12:00:00 counts as morning because
        // the comparison is strict. SQLite's CURRENT_TIME is UTC, so the switch happens at noon
        // UTC.
        query.append("select symbol, case when CURRENT_TIME > time('12:00:00') then 0 else 1 end as ismorning");
        query.append(" from npy_weather where forecast = 0 and widget_rt = 1");
        // SQLite allows the ismorning alias in WHERE, so only the current-forecast widget row
        // whose morning flag matches the current half of the day is kept.
        query.append(" and ismorning = morning");

        return query.toString();
    }

    public static String getShopsFromPromoQuery(String shopId){
        return "select * from shops where _id ='" + shopId + "'";
    }

    public static String getPistesQuery(String timeofyear) {
        final StringBuilder query = new StringBuilder();
        query.append("select * from Piste");
        query.append(" where (timeofyear = 'always' OR timeofyear = '" + timeofyear + "' OR timeofyear IS NULL)");
        query.append(" ORDER BY name");

        return query.toString();
    }

    public static String getAerialWayQuery(String timeOfYear) {
        final StringBuilder query = new StringBuilder();
        query.append("select * from AerialWay as a");
        // The season filter is applied to the nodes: an aerial way is listed if at least one of
        // its AerialWayNode rows fits the season.
        query.append(" where a._id in"
                + " (select aerialway_id"
                + " from AerialWayNode where (timeofyear = 'always' OR timeofyear = '" + timeOfYear + "' OR timeofyear IS NULL))");
        query.append(" ORDER BY name");

        return query.toString();
    }

    public static String getResortAreaNodesQuery(int area_id) {
        return "SELECT * FROM AreaNode WHERE area_id = " + area_id + " ORDER BY nodeOrder";
    }

    public static String getResortAreaQuery() {
        return "SELECT _id FROM Area WHERE type = 'stationarea'";
    }

    public static String getZonesPistesQuery(String type, String timeofyear) {
        final StringBuilder query = new StringBuilder();
        query.append("SELECT zonas_pistas FROM ResortSlopes");
        query.append(" WHERE type = '" + type +"'");
        query.append(" AND (timeofyear = 'always' OR timeofyear = '" + timeofyear + "' OR timeofyear IS NULL)");
        // GROUP BY returns each distinct zone once, in sorted order.
        query.append(" GROUP BY zonas_pistas ORDER BY zonas_pistas");

        return query.toString();
    }

    public static String getPOIActivitiesQuery(String idiom,String time){
        final StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM POI");
        // Throws NullPointerException when idiom is null. Only the first branch applies the season
        // filter. The else branch matches activity in either type or subtype, for any season.
        if(idiom.equals("Sierra Nevada")){
            query.append(" WHERE subtype like 'activity' and (timeofyear = 'always' OR timeofyear = '" + time + "' OR timeofyear IS NULL)");
        } else{
            query.append(" WHERE type like 'activity' or subtype like 'activity'");
        }
        return query.toString();
    }

    public static String getAerialWayNodesQuery() {
        // Casting both keys sorts nodes by numeric way id and then by numeric order, so node 10
        // follows node 9 within its way.
        return "SELECT * from AerialWayNode ORDER BY CAST( aerialway_id as INTEGER), CAST(nodeOrder as INTEGER)";
    }

    public static String getPistesNodesQuery() {
        return "SELECT * from PisteNode ORDER BY CAST( piste_id as INTEGER), CAST(nodeOrder as INTEGER)";
    }

    public static String getRoutesNodesQuery() {
        return "SELECT * from RouteNode ORDER BY CAST( route_id as INTEGER), CAST(nodeOrder as INTEGER)";
    }

    public static String getUserContactsQuery(String username){
        // Doubling quotes keeps the value inside the literal: a'b becomes a''b. A null username
        // throws NullPointerException here.
        username = username.replace("'", "''");

        return "SELECT * FROM contacts "+
                "WHERE username = '"+ username + "' " +
                "ORDER BY contactusername COLLATE NOCASE ASC";
    }

    public static String getPendingUsersQuery(String accountImage, String requestingImage){
        accountImage = accountImage.replace("'", "''");
        requestingImage = requestingImage.replace("'", "''");

        return "SELECT * FROM contacts "+
                "WHERE username = '"+ accountImage +
                "' AND contactusername = '"+ requestingImage +"'";
    }

    /**
     * The two user names go through replace, which throws on null. The other three text values go
     * through escapeLiteral, which passes null through, and Java string concatenation then writes
     * it as the text 'null', not as SQL NULL.
     */
    public static String InsertContactToDBQuery(String currentimage, String contactusername, String username, String profileimage, String personalmessage, int status, double lat, double lon, double location_timestamp){
        username = username.replace("'", "''");
        contactusername = contactusername.replace("'", "''");
        currentimage = escapeLiteral(currentimage);
        profileimage = escapeLiteral(profileimage);
        personalmessage = escapeLiteral(personalmessage);

            return "INSERT INTO contacts" +
                "(currentimage, contactusername , username, profileimage, personalmessage, status, lat, lon, location_timestamp) " +
                "VALUES ('"+ currentimage +"','" + contactusername + "','"+ username + "','" + profileimage + "','" + personalmessage + "', " + status + ", " + lat + ", " + lon + ", " + location_timestamp + " )";

    }

    public static String UpdateContactsQuery(String currentimage, String contactusername, String username, String profileimage, String personalmessage, int status,double lat, double lon, double location_timestamp){
            // Same escaping rules as the insert above: username and contactusername must not be
            // null, the other text values are written as 'null' when null.
            return "UPDATE contacts SET " +
                    "currentimage = '" + escapeLiteral(currentimage) + "' , " +
                    "profileimage = '" + escapeLiteral(profileimage) + "', " +
                    "personalmessage = '" + escapeLiteral(personalmessage) + "', status =" + status + ", lat =" + lat + ", lon =" + lon + ", location_timestamp =" + location_timestamp + "  WHERE  username = '" + username.replace("'", "''")  +
                    "' AND  contactusername = '" + contactusername.replace("'", "''")  + "' ";
    }


    public static String DeleteContactFromDBQuery(String contactusername, String username) {
        return "DELETE from contacts where (contactusername = '" + escapeLiteral(contactusername) + "') AND (username = '" + escapeLiteral(username) + "')";
    }

    public static String getAvatarFromDBQuery(String username) {
        return "SELECT currentimage FROM contacts WHERE username = '" + escapeLiteral(username) + "'";
    }

    /**
     * Doubles every single quote so the value can sit inside a '...' SQL literal. Returns null for
     * null input.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static String getBratadexStringsQuery(){

            return "SELECT * from bratadex_strings";
    }

    public static String getBratadexStringsQuery(String key){

            return "SELECT * from bratadex_strings where string_key = '" + key + "'";
    }

    public static String InsertImageIntoGeophotosDB(long id, String name, String date, String time, long timestamp, int id_track, double lat, double lon, String path){
        // The longitude goes into a column named long. isVideo is not set here, unlike the video
        // insert below, which stores '1'.
        return "INSERT INTO geophotos" +
                "(_id, name, date,time,timestamp, id_track, lat, long, path) " +
                "VALUES (" + id + ",'"+ name +"','" + date + "','" + time + "',"+ timestamp + ","+id_track+","+lat+","+lon+",'"+path+"')";
    }

    public static String InsertVideoIntoGeophotosDB(long id, String name, String date, String time, long timestamp, double lat, double lon, String path){
        return "INSERT INTO geophotos" +
                "(_id, name, date, time, timestamp, lat, long, path, isVideo) " +
                "VALUES (" + id + ",'"+ name +"','" + date + "','" + time + "'," + timestamp + ","+ lat +"," + lon +",'" + path + "','1')";
    }

    public static String DeleteImageFromPathQuery(String path){
        return "DELETE FROM geophotos WHERE path LIKE '" +path + "'";
    }

    public static String getGeophotosFromPathQuery(String path){
        // path is pasted right after IN, so the caller must pass a whole parenthesised list, such
        // as ('a.jpg','b.jpg').
        return "SELECT * FROM geophotos where path IN "+ path;
    }

    public static String getUrlwithKey( String key, Context c){
        // The language filter is whatever Utils.getLang returns for the given context at call
        // time.
        return "SELECT * FROM urls WHERE key = '" + key + "' and language = '" + Utils.getLang(c) + "'";
    }

    public static String UpdateUrlGeophotoWithId(String url, String id){
        return "UPDATE geophotos SET url = '"+ url +"' WHERE _id ="+id;
    }

    public static String UpdateUrlGeophotoWithPath(String url, String path){
        return "UPDATE geophotos SET url = '"+ url +"' WHERE path = '"+path+ "'";
    }

    public static String UpdateUrlTrackWithId(String url, int id){
        // Logs the exact statement under tag "Track" before returning the same text.
        Log.i("Track","UPDATE tracks SET url = '"+ url +"' WHERE _id = "+id);
        return "UPDATE tracks SET url = '"+ url +"' WHERE _id = "+id;
    }

    public static String getCountContactsQuery(String username){
        return "SELECT COUNT(*) 'contactCount' FROM contacts WHERE username = '" + escapeLiteral(username) + "'";
    }


    public static String MakeSubtrackAscendQuery(int isAscend, long id)
    {
        return "UPDATE subtracks SET isAscend = " + isAscend +
                " WHERE _id = " + id;

    }

    public static String SubtrackAscendQuery(int id)
    {
        return "SELECT isAscend FROM  subtracks where _id = " + id;
    }

    public static String DeleteTrackwithId(String id){
        return "DELETE FROM tracks WHERE _id="+ id;
    }

    public static String getTrackTypesQuery(){
        return "SELECT * FROM track_types";
    }

    public static String getTrackWithTypeQuery(String type){
        return "SELECT * FROM tracks WHERE type LIKE '"+type+"'ORDER BY date DESC, time DESC";
    }

    /**
     * String-id overload of UpdateUrlTrackWithId above. It builds the same statement but without
     * logging.
     */
    public static String UpdateUrlTrackWithId(String url, String id){
        return "UPDATE tracks SET url = '"+ url +"' WHERE _id ="+id;
    }

    public static String getCoordinatesFromPointQuery(String id){
        return "SELECT * FROM points WHERE track="+id;
    }

    public static String getIdfromVideosWithSeasonQuery(String season){
        // Unlike the other season filters, rows with a NULL timeofyear are not included here.
        return "SELECT _id FROM videos WHERE timeofyear IN ('"+season+"','always')";
    }

    public static String getVideosAndPhotosQuery(String seasonFilter, String localeFilter){
        // Empty strings, not NULLs, stand for "any season" and "any language". In the CASE, videos
        // sort before photos. Any other resource_type gets NULL, and SQLite sorts NULL first in
        // ascending order, so such rows come before the videos.
        return "SELECT * FROM videos WHERE (timeofyear='"+seasonFilter+"' OR timeofyear='') AND (lang = '"+localeFilter+"' OR lang = '') ORDER BY CASE WHEN resource_type = 'video' THEN 0 WHEN resource_type = 'photo' THEN 1 END";

    }

    public static String getMapFromSlopePlansWithKey(String mapName){
        return "SELECT * FROM slope_plans WHERE key = '"+mapName+"'";
    }

    public static String getRoutesQuery(String timeOfYear) {
        final StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM Route");
        query.append(" WHERE (timeofyear = 'always' OR timeofyear = '" + timeOfYear + "' OR timeofyear IS NULL)");

        return query.toString();
    }

    public static String getWebcamsWithTypeQuery(String webcamsTypes,String timeofyear)
    {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM webcams");
        query.append(" WHERE (timeofyear = 'always' OR timeofyear = '" + timeofyear + "' OR timeofyear IS NULL)");
        query.append(" AND resort_id = " + Globalvariables.getIdResort());
        // webcamsTypes must already be a parenthesised list, such as ('live','static').
        query.append(" AND type IN " + webcamsTypes);
        return query.toString();
    }

    public static String getListWebcams(String timeofyear) {
        final StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM webcams");
        query.append(" WHERE (timeofyear = 'always' OR timeofyear = '" + timeofyear + "' OR timeofyear IS NULL)");
        query.append(" AND resort_id = " + Globalvariables.getIdResort());

        return query.toString();
    }

    public static String getAppUrls(Context c) {
        return "SELECT * FROM urls WHERE value NOT null AND language = '"+ Utils.getLang(c)+"'";
    }

    public static String getFlagSurvey() {
        // Wrapping include_apps in commas makes LIKE match whole entries. With include_apps '3,12'
        // the text becomes ',3,12,', so resort id 12 matches but id 1 does not. A NULL
        // include_apps shows the survey for every resort.
        return  "SELECT value FROM Metadata WHERE key = 'show_survey' AND value = 'true' AND (include_apps IS NULL OR (',' || include_apps || ',') LIKE '%,"+ Globalvariables.getIdResort()+",%')";
    }
}
