/*
 * Stand-in for the Google Cloud Messaging registrar (push service, which can't be had here).
 * Registering makes a new id for this device and hands it, as the push service would, to the
 * app's <package>.GCMIntentService (see GCMBaseIntentService), which keeps it and reports it.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
	static final String EXTRA_REGISTRATION_ID = "registration_id", EXTRA_ERROR = "error";
	private static final String KEY_ID = "regId";

	private GCMRegistrar() {}

	/** Every device will do for the stand-in. */
	public static void checkDevice(Context context) {}

	/** The service that gets the id must be in the manifest. */
	public static void checkManifest(Context context) {
		try {
			context.getPackageManager().getServiceInfo(service(context), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No service " + service(context).getClassName() + " in the manifest");
		}
	}

	/** Without a sender id the service gets an error instead of an id. */
	public static void register(Context context, String senderId) {
		Intent intent = new Intent().setComponent(service(context));
		if (senderId == null || senderId.length() == 0) {
			intent.putExtra(EXTRA_ERROR, "INVALID_SENDER");
		} else {
			intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		}
		context.startService(intent);
	}

	/** The id kept for this device, or "" before registration. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_ID, "");
	}

	static void setRegistrationId(Context context, String id) {
		prefs(context).edit().putString(KEY_ID, id).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}

	private static ComponentName service(Context context) {
		return new ComponentName(context, context.getPackageName() + ".GCMIntentService");
	}
}
