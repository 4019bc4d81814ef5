package com.brameria.diettraining.utils;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class OrientationLock {

    /**
     * Maps a Configuration orientation to the screen orientation that holds it while a load runs.
     */
    public static int screenOrientationFor(int configurationOrientation) {
        return configurationOrientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
