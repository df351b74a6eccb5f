package com.fennenex.lib.error;

import org.json.JSONObject;

/**
 * Tells whether a server reply is a failure, with the same rule as error.ErrorHandler.handler:
 * status 0 (ok) and 99 (ok with a message) pass; a null reply or any other status fails. A missing
 * status reads as 0.
 */
public class ErrorManager {
	private static ErrorManager instance = null;

	private ErrorManager() {
	}

	public static ErrorManager getInstance() {
		if(instance == null)
			instance = new ErrorManager();
		return instance;
	}

	public boolean check(JSONObject receivedData) {
		if(receivedData == null) return true;
		int status = receivedData.optInt("status");
		return status != 0 && status != 99;
	}
}
