// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): activating the app
// keeps the application id; the user id is kept too. No event
// leaves the device.
package com.facebook.appevents;

import android.content.Context;


public class AppEventsLogger {

    private static String applicationId;
    private static String userId;

    public static void activateApp(Context context, String applicationId) {
        AppEventsLogger.applicationId = applicationId;
    }

    public static void setUserID(String userID) {
        userId = userID;
    }
}
