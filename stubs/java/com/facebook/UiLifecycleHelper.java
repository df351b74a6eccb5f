/*
 * Stand-in for the Facebook SDK 3 helper that ties the session to an activity's life (sign-in
 * service, which can't be had here): it makes sure a session exists, and the callback hears the
 * active session while the activity is resumed.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper {
	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) Session.setActiveSession(new Session(activity));
	}

	public void onResume() {
		Session.getActiveSession().addCallback(callback);
	}

	public void onPause() {
		Session.getActiveSession().removeCallback(callback);
	}

	/** The stand-in keeps no token, so there is nothing to save, stop or release. */
	public void onSaveInstanceState(Bundle outState) {}

	public void onStop() {}

	public void onDestroy() {}
}
