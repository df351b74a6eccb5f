/*
 * Stand-in for the Facebook SDK 3 graph user (sign-in service, which can't be had here): the
 * user's JSON object as the stand-in graph (see com.facebook.Request) answers it.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {
	private final JSONObject json;

	public GraphUser(JSONObject json) {
		this.json = json;
	}

	public String getId() {
		return json.optString("id");
	}

	public String getName() {
		return json.optString("name");
	}

	public String getFirstName() {
		return json.optString("first_name");
	}

	public String getLastName() {
		return json.optString("last_name");
	}

	public String getBirthday() {
		return json.optString("birthday", null);
	}

	/** null when the user has no such field. */
	public Object getProperty(String name) {
		return json.opt(name);
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
