/*
 * Holds one challenge for display, with no logic of its own. The constructor fills the seventeen
 * values read from the database row, and the rest are filled afterwards through setters, so they
 * keep Java defaults (null or false) until a caller sets them. Every getter returns its field
 * exactly as stored.
 */
package com.syrivan.skitudelibrary.Challenges;

/**
 * One challenge as read from the app database. type is tracking, geophotos, mixed or skimo;
 * status is open, notstarted or closed; the dates are the strings stored in the database. The
 * header flag marks the first item of a section in the challenges list, and userJoined is set
 * by the list from the server's answer.
 */
public class ChallengeItem {

    private int id;
    private int idResort;
    private String title;
    private String startDate;
    private String endDate;
    private String type;
    private String photo;
    private String thumbnail;
    private String status;
    private String shortDescription;
    private String sponsor;
    private String prize;
    private String place;
    private String description;
    private String participants;
    private String language;
    private boolean haveRankings;

    /**
     * None of the fields from here down are constructor arguments. A freshly built item has a null
     * activity, start QR code and sponsor link, and false for sponsored, userJoined and header
     * until their setters run.
     */
    private String activity;
    private String startQrCode;
    private boolean sponsored;
    private String sponsorLink;
    private boolean userJoined;
    private boolean header;

    /**
     * The arguments are positional and most are Strings, so swapping two of them (startDate and
     * endDate, or photo and thumbnail) still compiles. Callers must pass them in exactly this
     * order.
     */
    public ChallengeItem(int id, int idResort, String title, String startDate, String endDate, String type, String photo, String thumbnail, String status, String shortDescription, String sponsor, String prize, String place, String description, String participants, String language, boolean haveRankings) {
        this.id = id;
        this.idResort = idResort;
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
        this.type = type;
        this.photo = photo;
        this.thumbnail = thumbnail;
        this.status = status;
        this.shortDescription = shortDescription;
        this.sponsor = sponsor;
        this.prize = prize;
        this.place = place;
        this.description = description;
        this.participants = participants;
        this.language = language;
        this.haveRankings = haveRankings;
    }

    public int getId() {
        return id;
    }

    public int getIdResort() {
        return idResort;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returned as the raw database text; nothing here parses it, so callers that compare dates
     * must parse it themselves.
     */
    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getType() {
        return type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getStatus() {
        return status;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getSponsor() {
        return sponsor;
    }

    public String getPrize() {
        return prize;
    }

    public String getPlace() {
        return place;
    }

    public String getDescription() {
        return description;
    }

    public String getParticipants() {
        return participants;
    }

    public boolean isHaveRankings() {
        return haveRankings;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setStartQrCode(String startQrCode) {
        this.startQrCode = startQrCode;
    }

    public boolean isSponsored() {
        return sponsored;
    }

    public void setSponsored(boolean sponsored) {
        this.sponsored = sponsored;
    }

    public void setSponsorLink(String sponsorLink) {
        this.sponsorLink = sponsorLink;
    }

    public boolean isUserJoined() {
        return userJoined;
    }

    /**
     * Only changes this in-memory item; the stored row is not touched.
     */
    public void setUserJoined(boolean userJoined) {
        this.userJoined = userJoined;
    }

    /**
     * Plain state: nothing in this class clears it, so an item stays marked as a section's first
     * item until setHeader(false) is called.
     */
    public boolean hasHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
