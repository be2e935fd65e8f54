// Stand-in for the Flurry Analytics SDK's FlurryAgent: takes every call and logs it with
// android.util.Log (no network).
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Logs the events and errors reported to it.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        Log.d(TAG, "init");
    }

    public static void onError(String errorId, String message, Throwable error) {
        Log.d(TAG, "error " + errorId + ": " + message, error);
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, "event " + eventId + " " + parameters);
    }
}
