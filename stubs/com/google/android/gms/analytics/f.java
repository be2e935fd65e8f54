// Stand-in for Google Analytics' GoogleAnalytics (getInstance / newTracker): no network, the
// trackers log every call with android.util.Log.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out trackers.
 */
public class f {
    private static final f INSTANCE = new f();

    private f() {
    }

    /** getInstance */
    public static f a(Context context) {
        return INSTANCE;
    }

    /** newTracker */
    public p a(String propertyId) {
        return new p();
    }
}
