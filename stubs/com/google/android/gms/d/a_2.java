// Stand-in for Play Services' ProviderInstaller.installIfNeeded: the security provider install
// always succeeds (the JVM's own providers serve).
package com.google.android.gms.d;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/**
 * Installs the security provider.
 */
public final class a_2 {

    private a_2() {
    }

    /** installIfNeeded: nothing to install, so it returns at once. */
    public static void a(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
    }
}
