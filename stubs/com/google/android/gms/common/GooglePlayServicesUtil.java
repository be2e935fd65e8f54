// Stand-in for Play Services' GooglePlayServicesUtil: Play services are always available here,
// and errors are only logged with android.util.Log.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

/**
 * Reports Play services as available (code 0) and their errors.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** Always 0, available. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** No problem is ever reported here, so none is recoverable. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** A plain dialog naming the error code. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .create();
    }

    public static void showErrorNotification(int errorCode, Context context) {
        Log.w("GooglePlayServicesUtil", "Google Play services error " + errorCode);
    }
}
