// Stand-in for Play services' analytics Tracker: takes the app's settings and hits, sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker(String trackingId) {
    }

    public void set(String key, String value) {
    }

    public void send(Map<String, String> params) {
    }

    public void setScreenName(String screenName) {
    }

    public void setAppName(String appName) {
    }

    public void setAppVersion(String appVersion) {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }
}
