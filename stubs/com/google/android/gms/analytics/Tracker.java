// Stand-in for Google Analytics' Tracker (the library is not served): keeps the settings it is
// given and sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final int configResId;
    private final Map<String, String> params = new HashMap<>();
    private boolean autoActivityTracking;
    private boolean exceptionReporting;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void setAnonymizeIp(boolean anonymize) {
        params.put("&aip", anonymize ? "1" : "0");
    }

    public String get(String key) {
        return params.get(key);
    }
}
