/*
 * Parses ad display percentages from JSON into the AbstractAdsPercents base class, keyed by the
 * placement constants declared here. The constructor reads three sub-objects: "banners",
 * "interstitials" and "incentivadas". Each field is read as a string and parsed as a float, and a
 * missing field becomes "0". AdsDialogs later calls canShowAd with these same keys, so a key
 * changed here must also change there.
 */
package com.fennenex.ads;

import com.fennenex.lib.ads.AbstractAdsPercents;

import org.json.JSONObject;

public class AdsPercents extends AbstractAdsPercents{

	/**
	 * These strings serve only as keys that pair a placement with its percentage in the base
	 * class; their text is never shown.
	 */
	public static String 
	BANNER_MAS = "_bannerMenuMas_",
	BANNER_SUBASTAS = "_bannerMenuSub_",
	BANNER_EQUIPO = "_bannerMenuEqu_",
	BANNER_FINANZAS = "_bannerMenuFin_",
	BANNER_FANS = "_bannerMenuFan_",
	BANNER_EMPLEADO = "_bannerMenuEmp_",
	INTERS_GAME_WON = "_intersGameWon_",
	INTERS_BANK_SAVE = "_intersBankSave_",
	INTERS_LEVEL_UP = "_intersLevelUp_",
	INCENT_ABANDON_PURCHASE = "_incentAbandonPurchase_",
	INCENT_INSUFFICIENT_TO_PURCHASE = "_incentInsuffiPurchase_",
	INCENT_LEVEL_FAILED = "_incentLevelFailed_",
	INCENT_OUT_OF_CURRENCY = "_incentOurCurrency_",
	INCENT_EMPLEADOS_COMPRA = "_incentEmpleadoCompra_",
	INCENT_OUT_OF_ENERGY = "_incentOutEnergy_",
	INCENT_WIN_TOURNAMENT = "_incentWinTournament_"
	;

	public AdsPercents(JSONObject json){
		// optInt returns 0 for a missing field, so a missing or zero flag passes true to
		// setUserHasPaid, while any other number passes false.
		setUserHasPaid(json.optInt("mostrar_banner_pago_desactiva_publi") == 0);
		hideAdsToPayers(true);

		JSONObject banners = json.optJSONObject("banners");
		// Each field is parsed with Float.parseFloat, so "12.5" becomes 12.5f. A non-numeric
		// string makes the constructor throw NumberFormatException, and add() in AdsConfig then
		// never installs the percents.
		addAdPercent(AdsPercents.BANNER_MAS,Float.parseFloat(banners.optString("menu_mas", "0")));
		addAdPercent(AdsPercents.BANNER_SUBASTAS, Float.parseFloat(banners.optString("subastas", "0")));
		addAdPercent(AdsPercents.BANNER_EQUIPO, Float.parseFloat(banners.optString("equipo", "0")));
		addAdPercent(AdsPercents.BANNER_FINANZAS,Float.parseFloat(banners.optString("finanzas", "0")));
		addAdPercent(AdsPercents.BANNER_FANS,Float.parseFloat(banners.optString("fans", "0")));
		addAdPercent(AdsPercents.BANNER_EMPLEADO,Float.parseFloat(banners.optString("mejorar_empleado", "0")));

		JSONObject inter = json.optJSONObject("interstitials");
		addAdPercent(AdsPercents.INTERS_GAME_WON,Float.parseFloat(inter.optString("ganar_partido", "0")));
		addAdPercent(AdsPercents.INTERS_BANK_SAVE,Float.parseFloat(inter.optString("ingreso_banco", "0")));
		addAdPercent(AdsPercents.INTERS_LEVEL_UP,Float.parseFloat(inter.optString("subir_nivel", "0")));

		JSONObject incent = json.optJSONObject("incentivadas");
		addAdPercent(AdsPercents.INCENT_ABANDON_PURCHASE, Float.parseFloat(incent.optString("abandon_in_app_purchase", "0")));
		addAdPercent(AdsPercents.INCENT_EMPLEADOS_COMPRA,Float.parseFloat(incent.optString("empleados_compra", "0")));
		addAdPercent(AdsPercents.INCENT_INSUFFICIENT_TO_PURCHASE, Float.parseFloat(incent.optString("insufficient_currency_to_purchase", "0")));
		// The win-tournament percentage is read from the "level_completed" field, which matches
		// showOnWinTournament sending the level-completed event token.
		addAdPercent(AdsPercents.INCENT_WIN_TOURNAMENT,Float.parseFloat(incent.optString("level_completed", "0")));
		addAdPercent(AdsPercents.INCENT_LEVEL_FAILED, Float.parseFloat(incent.optString("level_failed", "0")));
		addAdPercent(AdsPercents.INCENT_OUT_OF_CURRENCY,Float.parseFloat(incent.optString("out_of_currency", "0")));
		addAdPercent(AdsPercents.INCENT_OUT_OF_ENERGY, Float.parseFloat(incent.optString("not_enough_energy", "0")));
	}

}
