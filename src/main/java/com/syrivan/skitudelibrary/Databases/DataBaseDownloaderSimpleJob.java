/*
 * A scheduled job that refreshes only the real-time and app data databases on its own thread and
 * broadcasts "RTData" or "AppData" after each one. onStartJob returns true only when a connection
 * exists and the thread has been started. That thread then calls jobFinished without asking for a
 * reschedule.
 */
package com.syrivan.skitudelibrary.Databases;

import android.util.Log;

import com.syrivan.skitudelibrary.BackgroundTasks.BroadcastNotifier;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class DataBaseDownloaderSimpleJob extends JobService {
    private static final String TAG = "MyJobService";
    private BroadcastNotifier mBroadcaster = new BroadcastNotifier(this);

    @Override
    public boolean onStartJob(final JobParameters params) {

        Log.d(TAG, "Performing long running task in scheduled job");

        // Answers the question: "Is there still work going on?"
        boolean workIsStillRunning = false;
        if (Utils.isInternetActive(this)) {
            workIsStillRunning = true;

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // While the helper reports a download in progress, the unzip and its broadcast
                    // are skipped for this run and are not retried.
                    if (!DataBaseHelperBratadexRTDATA.getInstance(getBaseContext()).isDownlading()) {
                        Log.i("tram","DownloadedRtada");
                        DataBaseHelperBratadexRTDATA.getInstance(getBaseContext()).unzipDB(getBaseContext());
                        mBroadcaster.broadcastIntentWithState("RTData");
                    }

                    if (!DataBaseHelperAppData.getInstance(getBaseContext()).isDownloading()) {
                        Log.i("tram","DownloadedAppData");
                        DataBaseHelperAppData.getInstance(getBaseContext()).unzipDB(getBaseContext());
                        mBroadcaster.broadcastIntentWithState("AppData");
                    }
                    // This line runs even when both steps were skipped, so the dispatcher still
                    // learns that the job has ended.
                    jobFinished(params, false);
                }
            });
            thread.start();
        }

        // While the thread works the job stays alive; the thread reports it finished at its end.
        return workIsStillRunning;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Answers the question: "Should this job be retried?"

        return false;
    }
}
