/*
 * Builds and shows a promotional overlay in one of two modes: a purchasable offer when no prize
 * JSON is given, or a reveal of already won prizes when it is. reveal extracts the "megapremio"
 * object and the one-argument show passes null; both end in the private show. That method inflates
 * the layout and picks the bundle. It fills up to four slots in order (player items, coins, cash,
 * equipment) and hides the rest, then wires the buttons and the back press. It also drives a
 * countdown from Promotions clock ticks, queues an entry animation and adds the layer. The public
 * helpers each fill one slot by hiding the sub-views that belong to the other item kinds.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Promotions;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class StarterPack
{
	/**
	 * optJSONObject yields null when the key is absent or not an object, so a response without
	 * "megapremio" falls through to offer mode with the shared bundle.
	 */
	public static void reveal(final MainActivity miInterfaz, JSONObject info)
	{
		JSONObject mega = info.optJSONObject("megapremio");
		show(miInterfaz, mega);			
	}

	/**
	 * A null mega selects offer mode and a non-null one selects reveal mode; this test is repeated
	 * throughout to pick texts, items, buttons and animations.
	 */
	private static void show(final MainActivity miInterfaz, final JSONObject mega)
	{
		final View v = Layer.inflar(miInterfaz, R.layout.inc_megapremio, null, false);
		
		// If inflation yields null, nothing is shown and no listeners are registered.
		if(v != null)
		{
			final int[] slotsIds = new int[]{R.id.inc_megapremio_item1, R.id.inc_megapremio_item2, R.id.inc_megapremio_item3, R.id.inc_megapremio_item4};
			
			// Giving the root the layout's resource id is what lets every close path find this
			// layer again with removeLayerById(R.layout.inc_megapremio).
			v.setId(R.layout.inc_megapremio);
			Promotions.PromotionBundle bundle;
			// Offer mode reuses the singleton's current bundle, while reveal mode wraps the JSON
			// in a new inner PromotionBundle bound to that singleton.
			if(mega == null)
				bundle = Promotions.getInstance().getBundle();
			else
				bundle = Promotions.getInstance().new PromotionBundle(mega);
			
			ImageDownloader.setImageCache(
					Config.config_cdn_base_url+miInterfaz.getResources().getString(R.string.img_cab)+".megaprize_background_"+Config.id_franquicia+".jpg", 
					(ImageView)v.findViewById(R.id.inc_megapremio_iv_bg));
			
			((TextView)v.findViewById(R.id.inc_megapremio_bt_continuar)).setText(Lang.get("comun", "comprar"));
			
			if(mega == null)
				((TextView)v.findViewById(R.id.inc_megapremio_subtit1)).setText(Lang.get("oferta_principiante", "incluye"));
			else
				((TextView)v.findViewById(R.id.inc_megapremio_subtit1)).setText(Lang.get("levelup", "has_conseguido"));
			
			((TextView)v.findViewById(R.id.inc_megapremio_tv_timelbl)).setText(Lang.get("oferta_principiante", "disponible_durante"));
			((TextView)v.findViewById(R.id.inc_megapremio_tv_days_lbl)).setText(Lang.get("oferta_principiante", "dias"));
			((TextView)v.findViewById(R.id.inc_megapremio_tv_hours_lbl)).setText(Lang.get("oferta_principiante", "horas"));
			((TextView)v.findViewById(R.id.inc_megapremio_tv_mins_lbl)).setText(Lang.get("oferta_principiante", "minutos"));
			((TextView)v.findViewById(R.id.inc_megapremio_tv_secs_lbl)).setText(Lang.get("oferta_principiante", "segundos"));
			
			// The empty-string concatenation makes the discount text; passing the int straight to
			// setText would be read as a string resource id.
			if(bundle.getDiscount() > 0)
				((TextView)v.findViewById(R.id.inc_megapremio_tv_discount)).setText(""+bundle.getDiscount());
			else
				v.findViewById(R.id.inc_megapremio_tv_discount).setVisibility(View.GONE);
			
			// currentItemSlot is the index of the next free entry in slotsIds and ends as the
			// count of filled slots. For example, item1 of type 11, item2 of type 4 and zero cash
			// give player in slot 0, coins in slot 1 and equipment in slot 2, with slot 3 hidden.
			int currentItemSlot = 0;
			Promotions.PromotionItem item1;
			Promotions.PromotionItem item2;
			
			// Offer mode shows the bundle's items and reveal mode shows its prizes, but both are
			// laid out by the same type checks below.
			if(mega == null)
			{
				item1 = bundle.getItem1();
				item2 = bundle.getItem2();
			}
			else
			{
				item1 = bundle.getPrize1();
				item2 = bundle.getPrize2();
			}
			
			
			// Item 1 (jugador)
			if(item1.getType() == 11)
			{
				// Offer mode shows a generic offensive or defensive portrait, while reveal mode
				// loads the actual player's skin.
				if(mega == null)
					showPlayerItem(v.findViewById(slotsIds[currentItemSlot]), item1);
				else
					showPlayerItemRevealed(v.findViewById(slotsIds[currentItemSlot]), item1);
				currentItemSlot++;
			}	
			
			// Item 2 (jugador)
			if(item2.getType() == 11)
			{
				if(mega == null)
					showPlayerItem(v.findViewById(slotsIds[currentItemSlot]), item2);
				else
					showPlayerItemRevealed(v.findViewById(slotsIds[currentItemSlot]), item2);
				currentItemSlot++;
			}	
				
			// Monedas siempre, cash solo si hay
			showCoinsCashItem(v.findViewById(slotsIds[currentItemSlot]), bundle.getCoins(), true);
			// The coins slot is always used, even when the amount is zero.
			currentItemSlot++;
			// Cash takes a slot only when positive, which shifts any equipment items one slot
			// earlier.
			if(bundle.getCash() > 0)
			{
				showCoinsCashItem(v.findViewById(slotsIds[currentItemSlot]), bundle.getCash(), false);
				currentItemSlot++;
			}
			
			// Item 1 (equipamiento)
			if(item1.getType() == 4)
			{
				showEquipmentItem(v.findViewById(slotsIds[currentItemSlot]), item1);
				currentItemSlot++;
			}
			
			// Item 2 (equipamiento)
			if(item2.getType() == 4)
			{
				showEquipmentItem(v.findViewById(slotsIds[currentItemSlot]), item2);
				currentItemSlot++;
			}
			
			
			// Ocultar el resto de slots que no se usen
			for(int i=currentItemSlot; i < slotsIds.length; ++i)
				v.findViewById(slotsIds[i]).setVisibility(View.GONE);
			
			
			// Configurar botones y textos
			if(mega == null)
			{
				// In offer mode the buy button closes the overlay and leads to purchase, opening
				// the shop fragment with the promo flag, or, if the shop is already current,
				// calling purchasePromotion on it instead of replacing it.
				v.findViewById(R.id.inc_megapremio_bt_continuar).setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_megapremio);
						// Called with false and null, the opposite of the registration made
						// further down when the overlay opens.
						miInterfaz.checkBackRunnable(false, null);
						Fragment frg = miInterfaz.getCurrentFragment();
						if(!(frg instanceof TiendaEscudosCash)){
							TiendaEscudosCash f = new TiendaEscudosCash();
							Bundle args = new Bundle();
							args.putBoolean(TiendaEscudosCash.BUNDLE_ARG_BUYPROMO, true);
							f.setArguments(args);
							miInterfaz.cambiarDeFragment(f);
						}else{
							((TiendaEscudosCash)frg).purchasePromotion();
						}
					}
				});
			}
			else
			{
				// In reveal mode nothing is bought, so the same button becomes a centred accept
				// button that only closes the overlay.
				View btnContinuar = v.findViewById(R.id.inc_megapremio_bt_continuar);
				// Moves the accept button from the right edge to the centre; an addRule value of 0
				// drops a rule.
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) btnContinuar.getLayoutParams();
				param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				btnContinuar.setLayoutParams(param);
				
				((TextView)btnContinuar).setText(Lang.get("comun", "btn_aceptar"));
				btnContinuar.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_megapremio);
					}
				});			
			}
			
			// The close icon dismisses the overlay in both modes.
			v.findViewById(R.id.inc_megapremio_iv_close).setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_megapremio);
				}
			});
			
			// Registers a back-press action that removes this overlay.
			miInterfaz.checkBackRunnable(
				true,
				new Runnable() {
					@Override
					public void run() {
						miInterfaz.removeLayerById(R.layout.inc_megapremio);
					}
				}
			);
			
			// Configurar cuenta atrás temporizada
			final TextView days = (TextView)v.findViewById(R.id.inc_megapremio_tv_days);
			final TextView hours = (TextView)v.findViewById(R.id.inc_megapremio_tv_hours);
			final TextView mins = (TextView)v.findViewById(R.id.inc_megapremio_tv_mins);
			final TextView secs = (TextView)v.findViewById(R.id.inc_megapremio_tv_secs);
			
			// The countdown is set up only for a positive time; otherwise the time row becomes
			// INVISIBLE, which unlike GONE keeps its space in the layout.
			if(bundle.getTime() > 0)
			{
				final Promotions.PromotionBundle bundle1 = bundle;
				
				// Pads each part to two digits, so 5 hours shows as "05", and closes the overlay
				// once the remaining time reaches zero or below.
				final Runnable updateClock = new Runnable() {
					@Override
					public void run() {
						days.setText(String.format("%02d", bundle1.getRemainingDays()));
						hours.setText(String.format("%02d", bundle1.getRemainingHours()));
						mins.setText(String.format("%02d", bundle1.getRemainingMinutes()));
						secs.setText(String.format("%02d", bundle1.getRemainingSeconds()));
						
						if(bundle1.getRemainingTime() <= 0)
							miInterfaz.removeLayerById(R.layout.inc_megapremio);
					}
				};
				
				// Run once now so the digits are filled before the first tick arrives.
				updateClock.run();
				
				// OnTick ignores its bundle argument and refreshes from the captured bundle1;
				// runOnUiThread is used because views may only be touched on the UI thread.
				Promotions.getInstance().addOnClockTickListener(Objects.requireNonNull(Promotions.getInstance()).new OnPromoClockTick() {
					@Override
					public void OnTick(Promotions.PromotionBundle bundle) {
						miInterfaz.runOnUiThread(updateClock);
					}
				});
			}
			else
				v.findViewById(R.id.inc_megapremio_ll_time).setVisibility(View.INVISIBLE);
			
			final Promotions.PromotionBundle bundle1 = bundle;
			// Number of filled slots, used to animate exactly those slots in reveal mode.
			final int numItems = currentItemSlot;
			final View bg = v.findViewById(R.id.inc_megapremio_iv_bg);
			// Posting defers the animation until after layout, when getHeight returns the real
			// size; before layout it would be 0 and every offset would be zero.
			bg.post(new Runnable() {
				@Override
				public void run() {
					// The background slides up from its own height, then the button, bundle,
					// subtitle and title each slide down from minus that height in sequence, and
					// the close icon fades in, each with a default of 200 ms.
					SimpleAnimation anim = new SimpleAnimation()
						.setDurationDefault(200L)
						.newAnimation(bg,
								"translationY", bg.getHeight(), 0.0F)
						.newAnimation(v.findViewById(R.id.inc_megapremio_bt_continuar),
								"translationY", -bg.getHeight(), 0.0F).setVisibilityInitial(View.GONE).playAfterLast()
						.newAnimation(v.findViewById(R.id.inc_megapremio_ll_bundle),
								"translationY", -bg.getHeight(), 0.0F).setVisibilityInitial(View.GONE).playAfterLast()
						.newAnimation(v.findViewById(R.id.inc_megapremio_subtit1),
								"translationY", -bg.getHeight(), 0.0F).setVisibilityInitial(View.GONE).playAfterLast()
						.newAnimation(v.findViewById(R.id.inc_megapremio_iv_title),
								"translationY", -bg.getHeight(), 0.0F).setVisibilityInitial(View.GONE).playAfterLast()
						.newAnimation(v.findViewById(R.id.inc_megapremio_iv_close),
								"alpha", 0.0F, 1.0F).setVisibilityInitial(View.GONE).playAfterLast();
					
					// The discount badge fades in with playWithLast, alongside the close icon, and
					// only when the discount is visible.
					if(bundle1.getDiscount() > 0)
						anim.newAnimation(v.findViewById(R.id.inc_megapremio_tv_discount),
								"alpha", 0.0F, 1.0F).setVisibilityInitial(View.GONE).playWithLast();
					
					// Offer mode with a timer fades in the time row, and reveal mode pops each
					// filled slot in from zero scale one after another; offer mode without a timer
					// adds neither.
					if(mega == null && bundle1.getTime() > 0)
						anim.newAnimation(v.findViewById(R.id.inc_megapremio_ll_time),
								"alpha", 0.0F, 1.0F).setVisibilityInitial(View.GONE).playAfterLast();
					else if(mega != null)
					{
						for(int i=0; i < numItems; ++i)
							anim.newAnimation(v.findViewById(slotsIds[i]),
									"scaleXY", 0.0F, 1.0F).setVisibilityInitial(View.INVISIBLE).playAfterLast();
					}
					
					anim.start();					
				}
			});
			
			
			// The layer is added after the animation is posted, so the posted runnable runs once
			// the view has been laid out inside it.
			miInterfaz.setLayer(v);
		}
	}

	/**
	 * Offer-mode entry point, showing the shared bundle with purchase buttons.
	 */
	public static void show(MainActivity miInterfaz)
	{
		show(miInterfaz, null);
	}
	
	/**
	 * Fills a slot with coins or cash, labelled "+", the formatted amount and the currency name,
	 * and picks the icon from isCoins.
	 */
	public static void showCoinsCashItem(View v, int amount, boolean isCoins)
	{
		// Ocultar lo que no es de monedas
		v.findViewById(R.id.item_megapremio_bundle_iv_player).setVisibility(View.GONE);
		v.findViewById(R.id.item_megapremio_bundle_fl_player).setVisibility(View.GONE);
		v.findViewById(R.id.item_megapremio_bundle_fl_equipment).setVisibility(View.GONE);
		v.findViewById(R.id.item_megapremio_bundle_ll_equipinfo).setVisibility(View.GONE);
		
		// Texto: "+" + cantidad + espacio + nombre de la moneda (COINS o CASH)
		final String lbl = "+" + Functions.formatearNumero(amount) + " " + (isCoins ? Lang.get("comun", "escudos") : Lang.get("comun", "cash"));
		((TextView)v.findViewById(R.id.item_megapremio_bundle_tv_lbl)).setText(lbl);

		// Según sea coins o cash, cambiar la imagen
		if(isCoins)
		{
			((ImageView)v.findViewById(R.id.item_megapremio_bundle_iv_coinscash)).setImageResource(R.drawable.ff_daily_coins);
		}
		else
		{
			((ImageView)v.findViewById(R.id.item_megapremio_bundle_iv_coinscash)).setImageResource(R.drawable.ff_daily_cash);
		}
	}
	
	/**
	 * Fills a slot with equipment from the item's data; optString yields an empty string for a
	 * missing key, so the label would read just "+" or "x", and optInt yields 0 for a missing
	 * position.
	 */
	public static void showEquipmentItem(View v, Promotions.PromotionItem item)
	{		
		// Ocultar lo que no es de equipamiento
		v.findViewById(R.id.item_megapremio_bundle_iv_player).setVisibility(View.GONE);
		v.findViewById(R.id.item_megapremio_bundle_fl_player).setVisibility(View.GONE);
		v.findViewById(R.id.item_megapremio_bundle_iv_coinscash).setVisibility(View.GONE);
		v.findViewById(R.id.item_megapremio_bundle_tv_lbl).setVisibility(View.GONE);		
		
		// Mostrar los valores pertenecientes al equipamiento
		((TextView)v.findViewById(R.id.item_megapremio_bundle_tv_teamvalue)).setText("+"+item.getData().optString("team_value"));
		((TextView)v.findViewById(R.id.item_megapremio_bundle_tv_games)).setText("x"+item.getData().optString("partidos_valido"));
		
		ImageDownloader.setImageEquipment(((ImageView)v.findViewById(R.id.item_megapremio_bundle_iv_equipment)), item.getData().optString("imagen"));
		((ImageView)v.findViewById(R.id.item_megapremio_bundle_iv_pos)).setImageResource(
				Functions.getIdImgPosPlayer(item.getData().optInt("posicion")));		
	}
	
	/**
	 * Offer-mode player slot: only the first entry of "posiciones" decides offensive or defensive
	 * styling, and if the array is missing the portrait and label keep their layout defaults.
	 */
	public static void showPlayerItem(View v, Promotions.PromotionItem item)
	{
		// Ocultar lo que no es del retrato del jugador
		v.findViewById(R.id.item_megapremio_bundle_iv_coinscash).setVisibility(View.GONE);
		v.findViewById(R.id.item_megapremio_bundle_fl_equipment).setVisibility(View.GONE);
		v.findViewById(R.id.item_megapremio_bundle_fl_player).setVisibility(View.GONE);
		v.findViewById(R.id.item_megapremio_bundle_ll_equipinfo).setVisibility(View.GONE);
		
		JSONArray pos = item.getData().optJSONArray("posiciones");
		if(pos != null){
			if(Functions.isOffensivePos(pos.optInt(0))){
				((ImageView)v.findViewById(R.id.item_megapremio_bundle_iv_player)).setImageResource(R.drawable.ff_megaprize_portrait_offensive);
				v.findViewById(R.id.item_megapremio_bundle_rl_lbl).setBackgroundResource(R.color.nfl_offensive);
				((TextView)v.findViewById(R.id.item_megapremio_bundle_tv_lbl)).setText(Lang.get("oferta_principiante", "jugador_ofensivo"));
			}else{
				((ImageView)v.findViewById(R.id.item_megapremio_bundle_iv_player)).setImageResource(R.drawable.ff_megaprize_portrait_defensive);
				v.findViewById(R.id.item_megapremio_bundle_rl_lbl).setBackgroundResource(R.color.nfl_defensive);
				((TextView)v.findViewById(R.id.item_megapremio_bundle_tv_lbl)).setText(Lang.get("oferta_principiante", "jugador_defensivo"));
			}
		}
	}
	
	/**
	 * Reveal-mode player slot: hides the generic portrait and loads the skin of the player built
	 * from "datos" into fl_player.
	 */
	public static void showPlayerItemRevealed(View v, Promotions.PromotionItem item){
		// Ocultar lo que no es de la skin del jugador
		v.findViewById(R.id.item_megapremio_bundle_iv_coinscash).setVisibility(View.GONE);
		v.findViewById(R.id.item_megapremio_bundle_fl_equipment).setVisibility(View.GONE);
		v.findViewById(R.id.item_megapremio_bundle_ll_equipinfo).setVisibility(View.GONE);
		v.findViewById(R.id.item_megapremio_bundle_iv_player).setVisibility(View.GONE);
		
		Jugador j = new Jugador(item.getData().optJSONObject("datos"));
		DownloadSkinPlayer.setSkinJugador(v.findViewById(R.id.item_megapremio_bundle_fl_player), j.getId(), Config.id_franquicia);
		
		((TextView)v.findViewById(R.id.item_megapremio_bundle_tv_lbl)).setText(j.getNombre().charAt(0)+"."+j.getApellido().toUpperCase());
		// The label background follows the player's position, as in the offer-mode portrait.
		if(Functions.isOffensivePos(j.getPosicion())){
			v.findViewById(R.id.item_megapremio_bundle_rl_lbl).setBackgroundResource(R.color.nfl_offensive);
		}else{
			v.findViewById(R.id.item_megapremio_bundle_rl_lbl).setBackgroundResource(R.color.nfl_defensive);
		}
	}
}
