package com.fennenex.lib.ads;

/**
 * Holds one loader per ad network and the placement percents that decide, before each ad, whether
 * it is shown (see AbstractAdsPercents).
 */
public class AdsManager {

	public enum AdProvider { MoPub, Chartboost, TapJoy }

	private static AdsManager instance;

	private AbstractAdsPercents percents;
	private MoPubAdsLoader moPub = new MoPubAdsLoader();
	private ChartboostAdsLoader chartboost = new ChartboostAdsLoader();
	private TapJoyAdsLoader tapJoy = new TapJoyAdsLoader();
	private AdColonyAdsLoader adColony = new AdColonyAdsLoader();

	public static AdsManager getInstance() {
		if (instance == null) instance = new AdsManager();
		return instance;
	}

	/** The percents given last, as the caller's own subclass. */
	@SuppressWarnings("unchecked")
	public <T extends AbstractAdsPercents> T getPercents() {
		return (T) percents;
	}

	public void setPercents(AbstractAdsPercents percents) {
		this.percents = percents;
	}

	public MoPubAdsLoader getMoPub() {
		return moPub;
	}

	public ChartboostAdsLoader getChartboost() {
		return chartboost;
	}

	public TapJoyAdsLoader getTapJoy() {
		return tapJoy;
	}

	public AdColonyAdsLoader getAdColony() {
		return adColony;
	}

	/** Whether the server has opened the network. */
	public boolean isEnabled(AdProvider provider) {
		switch (provider) {
			case MoPub:      return moPub.getConfig().isEnabled();
			case Chartboost: return chartboost.getConfig().isEnabled();
			default:         return tapJoy.getConfig().isEnabled();
		}
	}
}
