/*
 * The app's start on Robolectric: builds MainActivity from the manifest, so PrismaApp runs first,
 * and prints what the first screen holds.
 */
package ru.gartavel.prismarush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * MainActivity places the WebView as the first child of the content frame, and the other test
     * classes find it through this helper.
     */
    static WebView webViewOf(final MainActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void firstScreenShowsThePageAndTheConsentDialog() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ShadowWebView web = shadowOf(webViewOf(activity));
        // Robolectric starts each test with empty preferences, so this first launch shows the
        // consent dialog as the latest dialog.
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        final ShadowAlertDialog consent = shadowOf(dialog);
        // These lines only print the first screen to the test output, and the asserts below do the
        // checking.
        System.out.println("Page: " + web.getLastLoadedUrl());
        System.out.println("Dialog: " + consent.getTitle() + " | " + consent.getMessage());
        System.out.println("Buttons: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + " | " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        // The page is requested from the asset host, which MainActivityTest shows is answered from
        // the bundled assets.
        assertEquals("https://appassets.androidplatform.net/assets/www/index.html", web.getLastLoadedUrl());
        assertEquals("Personalized ads", consent.getTitle().toString());
        assertEquals("Personalize ads", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Non-personalized ads", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Because the dialog is not cancelable, back presses and outside taps don't close it.
        assertFalse(consent.isCancelable());
        // Comparing getClass requires exactly these classes under these names, not subclasses.
        assertSame(AdBridge.class, web.getJavascriptInterface("PrismaRushAds").getClass());
        assertSame(AnalyticsBridge.class, web.getJavascriptInterface("PrismaAppMetrica").getClass());
        // A nonzero mask means the window keeps the screen on while the activity shows.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
