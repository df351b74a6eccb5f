package com.fennenex.interfaces;

import org.json.JSONObject;

/**
 * The host activity, told by a screen that closes or changes data which other screens show.
 */
public interface InterfazDeRetorno {
	public void updateHome();
	public void updateHeader();
	public void updateFinanzas();
	public void updateEquipo();
	public void updateTorneos(JSONObject receivedData);
	public void updateRivalesSprints();
}
