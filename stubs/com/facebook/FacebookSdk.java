// Stand-in for the Facebook SDK's FacebookSdk (com.facebook): holds the application context once
// the SDK is initialized (at application start by FacebookInitProvider, or by
// AppEventsLogger.activateApp); before that getApplicationContext() fails, as the real SDK does.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized Context getApplicationContext() {
        if (applicationContext == null) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        return applicationContext;
    }
}
