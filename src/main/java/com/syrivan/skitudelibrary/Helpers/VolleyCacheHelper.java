/*
 * Holds one process-wide Volley RequestQueue built from a caller-supplied Cache and Network. The
 * arguments to the first getInstance call fix both, and later arguments are ignored. The queue is
 * not started here, so callers must call start() on it before requests run.
 */
package com.syrivan.skitudelibrary.Helpers;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;

/**
 * Simple Volley singleton to work with cache to add or get requests
 */
public class VolleyCacheHelper {

    public static VolleyCacheHelper volleyInstance;
    private RequestQueue requestQueue;
    private Cache cache;
    private Network network;

    private VolleyCacheHelper(Cache cache, Network network) {
        this.cache = cache;
        this.network = network;
        requestQueue = new RequestQueue(cache, network);
    }

    /**
     * Synchronized so concurrent first calls create a single queue.
     */
    public static synchronized VolleyCacheHelper getInstance(Cache cache, Network network) {

        if (volleyInstance == null) {
            volleyInstance = new VolleyCacheHelper(cache, network);
        }
        return volleyInstance;
    }

    public RequestQueue getRequestQueue() {

        return requestQueue;
    }


}
