/*
 * Stand-in for the Facebook SDK 3 error of a graph request (sign-in service, which can't be had
 * here). The stand-in graph (see Request) gives one for a closed session or an unknown path.
 */
package com.facebook;

public class FacebookRequestError {
	private final String message;

	FacebookRequestError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "FacebookRequestError: " + message;
	}
}
