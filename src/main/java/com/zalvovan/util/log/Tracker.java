package com.zalvovan.util.log;

import android.content.Context;

import com.zalvovan.autorecorder.R;
import com.google.android.gms.analytics.p;

public enum Tracker {
    UI(R.string.analytics_ui_tracker_property_id, R.string.analytics_dev_tracker_property_id),
    DATA(R.string.analytics_data_tracker_property_id, R.string.analytics_dev_tracker_property_id);

    private p tracker;

    private int propertyIdRes;

    Tracker(int propertyIdRes, int devPropertyIdRes) {

        this.propertyIdRes = propertyIdRes;
    }

    private void initTracker(Context context) {
        tracker = com.google.android.gms.analytics.f.a(context)
                .a(context.getString(propertyIdRes));

        tracker.a(true);
        tracker.b(true);
    }

    public synchronized p getTracker(Context context) {
        if (tracker == null) {
            initTracker(context);
        }

        return tracker;
    }
}
