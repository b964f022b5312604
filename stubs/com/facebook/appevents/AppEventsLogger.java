// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): activating the app
// initializes the SDK if needed and keeps the application id; the user id is kept too. No event
// leaves the device.
package com.facebook.appevents;

import android.content.Context;

import com.facebook.FacebookSdk;

public class AppEventsLogger {

    private static String applicationId;
    private static String userId;

    public static void activateApp(Context context, String applicationId) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
        AppEventsLogger.applicationId = applicationId;
    }

    public static void setUserID(String userID) {
        userId = userID;
    }
}
