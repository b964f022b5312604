package com.syrivan.skitudelibrary.FamilyAndFriends;

/**
 * A family-and-friends contact of the logged-in user (username): the contact's username, avatar
 * URL, last shared position and the Unix time in seconds of that position (0 when none). status
 * is 1 when the contact shares a position. contactUsername and timestamp are package-visible
 * because the contacts adapter reads them directly.
 */
public class ContactFF {

    private String username;
    /**
     * 1 when the contact shares a position; any other value means it does not.
     */
    private int status;
    private String currentImage;
    String contactUsername;
    /**
     * lat and lon stay 0 until set; a timestamp of 0 means no position was shared.
     */
    private double lat;
    private double lon;
    /**
     * Seconds, not milliseconds; multiply by 1000 before building a Date.
     */
    long timestamp;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCurrentImage() {
        return currentImage;
    }

    public void setCurrentImage(String currentImage) {
        this.currentImage = currentImage;
    }

    public String getContactUsername() {
        return contactUsername;
    }

    public void setContactUsername(String contactUsername) {
        this.contactUsername = contactUsername;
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

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
