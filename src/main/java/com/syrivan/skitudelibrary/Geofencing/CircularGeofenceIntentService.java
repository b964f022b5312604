/*
 * Handles geofence transitions delivered by Google Play location services on the IntentService
 * worker thread. For an enter event, each triggering geofence's request id is matched against a
 * JSON array of geofence records held in shared preferences. A matched record must pass
 * checkIsPossibleSendNotification, which checks the week day, the minimum gap since the last
 * notification of its resort and message group, and the publish days and hours. A record that
 * passes produces an analytics event, a notification built by sendNotification, and a database row
 * stamped with the current time in seconds, which later frequency checks read back.
 */
package com.syrivan.skitudelibrary.Geofencing;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperPoisNotification;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexApplication;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for geofence transition changes.
 */
public class CircularGeofenceIntentService extends IntentService {

    /**
     * Names the worker thread and tags every log message from this service.
     */
    protected static final String TAG = "Geofencing";

    public static final int DAYS_BETWEEN_NOTIFICATION = 0;
    public static final int SECONDS_DAY = 86400;

    /**
     * Calls the superclass constructor with the name for the worker thread.
     */
    public CircularGeofenceIntentService() {
        // Use the TAG to name the worker thread.
        super(TAG);
    }

    /**
     * Called when a new geofence transition is detected.
     * @param intent sent by LocationServices. This Intent is provided to Location
     *               Services (inside a PendingIntent) when registerGeofences is called.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // An event with an error carries no usable transition, so nothing is notified or stored.
        if (geofencingEvent.hasError()) {
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            Log.i(TAG, "GEOFENCE_TRANSITION_ENTER");

            // Get the geofences that were triggered.
            // A single event can trigger multiple geofences.
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

            // Each triggered geofence is handled on its own, so one event can post several
            // notifications.
            for(int i = 0; i < triggeringGeofences.size(); i++){
                String idGeofences = triggeringGeofences.get(i).getRequestId();

                SharedPreferences sp =  SharedPreferencesHelper.getInstance(getApplicationContext()).getSP();
                JSONObject dadesGeofence = null;
                JSONArray geofenceArray;
                try {
                    // Records are read again from the "geofenceArray" preference for every
                    // triggering geofence; when the key is absent the default "[]" gives no match
                    // and the geofence is skipped.
                    geofenceArray = new JSONArray(sp.getString("geofenceArray", "[]"));

                    for (int j = 0; j < geofenceArray.length(); j++) {
                        // Ids are compared as strings through optString, and the loop does not
                        // break, so if several records share an id the last one in the array is
                        // used.
                        if (idGeofences.equals(geofenceArray.getJSONObject(j).optString("id"))) {
                            dadesGeofence = geofenceArray.getJSONObject(j);
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON stops the scan; dadesGeofence keeps any match found before
                    // the failure, or stays null so the geofence is skipped.
                    e.printStackTrace();
                }

                if(dadesGeofence != null){
                   // Send notification and log the transition details.
                    if(checkIsPossibleSendNotification(dadesGeofence)){
                        //Send the event
                        ((BratadexApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Notifications")
                            .setAction("Open Contextual Message")
                            .setLabel(dadesGeofence.optString("id") + " | " + dadesGeofence.optString(Utils.getLang(getApplicationContext()))).build());

                        // The record id is used both as the notification id and as the
                        // PendingIntent request code; a non-numeric id throws
                        // NumberFormatException, which this method does not catch.
                        sendNotification(dadesGeofence, Integer.parseInt(dadesGeofence.optString("id")));

                        //Guardem la notificació a la database
                        long timeMillis = System.currentTimeMillis();
                        // Stored in whole seconds; checkIsPossibleSendNotification multiplies it
                        // by 1000 when reading it back.
                        long timestamp = timeMillis/1000;
                        int resort_id = Integer.parseInt(dadesGeofence.optString("resort_id"));
                        int notificationId = Integer.parseInt(dadesGeofence.optString("id"));

                        // Stores resort, id, time and message_group; the frequency check looks up
                        // earlier notifications by the same resort_id and message_group.
                        DataBaseHelperPoisNotification.getInstance(getApplicationContext()).insertGeofenceToDB(resort_id, notificationId, timestamp, dadesGeofence.optString("message_group"));

                    } else {
                        Log.i(TAG, "NO checkIsPossibleSendNotification");
                    }
                }
            }
        }else {
            // Exit, dwell or any other transition only logs and posts nothing.
            Log.e(TAG, "error");
        }
    }

    /**
     * Posts a notification in the notification bar when a transition is detected.
     * If the user clicks the notification, control goes to the MainActivity.
     */
    private void sendNotification(JSONObject dadesGeofence, int notificationId) {
        Log.e(TAG, "SendNotification");

        Intent notificationIntent = Utils.goToMainActivity(this, getResources());

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Set Intent.FLAG_ACTIVITY_CLEAR_TOP in the Intent's flags.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The message is the record's value under the language code from Utils.getLang, the same
        // text later used as the notification body.
        notificationIntent.putExtra("geofencePromoMessage", dadesGeofence.optString(Utils.getLang(getApplicationContext())));

        // A "promo" subtype sets only the geofencePromos flag; any other subtype, including a
        // missing one, sets geofence and attaches the whole record as a JSON string.
        if(dadesGeofence.optString("subtype") != null && !dadesGeofence.optString("subtype").isEmpty() && dadesGeofence.optString("subtype").equals("promo")){
            notificationIntent.putExtra("geofencePromos", true);
        }else {
            notificationIntent.putExtra("geofence", true);
            notificationIntent.putExtra("dadesGeofence", dadesGeofence.toString());
        }

        // Construct and issue the notification.
        // Creates an explicit intent for an Activity in your app
        PendingIntent notification = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        // Icon associated with the notification.
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // The text that provides more details in the notification.
        String mNotificationText = dadesGeofence.optString(Utils.getLang(getApplicationContext()));

        NotificationCompat.Builder mBuilder;

        android.app.NotificationManager notificationManager = (android.app.NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android O and later need a channel, so this branch creates one with high importance and
        // binds the builder to it; only the older branch sets the large icon.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_channel_01";
            CharSequence name = getResources().getString(R.string.legal_name);

            android.app.NotificationChannel notificationChannel = new android.app.NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);

            mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.icon_ff_notification)
                    .setContentTitle(getResources().getString(R.string.legal_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(mNotificationText))
                    .setContentText(mNotificationText);

            mBuilder.setChannelId(CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);

        } else {
            mBuilder = new NotificationCompat.Builder(this)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.icon_ff_notification)
                    .setContentTitle(getResources().getString(R.string.legal_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(mNotificationText))
                    .setContentText(mNotificationText);
        }

