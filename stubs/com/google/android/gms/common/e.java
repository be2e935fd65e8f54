// Stand-in for Play Services' GooglePlayServicesUtil availability checks: Play services are
// always available here.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Reports Play services as available (code 0).
 */
public final class e {

    private e() {
    }

    /** isGooglePlayServicesAvailable: always 0, available. */
    public static int a(Context context) {
        return 0;
    }

    /** isUserRecoverableError: no problem is ever reported here, so none is recoverable. */
    public static boolean b(int errorCode) {
        return false;
    }

    /** getErrorDialog: a plain dialog naming the error code. */
    public static Dialog a(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .create();
    }
}
