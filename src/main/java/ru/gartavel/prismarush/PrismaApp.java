/*
 * Activates AppMetrica with the build's key and starts Mobile Ads initialization once per process,
 * before any activity is created; the completion callback does nothing.
 */
package ru.gartavel.prismarush;

import android.app.Application;

import com.yandex.mobile.ads.common.MobileAds;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

public class PrismaApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder(BuildConfig.APPMETRICA_KEY).build();
        AppMetrica.activate(this, config);
        MobileAds.initialize(this, () -> {
        });
    }
}
