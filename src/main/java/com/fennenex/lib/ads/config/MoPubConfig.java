package com.fennenex.lib.ads.config;

import java.util.HashMap;

/**
 * MoPub settings from the server: whether it is open and its ad unit keys by name.
 */
public class MoPubConfig {
	private boolean enabled = false;
	private HashMap<String, String> adKeys = new HashMap<String, String>();

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void addAdKey(String name, String key) {
		adKeys.put(name, key);
	}

	/** null for a name never added. */
	public String getAdKey(String name) {
		return adKeys.get(name);
	}
}
