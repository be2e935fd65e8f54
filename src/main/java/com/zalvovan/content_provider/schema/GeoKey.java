/*
 * Enum constant names serve as the JSON keys for a GeoPoint's coordinates.
 */
package com.zalvovan.content_provider.schema;

public enum GeoKey {
    LATITUDE, LONGITUDE;
}
