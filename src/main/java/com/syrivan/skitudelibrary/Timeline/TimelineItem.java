/*
 * Plain holder with one private field per entry attribute and simple get and set methods. Nothing
 * is checked, converted or derived, and callers fill the object field by field. Until a setter
 * runs, numbers are 0, flags are false and references are null, which gives some fields a meaning
 * of their own, as noted below.
 */
package com.syrivan.skitudelibrary.Timeline;

import android.net.Uri;

import org.json.JSONObject;

/**
 * One entry of an activity feed, a gallery or a track list: a track or a photo ("track",
 * "photo"; local media use "foto" and "video") with its owner, place and time (timestamp in Unix
 * seconds). Track entries carry their figures as ready-to-show strings. privacy 0 means private.
 * Local entries (isLocal) point at a file through imageUri instead of a URL. layoutVisivility is
 * the View visibility of the statistics block.
 */
public class TimelineItem {

    /**
     * 0 until set.
     */
    private int id;
    private String type;
    private String userName;
    private String userImageUrlOrPath;
    private String activityThumbnail;
    private String photoUrl;
    private String shareUrl;
    private String kmlUrl;
    private String trackUrl;
    /**
     * Until set, lat and lon are both 0.0, a point that cannot be told apart from a real position
     * at those coordinates.
     */
    private double lat;
    private double lon;
    /**
     * Held in seconds, so multiply by 1000 for millisecond APIs: 1,700 s is 1,700,000 ms.
     */
    private long timestamp;
    private int resort_id;
    /**
     * Defaults to 0, so an item that is never given a privacy value counts as private.
     */
    private int privacy;
    private String resortName;
    private String city;
    private String country;
    /**
     * false until set.
     */
    private boolean valid;
    /**
     * climb, distance, drop and meanSpeed are kept as text; no arithmetic is done on them here.
     */
    private String climb;
    private String distance;
    private String drop;
    private String meanSpeed;
    private String trackType;
    private String activityName;
    private String layout;
    private String time;
    private String date;
    /**
     * Defaults to 0, the value of View.VISIBLE, so the statistics block is visible unless set
     * otherwise.
     */
    private int layoutVisivility;
    /**
     * The JSONObject reference is stored as given, so later changes to that object show through
     * getProfileInfo.
     */
    private JSONObject profileInfo;
    private boolean withoutInfo;
    /**
     * false until set; its setter is setIsLocal and its getter is isLocal.
     */
    private boolean isLocal;
    /**
     * null unless set.
     */
    private Uri imageUri;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImageUrlOrPath() {
        return userImageUrlOrPath;
    }

    public void setUserImageUrlOrPath(String userImageUrlOrPath) {
        this.userImageUrlOrPath = userImageUrlOrPath;
    }

    public String getActivityThumbnail() {
        return activityThumbnail;
    }

    public void setActivityThumbnail(String activityThumbnail) {
        this.activityThumbnail = activityThumbnail;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setKmlUrl(String kmlUrl) {
        this.kmlUrl = kmlUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * Returns the value as set, in seconds, with no conversion.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getResort_id() {
        return resort_id;
    }

    public void setResort_id(int resort_id) {
        this.resort_id = resort_id;
    }

    public int getPrivacy() {
        return privacy;
    }

    /**
     * Any int is accepted; the only value with a stated meaning is 0.
     */
    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public String getResortName() {
        return resortName;
    }

    public void setResortName(String resortName) {
        this.resortName = resortName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getClimb() {
        return climb;
    }

    public void setClimb(String climb) {
        this.climb = climb;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDrop() {
        return drop;
    }

    public void setDrop(String drop) {
        this.drop = drop;
    }

    public String getMeanSpeed() {
        return meanSpeed;
    }

    public void setMeanSpeed(String meanSpeed) {
        this.meanSpeed = meanSpeed;
    }

    public String getTrackType() {
        return trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getLayoutVisivility() {
        return layoutVisivility;
    }

    public void setLayoutVisivility(int layoutVisivility) {
        // Takes any int; only View's visibility constants are meaningful to views that read it.
        this.layoutVisivility = layoutVisivility;
    }

    public JSONObject getProfileInfo() {
        return profileInfo;
    }

    public void setProfileInfo(JSONObject profileInfo) {
        // Accepts null, which getProfileInfo then returns.
        this.profileInfo = profileInfo;
    }

    public boolean isWithoutInfo() {
        return withoutInfo;
    }

    public void setWithoutInfo(boolean withoutInfo) {
        this.withoutInfo = withoutInfo;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        // Sets the flag that isLocal returns.
        this.isLocal = isLocal;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        // Stored without checks; passing null clears it.
        this.imageUri = imageUri;
    }
}
