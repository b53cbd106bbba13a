/*
 * Hosts the game in a full-screen WebView that serves bundled assets from the asset-loader https
 * domain, and exposes the ad and analytics bridges to the page. On first launch a dialog the user
 * cannot cancel asks whether ads may be personalized. The choice is saved, passed to the ads SDK
 * and followed by a preload, while later launches apply the saved choice at once. Back presses go
 * to the page first; if it does not handle them, a second press within two seconds exits. WebView
 * timers follow the activity lifecycle.
 */
package ru.gartavel.prismarush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.webkit.WebViewAssetLoader;

import com.yandex.mobile.ads.common.MobileAds;

public class MainActivity extends Activity {

    /**
     * Only the key's presence, not its value, marks that a consent choice was made.
     */
    private static final String PREFS = "prisma_rush";
    private static final String PREF_ADS_PERSONALIZED = "ads_personalized";

    private SharedPreferences prefs;
    private WebView webView;
    private AdBridge adBridge;
    /**
     * Time in ms of the last back press the page did not handle; starting at 0 means the first
     * press never exits.
     */
    private long lastBackAt = 0L;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        // Must run before the consent branch, since both branches use adBridge.
        setupWebView();

        if (!prefs.contains(PREF_ADS_PERSONALIZED)) {
            showConsentDialog();
        } else {
            applyConsent(prefs.getBoolean(PREF_ADS_PERSONALIZED, false));
            adBridge.preload("launch");
        }
    }

    private void setupWebView() {
        webView = new WebView(this);
        webView.setBackgroundColor(Color.parseColor("#070B18"));

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(true);
        }

        final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this))
                .build();

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
                // URLs outside the handled path return null, and the WebView loads them normally.
                return assetLoader.shouldInterceptRequest(request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                return openUrl(request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                return openUrl(Uri.parse(url));
            }
        });

        // Registered before loadUrl, because interfaces added later only appear after the next
        // page load.
        adBridge = new AdBridge(this, webView);
        webView.addJavascriptInterface(adBridge, "PrismaRushAds");
        webView.addJavascriptInterface(new AnalyticsBridge(), "PrismaAppMetrica");

        setContentView(webView);
        applyInsets();
        webView.loadUrl("https://appassets.androidplatform.net/assets/www/index.html");
    }

    private boolean openUrl(final Uri uri) {
        final String scheme = uri.getScheme();
        // No scheme, file, about, data and the asset host stay in the WebView. Anything else, such
        // as a link to another https site, goes to an external app and returns true even if no app
        // handles it, so that link then does nothing.
        if (scheme == null || "file".equals(scheme) || "about".equals(scheme) || "data".equals(scheme) || "appassets.androidplatform.net".equals(uri.getHost())) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (final Exception ignored) {
        }
        return true;
    }

    private void applyInsets() {
        final Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.parseColor("#070B18"));
            // Pads the top and bottom by the system bars plus the display cutout, so the page is
            // not drawn under the status or navigation bar; insets are passed on unconsumed.
            webView.setOnApplyWindowInsetsListener((view, insets) -> {
                final Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                view.setPadding(0, bars.top, 0, bars.bottom);
                return insets;
            });
            return;
        }
        window.setStatusBarColor(Color.parseColor("#070B18"));
        window.setNavigationBarColor(Color.parseColor("#070B18"));
        // Before API 30, the framework fits the view inside the system bars instead.
        webView.setFitsSystemWindows(true);
    }

    private void showConsentDialog() {
        // Cannot be cancelled, because until a choice is stored canRequestAds stays false and no
        // ad loads.
        new AlertDialog.Builder(this)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setCancelable(false)
                .setPositiveButton(R.string.consent_personal, (dialog, which) -> saveConsent(true))
                .setNegativeButton(R.string.consent_non_personal, (dialog, which) -> saveConsent(false))
                .show();
    }

    private void saveConsent(final boolean personalized) {
        // apply updates the in-memory prefs at once, so canRequestAds already sees the key during
        // the preload below.
        prefs.edit().putBoolean(PREF_ADS_PERSONALIZED, personalized).apply();
        applyConsent(personalized);
        adBridge.preload("consent");
    }

    private void applyConsent(final boolean personalized) {
        MobileAds.setUserConsent(personalized);
    }

    /**
     * Called by AdBridge on the UI thread before any ad load or show.
     */
    boolean canRequestAds() {
        return prefs != null && prefs.contains(PREF_ADS_PERSONALIZED);
    }

    @Override
    public void onBackPressed() {
        if (webView == null) {
            super.onBackPressed();
            return;
        }
        // The callback gets the script's result as JSON text, so only a literal true from
        // window.prismaBack counts as handled; a missing function or a thrown error yields false.
        webView.evaluateJavascript(
                "(function(){try{return window.prismaBack?window.prismaBack():false}catch(e){return false}})()",
                result -> {
                    if ("true".equals(result)) {
                        return;
                    }
                    final long now = System.currentTimeMillis();
                    // For example, a press at 10,000 ms shows the toast, and a press at 11,500 ms
                    // exits; a press at 12,500 ms instead shows the toast again and restarts the
                    // window.
                    if (now - lastBackAt < 2000L) {
                        finish();
                    } else {
                        lastBackAt = now;
                        Toast.makeText(this, R.string.back_exit, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
            // pauseTimers pauses timers for every WebView in the process; onResume resumes them.
            webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The bridges are detached and the page is blanked before destroy; the null field
            // makes the lifecycle and back handlers skip the view afterwards.
            webView.removeJavascriptInterface("PrismaRushAds");
            webView.removeJavascriptInterface("PrismaAppMetrica");
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
