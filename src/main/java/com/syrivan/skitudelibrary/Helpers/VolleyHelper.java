package com.syrivan.skitudelibrary.Helpers;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.syrivan.skitudelibrary.BratadexApplication;

public class VolleyHelper {

    public static VolleyHelper volleyInstance;
    private RequestQueue requestQueue;

    private VolleyHelper() {
        // The application context is used so the queue does not hold on to an activity.
        // BratadexApplication must already be created before first use.
        requestQueue = Volley.newRequestQueue(BratadexApplication.getInstance());
    }

    /**
     * Synchronized, so concurrent first calls create only one queue.
     */
    public static synchronized VolleyHelper getInstance() {
        if (volleyInstance == null) {
            volleyInstance = new VolleyHelper();
        }
        return volleyInstance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
