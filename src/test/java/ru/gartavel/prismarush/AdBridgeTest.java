/*
 * Drives AdBridge, which the page reaches as PrismaRushAds, through the consent dialog and the ad
 * stubs, and checks the script each request sends back to the page. Each test launches
 * MainActivity, sometimes after storing a consent choice, and calls the bridge as the page would.
 * It then idles the main looper so that the stubs' posted loads and callbacks run. Last, it reads
 * the last evaluated JavaScript, the newest dialog or the ad-request log.
 */
package ru.gartavel.prismarush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import com.yandex.mobile.ads.common.MobileAds;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdBridgeTest {

    /**
     * The app reads this same file and key at launch, and a stored ads_personalized value makes it
     * skip the consent dialog.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prisma_rush", Context.MODE_PRIVATE);
    private MainActivity activity;
    private ShadowWebView web;
    private AdBridge ads;

    /**
     * Each call builds a new activity. The idle at the end lets the initialization callback and
     * any preloads posted during launch run.
     */
    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = shadowOf(LaunchTest.webViewOf(activity));
        ads = (AdBridge) web.getJavascriptInterface("PrismaRushAds");
        idle();
    }

    private void launchWithConsent(final boolean personalized) {
        // commit writes synchronously, so the choice is stored before launch makes the activity
        // read it.
        prefs.edit().putBoolean("ads_personalized", personalized).commit();
        launch();
    }

    private static void idle() {
        // The stubs post both initialization and load answers to the main looper, so nothing fills
        // or reports until this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastResult() {
        idle();
        return web.getLastEvaluatedJavascript();
    }

    /**
     * Builds the exact script expected for a request id: a guarded call to
     * window.__prismaAdsResult with the JSON as a quoted JS string, in which each double quote of
     * the JSON becomes \".
     */
    private static String result(final String id, final String json) {
        return "window.__prismaAdsResult&&window.__prismaAdsResult(\"" + id + "\",\"" + json.replace("\"", "\\\"") + "\");";
    }

    private static AlertDialog shownAd() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(final AlertDialog dialog) {
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    private static void click(final AlertDialog dialog, final int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static String adRequests() {
        // Each stub load logs "Ad request for <unit>", so this lists the loads in order, joined by
        // "; ", and is empty when none was made.
        return ShadowLog.getLogsForTag("YandexMobileAds").stream().map(item -> item.msg).collect(Collectors.joining("; "));
    }

    @Test
    public void consentIsAskedStoredPassedToAdsAndFollowedByAPreload() {
        launch();
        ads.showInterstitial("menu", "r0", "demo-interstitial-yandex");
        // Before any choice, a show fails at once with consent_required, and a preload makes no
        // request.
        assertEquals(result("r0", "{\"status\":\"failed\",\"source\":\"yandex\",\"message\":\"consent_required\"}"), lastResult());
        ads.preload("menu");
        assertEquals("", adRequests());

        // The positive button of the consent dialog stores true and then preloads both default
        // units.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("ads_personalized", false));
        assertEquals("Ad request for YOUR_INTERSTITIAL_AD_UNIT_ID; Ad request for YOUR_REWARDED_AD_UNIT_ID", adRequests());
        ads.showInterstitial("menu", "r1", "demo-interstitial-yandex");
        // The dialog names the unit passed to showInterstitial rather than a preloaded default, so
        // the bridge loads the requested unit.
        assertEquals("Interstitial ad: Unit: demo-interstitial-yandex\nPersonalized", message(shownAd()));
    }

    @Test
    public void relaunchAppliesTheStoredChoiceWithoutAsking() {
        // Setting consent to true first means the Non-personalized result below proves that launch
        // hands the stored false to the SDK.
        MobileAds.setUserConsent(true);
        launchWithConsent(false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Ad request for YOUR_INTERSTITIAL_AD_UNIT_ID; Ad request for YOUR_REWARDED_AD_UNIT_ID", adRequests());
        ads.showRewarded("menu", "r1", "demo-rewarded-yandex");
        assertEquals("Rewarded ad: Unit: demo-rewarded-yandex\nNon-personalized", message(shownAd()));
    }

    @Test
    public void interstitialIsShownClosedAndReloadedForTheNextRequest() {
        launchWithConsent(true);
        // The padded id still fills and shows without its spaces, though the stub's unit pattern
        // would reject the spaces, so the bridge trims it.
        ads.showInterstitial("level", "r1", " demo-interstitial-yandex ");
        final AlertDialog first = shownAd();
        assertEquals("Interstitial ad: Unit: demo-interstitial-yandex\nPersonalized", message(first));
        click(first, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(result("r1", "{\"status\":\"closed\",\"source\":\"yandex\"}"), lastResult());

        ads.showInterstitial("level", "r2", "demo-interstitial-yandex");
        // A new dialog means a second ad was loaded rather than the dismissed one shown again.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void interstitialFailuresAreReported() {
        launchWithConsent(true);
        // A null unit falls back to the default interstitial unit, which fails the stub's pattern,
        // and the load error's description becomes the message.
        ads.showInterstitial("level", "r1", null);
        assertEquals(result("r1", "{\"status\":\"failed\",\"source\":\"yandex\",\"message\":\"Invalid ad unit id: YOUR_INTERSTITIAL_AD_UNIT_ID\"}"), lastResult());

        ads.showInterstitial("level", "r2", "R-M-123456-1");
        click(shownAd(), DialogInterface.BUTTON_NEGATIVE);
        // With the activity finishing, the stub refuses to show the ad, and its failure
        // description reaches the page as r3's result.
        activity.finish();
        ads.showInterstitial("level", "r3", "R-M-123456-1");
        assertEquals(result("r3", "{\"status\":\"failed\",\"source\":\"yandex\",\"message\":\"Activity is finishing or destroyed\"}"), lastResult());
    }

    @Test
    public void rewardedReportsRewardedWhenWatchedAndClosedWhenSkipped() {
        launchWithConsent(true);
        ads.showRewarded("bonus", "r1", "demo-rewarded-yandex");
        click(shownAd(), DialogInterface.BUTTON_POSITIVE);
        // The stub calls onRewarded and then onAdDismissed, yet the last script is still
        // "rewarded", so the dismissal that follows a reward does not replace it.
        assertEquals(result("r1", "{\"status\":\"rewarded\",\"source\":\"yandex\"}"), lastResult());

        ads.showRewarded("bonus", "r2", "demo-rewarded-yandex");
        click(shownAd(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(result("r2", "{\"status\":\"closed\",\"source\":\"yandex\"}"), lastResult());
    }
}
