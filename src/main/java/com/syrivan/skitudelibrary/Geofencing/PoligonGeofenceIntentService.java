/*
 * A started service that watches the device location and posts a notification when the device is
 * inside one of the polygon areas stored in the local app database. onCreate loads the polygons,
 * onStartCommand connects a GoogleApiClient, and onConnected builds the location request and
 * subscribes this service to fused location updates. Each update is tested against every polygon.
 * A polygon that contains the point and passes the week-day, frequency and publish checks produces
 * a notification, an analytics event and a database row stamped in seconds, which later frequency
 * checks read. With no polygons loaded, the first update stops the service.
 */
package com.syrivan.skitudelibrary.Geofencing;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperPoisNotification;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexApplication;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PoligonGeofenceIntentService extends Service implements
        LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final int DAYS_BETWEEN_NOTIFICATION = 0;
    public static final int SECONDS_DAY = 86400;

    /**
     * Created once in buildGoogleApiClient and reused by later start commands; this service
     * receives its callbacks.
     */
    private GoogleApiClient mapGoogleApiClient;
    private LocationRequest mLocationRequest;

    /**
     * Replaced in onCreate by the database list, which may be null or empty; onLocationChanged
     * checks for both.
     */
    private ArrayList<PoligonGeofence> geofenceArray = new ArrayList<PoligonGeofence>();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("Geofencing", "oncreate: ");

        //Obtenim les dades guardades a la database local
        geofenceArray = DataBaseHelperAppData.getInstance(getApplicationContext()).getGeofenceList(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("trackingService", "onStartCommand: ");

        // Repeated start commands reconnect the existing client instead of building a new one.
        if (mapGoogleApiClient != null) {
            mapGoogleApiClient.connect();
        } else {
            buildGoogleApiClient();
            mapGoogleApiClient.connect();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which reloads
        // the polygons in onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mapGoogleApiClient.disconnect();
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        mapGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void startLocationUpdates() {
        // Without a connection or the coarse location permission no request is made, so no
        // locations arrive, and nothing here retries.
        if (mapGoogleApiClient.isConnected() && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mapGoogleApiClient, mLocationRequest, this);
        }
    }
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Updates come about every 6 s and no faster than every 4 s; the expiration of 12 * 60 *
        // 60 * 1000 = 43,200,000 ms ends the request after 12 hours.
        mLocationRequest.setInterval(6000);
        mLocationRequest.setFastestInterval(4000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setExpirationDuration(12 * 60 * 60 * 1000);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i("Geofencing", "Location changed");

        //Només procediremos si inicialment si geofenceArray conté alguna ativitat
        if(geofenceArray!=null && !geofenceArray.isEmpty()){
            Log.i("Geofencing", "GeofenceArray lenght = "+geofenceArray.size());
            for(int i=0; i< geofenceArray.size(); i++) {

                PoligonGeofence poligonGeofence = geofenceArray.get(i);


                // Polygons without vertices are skipped; if several polygons contain the same
                // point, each gets its own notification on one update.
                if (location != null && poligonGeofence != null && poligonGeofence.getmLatLngArray() != null) {
                    if (PoligonGeofenceHelper.pointIsInRegion(location.getLatitude(), location.getLongitude(), poligonGeofence.getmLatLngArray())) {
                        if(checkIsPossibleSendNotificationPoligonGeofence(poligonGeofence)){
                            Intent goToMainActivity = Utils.goToMainActivity(this, getResources());
                            Bundle extras = new Bundle();
                            extras.putString("geofencePromoMessage", poligonGeofence.getDescription());
                            // Only the flag and the message go into the extras; the polygon's
                            // other fields are not attached.
                            if(poligonGeofence.getSubtype() != null && !poligonGeofence.getSubtype().isEmpty() && poligonGeofence.getSubtype().equals("promo")){
                                extras.putBoolean("geofencePromos", true);
                            }else {
                                extras.putBoolean("geofence", true);
                            }
                            goToMainActivity.putExtras(extras);
                            // The polygon id is the request code, so each polygon keeps its own
                            // PendingIntent; 268435456 is FLAG_CANCEL_CURRENT.
                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), poligonGeofence.getmId(), goToMainActivity, 268435456);

                            String textNotification = poligonGeofence.getDescription();

                            android.app.NotificationManager notificationManager = (android.app.NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

                            NotificationCompat.Builder mBuilder;
                            // Android O and later need a notification channel, created here with
                            // high importance; both branches use the description as title and
                            // text.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                String CHANNEL_ID = "my_channel_01";
                                CharSequence name = getResources().getString(R.string.legal_name);
                                // Icon associated with the notification.
                                Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                                android.app.NotificationChannel notificationChannel = new android.app.NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);

                                mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                                        .setLargeIcon(largeIcon)
                                        .setSmallIcon(R.drawable.icon_ff_notification)
                                        .setContentTitle(textNotification)
                                        .setContentText(textNotification);

                                mBuilder.setContentIntent(pendingIntent);
                                mBuilder.setAutoCancel(true);
                                mBuilder.setChannelId(CHANNEL_ID);
                                notificationManager.createNotificationChannel(notificationChannel);

                            } else {
                                mBuilder = new NotificationCompat.Builder(this);
                                mBuilder.setSmallIcon(R.drawable.icon_ff_notification)
                                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                                        .setContentTitle(textNotification)
                                        .setContentText(textNotification)
                                        .setContentIntent(pendingIntent);
                            }

                            mBuilder.setAutoCancel(true);

                            // The polygon id is also the notification id, so a repeat for the same
                            // polygon replaces the earlier notification.
                            notificationManager.notify(poligonGeofence.getmId(), mBuilder.build());

                            //Send the event
                            ((BratadexApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Notifications")
                                    .setAction("Open Contextual Message")
                                    .setLabel(poligonGeofence.getmId() + " | " + poligonGeofence.getDescription()).build());

                            //Guardem la notificació a la database

                            long timeMillis = System.currentTimeMillis();
                            long timestamp = timeMillis / 1000;

                            // Integer.parseInt throws on a null or non-numeric resort id; this
                            // runs before the try below, which guards only the database insert.
                            int resort_id = Integer.parseInt(poligonGeofence.getResortId());
                            int notificationId = poligonGeofence.getmId();


                            try {
                                // The time is stored in seconds and read back by
                                // checkIsPossibleSendNotificationPoligonGeofence, whose lookup
                                // uses the same resort id and message group.
                                DataBaseHelperPoisNotification.getInstance(getApplicationContext()).insertGeofenceToDB(resort_id, notificationId, timestamp, poligonGeofence.getMessage_group());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }

            }
        }else {
            //Si no hi ha cap activitat sacaba el servei
            stopSelf();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i("trackingService", "onConected: ");

        // Cada vegada que es connecta resetejem el location request
        createLocationRequest();
        // The client is connected at this point, so whether updates start depends only on the
        // permission check.
        startLocationUpdates();
    }

    /**
     * Both connection callbacks do nothing; after a failed connection no location request is made
     * until a later onStartCommand calls connect again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Uses the same checks as the circular service but reads PoligonGeofence fields. Returns true
     * only if today is an allowed week day, at least freq seconds have passed since the
     * notification stored for the same resort and message group, and the current time lies within
     * the publish days and, when both bounds are set, the publish hours. A null publish start or
     * end skips the date and hour checks.
     */
    public boolean checkIsPossibleSendNotificationPoligonGeofence(PoligonGeofence poligonGeofence){

        //Primer de tots comprovem si el poi el toquem un dia de la setmana disponible
        if(!DateAndTimeHelper.isAnAvailableDay(poligonGeofence.getDaysOfWeek())){
            Log.i("Geofencing", "NO Available in day");
            return false;
        }

        JSONObject notification = DataBaseHelperPoisNotification.getInstance(getApplicationContext()).getNotificationInDB(poligonGeofence.getResortId(),poligonGeofence.getMessage_group());

        //Calculem la diferencia en segons des que es va rebre la notificacio anterior
        if(notification != null && notification.optString("timestamp") != null) {

            String timestamp = notification.optString("timestamp");

            // The stored value is in seconds, so it is scaled to milliseconds for Date.
            Date groupDate = new Date(Long.parseLong(timestamp) * 1000);

            Date date = new Date();
            //in milliseconds
            long diff = Math.abs(groupDate.getTime() - date.getTime());

            // diffDays holds seconds. Example: freq "600" and a notification stored 300 s ago give
            // 300 < 600, so the method returns false; a null or empty freq means 0, so any earlier
            // notification passes.
            long diffDays = TimeUnit.MILLISECONDS.toSeconds(diff);

            Log.i("Geofencing", "calcul freq");

            //Si no hi ha hagut un numero de segons determinat passem de moment
            if(diffDays < (poligonGeofence.getFreq() != null && !poligonGeofence.getFreq().isEmpty() ? Integer.parseInt(poligonGeofence.getFreq()) : 0)){
                Log.i("Geofencing", "NO han passat els segons minims");
                return false;
            }
        }else {
            Log.i("Geofencing", "NO prvious notification");
        }

        String publishStart = poligonGeofence.getPublishstart();;
        String publishEnd = poligonGeofence.getPublishend();;

        if(publishStart != null && publishEnd != null){
            Log.i("Geofencing", "Publish start i publish end son NO nulls");
            // Outside the publish date range no hour check is made.
            if(!DateAndTimeHelper.isInsideActivationDays(poligonGeofence.getPublishstart(), poligonGeofence.getPublishend(), poligonGeofence.getTimeZone())) {
                return false;
            }

            String publishTimeStart = poligonGeofence.getPublishtimestart();
            String publishTimeEnd = poligonGeofence.getPublishtimeend();;

            // These are plain fields and may be null; then the date check alone decides.
            if(publishTimeStart != null && publishTimeEnd != null){
                return DateAndTimeHelper.isInsideActivationHours(publishTimeStart, publishTimeEnd, poligonGeofence.getTimeZone());
            }else {
                return true;
            }

        }else {
            Log.i("Geofencing", "Publish start i publish end son nulls");
            return true;
        }
    }


}
