/*
 * Stand-in for the AppsFlyer SDK (install and event tracking service, which can't be had here):
 * it keeps the key, user id and currency it is given and writes each tracking call to the log
 * (tag "AppsFlyer") instead of sending it.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public final class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static String key, userId, currency;

	private AppsFlyerLib() {}

	public static void setAppsFlyerKey(String appsFlyerKey) {
		key = appsFlyerKey;
	}

	public static void setAppUserId(String appUserId) {
		userId = appUserId;
	}

	public static void setCurrencyCode(String currencyCode) {
		currency = currencyCode;
	}

	public static void sendTracking(Context context) {
		Log.i(TAG, "launch of " + context.getPackageName() + " key=" + key + " user=" + userId);
	}

	public static void sendTrackingWithEvent(Context context, String appsFlyerKey, String eventName, String eventValue) {
		Log.i(TAG, "event " + eventName + "=" + eventValue + " (" + currency + ") key=" + appsFlyerKey + " user=" + userId);
	}
}
