// Stand-in for Google Analytics' HitBuilders.TimingBuilder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a timing hit: category, value, variable and label.
 */
public class m {
    private final Map<String, String> hit = new HashMap<>();

    public m() {
        hit.put("type", "timing");
    }

    /** setCategory */
    public m b(String category) {
        hit.put("category", category);
        return this;
    }

    /** setValue */
    public m a(long value) {
        hit.put("value", String.valueOf(value));
        return this;
    }

    /** setVariable */
    public m a(String variable) {
        hit.put("variable", variable);
        return this;
    }

    /** setLabel */
    public m c(String label) {
        hit.put("label", label);
        return this;
    }

    /** build */
    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
