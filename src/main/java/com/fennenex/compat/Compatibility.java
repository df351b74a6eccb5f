package com.fennenex.compat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * Device and build facts that the requests send, and the debug flag that Launcher and Login set.
 */
public class Compatibility {
	public static boolean debuggable = false;

	/** The Android API level. */
	public static int version() {
		return Build.VERSION.SDK_INT;
	}

	/** The Android release, e.g. "14". */
	public static String versionName() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * An id made once per install and kept in the default preferences, so every request and
	 * every start sends the same deviceuid.
	 */
	public static String getUniqueUserID(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String id = sp.getString("deviceuid", null);
		if(id == null){
			id = UUID.randomUUID().toString();
			sp.edit().putString("deviceuid", id).apply();
		}
		return id;
	}

	public static String getAppVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/** Width x height in pixels, e.g. "1080x1920". */
	public static String getScreenSizeString(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}
}
