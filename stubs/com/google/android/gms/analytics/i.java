// Stand-in for Google Analytics' HitBuilders.EventBuilder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds an event hit: category, action, label and value.
 */
public class i {
    private final Map<String, String> hit = new HashMap<>();

    public i() {
        hit.put("type", "event");
    }

    /** setCategory */
    public i a(String category) {
        hit.put("category", category);
        return this;
    }

    /** setAction */
    public i b(String action) {
        hit.put("action", action);
        return this;
    }

    /** setLabel */
    public i c(String label) {
        hit.put("label", label);
        return this;
    }

    /** setValue */
    public i a(long value) {
        hit.put("value", String.valueOf(value));
        return this;
    }

    /** build */
    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
