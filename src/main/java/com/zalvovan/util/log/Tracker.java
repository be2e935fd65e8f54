/*
 * Keeps one lazily created Google Analytics tracker per constant. It is built from that constant's
 * property id string resource on the first getTracker call and cached for the process. Creation
 * turns on exception reporting and automatic activity tracking.
 */
package com.zalvovan.util.log;

import android.content.Context;

import com.zalvovan.autorecorder.R;
import com.google.android.gms.analytics.GoogleAnalytics;

public enum Tracker {
    UI(R.string.analytics_ui_tracker_property_id, R.string.analytics_dev_tracker_property_id),
    DATA(R.string.analytics_data_tracker_property_id, R.string.analytics_dev_tracker_property_id);

    private com.google.android.gms.analytics.Tracker tracker;

    private int propertyIdRes;

    Tracker(int propertyIdRes, int devPropertyIdRes) {

        this.propertyIdRes = propertyIdRes;
    }

    private void initTracker(Context context) {
        tracker = GoogleAnalytics.getInstance(context)
                .newTracker(context.getString(propertyIdRes));

        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);
    }

    /**
     * Synchronized so concurrent first calls create only one tracker; later calls ignore the
     * context they pass.
     */
    public synchronized com.google.android.gms.analytics.Tracker getTracker(Context context) {
        if (tracker == null) {
            initTracker(context);
        }

        return tracker;
    }
}
