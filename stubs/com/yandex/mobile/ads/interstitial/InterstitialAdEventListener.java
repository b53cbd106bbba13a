/*
 * Stand-in for the Yandex Mobile Ads SDK: events of a shown interstitial ad.
 */
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.AdEventListener;

public interface InterstitialAdEventListener extends AdEventListener {
}
