package com.fennenex.lib.ads;

import android.app.Activity;
import android.util.Log;

import com.fennenex.lib.ads.config.TapJoyConfig;

/**
 * TapJoy incentivized offers by event, and its offerwall. The ad network itself is a stand-in (it
 * can't be had here): it has no offer for any event and an empty offerwall, so every event is
 * answered as not loaded.
 */
public class TapJoyAdsLoader {
	private static final String TAG = "TapJoy";

	// The event names are the server's names of the incentivized placements.
	public static final String
		EVENT_TOKEN_ABANDONINPURCHASE = "abandon_in_app_purchase",
		EVENT_TOKEN_INSUFFICIENTCURRENCY = "insufficient_currency_to_purchase",
		EVENT_TOKEN_LEVELCOMPLETED = "level_completed",
		EVENT_TOKEN_LEVELFAILED = "level_failed",
		EVENT_TOKEN_OUTOFCURRENCY = "out_of_currency",
		EVENT_TOKEN_OUTOFENERGY = "not_enough_energy"
	;

	public interface OnTapJoyEventLoaded {
		void onEventLoaded();
		void onEventNotLoaded();
	}

	private TapJoyConfig config = new TapJoyConfig();

	public TapJoyConfig getConfig() {
		return config;
	}

	public void sendEvent(Activity act, String token, OnTapJoyEventLoaded listener) {
		sendEvent(act, token, null, listener);
	}

	/** Only an open TapJoy with incentivized offers asks for the event. */
	public void sendEvent(Activity act, String token, String value, OnTapJoyEventLoaded listener) {
		if (config.isEnabled() && config.isEnabledIncentivized()) {
			Log.d(TAG, "event " + token + (value != null ? " value " + value : "") + ": no offer");
		}
		listener.onEventNotLoaded();
	}

	/** Shows the event that loaded last; none ever does. */
	public void showEvent() {
		Log.d(TAG, "no event to show");
	}

	public void showOfferwall() {
		if (config.isEnabled() && config.isEnabledOfferwall()) Log.d(TAG, "offerwall: no offers");
	}
}
