/*
 * Passes AppMetrica reporting calls from page JavaScript through to the SDK: events with JSON
 * payloads, errors and the user profile id. Each call swallows every exception, so bad input from
 * the page never throws back across the bridge.
 */
package ru.gartavel.prismarush;

import android.webkit.JavascriptInterface;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsBridge {
    @JavascriptInterface
    public void reportEvent(final String name, final String payloadJson) {
        try {
            final Map<String, Object> attrs = new HashMap<>();
            // A null or empty payload becomes an event with no attributes. Malformed JSON throws,
            // and the event is dropped. Values keep JSONObject's parsed types, including nested
            // objects, arrays and JSONObject.NULL.
            final JSONObject payload = new JSONObject(payloadJson == null || payloadJson.isEmpty() ? "{}" : payloadJson);
            for (final Iterator<String> it = payload.keys(); it.hasNext(); ) {
                final String key = it.next();
                attrs.put(key, payload.get(key));
            }
            AppMetrica.reportEvent(name, attrs);
        } catch (final Exception ignored) {
        }
    }

    @JavascriptInterface
    public void reportError(final String message, final String details) {
        try {
            // details becomes the Throwable's message; null is sent as an empty string.
            AppMetrica.reportError(message, new Throwable(details == null ? "" : details));
        } catch (final Exception ignored) {
        }
    }

    @JavascriptInterface
    public void setUserProfileID(final String id) {
        try {
            AppMetrica.setUserProfileID(id);
        } catch (final Exception ignored) {
        }
    }

    @JavascriptInterface
    public void activate(final String configJson) {
        // Already activated in Application.
    }

    @JavascriptInterface
    public void reportRevenue(final double amount, final String currency, final String orderId) {
    }
}
