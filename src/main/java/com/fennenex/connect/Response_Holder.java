package com.fennenex.connect;

import org.json.JSONObject;

/**
 * What a request gave back. Status is 0 when a JSON reply came and -1 when the request failed;
 * the response is then an object with only the failure's description under "mensaje", so it is
 * never null.
 */
public class Response_Holder {
	private final JSONObject response;
	private final int status;

	public Response_Holder(JSONObject response, int status) {
		this.response = response;
		this.status = status;
	}

	public JSONObject getResponse() {
		return response;
	}

	public int getStatus() {
		return status;
	}
}
