/*
 * Defines plain message classes that components exchange through greenrobot EventBus. Subscribers
 * are matched by the event's class, so each type is its own channel even when two types carry the
 * same data. Each class only stores its constructor arguments, either in package-private fields
 * read through getters or in public fields. Lists, arrays and JSON objects are kept as the given
 * references, so the poster and subscriber share the same objects and see each other's later
 * changes. No class checks its values.
 */
package com.syrivan.skitudelibrary;

import android.location.Location;
import android.util.SparseArray;

import com.syrivan.skitudelibrary.Navigator.Direction;
import com.syrivan.skitudelibrary.POIs.InstalationItem;
import com.syrivan.skitudelibrary.POIs.ItemLine;
import com.syrivan.skitudelibrary.POIs.Segment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventBusEvents {

    /**
     * Carries a latitude and longitude pair and no other context.
     */
    public static class ShowNotFoundRouteMessage{
        double lat;
        double lon;

        public ShowNotFoundRouteMessage(double lat, double lon){
            this.lat = lat;
            this.lon = lon;
        }

        public double getLat(){
            return lat;
        }

        public double getLon(){
            return lon;
        }
    }

    /**
     * Carries the same data as UpdateDirectionsList but is a distinct type, so it reaches a
     * separate set of subscribers; currentStep is not checked against the list's size.
     */
    public static class RedrawTracks{
        List<Direction> directionList;
        int currentStep;

        public RedrawTracks(List<Direction> directionList, int currentStep){
            this.directionList = directionList;
            this.currentStep = currentStep;
        }

        public List<Direction> getDirectionList(){
            return directionList;
        }

        public int getCurrentStep(){
            return currentStep;
        }
    }

    /**
     * Its fields are public, so receivers can read or reassign them directly.
     */
    public static class UpdateDirectionsList{
        public List<Direction> directionList;
        public int currentStep;

        public UpdateDirectionsList(List<Direction> directionList, int currentStep) {
            this.directionList = directionList;
            this.currentStep = currentStep;
        }
    }

    /**
     * Passes the whole JSON object unparsed, leaving the receiver to read its keys.
     */
    public static class PrintDirectionsOnMap{
        public JSONObject directionsObject;

        public PrintDirectionsOnMap(JSONObject directionsObject) {
            this.directionsObject = directionsObject;
        }
    }

    /**
     * Bundles a location fix with the segment and item collections so that a subscriber receives
     * them in one delivery.
     */
    public static class UpdateCurrentLocation{
        public Location myLocation;
        public SparseArray<Segment> arraySlopesLiftsSegments;
        public ArrayList<InstalationItem> arraySlopesLifts;

        public UpdateCurrentLocation(Location myLocation, SparseArray<Segment> arraySlopesLiftsSegments, ArrayList<InstalationItem> arraySlopesLifts){
            this.myLocation = myLocation;
            this.arraySlopesLiftsSegments = arraySlopesLiftsSegments;
            this.arraySlopesLifts = arraySlopesLifts;
        }
    }

    public static class SetCurrentHeading{
        public float currentHeading;

        public SetCurrentHeading(float currentHeading){
            this.currentHeading = currentHeading;
        }
    }

    /**
     * Delivers four collections together, and none of them is checked for null.
     */
    public static class SetNavigatorUi{
        public SparseArray<Segment> arraySlopesLiftsSegments;
        public ArrayList<InstalationItem> arraySlopesLifts;
        public ArrayList<InstalationItem> arrayPois;
        public ArrayList<ItemLine> slopeLiftsLines;

        public SetNavigatorUi(SparseArray<Segment> arraySlopesLiftsSegments, ArrayList<InstalationItem> arraySlopesLifts, ArrayList<InstalationItem> arrayPois, ArrayList<ItemLine> slopeLiftsLines){
            this.arraySlopesLiftsSegments = arraySlopesLiftsSegments;
            this.arraySlopesLifts = arraySlopesLifts;
            this.arrayPois = arrayPois;
            this.slopeLiftsLines = slopeLiftsLines;
        }
    }

    /**
     * Carries a single int whose meaning is set by the code that posts and handles it.
     */
    public static class NotificationStop{
        public int stop;

        public NotificationStop(int stop){
            this.stop = stop;
        }
    }

    /**
     * Holds four int settings behind read-only getters; the values pass through unchanged, so
     * their units and ranges are whatever the poster used.
     */
    public static class UpdateLocationUpdates{
        int locationPriority;
        int locationInterval;
        int locationFastestInterval;
        int locationAccuracy;

        public UpdateLocationUpdates(int locationPriority, int locationInterval, int locationFastestInterval, int locationAccuracy){
            this.locationPriority = locationPriority;
            this.locationInterval = locationInterval;
            this.locationFastestInterval = locationFastestInterval;
            this.locationAccuracy = locationAccuracy;
        }

        public int getLocationPriority(){
            return locationPriority;
        }

        public int getLocationInterval(){
            return locationInterval;
        }

        public int getLocationFastestInterval(){
            return locationFastestInterval;
        }

        public int getLocationAccuracy(){
            return locationAccuracy;
        }

    }

    public static class LocationChanged{
        Location mLastLocation;

        public LocationChanged(Location mLastLocation){
            this.mLastLocation = mLastLocation;
        }

        public Location getmLastLocation(){
            return mLastLocation;
        }
    }

    /**
     * Reports the outcome of a location permission prompt as a boolean.
     */
    public static class LocationPermissionViewed{
        boolean locationPermisionGranted;

        public LocationPermissionViewed(boolean locationPermisionGranted){
            this.locationPermisionGranted = locationPermisionGranted;
        }

        public boolean isLocationPermisionGranted(){
            return locationPermisionGranted;
        }
    }

    public static class CameraPermissionViewed{
        boolean cameraPermisionGranted;

        public CameraPermissionViewed(boolean cameraPermisionGranted){
            this.cameraPermisionGranted = cameraPermisionGranted;
        }

        public boolean isCameraPermisionGranted(){
            return cameraPermisionGranted;
        }
    }

    /**
     * Carries an int media type through to the handler of the permission request.
     */
    public static class GetCameraPermission{
        int mediaType;

        public GetCameraPermission(int mediaType){
            this.mediaType = mediaType;
        }

        public int getMediaType() {
            return mediaType;
        }
    }

    /**
     * Has no fields, so posting an instance is the whole message.
     */
    public static class GetStoragePermission{
    }

    public static class StoragePermissionViewed{
        boolean storagePermisionGranted;

        public StoragePermissionViewed(boolean storagePermisionGranted){
            this.storagePermisionGranted = storagePermisionGranted;
        }

        public boolean isStoragePermisionGranted(){
            return storagePermisionGranted;
        }
    }

    public static class ResortChanged{
        String resortName;

        public ResortChanged(String resortName){
            this.resortName = resortName;
        }

        public String getResortName(){
            return resortName;
        }
    }

    /**
     * Carries the title string to use when no resort is set.
     */
    public static class ResetResort{
        String titleWithoutResort;

        public ResetResort(String titleWithoutResort){
            this.titleWithoutResort = titleWithoutResort;
        }

        public String getTitleWithoutResort(){
            return titleWithoutResort;
        }
    }

    /**
     * Posted by DialogValidateMail.resendEmail: true only when the server's "result" is "success",
     * false for any other result or on an exception.
     */
    public static class ValidationEmailSended{
        boolean successful;

        public ValidationEmailSended(boolean successful){
            this.successful = successful;
        }

        public boolean getResult(){
            return successful;
        }
    }

    /**
     * A signal with no fields, like GetStoragePermission.
     */
    public static class FiltersChanged{
    }
}
