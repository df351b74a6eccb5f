/*
 * Stand-in for the Google Play services call status (Play Games, which can't be had here).
 */
package com.google.android.gms.common.api;

public final class Status {
	/** The answer to every Play Games call here: no player is signed in. */
	public static final Status SIGN_IN_REQUIRED = new Status(false);

	private final boolean success;

	private Status(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
