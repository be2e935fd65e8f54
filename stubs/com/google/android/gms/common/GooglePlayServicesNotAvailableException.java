// Stand-in for Play Services' GooglePlayServicesNotAvailableException (checked).
package com.google.android.gms.common;

/**
 * Play services are missing and cannot be repaired.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
