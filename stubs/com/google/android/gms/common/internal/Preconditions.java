// Stand-in for Play Services' internal Preconditions.
package com.google.android.gms.common.internal;

/**
 * Argument checks.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /** Throws IllegalArgumentException with the message when the expression is false. */
    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
}
