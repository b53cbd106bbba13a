/*
 * Stand-in for the Yandex Mobile Ads SDK: loads interstitial ads as StandInAd describes.
 */
package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.StandInAd;

public class InterstitialAdLoader {

    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(final Context context) {
    }

    public void setAdLoadListener(final InterstitialAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(final AdRequestConfiguration configuration) {
        final String unit = configuration.getAdUnitId();
        // Fills by unit-id pattern alone, with no network request, unlike the real SDK.
        StandInAd.load(unit, () -> listener.onAdLoaded(new InterstitialAd(unit)), error -> listener.onAdFailedToLoad(error));
    }
}
