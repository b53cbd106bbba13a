/*
 * Replacement for the AppMetrica SDK, which can't be had whole here: the settings of activate,
 * of which only the API key is kept.
 */
package io.appmetrica.analytics;

public final class AppMetricaConfig {

    final String apiKey;

    private AppMetricaConfig(final String apiKey) {
        this.apiKey = apiKey;
    }

    public static Builder newConfigBuilder(final String apiKey) {
        return new Builder(apiKey);
    }

    public static final class Builder {

        private final String apiKey;

        private Builder(final String apiKey) {
            this.apiKey = apiKey;
        }

        public AppMetricaConfig build() {
            return new AppMetricaConfig(apiKey);
        }
    }
}
