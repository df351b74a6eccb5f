/*
 * Stores Chartboost's switch, id and signature as set from outside; enabled starts false, so
 * isEnabled stays false until setEnabled(true).
 */
package com.fennenex.lib.ads.config;

/**
 * Chartboost settings from the server.
 */
public class ChartboostConfig {
	private boolean enabled = false;
	private String id, signature;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
