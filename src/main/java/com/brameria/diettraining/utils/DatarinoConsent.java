package com.brameria.diettraining.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zalbeto.android.core.ZalbetoManager;

/**
 * Util class for handling user consent in Datarino
 */
public class DatarinoConsent {
    /**
     * The preference is stored before ZalbetoManager is told, so isEnabled reports the choice
     * regardless of that call.
     */
    public static void setEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("datarinoEnabled", enabled)
                .apply();

        if (enabled) {
            ZalbetoManager.allowProcessingOfPersonalData(context);
        } else {
            ZalbetoManager.disallowProcessingOfPersonalData(context);
        }
    }

    /**
     * @param context Context
     * @return true if Datarino processing is enabled
     */
    public static boolean isEnabled(Context context) {
        // Defaults to true when no choice was ever stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("datarinoEnabled", true);
    }
}
