package com.fennenex.lib.ads;

import android.util.Log;

import com.fennenex.lib.ads.config.AdColonyConfig;

/**
 * AdColony videos that reward coins. The ad network itself is a stand-in (it can't be had here):
 * it never has a video, so none plays and no coins are given.
 */
public class AdColonyAdsLoader {
	private static final String TAG = "AdColony";
	private AdColonyConfig config = new AdColonyConfig();

	public AdColonyConfig getConfig() {
		return config;
	}

	public void showVideo4Coins(boolean showPrePopup, boolean showPostPopup) {
		if (config.isEnabled()) Log.d(TAG, "video for coins: no video");
	}
}
