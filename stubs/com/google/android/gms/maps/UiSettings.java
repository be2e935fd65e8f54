// Stand-in for Play Services Maps' UiSettings: this map draws no controls and takes no gestures,
// so the switches change nothing.
package com.google.android.gms.maps;

/**
 * Switches for the map's own controls.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
