/*
 * Runs once per process, before any activity starts. onCreate sets up the shared image loader,
 * then builds the promotion helper and the analytics tracker from string resources and the package
 * name. The getters hand both helpers out; they are null until onCreate has run.
 */
package com.bravimex.webapp.core;

import android.app.Application;

import com.bravimex.games.mycolonypl.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.UUID;

import app.ads.AnalyticsTracker;
import app.ads.PromotionHelper;

/** The app: sets up the image loader and the store and analytics helpers of this build. */
public class WebAppApplication extends Application {

    private PromotionHelper config;
    private AnalyticsTracker analytics;

    @Override
    public void onCreate() {
        super.onCreate();

        // The loader is a process-wide singleton, so the check keeps a configuration that was
        // already set up instead of initialising it again.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }

        // A new random UUID is made on each process start, so this last argument differs between
        // launches.
        config = new PromotionHelper(this,
                getString(R.string.app_name),
                getString(R.string.app_store_id),
                getString(R.string.app_version),
                getPackageName(),
                getString(R.string.app_platform),
                getString(R.string.app_display_name),
                getString(R.string.cloud_api_key),
                UUID.randomUUID().toString());

        // This must come after config is built, because the tracker takes its platform from it.
        analytics = new AnalyticsTracker(this,
                getString(R.string.analytics_tracking_id),
                getString(R.string.app_name),
                getString(R.string.app_version),
                config.getPlatform());
    }

    public PromotionHelper getConfig() {
        return config;
    }

    public AnalyticsTracker getAnalytics() {
        return analytics;
    }
}
