package com.fennenex.lib.ads;

import android.util.Log;

import com.fennenex.lib.ads.config.ChartboostConfig;

/**
 * Chartboost interstitials by location. The ad network itself is a stand-in (it can't be had
 * here): it never has an interstitial for a location, so none is shown.
 */
public class ChartboostAdsLoader {
	private static final String TAG = "Chartboost";
	private ChartboostConfig config = new ChartboostConfig();

	public ChartboostConfig getConfig() {
		return config;
	}

	/** Caches the interstitial of a location so that it can be shown at once later. */
	public void loadInterstitial(String location) {
		Log.d(TAG, "cache " + location + ": no ad");
	}

	public void showInterstitial(String location) {
		Log.d(TAG, "show " + location + ": nothing cached");
	}
}
