// Stand-in for the Facebook SDK's FacebookSdk (com.facebook): the SDK is initialized with the
// application of the running process (the real SDK does so from its start-up provider).
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        // Unlike the SDK, never throws when uninitialized.
        return ActivityThread.currentApplication();
    }
}
