/*
 * Keeps one analytics tracker for the app and keeps its IP-anonymising switch in step with a saved
 * preference. init builds the instance from a Context, and the constructor applies the saved
 * choice. setAnonymizeIp later saves a new choice and applies it at once, so the choice survives
 * restarts.
 */
package com.brameria.diettraining.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.brameria.diettraining.R;

public class AnalyticsManager {

    /**
     * Null until init runs, and getInstance returns it as it is, so init must be called first.
     * Calling init again replaces the instance.
     */
    private static AnalyticsManager instance;

    private Tracker tracker;

    private AnalyticsManager(Context context) {
        tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.analytics);
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when no choice has been saved yet.
        boolean anonymizeIp = sharedPreferences.getBoolean("analyticsAnonymizeIp", false);
        applyAnonymizeIp(anonymizeIp);
    }

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new AnalyticsManager(context);
    }

    private void applyAnonymizeIp(boolean anonymizeIp) {
        tracker.setAnonymizeIp(anonymizeIp);
    }

    public void setAnonymizeIp(Context context, boolean anonymizeIp) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean("analyticsAnonymizeIp", anonymizeIp).apply();
        applyAnonymizeIp(anonymizeIp);
    }
}
