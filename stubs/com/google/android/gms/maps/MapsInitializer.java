// Stand-in for Play Services Maps' MapsInitializer: nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Sets up the maps classes.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
