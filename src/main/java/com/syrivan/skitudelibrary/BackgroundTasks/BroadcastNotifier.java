package com.syrivan.skitudelibrary.BackgroundTasks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Tells the rest of the app, through a local broadcast, which database has just been
 * downloaded. BratadexApplication listens for the action and reads the "dataBaseName" extra.
 * It is created in the services' field initializers, before they have a base context, so the
 * context is only stored here and used when a broadcast is sent.
 */
public class BroadcastNotifier {

    private static final String BROADCAST_ACTION = "com.syrivan.skitudelibrary.BackgroundTasks.BroadcastNotifier";
    private static final String EXTRA_DATABASE_NAME = "dataBaseName";

    private final Context context;

    public BroadcastNotifier(Context context) {
        this.context = context;
    }

    public void broadcastIntentWithState(String dataBaseName) {
        Intent localIntent = new Intent(BROADCAST_ACTION);
        // A null name is sent as "", so the receiver always finds the extra.
        localIntent.putExtra(EXTRA_DATABASE_NAME, dataBaseName != null ? dataBaseName : "");
        // A local broadcast only reaches receivers registered in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }
}
