/*
 * Stand-in for the Yandex Mobile Ads SDK: loads rewarded ads as StandInAd describes.
 */
package com.yandex.mobile.ads.rewarded;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.StandInAd;

public class RewardedAdLoader {

    private RewardedAdLoadListener listener;

    public RewardedAdLoader(final Context context) {
    }

    public void setAdLoadListener(final RewardedAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(final AdRequestConfiguration configuration) {
        final String unit = configuration.getAdUnitId();
        // Answers from the unit-id pattern, without the real SDK's network request.
        StandInAd.load(unit, () -> listener.onAdLoaded(new RewardedAd(unit)), error -> listener.onAdFailedToLoad(error));
    }
}
