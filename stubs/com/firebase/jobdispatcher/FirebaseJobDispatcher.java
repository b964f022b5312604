// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (com.firebase.jobdispatcher): the
// host's scheduler. schedule() starts the job's service with ACTION_EXECUTE and the job's tag when
// its execution window opens (at once for a window starting at 0, else after windowStart seconds
// on the main looper). cancelAll() drops the jobs still waiting for their window.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseJobDispatcher {

    private static final Map<String, Runnable> waiting = new HashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void schedule(final Job job) {
        synchronized (waiting) {
            Runnable previous = waiting.remove(job.tag);
            if (previous != null) {
                handler.removeCallbacks(previous);
            }
        }
        final Intent intent = new Intent(JobService.ACTION_EXECUTE)
                .setClass(context, job.service)
                .putExtra(JobService.EXTRA_TAG, job.tag);
        // Runs once, at the window start; windowEnd and recurring are ignored, while JobDispatcher
        // runs within the window and repeats recurring jobs.
        if (job.trigger.windowStart == 0) {
            context.startService(intent);
            return;
        }
        Runnable start = new Runnable() {
            @Override
            public void run() {
                synchronized (waiting) {
                    waiting.remove(job.tag);
                }
                context.startService(intent);
            }
        };
        synchronized (waiting) {
            waiting.put(job.tag, start);
        }
        handler.postDelayed(start, job.trigger.windowStart * 1000L);
    }

    public void cancelAll() {
        synchronized (waiting) {
            for (Runnable start : waiting.values()) {
                handler.removeCallbacks(start);
            }
            waiting.clear();
        }
    }
}
