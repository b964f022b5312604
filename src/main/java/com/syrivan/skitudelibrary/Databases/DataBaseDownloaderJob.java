package com.syrivan.skitudelibrary.Databases;

import android.util.Log;

import com.syrivan.skitudelibrary.BackgroundTasks.BroadcastNotifier;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Scheduled job that refreshes the bundled databases on a background thread when the device has
 * internet access.
 */
public class DataBaseDownloaderJob extends JobService {
    private static final String TAG = "MyJobService";
    private BroadcastNotifier mBroadcaster = new BroadcastNotifier(this);

    @Override
    public boolean onStartJob(final JobParameters params) {

        Log.d(TAG, "Performing long running task in scheduled job");

        // Answers the question: "Is there still work going on?"
        boolean workIsStillRunning = false;
        // With no connection nothing runs and the job reports itself finished.
        if (Utils.isInternetActive(this)) {
            workIsStillRunning = true;

            // Each step runs only after the previous one returns, so listeners receive the
            // broadcasts in a fixed order, ending with "BratadexData".
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    DataBaseHelperBratadexRTDATA.getInstance(getBaseContext()).unzipDB(getBaseContext());
                    mBroadcaster.broadcastIntentWithState("RTData");
                    DataBaseHelperAppData.getInstance(getBaseContext()).unzipDB(getBaseContext());
                    mBroadcaster.broadcastIntentWithState("AppData");
                    DataBaseHelperStrings.getInstance(getBaseContext()).unzipDB(getBaseContext());
                    mBroadcaster.broadcastIntentWithState("StringsData");
                    DataBaseHelperBratadexPois_Dynamic.getInstance(getBaseContext()).unzipDB(getBaseContext());
                    mBroadcaster.broadcastIntentWithState("PoisData");
                    // The stored "resorts_db_version" selects which version is downloaded; "0.0"
                    // is passed when none has been saved.
                    DataBaseHelperBratadexData.getInstance(getBaseContext()).downloadAndUnzipDataBase(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("resorts_db_version", "0.0"));
                    mBroadcaster.broadcastIntentWithState("BratadexData");
                    jobFinished(params, false);

                }
            });
            thread.start();
        }

        // While the thread works the job stays alive; the thread reports it finished at its end.
        return workIsStillRunning;
    }

    /**
     * Returning false means a stopped job is not rescheduled.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // Answers the question: "Should this job be retried?"

        return false;
    }
}
