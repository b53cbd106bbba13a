/*
 * Connects the web page's JavaScript to the Yandex Mobile Ads SDK for interstitial and rewarded
 * ads, and reports each show request's outcome back to the page. Every JavaScript entry point hops
 * to the UI thread, where all ad state is read and written: the cached ad, the loading flags and
 * the pending request ids. A show request either uses the cached ad at once, or saves its id and
 * starts a load whose callback then shows the ad or reports the failure. After a shown ad is
 * dismissed or fails to show, the next ad of that type is loaded.
 */
package ru.gartavel.prismarush;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import org.json.JSONObject;

public class AdBridge {

    private final MainActivity activity;
    private final WebView webView;

    /**
     * Starts at the build default; showInterstitial replaces it, and later preloads and reloads
     * use the new value.
     */
    private String interstitialUnit = BuildConfig.INTERSTITIAL_AD_UNIT;
    private String rewardedUnit = BuildConfig.REWARDED_AD_UNIT;

    /**
     * Loaded ad waiting to be shown, null when none is cached; showInterstitialNow clears it
     * before showing, so one ad object is shown at most once.
     */
    private InterstitialAd interstitialAd;
    private InterstitialAdLoader interstitialLoader;
    private RewardedAd rewardedAd;
    private RewardedAdLoader rewardedLoader;
    /**
     * True from loadAd until either load callback runs; stops a second load from starting while
     * one is in flight.
     */
    private boolean loadingInterstitial;
    private boolean loadingRewarded;
    /**
     * Single slot for a show request waiting on a load; a later request replaces an earlier one
     * here.
     */
    private String pendingInterstitialId;
    private String pendingRewardedId;
    /**
     * Set by onRewarded during the current show and cleared when each show starts; chooses between
     * "rewarded" and "closed" at dismissal.
     */
    private boolean rewardedEarned;

    public AdBridge(final MainActivity activity, final WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void preload(final String reason) {
        // JavascriptInterface calls arrive on a WebView background thread, so the work is posted
        // to the UI thread and every field is touched by one thread only.
        activity.runOnUiThread(() -> {
            if (!activity.canRequestAds()) {
                return;
            }
            loadInterstitialIfNeeded(interstitialUnit);
            loadRewardedIfNeeded(rewardedUnit);
        });
    }

    @JavascriptInterface
    public void showInterstitial(final String placement, final String requestId, final String adUnitId) {
        activity.runOnUiThread(() -> {
            // Until the user has chosen a consent option, every show request gets
            // failed/consent_required and nothing loads.
            if (!activity.canRequestAds()) {
                sendResult(requestId, "failed", "consent_required");
                return;
            }
            // A null or blank id falls back to the default, and a padded id is trimmed. A cached
            // ad is still shown even if it came from an earlier unit.
            interstitialUnit = unitOrDefault(adUnitId, BuildConfig.INTERSTITIAL_AD_UNIT);
            if (interstitialAd != null) {
                showInterstitialNow(requestId);
            } else {
                pendingInterstitialId = requestId;
                loadInterstitialIfNeeded(interstitialUnit);
            }
        });
    }

    @JavascriptInterface
    public void showRewarded(final String placement, final String requestId, final String adUnitId) {
        activity.runOnUiThread(() -> {
            if (!activity.canRequestAds()) {
                sendResult(requestId, "failed", "consent_required");
                return;
            }
            rewardedUnit = unitOrDefault(adUnitId, BuildConfig.REWARDED_AD_UNIT);
            if (rewardedAd != null) {
                showRewardedNow(requestId);
            } else {
                pendingRewardedId = requestId;
                loadRewardedIfNeeded(rewardedUnit);
            }
        });
    }

    private void loadInterstitialIfNeeded(final String adUnitId) {
        // With an ad cached or a load in flight, nothing starts; a request parked in
        // pendingInterstitialId is then served by the callback of the load already running.
        if (interstitialAd != null || loadingInterstitial) {
            return;
        }
        loadingInterstitial = true;
        interstitialLoader = new InterstitialAdLoader(activity);
        interstitialLoader.setAdLoadListener(new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(final InterstitialAd ad) {
                // Cleared before showing, so the reload after this ad closes is not blocked by the
                // guard.
                loadingInterstitial = false;
                interstitialAd = ad;
                // With no waiting request, the ad stays cached for the next showInterstitial.
                if (pendingInterstitialId != null) {
                    final String id = pendingInterstitialId;
                    pendingInterstitialId = null;
                    showInterstitialNow(id);
                }
            }

            @Override
            public void onAdFailedToLoad(final AdRequestError error) {
                loadingInterstitial = false;
                // A failed preload with no waiting request is silent; the next show request starts
                // a new load.
                if (pendingInterstitialId != null) {
                    final String id = pendingInterstitialId;
                    pendingInterstitialId = null;
                    sendResult(id, "failed", describe(error));
                }
            }
        });
        interstitialLoader.loadAd(new AdRequestConfiguration.Builder(adUnitId).build());
    }

