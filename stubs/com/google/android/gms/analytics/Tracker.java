// Stand-in for Google Analytics' Tracker: takes every call and logs it with android.util.Log
// (no network).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Logs the hits sent to it.
 */
public class Tracker {
    private static final String TAG = "Analytics";

    Tracker() {
    }

    public void enableExceptionReporting(boolean enabled) {
        Log.d(TAG, "exception reporting " + enabled);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.d(TAG, "activity tracking " + enabled);
    }

    public void setScreenName(String screenName) {
        Log.d(TAG, "screen " + screenName);
    }

    public void send(Map<String, String> params) {
        Log.d(TAG, "hit " + params);
    }
}
