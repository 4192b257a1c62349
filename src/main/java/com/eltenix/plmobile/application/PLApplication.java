/*
 * Sets up process-wide services once, when the application process starts: the ActiveAndroid
 * database, an analytics tracker, the Universal Image Loader singleton and the context that
 * ReportsManager uses. The tracker and analytics objects sit in static fields so dialogs and
 * fragments can reach them through getTracker. If tracker creation throws, they keep whatever
 * value they had, null on a fresh process.
 */
package com.eltenix.plmobile.application;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.app.Application;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.utils.ReportsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Aplicacao: inicializa banco, analytics, carregador de imagens e relatorios
 */
public class PLApplication extends Application {

	public static Tracker tracker;
	public static GoogleAnalytics analytics;

	@Override
    public void onCreate() {
        super.onCreate();

		// ActiveAndroid
		ActiveAndroid.initialize(this);

		// A tracker failure is only logged, so the image loader and ReportsManager below are still
		// set up.
		try {
			// Get tracker.
			analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(getString(R.string.google_analytics_id));
			tracker.setAppName(getString(R.string.app_name));
			tracker.setAppVersion(getAppVersionString());
			tracker.enableExceptionReporting(true);
			tracker.enableAutoActivityTracking(true);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Tracker", e);
		}

		// Universal Image Loader Config
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.photo_placeholder)
				.showImageOnFail(R.drawable.photo_placeholder)
				.showImageOnLoading(R.drawable.photo_placeholder)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(defaultOptions)
				.build();
		// The image loader must be initialized before any display call, and the placeholder covers
		// loading, empty URI and failure.
		ImageLoader.getInstance().init(config);

		// Set Reports Manager application context
		ReportsManager.getInstance().setContext(getApplicationContext());
    }

	/**
	 * Built from literals, not from the package manifest; it returns "2.2.0 (39)".
	 */
	public static String getAppVersionString() {
		int versionCode = 39;
		String versionName = "2.2.0";
		return versionName + " (" + versionCode + ")";
	}

	/**
	 * Returns null when tracker setup failed, so callers wrap its use in try/catch.
	 */
	public static Tracker getTracker() {
		return tracker;
	}
}
