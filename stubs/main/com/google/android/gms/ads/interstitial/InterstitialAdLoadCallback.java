// Stand-in for Google Mobile Ads (not served by Maven Central): the members this app calls.
package com.google.android.gms.ads.interstitial;

/**
 * Lacks the SDK's onAdFailedToLoad, so no failure is reported.
 */
public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd ad) {
    }
}
