/*
 * Loads ad-network settings from a JSON object into the singleton AdsManager. add() hands each
 * provider's sub-object to its own add method, which writes an enabled flag and IDs into that
 * provider's config. It then builds an AdsPercents from the same top-level JSON and installs it.
 * Every ID string goes through Functions.desencriptarChorizo with
 * Config.config_private_key_chorizo before it is stored, while the "abierto" flag is read as it
 * stands.
 */
package com.fennenex.ads;

import com.fennenex.data.Config;
import com.fennenex.data.Usuario;
import com.fennenex.lib.ads.AdsManager;
import com.fennenex.lib.ads.config.AdColonyConfig;
import com.fennenex.lib.ads.config.ChartboostConfig;
import com.fennenex.lib.ads.config.MoPubConfig;
import com.fennenex.lib.ads.config.TapJoyConfig;
import com.fennenex.tools.Functions;

import org.json.JSONObject;

public class AdsConfig {
	
	/**
	 * Keys under which addMoPub registers the banner and interstitial ad keys in MoPubConfig; any
	 * lookup of those keys must use these same strings.
	 */
	public static String ID_BANNER_MOPUB = "_bannerMoPub_";
	public static String ID_INTERSTICIAL_MOPUB = "_intersMoPub_";
	
	public static String 
		LOCATION_BANK_SAVE = "ON_BANK_SAVE",
		LOCATION_LEVEL_UP = "ON_LEVEL_UP"
	;
	
	/**
	 * A null json leaves every provider config and the current percents untouched. Otherwise the
	 * four providers are configured first, and then a new percents object replaces the one in
	 * AdsManager.
	 */
	public static void add(JSONObject json){
		if(json != null){
			addMoPub(json.optJSONObject("mopub"));
			addChartboost(json.optJSONObject("charboost"));
			addTapJoy(json.optJSONObject("tapjoy"));
			addAdColony(json.optJSONObject("adcolony"));
			AdsPercents percents = new AdsPercents(json);
			AdsManager.getInstance().setPercents(percents);
		}
	}
	
	public static void addAdColony(JSONObject json) {
		AdColonyConfig acConfig = AdsManager.getInstance().getAdColony().getConfig();
		// Only the exact string "1" enables the provider. A missing field defaults to "0", and a
		// value such as "true" also leaves it disabled.
		acConfig.setEnabled(json.optString("abierto", "0").equals("1"));
		acConfig.setId(Functions.desencriptarChorizo(json.optString("app_id_android"), Config.config_private_key_chorizo));
		acConfig.setZoneId(Functions.desencriptarChorizo(json.optString("zone_id_android"), Config.config_private_key_chorizo));
		// The client options are a fixed string that includes the app's version name, for example
		// "version:2.1,store:google".
		acConfig.setClientOptions("version:"+Config.version_name+",store:google");
	}

	
	public static void addTapJoy(JSONObject json) {
		TapJoyConfig tjConfig = AdsManager.getInstance().getTapJoy().getConfig();
		tjConfig.setEnabled(json.optString("abierto", "0").equals("1"));
		// Unlike "abierto", the offerwall and incentivized flags are compared with "1" only after
		// desencriptarChorizo has been applied to them.
		tjConfig.setEnabledOfferwall(Functions.desencriptarChorizo(json.optString("oferwall_activo"), Config.config_private_key_chorizo).equals("1"));
		tjConfig.setEnabledIncentivized(Functions.desencriptarChorizo(json.optString("ofertas_incentivadas_activas"), Config.config_private_key_chorizo).equals("1"));
		tjConfig.setId(Functions.desencriptarChorizo(json.optString("key_android"), Config.config_private_key_chorizo));
		tjConfig.setSecretKey(Functions.desencriptarChorizo(json.optString("secret_android"), Config.config_private_key_chorizo));
		// The user ID joins the server ID and the user's ID with a colon, so server 3 and user 42
		// give "3:42".
		tjConfig.setUserId(Config.config_id_servidor+":"+Usuario.getInstance().getUserId());
	}


	public static void addChartboost(JSONObject json){
		ChartboostConfig cbConfig = AdsManager.getInstance().getChartboost().getConfig();
		cbConfig.setEnabled(json.optString("abierto", "0").equals("1"));
		cbConfig.setId(Functions.desencriptarChorizo(json.optString("app_id_android"), Config.config_private_key_chorizo));
		cbConfig.setSignature(Functions.desencriptarChorizo(json.optString("app_signature_android"), Config.config_private_key_chorizo));
	}
	
	public static void addMoPub(JSONObject json){
		MoPubConfig mpConfig = AdsManager.getInstance().getMoPub().getConfig();
		mpConfig.setEnabled(json.optString("abierto", "0").equals("1"));
		mpConfig.addAdKey(ID_BANNER_MOPUB, Functions.desencriptarChorizo(json.optString("banner_key_android"), Config.config_private_key_chorizo));
		mpConfig.addAdKey(ID_INTERSTICIAL_MOPUB, Functions.desencriptarChorizo(json.optString("interstitial_key_android"), Config.config_private_key_chorizo));
		// The two InMobi IDs are set on the MoPub provider object itself, not on its MoPubConfig.
		AdsManager.getInstance().getMoPub().setInMobiBannerId(Functions.desencriptarChorizo(json.optString("inmobi_banner_key_android"), Config.config_private_key_chorizo));
		AdsManager.getInstance().getMoPub().setInMobiInterstitialId(Functions.desencriptarChorizo(json.optString("inmobi_interstitial_key_android"), Config.config_private_key_chorizo));
	}
	
}
