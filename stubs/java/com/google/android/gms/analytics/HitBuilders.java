// Stand-in for Play services' analytics HitBuilders: builds the hit as a map of fields for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders put the hit type under "&t", setters add fields, and build() returns a copy of the map.
 */
public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> mMap = new HashMap<>();

        public EventBuilder() {
            mMap.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            mMap.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mMap.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mMap.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mMap);
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> mMap = new HashMap<>();

        public ScreenViewBuilder() {
            mMap.put("&t", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<>(mMap);
        }
    }
}
