// Stand-in for Play Services Maps' GoogleMap: keeps the markers and the camera it is given
// (nothing is drawn).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map's markers and camera.
 */
public final class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;

    GoogleMap() {
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    /** The last camera move, or null before any. */
    public CameraUpdate getCamera() {
        return camera;
    }
}
