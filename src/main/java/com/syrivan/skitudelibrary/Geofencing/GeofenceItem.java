/*
 * Carries one geofence message row plus its distance from the device, and lets a list of items be
 * ordered nearest first through GeofenceSort.DISTANCE. Apart from the coordinates, radius and
 * distance, every value is kept as the string read from the row. Each accessor stores or returns
 * its field unchanged.
 */
package com.syrivan.skitudelibrary.Geofencing;

import java.util.Comparator;

/**
 * One geofence message read from the app database, with its distance in metres from the device.
 * subtype and timezone start as "" because the reader checks them with isEmpty even when the row
 * had none.
 */
public class GeofenceItem {

    private String message;
    private double geofenceLat;
    private double geofenceLon;
    /**
     * Whole metres, 0 until setDistance is called, so an item never given a distance sorts before
     * every measured one.
     */
    private int distance;
    private int radious;
    private String id;
    private String resort_id;
    private String message_group;
    private String type;
    private String subtype = "";
    /**
     * Kept as text, like the publish dates and times below. Nothing here parses it, so a malformed
     * value passes through unchanged to whoever reads it.
     */
    private String timestamp;
    private String freq;
    private String week_days;
    private String publishstart;
    private String publishend;
    private String publishtimestart;
    private String publishtimeend;
    private String url;
    private String timezone = "";

    /**
     * Orders items from the nearest to the farthest.
     */
    public enum GeofenceSort implements Comparator<GeofenceItem> {
        /**
         * Integer.compare cannot overflow the way o1.distance - o2.distance could. For distances
         * 120 and 45 it returns a positive value, so the 45 m item comes first, and equal
         * distances compare as 0.
         */
        DISTANCE {
            @Override
            public int compare(GeofenceItem o1, GeofenceItem o2) {
                return Integer.compare(o1.distance, o2.distance);
            }
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setGeofenceLat(double geofenceLat) {
        this.geofenceLat = geofenceLat;
    }

    public void setGeofenceLon(double geofenceLon) {
        this.geofenceLon = geofenceLon;
    }

    /**
     * The value is computed by the caller; this class never derives it from geofenceLat and
     * geofenceLon.
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setRadious(int radious) {
        this.radious = radious;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResort_id() {
        return resort_id;
    }

    public void setResort_id(String resort_id) {
        this.resort_id = resort_id;
    }

    public String getMessage_group() {
        return message_group;
    }

    public void setMessage_group(String message_group) {
        this.message_group = message_group;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    /**
     * Stores the argument as given, null included, which replaces the "" default that the readers'
     * isEmpty check relies on.
     */
    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getFreq() {
        return freq;
    }

    public void setFreq(String freq) {
        this.freq = freq;
    }

    public String getWeek_days() {
        return week_days;
    }

    public void setWeek_days(String week_days) {
        this.week_days = week_days;
    }

    public String getPublishstart() {
        return publishstart;
    }

    public void setPublishstart(String publishstart) {
        this.publishstart = publishstart;
    }

    public String getPublishend() {
        return publishend;
    }

    public void setPublishend(String publishend) {
        this.publishend = publishend;
    }

    public String getPublishtimestart() {
        return publishtimestart;
    }

    public void setPublishtimestart(String publishtimestart) {
        this.publishtimestart = publishtimestart;
    }

    public String getPublishtimeend() {
        return publishtimeend;
    }

    public void setPublishtimeend(String publishtimeend) {
        this.publishtimeend = publishtimeend;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * As with setSubtype, a null argument replaces the "" default.
     */
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
