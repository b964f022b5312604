/*
 * Runs database refreshes on the IntentService worker thread, choosing the work from the integer
 * "orderId" extra. Each step unzips or downloads one database through its helper singleton and
 * then broadcasts a state string naming that database, so listeners hear about each database as
 * soon as it is ready. Without an active internet connection neither order does anything.
 */
package com.syrivan.skitudelibrary.Databases;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrivan.skitudelibrary.BackgroundTasks.BroadcastNotifier;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.Utils;

public class DataBaseDownloaderService extends IntentService {

    private BroadcastNotifier mBroadcaster = new BroadcastNotifier(this);

    public DataBaseDownloaderService() {
        super("DataBaseDownloaderService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing "orderId" extra gives 0, the full refresh; any value other than 0 or 1 matches
        // no case and the intent is dropped.
        int order = intent.getIntExtra("orderId", 0);
        Context context = getApplicationContext();


        switch (order) {
            // Full refresh of all five databases in a fixed order; the last one is downloaded at
            // the version stored under "resorts_db_version", or "0.0" when none is stored.
            case 0:
                if(Utils.isInternetActive(context)) {

                    DataBaseHelperBratadexRTDATA.getInstance(context).unzipDB(context);
                    mBroadcaster.broadcastIntentWithState("RTData");

                    DataBaseHelperAppData.getInstance(context).unzipDB(context);
                    mBroadcaster.broadcastIntentWithState("AppData");

                    DataBaseHelperStrings.getInstance(context).unzipDB(context);
                    mBroadcaster.broadcastIntentWithState("StringsData");

                    DataBaseHelperBratadexPois_Dynamic.getInstance(context).unzipDB(context);
                    mBroadcaster.broadcastIntentWithState("PoisData");

                    DataBaseHelperBratadexData.getInstance(context).downloadAndUnzipDataBase(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("resorts_db_version", "0.0"));
                    mBroadcaster.broadcastIntentWithState("BratadexData");

                }
                break;
            // Partial refresh of only the real-time and app data databases; each one is skipped,
            // and its broadcast is not sent, while its helper reports that a download is in
            // progress.
            case 1:
                if (Utils.isInternetActive(context)) {
                    if (!DataBaseHelperBratadexRTDATA.getInstance(context).isDownlading()) {
                        Log.i("tram","DownloadedRtada");
                        DataBaseHelperBratadexRTDATA.getInstance(context).unzipDB(context);
                        mBroadcaster.broadcastIntentWithState("RTData");
                    }
                    if (!DataBaseHelperAppData.getInstance(context).isDownloading()) {
                        Log.i("tram","DownloadedAppData");
                        DataBaseHelperAppData.getInstance(context).unzipDB(context);
                        mBroadcaster.broadcastIntentWithState("AppData");
                    }
                }
                break;

        }

    }
}
