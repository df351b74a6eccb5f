package com.fennenex.lib.ads;

import android.util.Log;
import android.view.View;

import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.lib.ads.config.MoPubConfig;

/**
 * MoPub banners and interstitials, with the InMobi ids that MoPub mediates. The ad network itself
 * is a stand-in (it can't be had here): it never fills an ad, so the banner slot stays empty and no
 * interstitial is loaded.
 */
public class MoPubAdsLoader {
	private static final String TAG = "MoPub";
	private MoPubConfig config = new MoPubConfig();
	private String inMobiBannerId, inMobiInterstitialId;

	public MoPubConfig getConfig() {
		return config;
	}

	public void setInMobiBannerId(String id) {
		inMobiBannerId = id;
	}

	public void setInMobiInterstitialId(String id) {
		inMobiInterstitialId = id;
	}

	public void showBanner(View adView, String adKey) {
		Log.d(TAG, "banner " + adKey + " (InMobi " + inMobiBannerId + "): no ad");
	}

	public void loadInterstitial(MiInterfaz miInterfaz, String adKey) {
		Log.d(TAG, "interstitial " + adKey + " (InMobi " + inMobiInterstitialId + "): no ad");
	}

	/** Shows the interstitial that loaded last; none ever does. */
	public void showInterstitial() {
		Log.d(TAG, "no interstitial to show");
	}
}
