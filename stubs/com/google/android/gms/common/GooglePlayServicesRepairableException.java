// Stand-in for Play Services' GooglePlayServicesRepairableException (checked).
package com.google.android.gms.common;

/**
 * Play services have a problem the user can repair.
 */
public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
