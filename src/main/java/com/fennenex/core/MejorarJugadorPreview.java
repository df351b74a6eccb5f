/*
 * Builds the player-upgrade preview layer: a before card and an after card for the player read
 * from the fragment's receivedData, the upgrade time, and a button that runs the caller's
 * onAccept. create inflates and fills the view but leaves the after card, its level icon, the
 * arrows and the hexagon invisible. animate, called separately once the view is laid out, slides
 * the after card and level icon in and then starts the staggered arrow blinking. Both cards open
 * FichaJugador, the after card with a separate Jugador set to the upgraded values.
 */
package com.fennenex.core;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.animations.Animations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

public class MejorarJugadorPreview {
	/**
	 * Returns null when Layer.inflar gives no view, so callers must check. The root id is set to
	 * the layout resource id so the layer can be found by that id.
	 */
	public static View create(CommonFragment cf, Runnable onAccept){
		View v = Layer.inflar(cf.getActivity(), R.layout.mejorar_jugador_preview, null, false);
		if(v == null) {
			return null;
		}
		v.setId(R.layout.mejorar_jugador_preview);
		loadTextos(v);
		loadData(v, cf);
		setListeners(v, cf, onAccept);
		return v;
	}
	
	private static void setListeners(View view, final CommonFragment cf, final Runnable onAccept) {
		//Boton de improve
		view.findViewById(R.id.mejorar_jugador_preview_tv_mejorar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onAccept is run on every tap with no null check, so create needs a non-null
				// runnable.
				onAccept.run();
			}
		});
	}
	/**
	 * Needs cf.receivedData to hold datos.jugador. The before card shows the current fantasy
	 * total, getPctNivel and the icon for getNivel(); the after card shows getNuevo_fantasy,
	 * getPct_nivel_mejora and the icon for getNivel()+1, e.g. level 3 loads icon_level3.png and
	 * icon_level4.png. The name line is the first letter of the first name, a dot and the
	 * upper-cased surname, so an empty first name throws at charAt(0).
	 */
	private static void loadData(final View view, final CommonFragment cf) {
		//Obtener datos
		final Jugador j = new Jugador(cf.receivedData.optJSONObject("datos").optJSONObject("jugador"));
		
		//Tiempo
		((TextView)view.findViewById(R.id.mejorar_jugador_preview_tv_tiempo)).setText(Functions.getFormattedTextFromSecs(j.getTiempoTotalMejora()));
		
		//Nombre
		((TextView) view.findViewById(R.id.mejorar_jugador_preview_tv_player_name)).setText(j.getNombre().charAt(0) + ". " + j.getApellido().toUpperCase());

		//Antes
			//Cambiar estado para que sea alineable
			j.setEstado_jugador(0);
			
			//Carta
			View llAntes =                          (LinearLayout)view.findViewById(R.id.mejorar_jugador_preview_carta_jugador_antes);
			((TextView) view.findViewById(R.id.mejorar_jugador_preview_tv_before_diff)).setText("+" + j.getPctNivel() + "%");
			((TextView) view.findViewById(R.id.mejorar_jugador_preview_tv_before_value)).setText(Functions.formatearNumero(j.getTotal_fantasy()));
			// Both cards use the same player id for the skin; only the numbers and the level icon
			// differ.
			DownloadSkinPlayer.setSkinJugador(llAntes, j.getId(), Config.id_franquicia);
			
			//Nivel
			ImageDownloader.setImageCache(
					Config.config_cdn_base_url + Config.device_type + ".icon_level" + j.getNivel() + ".png",
					((ImageView) view.findViewById(R.id.mejorar_jugador_preview_iv_level_ahora))
			);
			
			//FichaJugador
			llAntes.findViewById(R.id.mejorar_jugador_preview_carta_jugador_antes).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// This sets the shared player back to state 0, the same value used when
					// filling the before card.
					j.setEstado_jugador(0);
					
					//Mostrar
					FichaJugador.show(Config.id_franquicia, FichaJugador.FICHA_JUGADOR_NORMAL, j, cf);
				}
			});

			
		//Despues
			//FichaJugador
			View llDespues =                              (LinearLayout)view.findViewById(R.id.mejorar_jugador_preview_carta_jugador_despues);
			((TextView)  view.findViewById(R.id.mejorar_jugador_preview_tv_after_diff)) .setText("+" + j.getPct_nivel_mejora() + "%");
			((TextView)  view.findViewById(R.id.mejorar_jugador_preview_tv_after_value)).setText(Functions.formatearNumero(j.getNuevo_fantasy()));
			DownloadSkinPlayer.setSkinJugador(llDespues, j.getId(), Config.id_franquicia);
			
			//Nivel
			ImageDownloader.setImageCache(
					Config.config_cdn_base_url + Config.device_type + ".icon_level" + (j.getNivel()+1) + ".png",
					((ImageView) view.findViewById(R.id.mejorar_jugador_preview_iv_level_despues))
			);
			
			//FichaJugador
			llDespues.findViewById(R.id.mejorar_jugador_preview_carta_jugador_despues).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//Definir el jugador como está despues de mejorarlo
					final Jugador jtmp = new Jugador(j);
					jtmp.setEstado_jugador(3);
					jtmp.setNivel(j.getNivel()+1);
					jtmp.setNivel_fantasy(j.getNuevo_nivel_fantasy());
					jtmp.setPct_fantasy(j.getPct_nivel_mejora());
					jtmp.setTotal_fantasy(j.getNuevo_fantasy());
					
					//Mostrarlo
					FichaJugador.show(Config.id_franquicia, FichaJugador.FICHA_JUGADOR_NORMAL, jtmp, cf);
				}
			});
		
			//Ocultar (animamos despues)
			view.findViewById(R.id.mejorar_jugador_preview_iv_hexa)                .setVisibility(View.INVISIBLE);
			// The after card and level icon are faded in by animate, and the arrows are shown in
			// its end listener.
			view.findViewById(R.id.mejorar_jugador_preview_inc_player_after)       .setVisibility(View.INVISIBLE);
			view.findViewById(R.id.mejorar_jugador_preview_iv_level_despues)       .setVisibility(View.INVISIBLE);
			view.findViewById(R.id.mejorar_jugador_preview_iv_arrow1)              .setVisibility(View.INVISIBLE);
			view.findViewById(R.id.mejorar_jugador_preview_iv_arrow2)              .setVisibility(View.INVISIBLE);
			view.findViewById(R.id.mejorar_jugador_preview_iv_arrow3)              .setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Each slide starts one view-width to the left and ends at 0, e.g. a 300 px wide card starts
	 * at translationX -300. Before layout getWidth is 0 and only the fade runs, so call this once
	 * the view has been measured. The level icon's slide and fade start after the card's.
	 */
	static void animate(final View v) {		
		//En el caso de los dibujos, como tienen que estar centrados, la traslacion hay que descontarle su ancho
		v.findViewById(R.id.mejorar_jugador_preview_iv_level_despues).setVisibility(View.INVISIBLE);
		final View player =                                         v.findViewById(R.id.mejorar_jugador_preview_inc_player_after);
		final View level  =                                         v.findViewById(R.id.mejorar_jugador_preview_iv_level_despues);
		new SimpleAnimation()
		
		//Carta del nuevo jugador
		.newAnimation(player,"translationX",  -player.getWidth(), 0)
		.addAnimation("alpha",                0, 1)
		.playWithLast()
		
		//Dibujo del nuevo nivel
		.newAnimation(level,"translationX",   -level.getWidth(), 0)
		.setVisibilityInitial(View.INVISIBLE)
		.playAfterLast()		
		.addAnimation("alpha",                0, 1)
		.playWithLast()
		
		//Ejecutar animacion 
		.addListener(new Runnable() {
			@Override
			public void run() {
				// The end listener does nothing if the layer is no longer shown, and each delayed
				// step checks isShown again, so the second and third arrows start 100 ms and 200
				// ms after the first only while the layer stays visible.
				if(v.isShown()){
					//Mostrar
					v.findViewById(R.id.mejorar_jugador_preview_iv_arrow1) .setVisibility(View.VISIBLE);
					v.findViewById(R.id.mejorar_jugador_preview_iv_arrow2) .setVisibility(View.VISIBLE);
					v.findViewById(R.id.mejorar_jugador_preview_iv_arrow3) .setVisibility(View.VISIBLE);
					
					//La primera flecha parpadea
					Animations.viewBlinking(v.findViewById(R.id.mejorar_jugador_preview_iv_arrow1), 200, -1, null);
					
					//La segunda 100ms despues
					v.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(v.isShown()){
								Animations.viewBlinking(v.findViewById(R.id.mejorar_jugador_preview_iv_arrow2), 200, -1, null);
								
								//La tercera, 100ms despues
								v.postDelayed(new Runnable() {
									@Override
									public void run() {
										if(v.isShown())
											Animations.viewBlinking(v.findViewById(R.id.mejorar_jugador_preview_iv_arrow3), 200, -1, null);
									}
								}, 100);
							}
						}
					}, 100);
					
					//Animar el badge
					v.findViewById(R.id.mejorar_jugador_preview_iv_hexa).setAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.improving));
				}
			}
		}, false).start();
	}
	
	/**
	 * Fills the button and the upgrade-time caption from Lang.
	 */
	private static void loadTextos(View view) {
		((TextView) view.findViewById(R.id.mejorar_jugador_preview_tv_mejorar)).setText(Lang.get("seccion", "mejorar_jugador"));
		((TextView) view.findViewById(R.id.mejorar_jugador_preview_tv_texto)).setText(Lang.get("mejorar", "tiempo_mejora"));
	}
}
