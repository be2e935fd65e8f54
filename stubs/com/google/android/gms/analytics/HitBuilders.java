// Stand-in for Google Analytics' HitBuilders: each builder collects its hit's fields in a map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the hits a Tracker sends.
 */
public class HitBuilders {

    /**
     * Builds a screen-view hit.
     */
    public static class ScreenViewBuilder {

        /**
         * The map keys in this stub are plain names such as type, category and value, unlike the
         * real HitBuilders, whose maps use Measurement Protocol parameter names such as &t for the
         * hit type.
         */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    /**
     * Builds an event hit: category, action, label and value.
     */
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("value", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    /**
     * Builds an exception hit: description and whether it was fatal.
     */
    public static class ExceptionBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public ExceptionBuilder() {
            hit.put("type", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            hit.put("description", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            hit.put("fatal", String.valueOf(fatal));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    /**
     * Builds a timing hit: category, value, variable and label.
     */
    public static class TimingBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public TimingBuilder() {
            hit.put("type", "timing");
        }

        public TimingBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public TimingBuilder setValue(long value) {
            hit.put("value", String.valueOf(value));
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            hit.put("variable", variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
