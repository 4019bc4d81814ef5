/*
 * Builds AdMob ad requests whose non-personalized flag is a boolean in the default shared
 * preferences. setNpaEnabled writes that preference, and each factory reads it once in its
 * constructor, so a change only affects factories created afterwards.
 */
package com.brameria.diettraining.ads;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {

    private boolean npaEnabled;

    public AdRequestFactory(Context context) {
        npaEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("adsNpaEnabled", false);
    }

    public static void setNpaEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("adsNpaEnabled", enabled).apply();
    }

    /**
     * The flag travels in the AdMob adapter extras as the string "1" or "0", so the key is always
     * present.
     */
    public AdRequest buildAdRequest() {
        Bundle extras = new Bundle();
        // Requests non-personalized ads when enabled
        extras.putString("npa", npaEnabled ? "1" : "0");
        AdRequest.Builder builder = new AdRequest.Builder();

        return builder.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }
}
