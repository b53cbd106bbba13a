/*
 * Stand-in for the Yandex Mobile Ads SDK: a rewarded ad, shown as a dialog with Close, which
 * skips it, and a button to watch it to the end, which earns the reward.
 */
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;

import com.yandex.mobile.ads.common.StandInAd;

public class RewardedAd extends StandInAd {

    private RewardedAdEventListener listener;

    RewardedAd(final String adUnitId) {
        super("Rewarded ad", adUnitId);
    }

    public void setAdEventListener(final RewardedAdEventListener listener) {
        this.listener = listener;
    }

    public void show(final Activity activity) {
        present(activity, listener, () -> listener.onRewarded(new Reward()));
    }
}
