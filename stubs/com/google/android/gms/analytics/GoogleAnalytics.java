// Stand-in for Google Analytics' GoogleAnalytics: no network, the trackers log every call with
// android.util.Log.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out trackers.
 */
public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
