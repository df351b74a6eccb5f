package com.fennenex.lib.ads;

import java.util.HashMap;
import java.util.Random;

/**
 * The chance, in percent, that each ad placement shows its ad, and whether ads are hidden from a
 * player who has paid. A subclass fills it from the server's config.
 */
public abstract class AbstractAdsPercents {
	private HashMap<String, Float> percents = new HashMap<String, Float>();
	private Random random = new Random();
	private boolean userHasPaid = false;
	private boolean hideAdsToPayers = false;

	/** 0 never shows the placement's ad, 100 always does. */
	public void addAdPercent(String placement, float percent) {
		percents.put(placement, percent);
	}

	/**
	 * Rolls for one ad: never for a payer while ads are hidden from payers, nor when the network is
	 * not open, nor for a placement never added; otherwise with the placement's percent.
	 */
	public boolean canShowAd(AdsManager.AdProvider provider, String placement) {
		if (userHasPaid && hideAdsToPayers) return false;
		if (!AdsManager.getInstance().isEnabled(provider)) return false;
		Float percent = percents.get(placement);
		return percent != null && random.nextFloat() * 100 < percent;
	}

	public boolean getUserHasPaid() {
		return userHasPaid;
	}

	public void setUserHasPaid(boolean userHasPaid) {
		this.userHasPaid = userHasPaid;
	}

	public boolean isHiddingAdsToPayers() {
		return hideAdsToPayers;
	}

	public void hideAdsToPayers(boolean hide) {
		hideAdsToPayers = hide;
	}
}
