// Stand-in for Firebase JobDispatcher's GooglePlayDriver (com.firebase.jobdispatcher): the driver
// is the host itself; it only carries the context the jobs' services are started from.
package com.firebase.jobdispatcher;

import android.content.Context;

public final class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
