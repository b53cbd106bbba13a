/*
 * Stand-in for the Yandex Mobile Ads SDK: the events that both ad types report while shown.
 */
package com.yandex.mobile.ads.common;

public interface AdEventListener {
    void onAdShown();

    void onAdFailedToShow(AdError error);

    void onAdDismissed();

    void onAdClicked();

    void onAdImpression(ImpressionData impressionData);
}
