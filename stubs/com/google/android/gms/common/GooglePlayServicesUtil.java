// Stand-in for Play Services' GooglePlayServicesUtil.showErrorNotification: logs the error code
// with android.util.Log.
package com.google.android.gms.common;

import android.content.Context;
import android.util.Log;

/**
 * Reports Play services errors.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static void showErrorNotification(int errorCode, Context context) {
        Log.w("GooglePlayServicesUtil", "Google Play services error " + errorCode);
    }
}