    private void loadRewardedIfNeeded(final String adUnitId) {
        if (rewardedAd != null || loadingRewarded) {
            return;
        }
        loadingRewarded = true;
        rewardedLoader = new RewardedAdLoader(activity);
        rewardedLoader.setAdLoadListener(new RewardedAdLoadListener() {
            @Override
            public void onAdLoaded(final RewardedAd ad) {
                loadingRewarded = false;
                rewardedAd = ad;
                if (pendingRewardedId != null) {
                    final String id = pendingRewardedId;
                    pendingRewardedId = null;
                    showRewardedNow(id);
                }
            }

            @Override
            public void onAdFailedToLoad(final AdRequestError error) {
                loadingRewarded = false;
                if (pendingRewardedId != null) {
                    final String id = pendingRewardedId;
                    pendingRewardedId = null;
                    sendResult(id, "failed", describe(error));
                }
            }
        });
        rewardedLoader.loadAd(new AdRequestConfiguration.Builder(adUnitId).build());
    }

    /**
     * Takes the ad out of the field first, so the same ad cannot be shown twice and a reload can
     * fill the slot.
     */
    private void showInterstitialNow(final String requestId) {
        final InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        if (ad == null) {
            sendResult(requestId, "failed", "not_loaded");
            return;
        }
        // Captures the unit current at show time; the reload after this ad uses it even if a later
        // request changes the field.
        final String unitId = interstitialUnit;
        // One-element array so the listener callbacks and the catch block share a flag. Only the
        // first of a show failure, a dismissal or a thrown exception sends a result.
        final boolean[] reported = new boolean[]{false};
        ad.setAdEventListener(new InterstitialAdEventListener() {
            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdFailedToShow(final AdError error) {
                if (reported[0]) {
                    return;
                }
                reported[0] = true;
                sendResult(requestId, "failed", describe(error));
                loadInterstitialIfNeeded(unitId);
            }

            @Override
            public void onAdDismissed() {
                if (reported[0]) {
                    return;
                }
                reported[0] = true;
                sendResult(requestId, "closed", null);
                loadInterstitialIfNeeded(unitId);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdImpression(final ImpressionData impressionData) {
            }
        });
        // A throw from show reports failed with the exception message, or the text "null" if there
        // is none; unlike the callbacks, this path starts no reload.
        try {
            ad.show(activity);
        } catch (final Exception e) {
            if (!reported[0]) {
                reported[0] = true;
                sendResult(requestId, "failed", String.valueOf(e.getMessage()));
            }
        }
    }

    private void showRewardedNow(final String requestId) {
        final RewardedAd ad = rewardedAd;
        rewardedAd = null;
        if (ad == null) {
            sendResult(requestId, "failed", "not_loaded");
            return;
        }
        // Reset before showing, so a reward from an earlier ad cannot mark this one as rewarded.
        rewardedEarned = false;
        final String unitId = rewardedUnit;
        final boolean[] reported = new boolean[]{false};
        ad.setAdEventListener(new RewardedAdEventListener() {
            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdFailedToShow(final AdError error) {
                if (reported[0]) {
                    return;
                }
                reported[0] = true;
                sendResult(requestId, "failed", describe(error));
                loadRewardedIfNeeded(unitId);
            }

            @Override
            public void onAdDismissed() {
                if (reported[0]) {
                    return;
                }
                reported[0] = true;
                // For example, onRewarded followed by onAdDismissed gives "rewarded"; a dismissal
                // with no reward gives "closed".
                sendResult(requestId, rewardedEarned ? "rewarded" : "closed", null);
                loadRewardedIfNeeded(unitId);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdImpression(final ImpressionData impressionData) {
            }

            @Override
            public void onRewarded(final Reward reward) {
                rewardedEarned = true;
            }
        });
        try {
            ad.show(activity);
        } catch (final Exception e) {
            if (!reported[0]) {
                reported[0] = true;
                sendResult(requestId, "failed", String.valueOf(e.getMessage()));
            }
        }
    }

    private void sendResult(final String requestId, final String status, final String message) {
        // Calls with a null or empty id send nothing.
        if (requestId == null || requestId.isEmpty()) {
            return;
        }
        // A failure while filling the object is swallowed, and whatever fields were set are still
        // sent.
        final JSONObject result = new JSONObject();
        try {
            result.put("status", status);
            result.put("source", "yandex");
            if (message != null) {
                result.put("message", message);
            }
        } catch (final Exception ignored) {
        }
        // Both values are quoted as JavaScript string literals, so the page receives the result as
        // a JSON string to parse, for example
        // __prismaAdsResult("r1","{\"status\":\"closed\",\"source\":\"yandex\"}"). The && guard
        // skips the call when the page has no handler.
        final String js = "window.__prismaAdsResult&&window.__prismaAdsResult(" + JSONObject.quote(requestId) + "," + JSONObject.quote(result.toString()) + ");";
        // evaluateJavascript must run on the UI thread, so it is queued on the view; the script's
        // return value is ignored.
        webView.post(() -> webView.evaluateJavascript(js, null));
    }

    private static String unitOrDefault(final String value, final String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    /**
     * Takes Object so it accepts both AdRequestError and AdError. It calls getDescription by
     * reflection and falls back to toString when that method is missing, throws or returns null; a
     * null error gives "unknown".
     */
    private static String describe(final Object error) {
        if (error == null) {
            return "unknown";
        }
        try {
            final Object value = error.getClass().getMethod("getDescription").invoke(error);
            return value == null ? String.valueOf(error) : String.valueOf(value);
        } catch (final Exception ignored) {
            return String.valueOf(error);
        }
    }
}
