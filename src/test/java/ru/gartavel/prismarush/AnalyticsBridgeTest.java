/*
 * Checks that app start activates the AppMetrica stub with the build's key. It also checks that
 * AnalyticsBridge, reached by the page as PrismaAppMetrica, forwards events, errors and the
 * profile ID, all read back from the stub's Logcat lines.
 */
package ru.gartavel.prismarush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeTest {

    /**
     * JUnit builds a new instance for each test, so each test launches its own activity and gets
     * its own bridge.
     */
    private final AnalyticsBridge analytics = (AnalyticsBridge) shadowOf(LaunchTest.webViewOf(
            Robolectric.buildActivity(MainActivity.class).setup().get())).getJavascriptInterface("PrismaAppMetrica");

    private static String reports() {
        return ShadowLog.getLogsForTag("AppMetrica").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void appStartActivatesAnalyticsWithTheBuildKey() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PrismaApp);
        assertEquals("Activated with API key YOUR_APPMETRICA_API_KEY", reports());
    }

    @Test
    public void eventsCarryThePagePayloadAndMalformedOnesAreDropped() {
        // Clearing the log drops the activation line, so only the calls below are read.
        ShadowLog.clear();
        analytics.reportEvent("level_done", "{\"score\":1250,\"mode\":\"rush\",\"stats\":{\"combo\":[3,5]}}");
        analytics.reportEvent("menu_open", null);
        // A nested payload stays JSON, a null one becomes {} and a malformed one is dropped
        // without any line. Key order is not fixed, so only fragments are checked.
        analytics.reportEvent("broken", "{score:");
        final String reports = reports();
        assertTrue(reports, reports.startsWith("Event level_done {"));
        assertTrue(reports, reports.contains("\"score\":1250") && reports.contains("\"mode\":\"rush\"") && reports.contains("\"stats\":{\"combo\":[3,5]}"));
        assertTrue(reports, reports.endsWith("\nEvent menu_open {}"));
    }

    @Test
    public void errorsAndTheProfileIdArrive() {
        ShadowLog.clear();
        analytics.reportError("load failed", null);
        analytics.setUserProfileID("player-7");
        // The line ends right after ": ", so for a null detail the bridge passes a Throwable whose
        // message is empty.
        assertEquals("Error load failed: \nUser profile ID player-7", reports());
    }
}
