/*
 * Checks that the ad request built by AdRequestFactory carries the non-personalised ads choice in
 * its AdMob network extras as "npa": "0" by default, "1" after setNpaEnabled(true) and "0" again
 * after false. npa() builds a new factory each time, so the value comes from what setNpaEnabled
 * stored through the context.
 */
package com.brameria.diettraining.ads;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRequestFactoryTest {

    private static String npa(Context context) {
        // Reads the "npa" string from the extras bundle attached for AdMobAdapter.
        return new AdRequestFactory(context).buildAdRequest()
                .getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    @Test
    public void requestCarriesTheNonPersonalisedAdsChoice() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("0", npa(context));
        AdRequestFactory.setNpaEnabled(context, true);
        assertEquals("1", npa(context));
        AdRequestFactory.setNpaEnabled(context, false);
        assertEquals("0", npa(context));
    }
}
