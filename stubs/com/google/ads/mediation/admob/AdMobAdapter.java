// Stand-in for Google Mobile Ads' AdMobAdapter (the library is not served): only the class that
// keys the AdMob network extras of an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
