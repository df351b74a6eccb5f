/*
 * Offers incentivized video ads at game moments such as an abandoned purchase, a won tournament or
 * running out of energy. Each showOn method asks the AdsPercents held by AdsManager whether the
 * TapJoy provider may show an ad for its placement key. If it may, the method calls
 * showIncentivizedOffer with a localized title, a message and an event token. That method sends
 * the event, and only when the provider reports it loaded does it build a confirmation dialog on
 * the UI thread. Accepting removes the alert layer and shows the event, while cancelling only
 * removes the layer.
 */
package com.fennenex.ads;

import android.view.View;

import com.fennenex.commons.Dialogs;
import com.fennenex.core.MainActivity;
import com.fennenex.data.Empleados;
import com.fennenex.data.Lang;
import com.fennenex.lib.ads.AdsManager;
import com.fennenex.lib.ads.TapJoyAdsLoader;
import com.fennenex.nflpamanager14.R;

public class AdsDialogs {

	/**
	 * Sentinel meaning "no value": showIncentivizedOffer attaches the value to the event only when
	 * it differs from this. A real value of -99999 would therefore be sent without any value.
	 */
	public static int DEFAULT_VALUE = -99999;
	
	public static void showOnAbandonInAppPurchase(final MainActivity act){
		if(AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.TapJoy, AdsPercents.INCENT_ABANDON_PURCHASE)){
			showIncentivizedOffer(act, Lang.get("shieldcash", "escudos_gratis"), Lang.get("escudos_gratis", "ver_video"), TapJoyAdsLoader.EVENT_TOKEN_ABANDONINPURCHASE);
		}
	}
	
	public static void showOnWinTournament(final MainActivity act){
		if(AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.TapJoy, AdsPercents.INCENT_WIN_TOURNAMENT)){
			showIncentivizedOffer(act, Lang.get("shieldcash", "escudos_gratis"), Lang.get("escudos_gratis", "ver_video"), TapJoyAdsLoader.EVENT_TOKEN_LEVELCOMPLETED);
		}
	}
	
	public static void showOnOutOfEnergy(final MainActivity act){
		if(AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.TapJoy, AdsPercents.INCENT_OUT_OF_ENERGY)){
			showIncentivizedOffer(act, Lang.get("ajustes", "notif_energia"), Lang.get("escudos_gratis", "video_energia"), TapJoyAdsLoader.EVENT_TOKEN_OUTOFENERGY);
		}
	}
	
	public static void showOnInsufficientToPurchase(final MainActivity act){
		if(AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.TapJoy, AdsPercents.INCENT_OUT_OF_CURRENCY)){
			showIncentivizedOffer(act, Lang.get("shieldcash", "escudos_gratis"), Lang.get("escudos_gratis", "ver_video"), TapJoyAdsLoader.EVENT_TOKEN_INSUFFICIENTCURRENCY);
		}
	}
	
	/**
	 * numDefeats is passed as the event value, so 3 defeats are sent as the string "3".
	 */
	public static void showOnLoseGames(final MainActivity act, final int numDefeats){
		if(AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.TapJoy, AdsPercents.INCENT_LEVEL_FAILED)){
			showIncentivizedOffer(act, Lang.get("shieldcash", "escudos_gratis"), Lang.get("escudos_gratis", "ver_video"), TapJoyAdsLoader.EVENT_TOKEN_LEVELFAILED, numDefeats);
		}
	}

	public static void showOnOutOfCurrency(final MainActivity act){
		if(AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.TapJoy, AdsPercents.INCENT_OUT_OF_CURRENCY)){
			showIncentivizedOffer(act, Lang.get("shieldcash", "escudos_gratis"), Lang.get("escudos_gratis", "ver_video"), TapJoyAdsLoader.EVENT_TOKEN_OUTOFCURRENCY);
		}
	}
	
	/**
	 * Overload for events that carry no value; it passes DEFAULT_VALUE so that the token-only
	 * sendEvent is used.
	 */
	public static void showIncentivizedOffer(final MainActivity act, final String title, final String msg, final String token) {
		showIncentivizedOffer(act, title, msg, token, DEFAULT_VALUE);
	}

	public static void showIncentivizedOffer(final MainActivity act, final String title, final String msg, final String token, final int value) {
		TapJoyAdsLoader.OnTapJoyEventLoaded listener = new TapJoyAdsLoader.OnTapJoyEventLoaded() {
			@Override
			public void onEventNotLoaded() {}			
			@Override
			public void onEventLoaded() {
				// Building the dialog view and calling setLayer are posted to the UI thread,
				// because Android views must be created and attached there.
				act.runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						View.OnClickListener onAcceptClickListener = new View.OnClickListener() {					
							@Override
							public void onClick(View v) {
								// The alert layer is removed before the event is shown, so the
								// confirmation dialog does not stay under the ad.
								act.removeLayerById(R.layout.inc_alerta);
								AdsManager.getInstance().getTapJoy().showEvent();
							}
						};

						View.OnClickListener onCancelClickListener = new View.OnClickListener() {					
							@Override
							public void onClick(View v) {
								act.removeLayerById(R.layout.inc_alerta);
							}
						};

						// The title is upper-cased. The dialog is drawn with the finance employee
						// type and that employee's current level.
						View v = Dialogs.createViewConfirm(act, title.toUpperCase(), msg, 0, Empleados.TYPE_FINANZAS, Empleados.getFinanzasEmp().getNivel(), onAcceptClickListener, onCancelClickListener);
						act.setLayer(v);					
					}
				});
			}
		};

		// A real value is turned into a string by concatenation, for example 5 becomes "5", and
		// sent with the token.
		if(value != DEFAULT_VALUE){
			AdsManager.getInstance().getTapJoy().sendEvent(act, token, "" + value, listener);				
		}
		else{
			AdsManager.getInstance().getTapJoy().sendEvent(act, token, listener);				
		}
	}

}
