/*
 * Stand-in for the Yandex Mobile Ads SDK: the reward for watching a rewarded ad to the end.
 */
package com.yandex.mobile.ads.rewarded;

public class Reward {
}
