/*
 * Stand-in for the Facebook SDK 3 answer to a graph request (sign-in service, which can't be had
 * here): the answered JSON object, or an error.
 */
package com.facebook;

import org.json.JSONObject;

public class Response {
	private final JSONObject graphObject;
	private final FacebookRequestError error;

	Response(JSONObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public JSONObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
