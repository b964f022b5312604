/*
 * Mutable holder for one polygon area: an id, its vertex list, a transition type, and the strings
 * that PoligonGeofenceIntentService reads before it notifies, such as description, subtype, resort
 * id, frequency, message group, week days, publish dates and hours, and time zone. Values come in
 * through plain setters or the three-argument constructor and are not checked or parsed here.
 * Numeric strings such as resortId or freq are converted where they are used, and any failure
 * happens there.
 */
package com.syrivan.skitudelibrary.Geofencing;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Stores polygon geofence info for a single area where geofence notifications should occur
 */
public class PoligonGeofence {

    /**
     * Starts true; only setActive changes it within this class.
     */
    private boolean isActive = true;
    private int mId;
    private ArrayList<LatLng> mLatLngArray;
    private int mTransitionType;
    public static final String GEOFENCE_TYPE_RACEAREA ="racearea";
    private String type;
    private String description;
    private String startDay;
    private String endDay;
    private String resortId;
    private String freq;
    private String message_group;
    private String name;
    private String weekdays;
    private String timestamp;
    private String timeZone;
    private String subtype;
    private String publishstart;
    private String publishend;
    private String publishtimestart;
    private String publishtimeend;


    /**
     * Starts false until setRouteEndArea is called.
     */
    private boolean routeEndArea = false;





    /**
     * Leaves id and transition type at 0 and the vertex list null; the service skips a polygon
     * whose list is null.
     */
    public PoligonGeofence(){}

    /**
     * Stores the given list reference itself, so later changes to that list change this polygon's
     * outline.
     */
    public PoligonGeofence(int id, ArrayList<LatLng> latLngList, int transitionType){
        mId =id;
        mLatLngArray = latLngList;
        mTransitionType = transitionType;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public ArrayList<LatLng> getmLatLngArray() {
        return mLatLngArray;
    }

    /**
     * Returns the same field as getmTransitionType.
     */
    public int getTransitionType() {
        return mTransitionType;
    }

    public void setmLatLngArray(ArrayList<LatLng> mLatLngArray) {
        this.mLatLngArray = mLatLngArray;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public int getmTransitionType() {
        return mTransitionType;
    }

    public void setmTransitionType(int mTransitionType) {
        this.mTransitionType = mTransitionType;
    }


   /**
    * Reads the same weekdays field as getWeekdays, and setDaysOfWeek writes it as setWeekdays
    * does, so each pair of methods works on one value.
    */
   public String getDaysOfWeek(){
        return weekdays;
   }

    public String getStartDay(){
        return startDay;
    }

    public String getEndDay(){
        return endDay;
    }

    public void setDaysOfWeek(String weekdays){
        this.weekdays = weekdays;
    }

    public void setStartDay(String startDay){
        this.startDay = startDay;
    }

    public void setEndDay(String endDay){
        this.endDay = endDay;
    }

    public boolean isRouteEndArea() {
        return routeEndArea;
    }

    public void setRouteEndArea(boolean routeEndArea) {
        this.routeEndArea = routeEndArea;
    }

    public String getResortId(){
        return resortId;
    }

    public void setResortId(String resortId){
        this.resortId = resortId;
    }

    /**
     * Kept as text; the service treats null or empty as a gap of 0 seconds and otherwise parses it
     * with Integer.parseInt.
     */
    public String getFreq(){
        return freq;
    }

    public void setFreq(String freq){
        this.freq = freq;
    }

    public String getMessage_group(){
        return message_group;
    }

    public void setMessage_group(String message_group){
        this.message_group = message_group;
    }

    public String getSubtype(){
        return subtype;
    }

    public void setSubtype(String subtype){
        this.subtype = subtype;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(String weekdays) {
        this.weekdays = weekdays;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * When this or publishend is null, the service skips the publish day and hour checks and
     * allows the notification.
     */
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

    /**
     * Both hour bounds must be non-null for the service to check activation hours; otherwise the
     * publish days alone decide.
     */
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
}
