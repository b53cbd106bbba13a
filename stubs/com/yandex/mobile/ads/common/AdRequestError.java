/*
 * Stand-in for the Yandex Mobile Ads SDK: why an ad request was not filled.
 */
package com.yandex.mobile.ads.common;

public class AdRequestError extends AdError {

    public AdRequestError(final String description) {
        super(description);
    }
}
