// Stand-in for Google Analytics' Tracker: takes every call and logs it with android.util.Log
// (no network).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Logs the hits sent to it.
 */
public class p {
    private static final String TAG = "Analytics";

    p() {
    }

    /** enableExceptionReporting */
    public void a(boolean enabled) {
        Log.d(TAG, "exception reporting " + enabled);
    }

    /** enableAutoActivityTracking */
    public void b(boolean enabled) {
        Log.d(TAG, "activity tracking " + enabled);
    }

    /** setScreenName */
    public void a(String screenName) {
        Log.d(TAG, "screen " + screenName);
    }

    /** send */
    public void a(Map<String, String> hit) {
        Log.d(TAG, "hit " + hit);
    }
}
