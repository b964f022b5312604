// Stand-in for Firebase JobDispatcher's JobService (com.firebase.jobdispatcher): a Service that
// the dispatcher starts with ACTION_EXECUTE; it calls onStartJob with the job's parameters and
// stops itself when onStartJob reports no work left, or later when the job calls jobFinished.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.stand_in.TAG";

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean moreWork = false;
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            moreWork = onStartJob(new JobParameters(intent.getStringExtra(EXTRA_TAG)));
        }
        if (!moreWork) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
