// Stand-in for Play Services' internal Preconditions (checkArgument).
package com.google.android.gms.common.internal;

/**
 * Argument checks.
 */
public final class ba {

    private ba() {
    }

    /** checkArgument: throws IllegalArgumentException with the message when the test fails. */
    public static void b(boolean test, Object message) {
        if (!test) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }
}