        // Tapping fires the PendingIntent built above, whose request code is the record id, so
        // each geofence keeps its own pending intent; FLAG_ONE_SHOT lets it fire once, and
        // auto-cancel removes the notification on tap.
        mBuilder.setContentIntent(notification);
        mBuilder.setAutoCancel(true);

        int notification_id = notificationId;
        // Posting again with the same record id replaces the earlier notification for that
        // geofence.
        notificationManager.notify(notification_id, mBuilder.build());

    }

    /**
     * Returns true only if the record passes three checks in order: today is in its week_days,
     * enough seconds have passed since the stored notification of its group, and the current time
     * lies inside its publish days and publish hours. A failed check logs and returns false;
     * missing publish dates skip the last check.
     */
    public boolean checkIsPossibleSendNotification(JSONObject dadesGeofence){

        //Primer de tots comprovem si el poi el toquem un dia de la setmana disponible
        if(!DateAndTimeHelper.isAnAvailableDay(dadesGeofence.optString("week_days"))){
            Log.i(TAG, "NO Available in day");
            return false;
        }

        Log.i(TAG, "dades geofence: "+ dadesGeofence);
        // The earlier notification is looked up by resort_id and message_group, not by geofence
        // id, so the gap is measured against whatever the database returns for that group.
        JSONObject notification = DataBaseHelperPoisNotification.getInstance(getApplicationContext()).getNotificationInDB(dadesGeofence.optString("resort_id"),dadesGeofence.optString("message_group"));
        Log.i(TAG, "notification: "+ notification);

        //Només donarem notificació si han passat els segons de "freq" des de l'anterior
        if(notification != null && notification.optString("timestamp") != null) {

            // Long.parseLong throws on a non-numeric or empty timestamp, and nothing here catches
            // it.
            String timestamp = notification.optString("timestamp");

            Date groupDate = new Date(Long.parseLong(timestamp) * 1000);

            // The gap below uses abs, so a stored time in the future still gives a positive gap.
            Date date = new Date();
            //in milliseconds
            long diff = Math.abs(groupDate.getTime() - date.getTime());

            // diffDays holds the gap in seconds. Example: a notification stored 1800 s ago with
            // freq "3600" gives 1800 < 3600, so the method returns false; after 4000 s it moves on
            // to the publish checks.
            long diffDays = TimeUnit.MILLISECONDS.toSeconds(diff);

            Log.i(TAG, "calcul freq");

            // optString never returns null; a missing "freq" gives "", which counts as 0.
            if(diffDays < (!dadesGeofence.optString("freq").isEmpty() ? Integer.parseInt(dadesGeofence.optString("freq")) : 0)){
                Log.i(TAG, "NO han passat els segons minims");
                return false;
            }
        }else {
            Log.i(TAG, "NO prvious notification");
        }

        String publishStart = null;
        String publishEnd = null;

        // getString throws when a key is missing and leaves the variable null. If publishstart is
        // missing, publishend is never read, and either null value leads to the final branch,
        // which returns true.
        try {
            publishStart = dadesGeofence.getString("publishstart");
            publishEnd = dadesGeofence.getString("publishend");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(publishStart != null && publishEnd != null){
            Log.i(TAG, "Publish start i publish end son NO nulls");
            // Days are checked first; outside the publish date range no hour check is made.
            if(!DateAndTimeHelper.isInsideActivationDays(dadesGeofence.optString("publishstart"), dadesGeofence.optString("publishend"), dadesGeofence.optString("timezone"))) {
                return false;
            }

            String publishTimeStart = dadesGeofence.optString("publishtimestart");
            String publishTimeEnd = dadesGeofence.optString("publishtimeend");

            // These come from optString, which gives an empty string for a missing key, so this
            // test passes whenever the day check did; the hour check then always runs, and an
            // unset range is left to isInsideActivationHours.
            if(publishTimeStart != null && publishTimeEnd != null){
                return DateAndTimeHelper.isInsideActivationHours(publishTimeStart, publishTimeEnd, dadesGeofence.optString("timezone"));
            }else {
                return true;
            }

        }else {
            Log.i(TAG, "Publish start i publish end son nulls");
            return true;
        }
    }

}
