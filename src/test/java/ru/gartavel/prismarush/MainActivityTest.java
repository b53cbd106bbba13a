/*
 * Checks MainActivity's WebViewClient, its back handling and its lifecycle forwarding to the
 * WebView. The client is called directly with fake requests. Back presses are answered by invoking
 * the callback of the last evaluateJavascript, as the page would.
 */
package ru.gartavel.prismarush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup runs create, start and resume. A fresh controller per test instance gives each test
     * its own activity and WebView.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final WebView webView = LaunchTest.webViewOf(controller.get());
    private final ShadowWebView web = shadowOf(webView);

    private static WebResourceRequest request(final String url) {
        // The proxy answers every method with the parsed Uri, so the client may call only getUrl.
        // A method with another return type would throw ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void servesTheBundledPageFromTheAssetHost() throws Exception {
        final WebViewClient client = web.getWebViewClient();
        // Intercepting the first loaded URL gives the bundled index.html as text/html.
        final WebResourceResponse page = client.shouldInterceptRequest(webView, request(web.getLastLoadedUrl()));
        assertEquals("text/html", page.getMimeType());
        assertTrue(new String(page.getData().readAllBytes(), "UTF-8").contains("<title>Prisma Rush</title>"));
        // The same path on another host returns null, which leaves the load to the WebView.
        assertNull(client.shouldInterceptRequest(webView, request("https://example.com/assets/www/index.html")));
    }

    @Test
    public void opensOtherSitesOutsideAndKeepsAssetLinksInside() {
        final WebViewClient client = web.getWebViewClient();
        // true tells the WebView not to load the URL, and the activity starts an ACTION_VIEW
        // intent for it instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.com/more")));
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/more", started.getDataString());
        // This uses the older String overload. An asset-host link returns false, so the WebView
        // loads it and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://appassets.androidplatform.net/assets/www/level.html"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void backGoesToThePageThenASecondUnhandledPressExits() {
        final MainActivity activity = controller.get();
        activity.onBackPressed();
        // Back asks the page through window.prismaBack(). The callback's string "true" means the
        // page handled it, so no toast appears.
        assertTrue(web.getLastEvaluatedJavascript().contains("window.prismaBack()"));
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertNull(ShadowToast.getLatestToast());

        activity.onBackPressed();
        // The first unhandled press only warns with a toast.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A second unhandled press after the toast finishes the activity.
        activity.onBackPressed();
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheWebViewAndDestroyDetachesTheBridges() {
        assertTrue(web.wasOnResumeCalled());
        controller.pause();
        assertTrue(web.wasOnPauseCalled());
        // Destroy removes both JavaScript interfaces, loads about:blank and destroys the WebView.
        controller.stop().destroy();
        assertNull(web.getJavascriptInterface("PrismaRushAds"));
        assertNull(web.getJavascriptInterface("PrismaAppMetrica"));
        assertEquals("about:blank", web.getLastLoadedUrl());
        assertTrue(web.wasDestroyCalled());
    }
}
