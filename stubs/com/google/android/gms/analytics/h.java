// Stand-in for Google Analytics' HitBuilders.ScreenViewBuilder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a screen-view hit.
 */
public class h {

    /** build */
    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<>();
        hit.put("type", "screenview");
        return hit;
    }
}
