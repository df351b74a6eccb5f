/*
 * Stand-in for the GameAnalytics SDK (analytics service, which can't be had here): each event is
 * written to the log (tag "GameAnalytics") instead of being sent.
 */
package com.gameanalytics.android;

import android.util.Log;

public final class GameAnalytics {
	private static final String TAG = "GameAnalytics";

	private GameAnalytics() {}

	public static void newDesignEvent(String eventId, float value) {
		Log.i(TAG, "design " + eventId + " value=" + value);
	}

	public static void newDesignEvent(String eventId, float value, String area, float x, float y, float z) {
		Log.i(TAG, "design " + eventId + " value=" + value + " area=" + area + " at " + x + "," + y + "," + z);
	}

	public static void newBusinessEvent(String eventId, String currency, int amount, String area, float x, float y, float z) {
		Log.i(TAG, "business " + eventId + " " + amount + " " + currency + " area=" + area + " at " + x + "," + y + "," + z);
	}

	public static void newQualityEvent(String eventId, String message) {
		Log.i(TAG, "quality " + eventId + " " + message);
	}
}
