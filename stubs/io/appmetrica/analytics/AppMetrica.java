/*
 * Replacement for the AppMetrica SDK, which can't be had whole here: activate logs the API key,
 * and each report is delivered as one Logcat line under the tag AppMetrica.
 */
package io.appmetrica.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public final class AppMetrica {

    private static final String TAG = "AppMetrica";

    private AppMetrica() {
    }

    public static void activate(final Context context, final AppMetricaConfig config) {
        Log.i(TAG, "Activated with API key " + config.apiKey);
    }

    public static void reportEvent(final String name, final Map<String, Object> attributes) {
        Log.i(TAG, "Event " + name + " " + new JSONObject(attributes));
    }

    public static void reportError(final String message, final Throwable error) {
        Log.i(TAG, "Error " + message + ": " + error.getMessage());
    }

    public static void setUserProfileID(final String id) {
        Log.i(TAG, "User profile ID " + id);
    }
}
