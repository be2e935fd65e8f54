// Stand-in for Google Analytics' HitBuilders.ExceptionBuilder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds an exception hit: description and whether it was fatal.
 */
public class j {
    private final Map<String, String> hit = new HashMap<>();

    public j() {
        hit.put("type", "exception");
    }

    /** setDescription */
    public j a(String description) {
        hit.put("description", description);
        return this;
    }

    /** setFatal */
    public j a(boolean fatal) {
        hit.put("fatal", String.valueOf(fatal));
        return this;
    }

    /** build */
    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
