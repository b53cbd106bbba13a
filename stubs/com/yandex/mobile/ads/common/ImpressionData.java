/*
 * Stand-in for the Yandex Mobile Ads SDK: passed with each impression of a stand-in ad.
 */
package com.yandex.mobile.ads.common;

public class ImpressionData {
}
