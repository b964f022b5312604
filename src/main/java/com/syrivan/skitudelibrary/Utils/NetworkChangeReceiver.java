/*
 * Reacts to connectivity-change broadcasts by asking the application to start its upload queue
 * whenever Connections reports a nonzero status.
 */
package com.syrivan.skitudelibrary.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrivan.skitudelibrary.BratadexApplication;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        int status = Connections.getConnectivityStatusString(context);
        // Other actions delivered to this receiver are ignored, even when connected.
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            // 0 means not connected
            if (status != 0) {
                BratadexApplication.getInstance().startUploadQueueIfNeeded();
            }
        }
    }
}
