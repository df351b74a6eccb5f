/*
 * Stand-in for the Facebook SDK 3 exception for a dialog that the user closed (sign-in service,
 * which can't be had here).
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException() {
		super("User canceled the dialog");
	}
}
