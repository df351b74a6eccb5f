/*
 * Stand-in for the Google Cloud Messaging base service (push service, which can't be had here).
 * It sorts what reaches the app's service: an intent with "registration_id" (from
 * GCMRegistrar.register) is a registration, which is kept and goes to onRegistered; one with
 * "error" goes to onError; any other intent is a push message and goes, extras as they are, to
 * onMessage (a push is delivered by starting the app's GCMIntentService with its extras).
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (intent.hasExtra(GCMRegistrar.EXTRA_REGISTRATION_ID)) {
			String id = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			GCMRegistrar.setRegistrationId(context, id);
			onRegistered(context, id);
		} else if (intent.hasExtra(GCMRegistrar.EXTRA_ERROR)) {
			onError(context, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
		} else {
			onMessage(context, intent);
		}
	}
}
