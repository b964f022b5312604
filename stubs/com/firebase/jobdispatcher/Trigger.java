// Stand-in for Firebase JobDispatcher's Trigger (com.firebase.jobdispatcher): when a job may run,
// as a window in seconds from scheduling.
package com.firebase.jobdispatcher;

public final class Trigger {

    final int windowStart;
    final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("Window start can't be negative or after window end");
        }
        return new Trigger(windowStart, windowEnd);
    }
}
