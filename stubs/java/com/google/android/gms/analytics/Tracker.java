// Stand-in for Google Play services Analytics (not served here): adds the tracker's own fields (id, screen name) to each hit and logs it; nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();
    private long sessionTimeout = 1800;

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public synchronized void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    /**
     * Seconds; negative turns automatic sessions off. Kept only, as the stand-in has no sessions.
     */
    public synchronized void setSessionTimeout(long sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        Log.v("GAv4", "hit (not sent): " + hit);
    }
}
