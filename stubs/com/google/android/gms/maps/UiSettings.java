// Stand-in for Play Services Maps' UiSettings: this map draws no controls, so the two switches
// the code sets (a, b) change nothing.
package com.google.android.gms.maps;

/**
 * Switches for the map's own controls.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }
}
