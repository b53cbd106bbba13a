/*
 * Stand-in for the Yandex Mobile Ads SDK, which is not rebuilt here: initialization answers at
 * once, and the consent choice is kept for the stand-in ads that are served afterwards.
 */
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {

    static boolean userConsent;

    private MobileAds() {
    }

    public static void initialize(final Context context, final InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
    }

    public static void setUserConsent(final boolean consent) {
        userConsent = consent;
    }
}
