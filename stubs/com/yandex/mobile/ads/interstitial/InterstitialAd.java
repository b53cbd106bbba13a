/*
 * Stand-in for the Yandex Mobile Ads SDK: an interstitial ad, shown as a dialog with Close.
 */
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

import com.yandex.mobile.ads.common.StandInAd;

public class InterstitialAd extends StandInAd {

    private InterstitialAdEventListener listener;

    InterstitialAd(final String adUnitId) {
        super("Interstitial ad", adUnitId);
    }

    public void setAdEventListener(final InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void show(final Activity activity) {
        present(activity, listener, null);
    }
}
