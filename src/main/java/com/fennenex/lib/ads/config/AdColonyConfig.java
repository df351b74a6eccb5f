/*
 * Stores AdColony's switch, id, zone and client options as set from outside; enabled starts false,
 * so isEnabled answers false until setEnabled(true).
 */
package com.fennenex.lib.ads.config;

/**
 * AdColony settings from the server.
 */
public class AdColonyConfig {
	private boolean enabled = false;
	private String id, zoneId, clientOptions;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public void setClientOptions(String clientOptions) {
		this.clientOptions = clientOptions;
	}
}
