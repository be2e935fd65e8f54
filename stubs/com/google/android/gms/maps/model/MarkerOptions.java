// Stand-in for Play Services Maps' MarkerOptions (position only).
package com.google.android.gms.maps.model;

/**
 * Where a marker goes.
 */
public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
