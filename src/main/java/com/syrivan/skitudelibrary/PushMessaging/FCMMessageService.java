package com.syrivan.skitudelibrary.PushMessaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.syrivan.skitudelibrary.BackgroundManager;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives FCM messages and turns data payloads into system notifications that open the app.
 */
public class FCMMessageService extends FirebaseMessagingService {

    private static String LOG_TAG = "FCMMessageService";

    /**
     * Keeps the device token where the app reads it and sends it to the backend, off the main
     * thread because the upload blocks.
     */
    @Override
    public void onNewToken(final String token) {
        SharedPreferencesHelper.getInstance(getApplicationContext()).putString("registration_id", token);
        new Thread(new Runnable() {
            public void run() {
                HTTPFunctions.sendRegistrationIdToBackend(token, getApplicationContext());
            }
        }).start();
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // This method (onMessageReceived) is always called when the app is in the foreground
        // but is only called when the app is not in the foreground if the notification received has any "data" information.

        // See the data of the remoteMessage as a Map
        Map messageDataMap = remoteMessage.getData();

        // Messages with no data entries are ignored, so notification-only payloads never reach
        // sendNotification.
        if (messageDataMap.size() > 0) {
            // Output it to the log
            Log.d(LOG_TAG, "Message data payload: " + messageDataMap);
            // Handle the notification
            sendNotification(messageDataMap);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     * @param data payload of the received message
     */
    private void sendNotification(Map<String, String> data) {
        // Message of the Body
        String mensaje = data.get("message");
        // Title of the Header
        String title = data.get("title");
        // Id push
        int idPush = Integer.parseInt(data.get("idpush"));
        // Show the notification?
        if (title != null && mensaje != null) {
            // Save new message in preferences
            SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor();
            // The unread flag and push id are saved before the notification is built, so they stay
            // saved even if building it fails.
            editor.putBoolean("newMessage", true);
            editor.putString("idPush", data.get("idpush"));
            editor.commit();
            try {
                Intent notificationIntent;
                // A running app gets its main activity with SINGLE_TOP so the existing instance is
                // reused; otherwise the app starts from the splash screen.
                if (BackgroundManager.isAppRunning(getApplicationContext(), getPackageName())) {
                    // app is running
                    notificationIntent = Utils.goToMainActivity(getApplicationContext(), getResources());
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else {
                    // app is not running
                    Class<?> splashActivity = Class.forName(getString(R.string.splash_screen));
                    notificationIntent = new Intent(this, splashActivity);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // setFlags replaces the previous flags, so only CLEAR_TOP is set once this
                    // line runs.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                //Construimos el PendingIntent que especificará la actividad a lanzar
                notificationIntent.putExtra("notification", mensaje);
                // Using idPush as the request code keeps pending intents for different pushes
                // apart, and ONE_SHOT makes each one usable only once.
                PendingIntent contentIntent = PendingIntent.getActivity(this, idPush, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

                // Bitmap Icon
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                NotificationCompat.Builder mBuilder;
                // API 26 and later need a notification channel; the channel name is taken from the
                // title of the current message.
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    String CHANNEL_ID = "my_channel_01";
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChanel = new NotificationChannel(CHANNEL_ID, title, importance);

                    mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setLargeIcon(bm)
                            .setSmallIcon(R.drawable.icon_ff_notification) // setIcon must associate an image if not app crashes
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(mensaje))
                            .setContentText(mensaje);

                    mBuilder.setContentIntent(contentIntent);
                    mBuilder.setAutoCancel(true);
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mBuilder.setChannelId(CHANNEL_ID);

                    //enviamos
                    mNotifyMgr.createNotificationChannel(mChanel);
                    // Reusing idPush as the notification id means a push with the same id replaces
                    // the earlier notification.
                    mNotifyMgr.notify(idPush, mBuilder.build());

                } else {
                    mBuilder = new NotificationCompat.Builder(this)
                            .setLargeIcon(bm)
                            .setSmallIcon(R.drawable.icon_ff_notification) // setIcon must associate an image if not app crashes
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(mensaje))
                            .setContentText(mensaje);

                    mBuilder.setContentIntent(contentIntent);
                    mBuilder.setAutoCancel(true);
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    //enviamos
                    mNotifyMgr.notify(idPush, mBuilder.build());

                }


            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
