// Stand-in for Play services' analytics Tracker (com.google.android.gms.analytics). It keeps its
// fields (the tracking id and the screen name) and every hit sent, each hit being the tracker's
// fields merged with the hit's own parameters (Measurement Protocol keys such as "&t", "&cd").
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private boolean exceptionReporting;
    private boolean autoActivityTracking;
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        sentHits.add(Collections.unmodifiableMap(hit));
    }

    /** Read by tests: the hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
    }
}
