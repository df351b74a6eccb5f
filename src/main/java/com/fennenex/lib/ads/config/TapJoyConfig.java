package com.fennenex.lib.ads.config;

/**
 * TapJoy settings from the server: whether it is open, and apart from that whether its offerwall
 * and its incentivized offers are.
 */
public class TapJoyConfig {
	private boolean enabled = false, enabledOfferwall = false, enabledIncentivized = false;
	private String id, secretKey, userId;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabledOfferwall() {
		return enabledOfferwall;
	}

	public void setEnabledOfferwall(boolean enabledOfferwall) {
		this.enabledOfferwall = enabledOfferwall;
	}

	public boolean isEnabledIncentivized() {
		return enabledIncentivized;
	}

	public void setEnabledIncentivized(boolean enabledIncentivized) {
		this.enabledIncentivized = enabledIncentivized;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
