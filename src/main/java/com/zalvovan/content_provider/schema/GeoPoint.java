/*
 * A latitude and longitude pair that round-trips through a JSON object keyed by GeoKey names, as
 * stored in the database, and can turn itself into a street address with the platform Geocoder.
 * The value -1 in a coordinate marks it as unset, both for a null or unparsable stored value and
 * when deciding whether to geocode.
 */
package com.zalvovan.content_provider.schema;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoPoint {

    private double latitude;
    private double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public GeoPoint(Context context, String dbValue) {
        // -1 is the unset marker. If latitude parses but the longitude key is missing, latitude
        // keeps its parsed value while longitude stays -1.
        latitude = -1;
        longitude = -1;
        if (dbValue != null)
            try {
                JSONObject json = new JSONObject(dbValue);
                latitude = json.getDouble(GeoKey.LATITUDE.name());
                longitude = json.getDouble(GeoKey.LONGITUDE.name());
            }
            catch (JSONException e) {
                Analytics.logException(context, Category.PROVIDER_ERROR, e);
            }
    }

    public GeoPoint(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Returns null when either coordinate is -1, when the geocoder throws IOException, or when it
     * finds no address. Otherwise joins the best match's first lines, at most three, with ", ".
     */
    public String reverseGeocode(Context context) {
        String address = null;
        if (latitude != -1 && longitude != -1) {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            }
            catch (IOException e) {
                Analytics.reportException(context, Category.PROVIDER_ERROR, e, false);
                return null;
            }
            // If the best match has no address lines, its max index is -1, so the loop does not
            // run and null is returned.
            if (addresses != null && addresses.size() > 0)
                for (int i = 0; i <= Math.min(2, addresses.get(0).getMaxAddressLineIndex()); ++i)
                    address = (address == null ? "" : address + ", ") + addresses.get(0).getAddressLine(i);
        }
        return address;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Returns null after logging if put throws, which JSONObject does for NaN or infinite doubles.
     */
    public JSONObject toJson(Context context) {
        JSONObject json = null;
        try {
            json = new JSONObject().put(GeoKey.LATITUDE.name(), latitude).put(GeoKey.LONGITUDE.name(), longitude);
        }
        catch (JSONException e) {
            Analytics.logException(context, Category.PROVIDER_ERROR, e);
        }
        return json;
    }
}
