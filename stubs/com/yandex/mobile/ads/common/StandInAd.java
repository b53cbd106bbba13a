/*
 * Stand-in for the Yandex Mobile Ads SDK, which is not rebuilt here. A load answers later on the
 * main thread: units of the demo form (demo-interstitial-yandex) and of the R-M-... form fill,
 * any other id fails. A shown ad is a dialog that names its type, its unit and whether it is
 * personalized, as MobileAds.setUserConsent stood when it was served.
 */
package com.yandex.mobile.ads.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Consumer;

public abstract class StandInAd {

    private final String type;
    private final String adUnitId;
    private final boolean personalized = MobileAds.userConsent;

    protected StandInAd(final String type, final String adUnitId) {
        this.type = type;
        this.adUnitId = adUnitId;
    }

    public static void load(final String adUnitId, final Runnable filled, final Consumer<AdRequestError> failed) {
        Log.i("YandexMobileAds", "Ad request for " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId != null && adUnitId.matches("demo-[a-z]+-yandex|R-M-[0-9]+(-[0-9]+)*")) {
                filled.run();
            } else {
                failed.accept(new AdRequestError("Invalid ad unit id: " + adUnitId));
            }
        });
    }

    /**
     * Rewarded ads pass watched, which runs when the user watches to the end; interstitials pass
     * null and offer Close only.
     */
    protected void present(final Activity activity, final AdEventListener listener, final Runnable watched) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            listener.onAdFailedToShow(new AdError("Activity is finishing or destroyed"));
            return;
        }
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setTitle(type)
                .setMessage("Unit: " + adUnitId + "\n" + (personalized ? "Personalized" : "Non-personalized"))
                .setCancelable(false)
                .setNegativeButton("Close", (d, which) -> listener.onAdDismissed());
        if (watched != null) {
            dialog.setPositiveButton("Watch to the end", (d, which) -> {
                watched.run();
                listener.onAdDismissed();
            });
        }
        dialog.show();
        listener.onAdShown();
        listener.onAdImpression(new ImpressionData());
    }
}
