// Stand-in for Facebook Audience Network's AbstractAdListener (not served here): empty callbacks,
// including the interstitial's onInterstitialDisplayed.
package com.facebook.ads;

public abstract class AbstractAdListener implements AdListener {

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    public void onInterstitialDisplayed(Ad ad) {
    }
}
