// Stand-in for Play Services' ProviderInstaller: the security provider install always succeeds
// (the JVM's own providers serve).
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/**
 * Installs the security provider.
 */
public final class ProviderInstaller {

    private ProviderInstaller() {
    }

    /** Nothing to install, so it returns at once. */
    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
    }
}
