/*
 * Stand-in for the Yandex Mobile Ads SDK: events of a shown rewarded ad.
 */
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.AdEventListener;

public interface RewardedAdEventListener extends AdEventListener {
    void onRewarded(Reward reward);
}
